/*
 * Only localCover and offline can change after parsing. The whole object travels as JSON, stored
 * by BookDatabase and sent to BookDetailActivity, so its field names shape that JSON.
 */
package galvitix.com.br.arvore.model;

/**
 * A book as the book service sends it; localCover and offline are set for a downloaded copy.
 */
public class Book {
    private String slug;
    private String title;
    private String author;
    private String synopsis;
    private String coverUrl;
    private String localCover;
    private String bookUrl;
    private String layout;
    /**
     * When true, BookListAdapter loads localCover instead of coverUrl.
     */
    private boolean offline;

    public String getSlug() { return slug; }
    public String getTitle() { return title; }
    public String getAuthor() { return author; }
    public String getSynopsis() { return synopsis; }
    public String getCoverUrl() { return coverUrl; }
    public String getLocalCover() { return localCover; }
    public String getBookUrl() { return bookUrl; }
    public String getLayout() { return layout; }
    public boolean isOffline() { return offline; }

    public void setLocalCover(String localCover) { this.localCover = localCover; }
    public void setOffline(boolean offline) { this.offline = offline; }
}
