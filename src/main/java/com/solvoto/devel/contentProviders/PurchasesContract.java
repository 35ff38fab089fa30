/*
 * Defines the authority, content URIs, MIME types, column names, default sort order and full
 * projection that callers use to query a content provider of purchase rows. Purchases builds its
 * URI from BASE_CONTENT_URI and lists every column in PROJECTION_ALL.
 */
package com.solvoto.devel.contentProviders;

import android.net.Uri;
import android.provider.BaseColumns;

public class PurchasesContract {

    public static final String AUTHORITY = "com.solvoto.site_114.provider.Purchases";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Implementing BaseColumns supplies the _ID column used by the sort order and projection.
     */
    public static final class Purchases implements BaseColumns {
        // This class cannot be instantiated
        private Purchases() {}

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "purchases");

        /**
         * The dir type describes a multi-row result; the item type below describes a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.retrieve.purchases";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.retrieve.purchase";

        public static final String COLUMN_NAME_ITEM_TYPE = "item_type";
        public static final String COLUMN_NAME_ORDER_ID = "order_id";
        public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
        public static final String COLUMN_NAME_SKU = "sku";
        public static final String COLUMN_NAME_PURCHASE_TIME = "purchase_time";

        public static final String COLUMN_NAME_PURCHASE_STATE = "purchase_state";
        public static final String COLUMN_NAME_DEVELOPER_PAYLOAD = "developer_payload";
        public static final String COLUMN_NAME_TOKEN = "token";
        public static final String COLUMN_NAME_ORIGINAL_JSON = "originial_json";
        public static final String COLUMN_NAME_SIGNATURE = "signature";

        /**
         * Rows with the highest _ID come first.
         */
        public static final String DEFAULT_SORT_ORDER = Purchases._ID + " DESC";

        /**
         * Cursor column indexes follow this order, from _ID at index 0 to signature at index 10.
         */
        public static final String[] PROJECTION_ALL = {
                Purchases._ID,
                Purchases.COLUMN_NAME_ITEM_TYPE,
                Purchases.COLUMN_NAME_ORDER_ID,
                Purchases.COLUMN_NAME_PACKAGE_NAME,
                Purchases.COLUMN_NAME_SKU,
                Purchases.COLUMN_NAME_PURCHASE_TIME,
                Purchases.COLUMN_NAME_PURCHASE_STATE,
                Purchases.COLUMN_NAME_DEVELOPER_PAYLOAD,
                Purchases.COLUMN_NAME_TOKEN,
                Purchases.COLUMN_NAME_ORIGINAL_JSON,
                Purchases.COLUMN_NAME_SIGNATURE
        };
    }
}
