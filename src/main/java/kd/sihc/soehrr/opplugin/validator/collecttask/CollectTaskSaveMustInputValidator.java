/*
 * Requires the first entity to have a number, an HR management organisation and a publishing unit.
 * It adds one combined message that starts with "请按要求填写" and lists the missing field labels in a
 * fixed order.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * description: 采集任务保存必填项校验器
 */
public class CollectTaskSaveMustInputValidator extends AbstractValidator {

    @Override public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // Only the first entity of the batch is checked.
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        // 校验必输项-编码、人事管理组织、发布单位 是否填写
        StringBuilder errMsg = new StringBuilder();
        // Each flag records one missing field, and errFlag records whether any is missing, so the
        // message is built only once.
        boolean numberFlag = false;
        boolean errFlag = false;
        boolean orgFlag = false;
        boolean disUnitFlag = false;
        if (HRObjectUtils.isEmpty(dataEntity.getString("number"))) {
            errFlag = true;
            numberFlag = true;
        }
        if (HRObjectUtils.isEmpty(dataEntity.getDynamicObject("org"))) {
            errFlag = true;
            orgFlag = true;
        }
        if (HRObjectUtils.isEmpty(dataEntity.getDynamicObject("disunit"))) {
            errFlag = true;
            disUnitFlag = true;
        }
        if (errFlag) {
            errMsg.append(ResManager.loadKDString("请按要求填写", "CollectTaskPlugin_4",
                "sihc-soehrr-formplugin", new Object[]{}));
            // Labels are appended directly after one another. For example, if only "org" and
            // "disunit" are missing, the text is "请按要求填写“人事管理组织”、“发布单位”。".
            if (numberFlag) {
                errMsg.append(ResManager.loadKDString("“编码”", "CollectTaskPlugin_37",
                    "sihc-soehrr-formplugin", new Object[]{}));
            }
            if (orgFlag) {
                errMsg.append(ResManager.loadKDString("“人事管理组织”", "CollectTaskPlugin_5",
                    "sihc-soehrr-formplugin", new Object[]{}));
            }
            if (disUnitFlag) {
                // The "、" separator before the publishing-unit label is added only when the
                // organisation label came just before it. A missing number alone does not add the
                // separator.
                if (orgFlag) {
                    errMsg.append(ResManager.loadKDString("、“发布单位”。", "CollectTaskPlugin_6",
                        "sihc-soehrr-formplugin", new Object[]{}));
                } else {
                    errMsg.append(ResManager.loadKDString("“发布单位”。", "CollectTaskPlugin_7",
                        "sihc-soehrr-formplugin", new Object[]{}));
                }
            }
            addErrorMessage(dataEntities[0], errMsg.toString());
            return;
        }
    }

}
