/*
 * Runs GZReportComputeService.compute on each person declaration in
 * beforeExecuteOperationTransaction, ahead of the operation's save transaction, so the computed
 * values are already on the entities when they are saved.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.quickfill.GZReportComputeService;

/**
 * 人员申报保存前计算
 */
public class GzPersonSaveOp extends HRDataBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] datas = args.getDataEntities();
        // Each entity is computed on its own, in array order.
        Arrays.asList(datas).forEach(GZReportComputeService::compute);
    }
}
