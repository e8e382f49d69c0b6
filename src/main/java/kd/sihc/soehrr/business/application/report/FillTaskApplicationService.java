/*
 * Fill task application service: saves fill tasks and creates the reports each task still lacks,
 * one per template row of its solution (collect task) that lists the task's executing unit among
 * its fill units.
 */
package kd.sihc.soehrr.business.application.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：填报任务应用服务
 */
public class FillTaskApplicationService {

    /**
     * 保存填报任务并生成缺少的报表
     */
    public static void updateFillTask(DynamicObject[] solutions, List<DynamicObject> tasks) {
        HRBaseServiceHelper fillTaskHelper = new HRBaseServiceHelper("soehrr_filltask");
        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("soehrr_report");
        // Saving gives new tasks their ids, which the reports below refer to.
        fillTaskHelper.save(tasks.toArray(new DynamicObject[0]));
        List<DynamicObject> newReports = new ArrayList<>(16);
        for (DynamicObject task : tasks) {
            long taskId = task.getLong("id");
            DynamicObject solution = Arrays.stream(solutions)
                    .filter(sol -> sol.getLong("id") == task.getLong("solution")).findFirst().orElse(null);
            if (solution == null) {
                continue;
            }
            Set<Long> existingTpls = Arrays.stream(reportHelper.loadDynamicObjectArray(new QFilter("filltask", "=", taskId).toArray()))
                    .map(report -> report.getLong("rpttpl")).collect(Collectors.toSet());
            long exeUnitId = task.getLong("exeunit");
            for (DynamicObject row : solution.getDynamicObjectCollection("taskfillobjs")) {
                boolean isFillUnit = row.getDynamicObjectCollection("fillunits").stream()
                        .anyMatch(unit -> unit.getLong("fbasedataid_id") == exeUnitId);
                if (!isFillUnit || !existingTpls.add(row.getLong("rpttpl"))) {
                    continue;
                }
                DynamicObject report = reportHelper.generateEmptyDynamicObject();
                report.set("filltask", taskId);
                report.set("collecttask", solution.getLong("id"));
                report.set("year", solution.get("year"));
                report.set("disunit", solution.get("disunit"));
                report.set("exeunit", task.get("exeunit"));
                report.set("belongperiod", row.get("belongperiod"));
                report.set("rpttpl", row.get("rpttpl"));
                report.set("reportstatus", "A");
                report.set("isinsteadtask", task.getBoolean("isinsteadtask"));
                report.set("insteadunit", task.get("insteadunit"));
                newReports.add(report);
            }
        }
        reportHelper.save(newReports.toArray(new DynamicObject[0]));
    }
}
