/*
 * Drives the sum-report save and setfinalversion operations through run on a small in-memory data
 * set, then checks the returned message lists and the flags left in the store. Each test calls
 * load first, so both tests start from the same records, and expected messages are compared as
 * whole ordered lists.
 */
package kd.sihc.soehrr.opplugin.sumreport;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;

class SumReportOperationTest {

    static void load() {
        // Collect task 2 (status B) owns reports 1 and 8, and only 1 is final; task 3 (status A)
        // owns final report 9; report 10 of task 4 (status C) lists fill tasks 5, 6 and 7, where 6
        // and 7 have taskstatus C and unit 101 fills 7 for unit 100.
        DataStore.load("""
            {"bos_org":[{"id":100,"name":"U1"},{"id":101,"name":"U2"}],
             "soehrr_collecttask":[{"id":2,"status":"B"},{"id":3,"status":"A"},{"id":4,"status":"C"}],
             "soehrr_filltask":[{"id":5,"taskstatus":"B"},{"id":6,"taskstatus":"C","exeunit":{"_ref":"bos_org","id":100}},
              {"id":7,"taskstatus":"C","isinsteadtask":true,"exeunit":{"_ref":"bos_org","id":100},"insteadunit":{"_ref":"bos_org","id":101}}],
             "soehrr_sumreport":[{"id":1,"collecttask":{"_ref":"soehrr_collecttask","id":2},"isfinalversion":true,"entryentity":[{"filltask":5}]},
              {"id":8,"collecttask":{"_ref":"soehrr_collecttask","id":2},"isfinalversion":false},
              {"id":9,"collecttask":{"_ref":"soehrr_collecttask","id":3},"isfinalversion":true},
              {"id":10,"collecttask":{"_ref":"soehrr_collecttask","id":4},"entryentity":[{"filltask":5},{"filltask":6},{"filltask":7}]}]}""");
    }

    @Test
    void saveNeedsACollectTaskToSummariseWithoutSentBackTasks() {
        load();
        assertTrue(run("soehrr_sumreport", "save", 1).isSuccess());
        // Report 9's collect task 3 has status A and is refused, while report 1's task 2 with
        // status B passes.
        assertEquals(List.of("仅“进行中”、“待汇总”的采集任务允许汇总。"), messages(run("soehrr_sumreport", "save", 9)));
        // Report 10 adds no second status message, so task 4's status C passes. Fill tasks 6 and 7
        // are named in entry order, with 7 under U2 and U1 in brackets, and task 5 is left out.
        assertEquals(List.of("仅“进行中”、“待汇总”的采集任务允许汇总。", "填报任务“U1填报任务”、“U2填报任务（U1代填）”已被打回，不允许“汇总”。"),
                messages(run("soehrr_sumreport", "save", 9, 10)));
    }

    @Test
    void setFinalVersionMakesOneVersionOfTheCollectTaskFinal() {
        load();
        // Report 8 becoming final must clear report 1, the other report of task 2, and leave
        // report 9 of task 3 as it was.
        assertTrue(run("soehrr_sumreport", "setfinalversion", 8).isSuccess());
        assertFalse(stored("soehrr_sumreport", 1).getBoolean("isfinalversion"));
        assertTrue(stored("soehrr_sumreport", 8).getBoolean("isfinalversion"));
        assertTrue(stored("soehrr_sumreport", 9).getBoolean("isfinalversion"));
        // Two selected reports are refused as a whole, so report 8 keeps its flag.
        assertEquals(List.of("请选择一条数据"), messages(run("soehrr_sumreport", "setfinalversion", 1, 8)));
        assertTrue(stored("soehrr_sumreport", 8).getBoolean("isfinalversion"));
    }
}
