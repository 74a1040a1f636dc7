package galvitix.com.br.arvore.util;

/**
 * The reading position that the reader page reports through alert(): a the percent of the book,
 * b the percent of the chapter, c the chapter, d the page.
 */
public class ProgressMessage {
    public String a;
    public String b;
    public String c;
    public String d;
}
