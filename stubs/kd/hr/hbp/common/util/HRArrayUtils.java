// Stand-in for the host platform (HR base): array checks.
package kd.hr.hbp.common.util;

public class HRArrayUtils {

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
