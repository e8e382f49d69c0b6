/*
 * Computes a person declaration before it is saved: its total is the sum of the amounts of its
 * entry rows.
 */
package kd.sihc.soehrr.business.domain.quickfill;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 描述：人员申报计算
 */
public class GZReportComputeService {

    public static void compute(DynamicObject person) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
            Object amount = entry.get("amount");
            if (amount instanceof BigDecimal) {
                total = total.add((BigDecimal) amount);
            } else if (amount != null && !amount.toString().trim().isEmpty()) {
                // Numbers and numeric text are read through their text, so 0.1 stays exact.
                total = total.add(new BigDecimal(amount.toString().trim()));
            }
        }
        person.set("total", total);
    }
}
