/*
 * Backs BookRepository with two tables. The book table holds one row per slug with the book's
 * JSON, plus page, percent and snapshot columns that update fills later. The progress table gets a
 * new row for every report from either ReadingProgress type. Each method opens the helper's
 * database, runs its statement and calls close, so the next call reopens it.
 */
package galvitix.com.br.arvore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import galvitix.com.br.arvore.entity.ReadingProgress;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.repository.BookRepository;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the offline books (one row each, the book as JSON with its saved page, percent
 * and position) and of every progress report. Each call closes the connection that it opened.
 */
public class BookDatabase extends SQLiteOpenHelper implements BookRepository {

    private static final Gson gson = new Gson();

    public BookDatabase(Context context) {
        // Version 1; onUpgrade does nothing, so raising the version would leave existing tables as
        // they are.
        super(context, "arvore.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // page, percent and snapshot stay null until savePage, savePercent or updateProgress fills
        // them.
        db.execSQL("CREATE TABLE book (slug TEXT PRIMARY KEY, json TEXT, page INTEGER, percent TEXT, snapshot TEXT)");
        db.execSQL("CREATE TABLE progress (slug TEXT, percent TEXT, previous_percent TEXT, chapter TEXT, "
                + "page TEXT, page_progress TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Book findBySlug(String slug) {
        String json = value("SELECT json FROM book WHERE slug = ?", slug);
        return json == null ? null : gson.fromJson(json, Book.class);
    }

    @Override
    public List<Book> findAll() {
        List<Book> books = new ArrayList<>();
        // rowid gives insertion order; REPLACE deletes a re-saved book and inserts it again, so it
        // moves to the end.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM book ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            books.add(gson.fromJson(cursor.getString(0), Book.class));
        }
        cursor.close();
        close();
        return books;
    }

    @Override
    public void saveBook(Book book) {
        ContentValues values = new ContentValues();
        values.put("slug", book.getSlug());
        values.put("json", gson.toJson(book));
        // REPLACE writes a new row holding only slug and json, so saving a known book again clears
        // its saved page, percent and snapshot.
        getWritableDatabase().insertWithOnConflict("book", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    @Override
    public void deleteBook(String slug) {
        // A book's progress reports go with it.
        getWritableDatabase().delete("book", "slug = ?", new String[]{slug});
        getWritableDatabase().delete("progress", "slug = ?", new String[]{slug});
        close();
    }

    @Override
    public int getSavedPage(String slug) {
        String page = value("SELECT page FROM book WHERE slug = ?", slug);
        // No row or no saved page gives 0; otherwise the stored number, such as 12, is read as
        // text and parsed back.
        return page == null ? 0 : Integer.parseInt(page);
    }

    @Override
    public String getSavedPercent(String slug) {
        return value("SELECT percent FROM book WHERE slug = ?", slug);
    }

    @Override
    public void savePage(String slug, int page) {
        update(slug, "page", String.valueOf(page));
    }

    @Override
    public void savePercent(String slug, String percent) {
        update(slug, "percent", percent);
    }

    @Override
    public void updateProgress(String slug, String json) {
        update(slug, "snapshot", json);
    }

    @Override
    public void saveProgress(ReadingProgress progress) {
        ContentValues values = new ContentValues();
        values.put("slug", progress.getSlug());
        values.put("percent", progress.getCurrentPercent());
        values.put("previous_percent", progress.getPreviousPercent());
        // Stored as epoch milliseconds; a progress without a time throws NullPointerException
        // before anything is written.
        values.put("date", progress.getLastPageTime().getTime());
        getWritableDatabase().insert("progress", null, values);
        close();
    }

    @Override
    public void saveReadingProgress(galvitix.com.br.arvore.progress.ReadingProgress progress) {
        // For these rows previous_percent stays null, as chapter, page and page_progress do for
        // saveProgress rows.
        ContentValues values = new ContentValues();
        values.put("slug", progress.getBookSlug());
        values.put("percent", progress.getScrollPercent());
        values.put("chapter", progress.getChapter());
        values.put("page", progress.getPage());
        values.put("page_progress", progress.getPageProgress());
        values.put("date", progress.getDate().getTime());
        getWritableDatabase().insert("progress", null, values);
        close();
    }

    @Override
    public String getProgressPercent(String slug) {
        // The newest row of either kind: percent holds currentPercent for saveProgress rows and
        // scrollPercent for saveReadingProgress rows.
        return value("SELECT percent FROM progress WHERE slug = ? ORDER BY rowid DESC LIMIT 1", slug);
    }

    @Override
    public String getProgressSnapshot(String slug) {
        // Read from the book row, where updateProgress stores it, not from the progress table.
        return value("SELECT snapshot FROM book WHERE slug = ?", slug);
    }

    private void update(String slug, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Only an existing book row is changed; for a slug never saved, the update matches nothing
        // and the value is dropped.
        getWritableDatabase().update("book", values, "slug = ?", new String[]{slug});
        close();
    }

    private String value(String sql, String slug) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{slug});
        // First column of the first row, or null when no row matches.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        close();
        return value;
    }
}
