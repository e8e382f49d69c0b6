/*
 * Validates the donothing_enable operation by running the full enablesave operation on the task
 * and relaying its messages. The task is loaded by the id in the option variable cycCollectTaskId,
 * not taken from the validated rows, and every error is attached to the first row. When enablesave
 * succeeds and quick fill is on, at least one template must also have a quick fill rule.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask.validator;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.business.domain.cyccollecttask.CycCollService;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;

public class CycCollectDetailEnableValidator extends AbstractValidator {
    private static final CycCollService cycCollService = new CycCollService();
    @Override
    public void validate() {

        if(!"donothing_enable".equals(getOperateKey())){
            return;
        }

        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        DynamicObject cycTask = cycCollService.loadSingle(this.getOption().getVariableValue("cycCollectTaskId"));
        // Running enablesave here goes through the operation pipeline of soehrr_cyccollecttask
        // with its own validators. Every error or validation message it returns is copied onto the
        // first row.
        OperationResult operationResult = OperationServiceHelper.executeOperate("enablesave", "soehrr_cyccollecttask",
                new DynamicObject[] { cycTask }, OperateOption.create());
        if (!operationResult.isSuccess()) {
            //获取校验错误信息进行显示
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for(IOperateInfo iOperateInfo: allErrorOrValidateInfo){
                String message = iOperateInfo.getMessage();
                addErrorMessage(extendedDataEntities[0], message);
            }
            return;
        }
        if(cycTask.getBoolean("isfastautofill")){
            valideFastAutoFill(cycTask.getDynamicObjectCollection("taskfillobjs"));
        }
    }

    private void valideFastAutoFill(DynamicObjectCollection taskFillObjEntry) {
        //查询快速填报规则设置
        List<Long> reports = taskFillObjEntry.stream()
                .map(taskFill -> taskFill.getLong("rpttpl.id"))
                .collect(Collectors.toList());
        DynamicObject[] rapidAccesses = RapidAccessService.ins().queryByRptTplId(reports);

        // A rule for any one of the listed templates is enough. A null or empty result adds the
        // error to the first entry of the inherited dataEntities field.
        if (rapidAccesses != null && rapidAccesses.length != 0) {
            return;
        }
        addErrorMessage(dataEntities[0], ResManager.loadKDString("检测到当前报表均未进行“快速填报规则设置”，请配置报表模板或关闭“快速填报”。",
                "CycCollectTaskValidator_1", "sihc-soehrr-formplugin"));
    }
}
