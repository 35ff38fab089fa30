/*
 * Spaces the items of a two-column RecyclerView grid in which folder items come before file items.
 * For each item it decides whether the item sits in the left column (0) or the right column (1).
 * It then puts half the spacing on that item's inner side and half below it. The column field is
 * scratch state, rewritten on every call. The counts must be kept current through updateCounts,
 * because the decision relies on their parity.
 */
package com.solvoto.devel.widgets;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private int column;
    private int folderCount;
    private int fileCount;
    private int spacing;

    public GridItemOffsetDecoration(GridLayoutManager.SpanSizeLookup spanSizeLookup, int folderCount, int fileCount, int spacing) {
        this.spanSizeLookup = spanSizeLookup;
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position

        // An item spanning two columns is treated as a left item.
        if (spanSizeLookup.getSpanSize(position) == 2) {
            column = 0;
        } else {
            // Positions 0 through folderCount inclusive count as folders.
            boolean isFolder = (position <= folderCount);

            boolean isPositionEven = (position % 2 == 0);
            boolean isFolderCountEven = (folderCount % 2 == 0);
            boolean isFileCountEven = (fileCount % 2 == 0);

            if (isFolder) {
                // Even folder positions go right and odd ones go left; with folderCount 3,
                // positions 1 and 3 are left and position 2 is right.
                if (isPositionEven) {
                    column = 1;
                } else {
                    column = 0;
                }
            } else {
                // File
                if (folderCount > 0) {
                    // The eight cases reduce to one rule, and fileCount parity never changes the
                    // result: a file is left when its position and folderCount have the same
                    // parity. With folderCount 3, position 5 is left and position 4 is right.
                    if (isFolderCountEven && isFileCountEven && isPositionEven) {
                        column = 0;
                    } else if (isFolderCountEven && isFileCountEven && !isPositionEven) {
                        column = 1;
                    } else if (isFolderCountEven && !isFileCountEven && isPositionEven) {
                        column = 0;
                    } else if (isFolderCountEven && !isFileCountEven && !isPositionEven) {
                        column = 1;
                    } else if (!isFolderCountEven && isFileCountEven && isPositionEven) {
                        column = 1;
                    } else if (!isFolderCountEven && isFileCountEven && !isPositionEven) {
                        column = 0;
                    } else if (!isFolderCountEven && !isFileCountEven && isPositionEven) {
                        column = 1;
                    } else if (!isFolderCountEven && !isFileCountEven && !isPositionEven) {
                        column = 0;
                    }
                } else {
                    // With no folders, files follow the same even-is-right rule as folders.
                    if (isPositionEven) {
                        column = 1;
                    } else {
                        column = 0;
                    }
                }
            }
        }

        if (column == 0) { //left item offset right
            outRect.left = 0;
            // Integer halving drops odd remainders; a spacing of 9 gives 4 pixels on each side.
            outRect.right = spacing / 2;
        } else { //right item offset left
            outRect.right = 0;
            outRect.left = spacing / 2;
        }
        outRect.top = 0;
        outRect.bottom = spacing / 2;
    }

    /**
     * The decoration reads these counts on every offset pass; a stale value flips column choices.
     */
    public void updateCounts(int folderCount, int fileCount) {
        this.folderCount = folderCount;
        this.fileCount = fileCount;
    }
}
