/*
 * Gson fills these fields from the one-letter keys, and all four stay strings as received, the
 * percents included.
 */
package galvitix.com.br.arvore.util;

import com.google.gson.annotations.SerializedName;

/**
 * The reading position that the reader page reports through alert(), under the keys a (the percent
 * of the book), b (the percent of the chapter), c (the chapter) and d (the page).
 */
public class ProgressMessage {
    @SerializedName("a")
    public String scrollPercent;
    @SerializedName("b")
    public String pageProgress;
    @SerializedName("c")
    public String chapter;
    @SerializedName("d")
    public String page;
}
