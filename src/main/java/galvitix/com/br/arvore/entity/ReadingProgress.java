/*
 * Plain holder written by BookDatabase.saveProgress, which adds one progress row per call. That
 * row keeps the slug, both percents as text and lastPageTime as milliseconds. getProgressPercent
 * later returns currentPercent if this row is the newest.
 */
package galvitix.com.br.arvore.entity;

import java.util.Date;

/**
 * One page change in the PDF reader.
 */
public class ReadingProgress {
    private String slug;
    private Date lastPageTime;
    private String currentPercent;
    private String previousPercent;

    public String getSlug() { return slug; }
    public void setSlug(String slug) { this.slug = slug; }
    public Date getLastPageTime() { return lastPageTime; }
    public void setLastPageTime(Date lastPageTime) { this.lastPageTime = lastPageTime; }
    public String getCurrentPercent() { return currentPercent; }
    public void setCurrentPercent(String currentPercent) { this.currentPercent = currentPercent; }
    public String getPreviousPercent() { return previousPercent; }
    public void setPreviousPercent(String previousPercent) { this.previousPercent = previousPercent; }
}
