/*
 * Marks collect tasks as fully finished inside the operation transaction. The ids of all selected
 * rows are gathered, their reports are set to finished, and then the collected report data records
 * for those tasks are saved.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;
import kd.sihc.soehrr.business.domain.report.ReportService;

/**
 * 描述：信息收集任务-全部完成
 */
public class FinishTaskAllReportOp extends HRDataBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // Both services receive this same list, which holds one id per selected row.
        List<Long> ids = new ArrayList<>(args.getDataEntities().length);
        Arrays.asList(args.getDataEntities()).forEach(entity -> ids.add(entity.getLong("id")));
        // 更新报表状态为已完成
        ReportService.ins().updateReportStatusToFinish(ids);
        // 保存任务为完成信息收集的数据
        SumTaskService.ins().saveReportDataRecsOfCollect(ids);
    }
}
