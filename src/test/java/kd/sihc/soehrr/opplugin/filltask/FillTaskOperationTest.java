/*
 * Drives the report, repulse, toapproval, unsubmit and updatefilltask operations of fill tasks,
 * then checks the stored tasks, reports, summary reports and substitute copies. The shared loader
 * maps user 1 to person 100. It gives tasks 1 and 2 running processes and task 3 an ended one, and
 * puts a compressed workbook whose sheet S1 carries a comment on task 1. The update test loads its
 * own plans, unit plans and data records instead.
 */
package kd.sihc.soehrr.opplugin.filltask;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soehrr.business.spread.helper.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.util.GzipTools;
import org.junit.jupiter.api.Test;

class FillTaskOperationTest {

    private static final String E = "soehrr_filltask";

    private static void load() {
        // The WB placeholder is replaced after the text block by the GzipTools-compressed
        // workbook.
        DataStore.load("""
            {"_user":1,"hrpi_person":[{"id":100,"user":1}],
            "wf_procinst":[{"businesskey":"1","status":"running"},{"businesskey":"2","status":"running"},
             {"businesskey":"3","status":"ended"}],
            "soehrr_filltask":[
            {"id":1,"billstatus":"D","taskstatus":"A","submittime":"2024-01-01 10:00:00","reportcontent_tag":"WB"},
            {"id":2,"billstatus":"D","taskstatus":"C","reporttype":"1","submittime":"2024-01-01"},{"id":3,"taskstatus":"A"}],
            "soehrr_report":[{"id":10,"filltask":1,"reportstatus":"B"},{"id":11,"filltask":2,"reportstatus":"A"},
             {"id":12,"filltask":3,"reportstatus":"A"}],
            "soehrr_sumreport":[{"id":20,"isvalid":true,"isfinalversion":true,"entryentity":[{"filltask":1}]},
             {"id":21,"isvalid":true,"isfinalversion":true,"entryentity":[{"filltask":3}]}]}"""
                .replace("WB", GzipTools.compressJson("{\"sheets\":{\"S1\":{\"name\":\"S1\",\"comments\":[{\"row\":0}]}}}")));
    }

    @Test
    void reportStampsTimePersonAndReportStatus() {
        load();
        // Tasks 2 and 3 are reported together.
        assertTrue(run(E, "report", 2, 3).isSuccess());
        for (long id : new long[]{2, 3}) {
            DynamicObject task = stored(E, id);
            // Person 100 is the one mapped to user 1 in the loaded data.
            assertEquals(100, task.getLong("reportperson"));
            // The submit time must fall within the last minute, so the loaded value is
            // overwritten.
            assertTrue(task.getDate("submittime").getTime() > System.currentTimeMillis() - 60_000);
            // Reports 11 and 12 belong to tasks 2 and 3, which is why the report id is the task id
            // plus 9.
            assertEquals("B", stored("soehrr_report", id + 9).getString("reportstatus"));
        }
    }

    @Test
    void repulseStripsMarksAndInvalidatesSummaries() {
        load();
        assertTrue(run(E, "repulse", 1, 2).isSuccess());
        DynamicObject task = stored(E, 1);
        // Task 1's content comes back in trepcontent_tag, not reportcontent_tag, and the sheet
        // comments are stripped. It is compared as parsed JSON, so key order and spacing do not
        // matter.
        assertEquals(JSON.parseObject("{\"sheets\":{\"S1\":{\"name\":\"S1\"}}}"),
                SpreadJsonHelper.getSpreadJsonByUncompress(task.getString("trepcontent_tag")));
        assertNull(task.get("submittime"));
        // Task 2 had no workbook, so none is written for it.
        assertNull(stored(E, 2).get("trepcontent_tag"));
        assertEquals("A", stored("soehrr_report", 10).getString("reportstatus"));
        // Summary 20 lists task 1, so it is marked both not valid and not final.
        assertEquals("false/false", stored("soehrr_sumreport", 20).getString("isvalid") + "/"
                + stored("soehrr_sumreport", 20).getString("isfinalversion"));
        // Summary 21 lists only task 3, which was not repulsed, so it stays valid.
        assertTrue(stored("soehrr_sumreport", 21).getBoolean("isvalid"));
    }

    @Test
    void toApprovalSetsBillStatusD() {
        load();
        assertTrue(run(E, "toapproval", 3).isSuccess());
        assertEquals("D", stored(E, 3).getString("billstatus"));
    }

