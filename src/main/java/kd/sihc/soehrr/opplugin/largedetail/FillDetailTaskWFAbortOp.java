/*
 * Ends the workflow of complex-content fill tasks when the operation runs. It reloads the selected
 * tasks from soehrr_detailfilltask by id and passes them to the dis-rep task service, which stops
 * their workflows.
 */
package kd.sihc.soehrr.opplugin.largedetail;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 复杂内容填报任务流程终止处理
 */

public class FillDetailTaskWFAbortOp extends HRCoreBaseBillOp {
    /**
     * Obtained once from the soebs ServiceFactory and shared by all instances.
     */
    private static final DisRepTaskApplicationService SERVICE = ServiceFactory.getService(DisRepTaskApplicationService.class);

    private static final HRBaseServiceHelper FILL_TASK_HELPER = new HRBaseServiceHelper("soehrr_detailfilltask");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();
        // Reloads the tasks by id, so the service receives the records as loaded through the
        // helper rather than the operation's own entities.
        DynamicObject[] dynamicObjects = FILL_TASK_HELPER.loadDynamicObjectArray(Arrays.stream(tasks).map(dynamicObject -> dynamicObject.getLong("id")).toArray());
        SERVICE.stopTaskWorkFlow(dynamicObjects);
    }
}
