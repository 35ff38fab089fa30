/*
 * Hands out notification ids by reading the last saved id from PersistentUtils, adding one and
 * saving the result, so ids keep rising across restarts; a saved 7 yields and stores 8.
 */
package com.solvoto.devel.notifications;

import android.content.Context;

import com.solvoto.devel.utils.PersistentUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class GcmNotificationID {
    public static int getID(Context context) {
        int savedNotificationId = PersistentUtils.getNotificationId(context);
        AtomicInteger counter = new AtomicInteger( savedNotificationId );
        int nextNotificationId = counter.incrementAndGet();
        PersistentUtils.saveNotificationId ( context, nextNotificationId );
        return nextNotificationId;
    }
}
