/*
 * Sorts community messages oldest first by their creation timestamps. It uses the reverse ordering
 * of the latest-first comparator.
 */
package com.solvoto.devel.model.comparator;

import com.solvoto.devel.model.community.CommunityMessageModel;

import java.util.Calendar;
import java.util.Comparator;

public class CommunityOldestMessageDateComparator implements Comparator<CommunityMessageModel> {

    @Override
    public int compare(CommunityMessageModel model1, CommunityMessageModel model2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(model1.getDateCreated());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(model2.getDateCreated());

        // An earlier creation time returns -1 and sorts first. For example, times 1000 and 2000
        // give -1, so 1000 comes ahead. Equal times give 0.
        return cal1.before(cal2) ? -1 : (cal2.before(cal1) ? 1 : 0);
    }

}
