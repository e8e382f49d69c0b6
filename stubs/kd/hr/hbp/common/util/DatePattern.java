// Stand-in for the host platform (HR base): date pattern names.
package kd.hr.hbp.common.util;

public class DatePattern {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
}
