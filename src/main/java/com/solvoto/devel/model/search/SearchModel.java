package com.solvoto.devel.model.search;

import java.util.List;

/**
 * Answer of POST /api/search: the query as the server ran it (its filters and whether more results
 * can be fetched) and one page of results.
 */
public class SearchModel {
    private SearchQueryModel query;
    private List<SearchResultModelV2> results;

    public SearchQueryModel getQuery() {
        return query;
    }

    public List<SearchResultModelV2> getResults() {
        return results;
    }
}
