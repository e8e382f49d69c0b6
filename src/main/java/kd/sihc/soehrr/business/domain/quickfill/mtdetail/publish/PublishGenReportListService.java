/*
 * The quick-fill pull of published fill tasks: each task to pull goes to fast fill status B, its
 * reports take the workbook of the latest report data record of the same unit and template, and
 * the task goes to C. Tasks on the hold-back list are left alone.
 */
package kd.sihc.soehrr.business.domain.quickfill.mtdetail.publish;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：发布后快速取数生成报表
 */
public class PublishGenReportListService {

    private final HRBaseServiceHelper fillTaskHelper = new HRBaseServiceHelper("soehrr_filltask");

    private final HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("soehrr_report");

    private final HRBaseServiceHelper dataRecHelper = new HRBaseServiceHelper("soehrr_reportdatarec");

    public void execute(PublishGenReportBO bo) {
        List<Long> notPull = bo.getNotPullFillTaskIdList();
        for (Long fillTaskId : bo.getFillTaskIdList()) {
            if (notPull != null && notPull.contains(fillTaskId)) {
                continue;
            }
            DynamicObject fillTask = fillTaskHelper.loadDynamicObject(new QFilter("id", "=", fillTaskId));
            if (fillTask == null) {
                continue;
            }
            // 生成中
            fillTask.set("fastfillstatus", "B");
            fillTaskHelper.save(fillTask);
            DynamicObject[] reports = reportHelper.loadDynamicObjectArray(new QFilter("filltask", "=", fillTaskId).toArray());
            for (DynamicObject report : reports) {
                QFilter filter = new QFilter("exeunit", "=", report.getLong("exeunit")).and("rpttpl", "=", report.getLong("rpttpl"));
                Arrays.stream(dataRecHelper.loadDynamicObjectArray(filter.toArray()))
                        .max(Comparator.comparingLong(record -> record.getLong("id")))
                        .ifPresent(latest -> report.set("spreadjs", latest.get("spreadjs")));
            }
            reportHelper.save(reports);
            // 已完成
            fillTask.set("fastfillstatus", "C");
            fillTaskHelper.save(fillTask);
        }
    }
}
