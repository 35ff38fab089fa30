package com.solvoto.devel.model.alert;

import java.util.List;

/**
 * The alerts of one category, as the site user alerts endpoint returns them. RetrievePreferences
 * keeps the last list of each category as Gson JSON.
 */
public class AlertListModel {

    private List<AlertModel> alerts;
    /**
     * Time (ms) of the list on the server, sent back when alerts are marked read.
     */
    private long timestamp;
    private boolean hasMore;

    public List<AlertModel> getAlerts() {
        return alerts;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
