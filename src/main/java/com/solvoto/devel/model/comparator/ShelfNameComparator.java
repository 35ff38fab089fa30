/*
 * Sorts library shelf summaries by the natural compareTo ordering of their titles. If the first
 * model's title is null, the call throws a NullPointerException.
 */
package com.solvoto.devel.model.comparator;

import com.solvoto.devel.model.library.LibraryShelfSummaryModel;

import java.util.Comparator;

public class ShelfNameComparator implements Comparator<LibraryShelfSummaryModel> {

    @Override
    public int compare(LibraryShelfSummaryModel model1, LibraryShelfSummaryModel model2) {
        return model1.getTitle()
                .compareTo(model2.getTitle());
    }

}
