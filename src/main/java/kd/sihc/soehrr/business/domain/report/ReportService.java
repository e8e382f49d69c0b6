/*
 * Reads and writes the reports (soehrr_report) of fill tasks and collect tasks: status changes,
 * the reports still running on templates, and splitting a task's workbook into its reports.
 */
package kd.sihc.soehrr.business.domain.report;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soehrr.business.spread.helper.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.util.GzipTools;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

/**
 * 描述：报表服务
 */
public class ReportService {

    private final HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("soehrr_report");

    private final HRBaseServiceHelper rptTplHelper = new HRBaseServiceHelper("soehrr_rpttpl");

    public static ReportService ins() {
        return ServiceFactory.getService(ReportService.class);
    }

    /**
     * 更新采集任务下的报表状态为已完成
     */
    public void updateReportStatusToFinish(List<Long> collectTaskIds) {
        DynamicObject[] reports = reportHelper.loadDynamicObjectArray(
                new QFilter("collecttask", "in", collectTaskIds).toArray());
        setStatus(reports, "C");
    }

    /**
     * 更新填报任务下的报表状态
     */
    public void updateFillTaskReportStatus(long fillTaskId, String status) {
        DynamicObject[] reports = reportHelper.loadDynamicObjectArray(
                new QFilter("filltask", "=", fillTaskId).toArray());
        setStatus(reports, status);
    }

    /**
     * 查询引用模板且未完成的报表
     */
    public List<DynamicObject> queryBeRunByRptTpl(List<Long> rptTplIds) {
        QFilter filter = new QFilter("rpttpl", "in", rptTplIds).and("reportstatus", "!=", "C");
        return Arrays.asList(reportHelper.loadDynamicObjectArray(filter.toArray()));
    }

    /**
     * 将填报任务的spreadJson按工作表（模板编码）拆分至各报表
     */
    public void splitSpreadJson2Rpt(long fillTaskId, String compressedJson) {
        JSONObject workbook = SpreadJsonHelper.getSpreadJsonByUncompress(compressedJson);
        JSONObject sheets = workbook.getJSONObject("sheets");
        DynamicObject[] reports = reportHelper.loadDynamicObjectArray(
                new QFilter("filltask", "=", fillTaskId).toArray());
        if (sheets == null || reports.length == 0) {
            return;
        }
        List<Long> tplIds = Arrays.stream(reports).map(report -> report.getLong("rpttpl")).collect(Collectors.toList());
        Map<Long, String> tplNumbers = Arrays.stream(rptTplHelper.loadDynamicObjectArray(new QFilter("id", "in", tplIds).toArray()))
                .filter(tpl -> tpl.getString("number") != null)
                .collect(Collectors.toMap(tpl -> tpl.getLong("id"), tpl -> tpl.getString("number")));
        for (DynamicObject report : reports) {
            String number = tplNumbers.get(report.getLong("rpttpl"));
            JSONObject sheet = number == null ? null : sheets.getJSONObject(number);
            if (sheet == null) {
                continue;
            }
            // The report's workbook is the task's workbook holding only this template's sheet.
            JSONObject single = new JSONObject();
            single.putAll(workbook);
            JSONObject singleSheets = new JSONObject();
            singleSheets.put(number, sheet);
            single.put("sheets", singleSheets);
            report.set("spreadjs", GzipTools.compressJson(single.toJSONString()));
        }
        reportHelper.save(reports);
    }

    private void setStatus(DynamicObject[] reports, String status) {
        for (DynamicObject report : reports) {
            report.set("reportstatus", status);
        }
        reportHelper.save(reports);
    }
}
