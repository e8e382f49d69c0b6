// Stand-in for the host platform: its database, held in memory and loaded from a JSON data file.
package kd.bos.orm;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Records per entity, handed out and taken in as deep copies. The data file holds one key per
 * entity with an array of records; {"_ref": entity, "id": n} is a reference, an array of objects
 * an entry, "_user" the current user's id and "_fields" the entities' metadata.
 */
public class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> RECORDS = new LinkedHashMap<>();
    private static JSONObject fields = new JSONObject();
    private static long currentUserId;
    private static long nextId = 1;

    public static synchronized void load(String json) {
        clear();
        JSONObject data = JSON.parseObject(json);
        Map<String, List<JSONObject>> raw = new LinkedHashMap<>();
        data.forEach((entity, records) -> {
            if (records instanceof JSONArray) {
                raw.put(entity, ((JSONArray) records).toJavaList(JSONObject.class));
            }
        });
        raw.values().forEach(records -> records.forEach(record -> nextId = Math.max(nextId, record.getLongValue("id") + 1)));
        raw.forEach((entity, records) -> records.forEach(record -> save(entity, toRecord(entity, record, raw, true))));
        currentUserId = data.getLongValue("_user");
        fields = data.containsKey("_fields") ? data.getJSONObject("_fields") : new JSONObject();
    }

    public static synchronized void clear() {
        RECORDS.clear();
        fields = new JSONObject();
        currentUserId = 0;
        nextId = 1;
    }

    public static synchronized String dump() {
        JSONObject data = new JSONObject();
        data.put("_user", currentUserId);
        data.put("_fields", fields);
        RECORDS.forEach((entity, byId) -> data.put(entity, byId.values().stream().map(DataStore::toJsonObject).collect(Collectors.toList())));
        return JSON.toJSONString(data, JSONWriter.Feature.PrettyFormat, JSONWriter.Feature.WriteMapNullValue);
    }

    public static long getCurrentUserId() {
        return currentUserId;
    }

    public static synchronized MainEntityType getEntityType(String entity) {
        JSONObject names = fields.getJSONObject(entity);
        if (names == null) {
            return null;
        }
        LinkedHashMap<String, String> entityFields = new LinkedHashMap<>();
        names.forEach((key, name) -> entityFields.put(key, String.valueOf(name)));
        return new MainEntityType(entity, entityFields);
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        List<QFilter> conditions = filters == null ? new ArrayList<>() : Arrays.stream(filters).filter(Objects::nonNull).collect(Collectors.toList());
        return RECORDS.getOrDefault(entity, new LinkedHashMap<>()).values().stream()
                .filter(record -> conditions.stream().allMatch(filter -> filter.match(record)))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }

    /** Stores a copy; a record without an id gets the next id, also on the object passed. */
    public static synchronized void save(String entity, DynamicObject record) {
        long id = record.getLong("id");
        // A record without an id gets one more than the highest id loaded or saved so far, so ids
        // run 1, 2, 3 and so on. The platform's database assigns large generated ids instead, so
        // ids here are short and sequential.
        if (id == 0) {
            id = nextId++;
            record.set("id", id);
        }
        nextId = Math.max(nextId, id + 1);
        RECORDS.computeIfAbsent(entity, key -> new LinkedHashMap<>()).put(id, record.copy());
    }

    /** Writes onto the stored record the properties where the record differs from its copy taken before. */
    public static synchronized void saveChanges(String entity, DynamicObject record, DynamicObject before) {
        DynamicObject stored = RECORDS.getOrDefault(entity, new LinkedHashMap<>()).get(record.getLong("id"));
        if (before == null || stored == null) {
            save(entity, record);
            return;
        }
        record.getProperties().forEach((key, value) -> {
            if (!Objects.equals(JSON.toJSONString(toJson(value)), JSON.toJSONString(toJson(before.get(key))))) {
                stored.set(key, DynamicObject.copyValue(value));
            }
        });
    }

    public static synchronized void delete(String entity, Object id) {
        RECORDS.getOrDefault(entity, new LinkedHashMap<>()).remove(Long.valueOf(id.toString()));
    }

    /** The name of another entity whose records refer to one of those records, or null. */
    public static synchronized String findReferrer(String entity, Collection<?> ids, Collection<String> ignoredEntities) {
        List<String> idTexts = ids.stream().map(String::valueOf).collect(Collectors.toList());
        for (Map.Entry<String, Map<Long, DynamicObject>> records : RECORDS.entrySet()) {
            if (!records.getKey().equals(entity) && !ignoredEntities.contains(records.getKey())
                    && records.getValue().values().stream().anyMatch(record -> refersTo(record, entity, idTexts))) {
                return records.getKey();
            }
        }
        return null;
    }

    private static boolean refersTo(Object value, String entity, List<String> idTexts) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().anyMatch(row -> refersTo(row, entity, idTexts));
        }
        if (!(value instanceof DynamicObject)) {
            return false;
        }
        DynamicObject record = (DynamicObject) value;
        return entity.equals(record.getDataEntityType().getName()) && idTexts.contains(String.valueOf(record.getPkValue()))
                || record.getProperties().values().stream().anyMatch(inner -> refersTo(inner, entity, idTexts));
    }

    private static DynamicObject toRecord(String entity, JSONObject json, Map<String, List<JSONObject>> raw, boolean withReferences) {
        DynamicObject record = new DynamicObject(entity);
        json.forEach((key, value) -> {
            if (withReferences || !(value instanceof JSONObject || value instanceof JSONArray)) {
                record.set(key, toValue(value, raw));
            }
        });
        return record;
    }

    private static Object toValue(Object value, Map<String, List<JSONObject>> raw) {
        if (value instanceof JSONObject && ((JSONObject) value).containsKey("_ref")) {
            String entity = ((JSONObject) value).getString("_ref");
            Long id = ((JSONObject) value).getLong("id");
            JSONObject target = raw.getOrDefault(entity, new ArrayList<>()).stream()
                    .filter(record -> Objects.equals(record.getLong("id"), id)).findFirst().orElse(null);
            DynamicObject reference = target == null ? new DynamicObject(entity) : toRecord(entity, target, raw, false);
            reference.set("id", id);
            return reference;
        }
        if (value instanceof JSONObject) {
            return toRecord(null, (JSONObject) value, raw, true);
        }
        if (value instanceof JSONArray && ((JSONArray) value).stream().allMatch(row -> row instanceof JSONObject)) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((JSONArray) value).forEach(row -> rows.add(toRecord(null, (JSONObject) row, raw, true)));
            return rows;
        }
        if (value instanceof Number && !(value instanceof java.math.BigDecimal) && !(value instanceof Double) && !(value instanceof Float)) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return DynamicObject.parseDate((String) value);
        }
        return value;
    }

    private static JSONObject toJsonObject(DynamicObject record) {
        JSONObject json = new JSONObject();
        record.getProperties().forEach((key, value) -> json.put(key, toJson(value)));
        return json;
    }

    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            String entity = record.getDataEntityType().getName();
            return entity != null && record.getPkValue() != null ? JSONObject.of("_ref", entity, "id", record.getPkValue()) : toJsonObject(record);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(DataStore::toJson).collect(Collectors.toList());
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        return value;
    }
}
