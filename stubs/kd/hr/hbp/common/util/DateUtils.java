// Stand-in for the host platform (HR base): date to and from text.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The date as yyyy-MM-dd; null for null. */
    public static String getDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DatePattern.YYYY_MM_DD).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
