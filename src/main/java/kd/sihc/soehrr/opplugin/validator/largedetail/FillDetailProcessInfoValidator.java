/*
 * Rejects each entity for which the workflow service finds no matching process. Each entity is
 * checked on its own, so an error on one does not stop the check of the others.
 */
package kd.sihc.soehrr.opplugin.validator.largedetail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * <p>校验是否存在匹配的工作流流程</p>
 */
public class FillDetailProcessInfoValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The second argument is passed as null, and the result counts as missing whenever
            // HRObjectUtils reports it empty.
            WFProcess processInfo = WorkflowServiceHelper.getProcessInfo(dataEntity, null);
            if (HRObjectUtils.isEmpty(processInfo)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("暂无匹配的流程。", "FillDetailProcessInfoValidator_0", "sihc-soehrr-opplugin", new Object[0]));
            }
        }
    }

}
