package com.solvoto.devel.model.book;

/**
 * Reply to adding a page to a chapter: the id of the new page.
 */
public class AddContentChapterPageResponseModel {

    private int pageId;

    public int getPageId() {
        return pageId;
    }
}
