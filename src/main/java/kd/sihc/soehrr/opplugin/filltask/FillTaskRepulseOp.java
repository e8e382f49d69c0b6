/*
 * Sends fill tasks back inside the operation transaction. For each task that is not of report type
 * "1", the compressed spread content is unpacked, its marks are removed, and the result is stored
 * compressed in trepcontent_tag. Each task's report status is then reset to "A", and
 * SumTaskService handles its summary versions. Only after that loop are all submit times cleared
 * and the tasks passed together to FillTaskService.
 */
package kd.sihc.soehrr.opplugin.filltask;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soehrr.business.spread.helper.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.util.GzipTools;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.domain.collecttask.AnnotationHelper;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;
import kd.sihc.soehrr.business.domain.report.ReportService;

public class FillTaskRepulseOp extends HRDataBaseOp {

    private final static ReportService REPORT_SERVICE = ServiceFactory.getService(ReportService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Loaded so that clearing submittime below carries through the update call.
        args.getFieldKeys().add("submittime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        DynamicObject [] tasks = args.getDataEntities();
        for(DynamicObject task : tasks){
            // A task without the reporttype property is treated like any non-"1" type and still
            // has its marks stripped.
            if (!task.containsProperty("reporttype") || !"1".equals(task.getString("reporttype"))) {

                String compressJson = task.getString("reportcontent_tag");
                JSONObject spreadJsonByUncompress = SpreadJsonHelper.getSpreadJsonByUncompress(compressJson);
                AnnotationHelper.deleteMark(spreadJsonByUncompress);
                // reportcontent_tag is left as it was; only the stripped copy goes into
                // trepcontent_tag.
                task.set("trepcontent_tag",
                        GzipTools.compressJson(spreadJsonByUncompress.toJSONString()));
            }

            // 更新上报状态
            REPORT_SERVICE.updateFillTaskReportStatus(task.getLong("id"), "A");

            // 打回时处理汇总版本
            SumTaskService.ins().invalidSumVersOfRepulse(task);


        }

        Arrays.stream(tasks).forEach(task -> {
            task.set("submittime", null);
        });
        // One update call covers every task and carries both the trepcontent_tag and the
        // submittime changes made above.
        new FillTaskService().updateFillTask(tasks);
    }
}
