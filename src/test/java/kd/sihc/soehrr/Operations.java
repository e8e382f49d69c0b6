/*
 * Test helpers that run a host operation and then read the stored results back. run loads the
 * records by id, passes them and the option to OperationServiceHelper, and returns only after
 * SIHCThreadExecutor.awaitAll, so assertions also see writes made by background jobs. The other
 * helpers build options, collect messages and query DataStore directly.
 */
package kd.sihc.soehrr;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;

/**
 * Runs an operation the way the runner does: the stored records of those ids, the project's
 * registration, then waits for background jobs.
 */
public final class Operations {

    /**
     * Static helpers only, so no instances are made.
     */
    private Operations() {
    }

    public static OperationResult run(String entity, String operation, OperateOption option, long... ids) {
        // The key array must hold objects, so the primitive ids are boxed.
        Object[] keys = Arrays.stream(ids).boxed().toArray();
        DynamicObject[] records = new HRBaseServiceHelper(entity).loadDynamicObjectArray(keys);
        OperationResult result = OperationServiceHelper.executeOperate(operation, entity, records, option);
        // Waits for background work the operation started before any assertion reads the store.
        SIHCThreadExecutor.awaitAll();
        return result;
    }

    public static OperationResult run(String entity, String operation, long... ids) {
        return run(entity, operation, OperateOption.create(), ids);
    }

    public static OperateOption option(String name, String value) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(name, value);
        return option;
    }

    /**
     * Error and validation infos become their messages in result order, so an empty list means no
     * message.
     */
    public static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    public static DynamicObject stored(String entity, long id) {
        // Throws if no row has that id, because get(0) is called on an empty list.
        return DataStore.query(entity, new QFilter("id", "=", id).toArray()).get(0);
    }

    public static List<DynamicObject> stored(String entity, QFilter filter) {
        // May return an empty list; tests pass id != 0 to read every row.
        return DataStore.query(entity, filter.toArray());
    }
}
