/*
 * Checks audit, wfabort and submit on detail fill tasks. The loader gives task 1 a two-sheet
 * compressed workbook and two reports on templates numbered T1 and T2. It puts attachment entries
 * of content types 1 and 2 on both tasks of solution 9, and links user 5 through person 60 to
 * employee 70. Each test appends its own approval, repulse, process or model rows.
 */
package kd.sihc.soehrr.opplugin.largedetail;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.sdk.sihc.soehrr.business.spread.helper.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.util.GzipTools;

class FillDetailOperationTest {

    /**
     * The sheet names equal the template numbers of reports 10 and 11, so the audit test can see
     * the book split per report.
     */
    static final String BOOK = GzipTools.compressJson("{\"sheets\":{\"T1\":{\"name\":\"T1\"},\"T2\":{\"name\":\"T2\"}}}");

    static void load(String records) {
        // The records text is placed after the comma that follows hrpi_person, so it must start
        // with a key and cannot be empty.
        DataStore.load(("""
            {"soehrr_detailfilltask":[
             {"id":1,"solution":9,"billstatus":"D","taskstatus":"A","trepcontent_tag":"%s",
              "entryentity":[{"url":"a","contenttype":"1"},{"url":"b","contenttype":"2"}]},
             {"id":2,"solution":9,"reportperson":70,"entryentity":[{"url":"c","contenttype":"2"},{"url":"d","contenttype":"1"}]}],
            "soehrr_rpttpl":[{"id":20,"number":"T1"},{"id":21,"number":"T2"}],
            "soehrr_report":[{"id":10,"filltask":1,"rpttpl":20,"reportstatus":"A"},{"id":11,"filltask":1,"rpttpl":21,"reportstatus":"A"}],
            "hrpi_person":[{"id":60,"user":5,"employee":70}],%s}""").formatted(BOOK, records));
    }

    static List<Object> urls(DynamicObject task) {
        return task.getValues("entryentity.url");
    }

    static Set<String> sheets(String book) {
        return SpreadJsonHelper.getSpreadJsonByUncompress(book).getJSONObject("sheets").keySet();
    }

    @Test
    void auditWritesStatusesPersonVersionFilesAndSplitsTheWorkbook() {
        load("""
            "wf_approvalrecord":[{"businesskey":"1","decisiontype":"submit","children":[{"user":4},{"user":5}]},
             {"businesskey":"1","decisiontype":"consent","children":[{"user":4}]}],
            "soehrr_repulserecord":[{"id":3,"filltask":1}]""");
        // The submit record lists users 4 and 5, and the repulse record for task 1 is present.
        OperationResult result = run("soehrr_detailfilltask", "audit", 1);
        assertEquals(List.of(), messages(result));
        DynamicObject task = stored("soehrr_detailfilltask", 1);
        assertEquals("C", task.getString("billstatus"));
        assertEquals("B", task.getString("taskstatus"));
        assertNotNull(task.getDate("reporttime"));
        // User 5 maps through person 60 to employee 70, which is expected as the report person.
        assertEquals(70L, task.getLong("reportperson"));
        // The version 2 is expected once a repulse record exists.
        assertEquals(2, SpreadJsonHelper.getSpreadJsonByUncompress(task.getString("trepcontent_tag")).getIntValue("version"));
        // Task 1 had a and b. It ends with b and c, the type 2 entries of both tasks of solution
        // 9, its own entry first.
        assertEquals(List.of("b", "c"), urls(task));
        assertEquals("B", stored("soehrr_report", 10).getString("reportstatus"));
        // Each report keeps only the sheet named after its template number, also at version 2.
        assertEquals(Set.of("T1"), sheets(stored("soehrr_report", 10).getString("spreadjs")));
        assertEquals(2, SpreadJsonHelper.getSpreadJsonByUncompress(stored("soehrr_report", 10).getString("spreadjs")).getIntValue("version"));
        assertEquals(Set.of("T2"), sheets(stored("soehrr_report", 11).getString("spreadjs")));
    }

    @Test
    void auditWithoutSubmitterOrRepulseKeepsPersonAndWorkbook() {
        // no submit record: the person stays; a submitter without a person changes nothing either
        load("""
            "wf_approvalrecord":[{"businesskey":"1","decisiontype":"consent","children":[{"user":5}]},
             {"businesskey":"2","decisiontype":"submit","children":[{"user":8}]}]""");
        DynamicObject task = stored("soehrr_detailfilltask", 1);
        // Sets reportperson 70 on task 1 before the run, so the test can show that audit keeps it.
        task.set("reportperson", 70L);
        DataStore.save("soehrr_detailfilltask", task);
        assertTrue(run("soehrr_detailfilltask", "audit", 1, 2).isSuccess());
        task = stored("soehrr_detailfilltask", 1);
        // Task 1 has no submit record, so its person stays.
        assertEquals(70L, task.getLong("reportperson"));
        // Task 1 has no repulse record, so its workbook is stored byte for byte unchanged.
        assertEquals(BOOK, task.getString("trepcontent_tag"));
        assertEquals(List.of("b", "c"), urls(task));
        // Task 2's submitter, user 8, has no person, so task 2 keeps 70.
        assertEquals(70L, stored("soehrr_detailfilltask", 2).getLong("reportperson"));
        // Task 2 gets the same two type 2 entries, again with its own first.
        assertEquals(List.of("c", "b"), urls(stored("soehrr_detailfilltask", 2)));
    }

    @Test
    void wfabortEndsOnlyTheRunningProcessesOfTheTasks() {
        load("""
            "wf_procinst":[{"id":40,"businesskey":"1","status":"running"},{"id":41,"businesskey":"2","status":"running"}]""");
        assertTrue(run("soehrr_detailfilltask", "wfabort", 1).isSuccess());
        // Process 40 is keyed by task 1 and ends.
        assertEquals("ended", stored("wf_procinst", 40).getString("status"));
        // Process 41 of the unselected task 2 keeps running.
        assertEquals("running", stored("wf_procinst", 41).getString("status"));
    }

    @Test
    void submitNeedsAProcessModel() {
        load("\"wf_model\":[]");
        // With no process model, submit fails with this message.
        assertEquals(List.of("暂无匹配的流程。"), messages(run("soehrr_detailfilltask", "submit", 1)));
        load("\"wf_model\":[{\"id\":50,\"entitynumber\":\"soehrr_detailfilltask\"}]");
        // A model whose entitynumber is the detail task entity lets submit pass.
        assertTrue(run("soehrr_detailfilltask", "submit", 1).isSuccess());
    }
}
