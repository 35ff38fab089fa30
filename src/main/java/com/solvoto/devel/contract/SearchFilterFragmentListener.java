package com.solvoto.devel.contract;

import com.solvoto.devel.model.search.SearchFilterModel;

import java.util.List;

/**
 * Implemented by each tab of SearchAddFilterPagingActivity, which collects the filters of all tabs
 * when the user saves.
 */
public interface SearchFilterFragmentListener {

    List<SearchFilterModel> getSelectedSearchFilters();
}
