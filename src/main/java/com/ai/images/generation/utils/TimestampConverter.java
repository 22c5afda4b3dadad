/*
 * Converts between Date and epoch milliseconds, passing null through in both directions.
 */
package com.ai.images.generation.utils;

import java.util.Date;

public class TimestampConverter {

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }


}
