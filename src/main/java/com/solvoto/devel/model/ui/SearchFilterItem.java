package com.solvoto.devel.model.ui;

/**
 * One selectable row of a search filter list: the id the filter sends as its query, the title
 * shown and whether the row is selected.
 */
public class SearchFilterItem {

    private int id;
    private String title;
    private boolean selected;

    public SearchFilterItem(int id, String title, boolean selected) {
        this.id = id;
        this.title = title;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
