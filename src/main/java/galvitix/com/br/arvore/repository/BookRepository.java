/*
 * BookDatabase is its implementation here. There are two classes named ReadingProgress, so
 * saveProgress takes the entity one and saveReadingProgress names the progress one in full. Saved
 * page, percent and snapshot belong to a stored book, while progress reports are kept apart.
 */
package galvitix.com.br.arvore.repository;

import galvitix.com.br.arvore.entity.ReadingProgress;
import galvitix.com.br.arvore.model.Book;

import java.util.List;

/**
 * The books kept on the device and the reading progress in them.
 */
public interface BookRepository {

    Book findBySlug(String slug);

    List<Book> findAll();

    void saveBook(Book book);

    void deleteBook(String slug);

    int getSavedPage(String slug);

    String getSavedPercent(String slug);

    void savePage(String slug, int page);

    void savePercent(String slug, String percent);

    void saveProgress(ReadingProgress progress);

    void saveReadingProgress(galvitix.com.br.arvore.progress.ReadingProgress progress);

    void updateProgress(String slug, String json);

    /** The percent of the book at the last reported position, or null. */
    String getProgressPercent(String slug);

    /** The last reported position as JSON, or null. */
    String getProgressSnapshot(String slug);
}
