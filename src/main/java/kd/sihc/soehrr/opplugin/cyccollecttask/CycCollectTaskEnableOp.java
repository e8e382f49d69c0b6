/*
 * Enables a cycle collect task by registering the detail enable validator, which does the real
 * checking, and then reloading the task whose id is passed in the option variable
 * cycCollectTaskId.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.cyccollecttask.CycCollService;
import kd.sihc.soehrr.opplugin.cyccollecttask.validator.CycCollectDetailEnableValidator;

/**
 * @description: 启用周期信息收集任务
 **/
public class CycCollectTaskEnableOp extends HRDataBaseOp {
    private static final CycCollService cycCollService = new CycCollService();

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The validator reads the task id from the same option variable, so callers must set
        // cycCollectTaskId before running this operation.
        e.addValidator(new CycCollectDetailEnableValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 重新加载周期信息收集任务
        cycCollService.loadSingle(this.getOption().getVariableValue("cycCollectTaskId"));
    }
}
