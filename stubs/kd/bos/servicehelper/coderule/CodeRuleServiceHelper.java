// Stand-in for the host platform: numbering by the bos_coderule record of an entity (prefix + running number).
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {

    private static final String RULE = "bos_coderule";

    /** The next number of the entity's rule, the rule keeping the last number used in "serial"; null without a rule. */
    public static synchronized String getNumber(String entity, DynamicObject record, String orgId) {
        List<DynamicObject> rules = DataStore.query(RULE, new QFilter("bizobject", "=", entity).toArray());
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        DataStore.save(RULE, rule);
        String prefix = rule.getString("prefix");
        return (prefix == null ? "" : prefix) + serial;
    }

    public static boolean isExist(String entity, DynamicObject record, String orgId) {
        return !DataStore.query(RULE, new QFilter("bizobject", "=", entity).toArray()).isEmpty();
    }
}
