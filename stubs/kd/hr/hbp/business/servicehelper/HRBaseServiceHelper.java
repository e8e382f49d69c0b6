// Stand-in for the host platform: the HR data access to one entity's records in the store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    /** The select-field string is not used: whole records come back. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return DataStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> records = DataStore.query(entityName, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(null, filter.toArray());
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return query(null, new QFilter("id", "in", Arrays.asList(ids)).toArray());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public void save(DynamicObject[] records) {
        Arrays.stream(records).forEach(this::save);
    }

    public void save(DynamicObject record) {
        DataStore.save(entityName, record);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.query(entityName, filters).forEach(record -> DataStore.delete(entityName, record.getPkValue()));
    }
}
