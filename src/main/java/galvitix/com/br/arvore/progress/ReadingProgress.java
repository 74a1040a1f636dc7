/*
 * Every position is kept as text and only the date as a Date. BookDatabase.saveReadingProgress
 * copies bookSlug, scrollPercent, chapter, page and pageProgress into a progress row, with the
 * date in milliseconds. getProgressPercent later reports scrollPercent.
 */
package galvitix.com.br.arvore.progress;

import com.google.gson.Gson;

import java.util.Date;

/**
 * A position in a dynamic book, as the reader page reports it.
 */
public class ReadingProgress {
    private String bookSlug;
    private String page;
    private String chapter;
    private String scrollPercent;
    private String pageProgress;
    private Date date;

    public String getBookSlug() { return bookSlug; }
    public void setBookSlug(String bookSlug) { this.bookSlug = bookSlug; }
    public String getPage() { return page; }
    public void setPage(String page) { this.page = page; }
    public String getChapter() { return chapter; }
    public void setChapter(String chapter) { this.chapter = chapter; }
    public String getScrollPercent() { return scrollPercent; }
    public void setScrollPercent(String scrollPercent) { this.scrollPercent = scrollPercent; }
    public String getPageProgress() { return pageProgress; }
    public void setPageProgress(String pageProgress) { this.pageProgress = pageProgress; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    /**
     * A new Gson turns all six fields into JSON, the Date among them in Gson's text form.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
