/*
 * Moves the selected fill tasks to bill status "D" and passes them in a single batch to
 * FillTaskQueryService within the operation transaction.
 */
package kd.sihc.soehrr.opplugin.filltask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

public class FillTaskToApprovalOp extends HRDataBaseOp {

    private static final FillTaskQueryService FILL_TASK_QUERY_SERVICE =
            ServiceFactory.getService(FillTaskQueryService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // billstatus must be loaded so the value set in the transaction step lands on a loaded
        // property.
        args.getFieldKeys().add("billstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject [] dataEntities = args.getDataEntities();
        for(DynamicObject dataEntity : dataEntities){
            dataEntity.set("billstatus", "D");
        }
        // The batch is sent only after every entity has its new status.
        FILL_TASK_QUERY_SERVICE.updateFillTasks(dataEntities);
    }

}
