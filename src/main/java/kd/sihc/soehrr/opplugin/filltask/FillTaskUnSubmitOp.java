/*
 * Undoes a fill task submission by mapping the task status onto a bill status.
 * InWFProcessValidator is registered to check the records before the transaction step runs. Tasks
 * in task status "A" then return to bill status "A" with their submit time cleared, tasks in "C"
 * go to bill status "F", and all other tasks are left untouched.
 */
package kd.sihc.soehrr.opplugin.filltask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.opplugin.validator.collecttask.InWFProcessValidator;

/**
 * 填报--反提交
 */
public class FillTaskUnSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("submittime");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // This is the only validator registered by this operation.
        e.addValidator(new InWFProcessValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject [] dataEntities = args.getDataEntities();
        for(DynamicObject dataEntity : dataEntities){
            String taskStatus = dataEntity.getString("taskstatus");
            // The two checks cannot both match because a task has one status; changes stay on the
            // entities, since no update call is made here.
            if("A".equals(taskStatus)){
                dataEntity.set("billstatus", "A");
                dataEntity.set("submittime", null);
            }
            if("C".equals(taskStatus)){
                dataEntity.set("billstatus", "F");
            }
        }
    }
}
