/*
 * Keeps the summary side of collect tasks: the report data records saved when a collect task is
 * finished (soehrr_reportdatarec) and the summary versions (soehrr_sumreport).
 */
package kd.sihc.soehrr.business.domain.collecttask;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

/**
 * 描述：汇总任务服务
 */
public class SumTaskService {

    private final HRBaseServiceHelper sumReportHelper = new HRBaseServiceHelper("soehrr_sumreport");

    private final HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("soehrr_report");

    private final HRBaseServiceHelper dataRecHelper = new HRBaseServiceHelper("soehrr_reportdatarec");

    public static SumTaskService ins() {
        return ServiceFactory.getService(SumTaskService.class);
    }

    /**
     * 保存采集任务下每张报表的数据记录
     */
    public void saveReportDataRecsOfCollect(List<Long> collectTaskIds) {
        DynamicObject[] reports = reportHelper.loadDynamicObjectArray(
                new QFilter("collecttask", "in", collectTaskIds).toArray());
        DynamicObject[] records = Arrays.stream(reports).map(report -> {
            DynamicObject record = dataRecHelper.generateEmptyDynamicObject();
            record.set("collecttask", report.get("collecttask"));
            record.set("report", report.getLong("id"));
            record.set("rpttpl", report.get("rpttpl"));
            record.set("exeunit", report.get("exeunit"));
            record.set("spreadjs", report.get("spreadjs"));
            return record;
        }).toArray(DynamicObject[]::new);
        dataRecHelper.save(records);
    }

    /**
     * 打回时，包含该填报任务的汇总版本置为无效且非最终版本
     */
    public void invalidSumVersOfRepulse(DynamicObject fillTask) {
        DynamicObject[] versions = sumReportHelper.loadDynamicObjectArray(
                new QFilter("entryentity.filltask", "=", fillTask.getLong("id")).toArray());
        for (DynamicObject version : versions) {
            version.set("isvalid", false);
            version.set("isfinalversion", false);
        }
        sumReportHelper.save(versions);
    }

    /**
     * 设为最终版本，同一采集任务的其他版本取消最终版本
     */
    public void setSumFinalVersion(Long sumReportId) {
        DynamicObject finalVersion = sumReportHelper.loadDynamicObject(new QFilter("id", "=", sumReportId));
        if (finalVersion == null) {
            return;
        }
        DynamicObject[] versions = sumReportHelper.loadDynamicObjectArray(
                new QFilter("collecttask", "=", finalVersion.getLong("collecttask")).toArray());
        for (DynamicObject version : versions) {
            version.set("isfinalversion", version.getLong("id") == sumReportId);
        }
        sumReportHelper.save(versions);
    }
}
