// Stand-in for the host platform (HR base): copying one record's values onto another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    /** Copies every property but "id" from src onto dst; nested records and entry rows are copied too. */
    public static void copy(DynamicObject src, DynamicObject dst) {
        src.getProperties().forEach((key, value) -> {
            if (!"id".equals(key)) {
                dst.set(key, DynamicObject.copyValue(value));
            }
        });
    }
}
