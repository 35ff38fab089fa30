/*
 * Declares a pair of callbacks for showing and hiding a view.
 */
package com.solvoto.devel.fragment;

public interface AnalyticsTrackerNotifier {
    void showView();
    void hideView();
}
