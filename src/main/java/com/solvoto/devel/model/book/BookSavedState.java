package com.solvoto.devel.model.book;

/**
 * Where the user last was in a book: the page, the video position on it (in milliseconds) and the
 * page title for the resume bar. RetrievePreferences keeps one per book as Gson JSON.
 */
public class BookSavedState {

    private int bookId;
    private int pageId;
    private int videoPosition;
    private String pageTitle;

    public BookSavedState(int bookId, int pageId, int videoPosition, String pageTitle) {
        this.bookId = bookId;
        this.pageId = pageId;
        this.videoPosition = videoPosition;
        this.pageTitle = pageTitle;
    }

    public int getBookId() {
        return bookId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public String getPageTitle() {
        return pageTitle;
    }
}
