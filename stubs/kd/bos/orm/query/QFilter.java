// Stand-in for the host platform: a query filter, conditions joined by "and", matched in memory.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String path, String op, Object value) {
        and(path, op, value);
    }

    public QFilter and(String path, String op, Object value) {
        conditions.add(new Object[]{path, op, value});
        return this;
    }

    public QFilter and(QFilter other) {
        conditions.addAll(other.conditions);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean match(DynamicObject record) {
        for (Object[] condition : conditions) {
            List<Object> found = record.getValues((String) condition[0]);
            Object value = condition[2];
            boolean matched;
            switch ((String) condition[1]) {
                case "=":
                    matched = found.stream().anyMatch(v -> same(v, value)) || (value == null && found.isEmpty());
                    break;
                case "!=":
                    matched = found.stream().noneMatch(v -> same(v, value)) && !(value == null && found.isEmpty());
                    break;
                case "in":
                    Collection<?> options = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                    matched = found.stream().anyMatch(v -> options.stream().anyMatch(o -> same(v, o)));
                    break;
                // Only "=", "!=" and "in" are matched here, and any other operator throws. The
                // platform's QFilter also accepts operators such as ">", "<", "like" and "is
                // null". It turns filters into database queries rather than testing records in
                // memory.
                default:
                    throw new IllegalArgumentException("Unsupported filter operator " + condition[1]);
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /** A record compares by its id; two values that both read as numbers compare as numbers. */
    private static boolean same(Object left, Object right) {
        left = left instanceof DynamicObject ? ((DynamicObject) left).getPkValue() : left;
        right = right instanceof DynamicObject ? ((DynamicObject) right).getPkValue() : right;
        if (left == null || right == null) {
            return left == right;
        }
        BigDecimal leftNumber = number(left);
        BigDecimal rightNumber = number(right);
        if (leftNumber != null && rightNumber != null) {
            return leftNumber.compareTo(rightNumber) == 0;
        }
        return left.toString().equals(right.toString());
    }

    private static BigDecimal number(Object value) {
        try {
            return value instanceof Boolean ? null : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
