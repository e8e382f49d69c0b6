// Stand-in for the host platform: workflow facts read from the store (wf_procinst, wf_approvalrecord, wf_model).
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;

public class WorkflowServiceHelper {

    /** Whether a process instance of that business key is running. */
    public static boolean inProcess(String businessKey) {
        return !DataStore.query("wf_procinst", new QFilter("businesskey", "=", businessKey).and("status", "=", "running").toArray()).isEmpty();
    }

    /** The approval records of that business key, each a group (decisiontype) of items (children rows, user). */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        return DataStore.query("wf_approvalrecord", new QFilter("businesskey", "=", businessKey).toArray()).stream()
                .map(record -> (IApprovalRecordGroup) new Group(record.getString("decisiontype"),
                        record.getDynamicObjectCollection("children").stream()
                                .map(row -> (IApprovalRecordItem) () -> row.get("user") == null ? null : row.getLong("user"))
                                .toList()))
                .toList();
    }

    /** The process defined (wf_model, entitynumber) for the record's entity, or null. */
    public static WFProcess getProcessInfo(DynamicObject record, Object ignored) {
        String entity = record.getDataEntityType().getName();
        List<DynamicObject> models = DataStore.query("wf_model", new QFilter("entitynumber", "=", entity).toArray());
        return models.isEmpty() ? null : new WFProcess();
    }

    private record Group(String decisionType, List<IApprovalRecordItem> children) implements IApprovalRecordGroup {
        @Override
        public String getGroupDecisionType() {
            return decisionType;
        }

        @Override
        public List<IApprovalRecordItem> getChildren() {
            return children;
        }
    }
}
