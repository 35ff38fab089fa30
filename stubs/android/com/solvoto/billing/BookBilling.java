// Stand-in for the store's in-app billing (no store is reachable here): buying a book by its
// in-app purchase SKU always answers unpaid. Only a test in this package can make it answer paid,
// by setting the package-private field `paid`; the app has no way to.
package com.solvoto.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BookBilling {

    /** Set only by tests (same package, under src/test). */
    static boolean paid;

    public interface PurchaseListener {
        /**
         * A paid order for the SKU: the store's order id and purchase time (ms since epoch).
         */
        void onPurchased(String sku, String orderId, long purchaseTime);

        /**
         * Not paid: nothing was bought.
         */
        void onNotPaid(String sku);
    }

    private BookBilling() {
    }

    /**
     * Tries to buy the SKU; the answer comes on the main looper, as a store's purchase flow would.
     */
    public static void buy(final String sku, final PurchaseListener listener) {
        final boolean answerPaid = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answerPaid) {
                    listener.onPurchased(sku, "stand-in-" + UUID.randomUUID(), System.currentTimeMillis());
                } else {
                    listener.onNotPaid(sku);
                }
            }
        });
    }
}
