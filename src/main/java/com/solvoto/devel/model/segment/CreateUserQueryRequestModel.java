package com.solvoto.devel.model.segment;

import java.util.ArrayList;

/**
 * Body of the request that creates a user query: its title (left out when empty), the book and the
 * criteria. It is sent as JSON.
 */
public class CreateUserQueryRequestModel {
    private String title;
    private int bookId;
    private ArrayList<CriterionModel> criteria;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCriteria(ArrayList<CriterionModel> criteria) {
        this.criteria = criteria;
    }
}
