/*
 * Fifteen action kinds with no fields or methods, so code can only compare, switch on or name a
 * constant.
 */
package com.solvoto.devel.model.event;

public enum EventBusActionType {
    GCM_TOKEN,
    BOOK_VIEWED,
    PURCHASE_COMPLETE,
    NEW_ANNOUNCEMENT,
    LIBRARY_ORGANIZED,
    REFRESH_SURVEYS,
    REFRESH_TOPIC,
    REFRESH_TOPIC_ATTACHMENTS,
    CREATE_SEGMENT,
    INVITE_EVERYONE,
    FIELD_UPDATED,
    SITE_FIELD_UPDATED,
    CREATE_BOOK_PAGE,
    MOVE_STORAGE_ITEM,
    REFRESH_ASSESSMENT
}
