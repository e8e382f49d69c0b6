/*
 * Runs the collect-task publish operation one task at a time against data rebuilt before every
 * test, and checks the exact messages each task draws. load writes today's, yesterday's and
 * tomorrow's dates into the JSON, so the start-date checks give the same result on any day. The
 * tests cover the task status, the start date against today, duplicate unfinished reports for a
 * cyclic classify, and the quick-fill rules on rule settings and data end dates.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.List;
import kd.bos.orm.DataStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CollectTaskPublishOperationTest {

    @BeforeEach
    void load() {
        // All relative dates are derived from this one value, so they stay consistent with each
        // other even if the test runs across midnight.
        LocalDate today = LocalDate.now();
        // These are the fields shared by the first four reports and are spliced in at each REP
        // placeholder: year 2024, disunit 2, status A, template 5 and period 8, the same values
        // that task 4 publishes for.
        String rep = "\"year\":\"2024\",\"disunit\":2,\"reportstatus\":\"A\",\"rpttpl\":{\"_ref\":\"soehrr_rpttpl\",\"id\":5},"
                + "\"belongperiod\":{\"_ref\":\"soehrr_period\",\"id\":8}";
        // Classify 30 is cyclic and 31 is not, and the enabled plan of disunit 2 has unit 9 fill
        // in for unit 7. Reports of status A exist for units 6, 7 (twice) and 4, and one more
        // report for unit 6 has status C. Only template 5 has a quick-fill rule row, under entry
        // 50.
        DataStore.load("""
            {"bos_org":[{"id":6,"name":"U6"},{"id":7,"name":"U7"},{"id":9,"name":"U9"}],
            "soehrr_rpttpl":[{"id":5,"name":"T5"}],"soehrr_period":[{"id":8,"name":"P8"}],
            "soehrr_reportclassify":[{"id":30,"iscycrpt":true},{"id":31}],
            "soehrr_rapidaccess":[{"reportconfid":5,"repentryid":50}],
            "soehrr_fillunitplan":[{"disunit":2,"enable":"1","reportclassify":[{"fbasedataid":30}],"entryentity":[
             {"fillunit":7,"isinsteadtask":true,"insteadunit":[{"fbasedataid":{"_ref":"bos_org","id":9}}]}]}],
            "soehrr_report":[{REP,"exeunit":6},{REP,"exeunit":7,"isinsteadtask":true,"insteadunit":9},
             {REP,"exeunit":4,"insteadunit":9},{REP,"exeunit":7,"isinsteadtask":true,"insteadunit":3},
             {"year":"2024","disunit":2,"reportstatus":"C","rpttpl":5,"belongperiod":8,"exeunit":6}],
            "soehrr_collecttask":[
            {"id":1,"status":"A","starttime":"TODAY","reportclassify":{"_ref":"soehrr_reportclassify","id":30},"year":"2024",
             "disunit":2,"isfastautofill":true,"taskfillobjs":[{"rpttpl":5,"belongperiod":8,"repentryid":50,
             "dataendtime":"2020-01-01","fillunits":[{"fbasedataid":5}]}]},
            {"id":2,"status":"B","starttime":"TODAY"},{"id":3,"status":"A","starttime":"YESTERDAY"},
            {"id":4,"status":"A","starttime":"TODAY","reportclassify":{"_ref":"soehrr_reportclassify","id":30},"year":"2024",
             "disunit":2,"exeunits":[{"fbasedataid":7},{"fbasedataid":6}],"taskfillobjs":[{"rpttpl":5,"belongperiod":8,
             "fillunits":[{"fbasedataid":{"_ref":"bos_org","id":7}},{"fbasedataid":{"_ref":"bos_org","id":6}}]}]},
            {"id":5,"status":"A","starttime":"TODAY","reportclassify":{"_ref":"soehrr_reportclassify","id":31},
             "isfastautofill":true,"taskfillobjs":[{"rpttpl":6,"dataendtime":"2020-01-01"}]},
            {"id":6,"status":"A","starttime":"TODAY","reportclassify":{"_ref":"soehrr_reportclassify","id":31},"isfastautofill":true,
             "taskfillobjs":[{"rpttpl":5,"repentryid":50,"dataendtime":"2020-01-01"},{"rpttpl":6,"dataendtime":"2020-01-02"}]},
            {"id":7,"status":"A","starttime":"TODAY","reportclassify":{"_ref":"soehrr_reportclassify","id":31},"isfastautofill":true,
             "taskfillobjs":[{"rpttpl":5,"repentryid":50,"dataendtime":"TOMORROW"}]},
            {"id":8,"status":"A","starttime":"TODAY","reportclassify":{"_ref":"soehrr_reportclassify","id":31},"isfastautofill":true,
             "taskfillobjs":[{"rpttpl":5,"repentryid":50,"dataendtime":"2020-01-01"},{"rpttpl":5,"repentryid":50,"dataendtime":"2020-01-01"}]}]}"""
                .replace("REP", rep).replace("TODAY", today.toString())
                .replace("YESTERDAY", today.minusDays(1).toString()).replace("TOMORROW", today.plusDays(1).toString()));
    }

    /**
     * Publishes one task and returns its messages; the list is empty when the task passes.
     */
    private static List<String> publish(long id) {
        return messages(run("soehrr_collecttask", "publish", id));
    }

    @Test
    void publishOnlyTasksToPublish() {
        // Task 1 passes although it is cyclic and in quick-fill mode: its one fill unit, 5, has no
        // report, and its 2020 data end date lies before today.
        assertEquals(List.of(), publish(1));
        assertEquals(List.of("仅“待发布”的采集任务允许发布。"), publish(2));
    }

    @Test
    void publishStartDateNotBeforeToday() {
        assertEquals(List.of("“填报开始日期”应该晚于等于“当前日期”，请调整。"), publish(3));
    }

    @Test
    void cyclicDuplicatesNamedByUnitOrInsteadUnit() {
        String u9 = "“U9”存在未完成的“2024年P8”“T5”，不允许重复发布。";
        // Unit 7 has two open reports, 2 and 4, so U9 appears twice. Report 4 records instead unit
        // 3, which has no org row, yet its message also reads U9, the substitute that the plan
        // gives unit 7. Unit 6 draws one message, because its status-C report is not counted. Unit
        // 4's report draws nothing, since task 4 does not list that unit.
        assertEquals(List.of(u9, u9, "“U6”存在未完成的“2024年P8”“T5”，不允许重复发布。"), publish(4));
    }

    @Test
    void quickFillNeedsRuleAndOneEndDate() {
        // Task 5's only template, 6, has no rule row.
        assertEquals(List.of("检测到当前报表均未进行“快速填报规则设置”，请配置报表模板或关闭“快速填报”。"), publish(5));
        // Task 6 has a rule for template 5, so the only message is about its differing end dates,
        // 2020-01-01 and 2020-01-02.
        assertEquals(List.of("快速填报模式下，报表任务的“数据截止日期”需要保持一致。"), publish(6));
        // Task 8 repeats one template with the same end date, and this passes.
        assertEquals(List.of(), publish(8));
    }

    @Test
    void publishQuickFillStartNotBeforeDataEndDate() {
        // Task 7 starts today, but its data end date is tomorrow.
        assertEquals(List.of("“填报开始日期”应晚于任务配置中“数据截止日期”列最晚日期。"), publish(7));
    }
}
