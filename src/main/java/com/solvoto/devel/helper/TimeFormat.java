package com.solvoto.devel.helper;

import com.solvoto.devel.utils.DateUtils;

/**
 * Formats a duration in milliseconds with a date pattern, e.g. "mm':'ss". The pattern is applied
 * in UTC, so the device time zone does not shift the result.
 */
public class TimeFormat {

    public static String format(String pattern, long millis) {
        return DateUtils.getDateInUTC(millis, pattern);
    }
}
