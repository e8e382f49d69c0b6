/*
 * Allows reminders only for fill tasks in status "A" or "C" (pending report or returned, per the
 * message). Each entity is checked on its own, and every failing one gets its own error.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 采集任务-填报任务-填报任务行-发起催办填报
 */
public class CollectTaskUrgentValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity entity : this.getDataEntities()) {
            String taskStatus = entity.getDataEntity().getString("taskstatus");
            // HRStringUtils.equals is used, so a null or other status counts as not allowed.
            if (!(HRStringUtils.equals("A", taskStatus) || HRStringUtils.equals("C", taskStatus))) {
                addErrorMessage(entity,
                        ResManager.loadKDString("仅“待上报”、“已打回”的填报任务允许催办。", "CollectTaskUrgentValidator_0",
                                "sihc-soehrr-opplugin", new Object[]{}));
            }
        }
    }
}
