/*
 * Marks fill tasks as reported inside the operation transaction. Every selected task is stamped
 * with the current time, and then the current user's person id is looked up through
 * SihcIHSPMService. Only when that lookup reports success are the tasks saved through
 * FillTaskQueryService and each task's report status set to "B" through ReportService. When the
 * lookup fails, neither service is called.
 */
package kd.sihc.soehrr.opplugin.filltask;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soehrr.business.domain.report.ReportService;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

public class FillTaskReportOp extends HRDataBaseOp {

    private static final FillTaskQueryService FILL_TASK_QUERY_SERVICE =
            ServiceFactory.getService(FillTaskQueryService.class);

    private static final ReportService REPORT_SERVICE =
            kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(ReportService.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Both fields must be loaded here because the transaction step writes them before the
        // tasks are handed on.
        args.getFieldKeys().add("reportperson");
        args.getFieldKeys().add("submittime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject [] dataEntities = args.getDataEntities();
        for(DynamicObject dataEntity : dataEntities){
            // Each entity gets its own Date created inside the loop, so timestamps may differ by
            // milliseconds.
            dataEntity.set("submittime", new Date());
        }
        Map<String, Object> personModel = SihcIHSPMService.getPersonModelId();
        boolean isSuccess = (boolean)personModel.get("success");
        if (isSuccess) {
            Map<String,Long> data = (Map)personModel.get("data");
            Long personId = data.get("person");
            // Every reported task takes the current user's person as its reporting person.
            for (DynamicObject task : dataEntities) {
                task.set("reportperson", personId);
            }
            FILL_TASK_QUERY_SERVICE.updateFillTasks(dataEntities);
            for (DynamicObject task : dataEntities) {
                REPORT_SERVICE.updateFillTaskReportStatus(task.getLong("id"), "B");
            }
        }

    }
}
