/*
 * Puts two Date objects in order by exchanging their millisecond values in place when the start is
 * later than the end. The caller's own Date instances are changed and nothing is returned.
 */
package com.zenvoto.gtip.util;

import java.util.Date;

public class DateRangeUtils {

    /**
     * 默认日期是有顺序的，如果不是,则交换,即startDate一定小于等于endDate
     * @param startDate
     * @param endDate
     */
    public static void swapDate(Date startDate, Date endDate) {
        long startDateLong = startDate.getTime();
        long endDateLong = endDate.getTime();
        if (startDateLong > endDateLong) {
            startDate.setTime(endDateLong);
            endDate.setTime(startDateLong);
        }
    }
}
