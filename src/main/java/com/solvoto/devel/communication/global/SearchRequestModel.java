package com.solvoto.devel.communication.global;

import com.solvoto.devel.model.search.SearchFilterModel;

import java.util.List;

/**
 * The search request, sent as the JSON body of the search call (V3GlobalService.search): the site,
 * the filters (the typed text is a TEXT filter) and the page wanted (offset, limit).
 */
public class SearchRequestModel {
    private int siteId;
    private List<SearchFilterModel> filters;
    private int offset;
    private int limit;

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setFilters(List<SearchFilterModel> filters) {
        this.filters = filters;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
