// Stand-in for the host platform: the schemaless record (an entity name and a map of values).
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject implements Serializable {

    private final String entityName;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public Object get(String path) {
        List<Object> found = getValues(path);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every non-null value along the path, through all rows of an entry. */
    public List<Object> getValues(String path) {
        if (values.containsKey(path)) {
            return values.get(path) == null ? Collections.emptyList() : Collections.singletonList(values.get(path));
        }
        List<Object> found = new ArrayList<>();
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = values.get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) head).forEach(row -> found.addAll(row.getValues(rest)));
            } else if (head instanceof DynamicObject) {
                found.addAll(((DynamicObject) head).getValues(rest));
            } else if (head != null && "id".equals(rest)) {
                found.add(head);
            }
        } else if (path.endsWith("_id")) {
            Object ref = values.get(path.substring(0, path.length() - 3));
            Object id = ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            if (id != null && !(id instanceof DynamicObjectCollection)) {
                found.add(id);
            }
        }
        return found;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        return parseDate(value.toString());
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject plainId = new DynamicObject(null);
        plainId.set("id", value);
        return plainId;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = values.get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        values.put(key, rows);
        return rows;
    }

    public LocaleString getLocaleString(String path) {
        return new LocaleString(getString(path));
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * Returns a new type with an empty field map on each call, whereas the platform returns the
     * record's own type with its metadata fields.
     */
    public MainEntityType getDataEntityType() {
        return new MainEntityType(entityName, new LinkedHashMap<>());
    }

    public Map<String, Object> getProperties() {
        return values;
    }

    /** A deep copy: nested records and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    public static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    /** Reads yyyy-MM-dd or yyyy-MM-dd HH:mm:ss; null when the text is neither. */
    public static Date parseDate(String text) {
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