    @Test
    void unsubmitOnlyWhileWorkflowRuns() {
        load();
        // Both tasks have running processes, so unsubmit passes for them.
        assertTrue(run(E, "unsubmit", 1, 2).isSuccess());
        assertEquals("A", stored(E, 1).getString("billstatus"));
        assertNull(stored(E, 1).get("submittime"));
        // Task 2 is expected to end at billstatus F rather than A.
        assertEquals("F", stored(E, 2).getString("billstatus"));
        // Task 3's process has ended, so unsubmit fails with this message.
        assertEquals(List.of("撤回失败：未找到运行的流程，此流程已经结束。"), messages(run(E, "unsubmit", 3)));
    }

    @Test
    void updateCopiesInsteadUnitsGeneratesReportsAndPullsQuickFill() {
        // Unit 2's plan maps fill unit 7 to alias A7 and substitute unit 9, and has no entry for
        // unit 6. The code rule starts at serial 0. Unit 7 has two data records, OLD and NEW.
        DataStore.load("""
            {"bos_coderule":[{"bizobject":"soehrr_filltask","prefix":"FT","serial":0}],"soehrr_reportclassify":[{"id":30}],
            "soehrr_collecttask":[{"id":1,"year":"2024","disunit":2,"reportclassify":30,"isfastautofill":true,
             "taskfillobjs":[{"rpttpl":5,"belongperiod":8,"fillunits":[{"fbasedataid":7},{"fbasedataid":6}]}]}],
            "soehrr_fillunitplan":[{"disunit":2,"enable":"1","reportclassify":[{"fbasedataid":30}],
             "entryentity":[{"fillunit":7,"orgalias":"A7","insteadunit":[{"fbasedataid":9}]}]},
             {"disunit":6,"enable":"1","reportclassify":[{"fbasedataid":30}]}],
            "soehrr_filltask":[{"id":11,"solution":1,"exeunit":7,"org":1},{"id":12,"solution":1,"exeunit":6,"org":1}],
            "soehrr_reportdatarec":[{"exeunit":7,"rpttpl":5,"spreadjs":"OLD"},{"exeunit":7,"rpttpl":5,"spreadjs":"NEW"},
             {"exeunit":6,"rpttpl":5,"spreadjs":"X6"}]}""");
        // The collect plan is passed to the operation serialized as Base64 in the
        // variable_solutions option.
        String solutions = SerializationUtils.serializeToBase64(new DynamicObject[]{stored("soehrr_collecttask", 1)});
        assertTrue(run(E, "updatefilltask", option("variable_solutions", solutions), 11, 12).isSuccess());
        DynamicObject t11 = stored(E, 11);
        // Task 11 gets alias A7, quick fill on and fill status C.
        assertEquals("A7/true/C", t11.getString("orgalias") + "/" + t11.getBoolean("isfastautofill") + "/" + t11.get("fastfillstatus"));
        DynamicObject t12 = stored(E, 12);
        // Task 12 gets quick fill on, but no alias and no fill status.
        assertEquals("null/true/null", t12.getString("orgalias") + "/" + t12.getBoolean("isfastautofill") + "/" + t12.get("fastfillstatus"));
        List<DynamicObject> copies = stored(E, new QFilter("isinsteadtask", "=", true));
        assertEquals(1, copies.size());
        DynamicObject copy = copies.get(0);
        // The single copy is numbered FT1 by the code rule, has unit 9 standing in for unit 7, and
        // keeps plan 1 and alias A7.
        assertEquals("FT1/9/7/1/A7", copy.getString("billno") + "/" + copy.getLong("insteadunit") + "/"
                + copy.getLong("exeunit") + "/" + copy.getLong("solution") + "/" + copy.getString("orgalias"));
        // Three reports with status A on template 5 are expected, one each for tasks 11 and 12 and
        // for the copy.
        assertEquals(3, stored("soehrr_report", new QFilter("rpttpl", "=", 5).and("reportstatus", "=", "A")).size());
        // Of unit 7's two records, the report takes NEW, the later one.
        assertEquals("NEW", stored("soehrr_report", new QFilter("filltask", "=", 11)).get(0).getString("spreadjs"));
        // Unit 6 has record X6, yet task 12's report gets no workbook.
        assertNull(stored("soehrr_report", new QFilter("filltask", "=", 12)).get(0).get("spreadjs"));
        DynamicObject insteadReport = stored("soehrr_report", new QFilter("filltask", "=", copy.getLong("id"))).get(0);
        // The copy's report carries the substitute flag and unit 9 too.
        assertEquals("true/9", insteadReport.getBoolean("isinsteadtask") + "/" + insteadReport.getLong("insteadunit"));
    }
}
