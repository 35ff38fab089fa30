package com.solvoto.devel.model.search;

import java.io.Serializable;

/**
 * One search filter: its SearchFilterTypeEnum id and the value to filter by, which is an Integer,
 * Boolean, Long, Double or String depending on the type. Lists of filters travel as Serializable.
 */
public class SearchFilterModel implements Serializable {
    private int filterTypeId;
    private Object filterQuery;

    public int getFilterTypeId() {
        return filterTypeId;
    }

    public void setFilterTypeId(int filterTypeId) {
        this.filterTypeId = filterTypeId;
    }

    public Object getFilterQuery() {
        return filterQuery;
    }

    public void setFilterQuery(Object filterQuery) {
        this.filterQuery = filterQuery;
    }
}
