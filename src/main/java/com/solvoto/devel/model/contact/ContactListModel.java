package com.solvoto.devel.model.contact;

import java.util.List;

/**
 * One page of a book's contacts, with a flag that more can be fetched. It is also cached as JSON
 * in the preferences.
 */
public class ContactListModel {
    private boolean hasMore;
    private List<ContactSummaryModel> contacts;

    public boolean isHasMore() {
        return hasMore;
    }

    public List<ContactSummaryModel> getContacts() {
        return contacts;
    }
}
