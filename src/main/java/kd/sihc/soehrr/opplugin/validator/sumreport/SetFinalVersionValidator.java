/*
 * Rejects the operation when more than one record is selected, putting a single error on the first
 * record only. Zero or one record passes.
 */
package kd.sihc.soehrr.opplugin.validator.sumreport;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class SetFinalVersionValidator extends AbstractValidator {

    @Override
    public void validate() {
        //统计表只能操作一条数据
        if (this.dataEntities.length > 1) {
            this.addErrorMessage(dataEntities[0], ResManager.loadKDString("请选择一条数据",
                "SetFinalVersionValidator_0",
                "sihc-soehrr-opplugin", new Object[0]));
        }
    }
}
