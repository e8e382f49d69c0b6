/*
 * Allows withdrawing a fill task only while a workflow is still running for it. Any task whose id
 * has no running workflow gets a fatal error, and every entity in the batch is checked.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * description:填报任务撤回校验器，校验流程是否仍在运行
 */
public class InWFProcessValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            long fillTaskId = data.getLong("id");
            // The workflow is looked up by the task id turned into a string, which serves as the
            // business key.
            boolean process = WorkflowServiceHelper.inProcess(String.valueOf(fillTaskId));
            if (!process) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("撤回失败：未找到运行的流程，此流程已经结束。", "InWFProcessValidator_0",
                                "sihc-soehrr-opplugin", new Object[]{}));
            }
        }
    }
}
