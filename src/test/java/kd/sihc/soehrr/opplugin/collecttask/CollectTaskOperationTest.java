/*
 * Checks finishallreport on collect task 1. Report 10 of that task moves from status B to C,
 * report 11 of task 2 stays B, and exactly one data record is written that copies report 10's
 * task, id, template, unit and workbook.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.Test;

class CollectTaskOperationTest {

    @Test
    void finishAllReportsAndSaveDataRecords() {
        // Report 11 belongs to task 2, so the test shows that only the selected task's reports
        // change.
        DataStore.load("""
            {"soehrr_collecttask":[{"id":1},{"id":2}],"soehrr_report":[
            {"id":10,"collecttask":1,"rpttpl":5,"exeunit":7,"spreadjs":"W","reportstatus":"B"},
            {"id":11,"collecttask":2,"reportstatus":"B"}]}""");
        assertTrue(run("soehrr_collecttask", "finishallreport", 1).isSuccess());
        assertEquals("C", stored("soehrr_report", 10).getString("reportstatus"));
        assertEquals("B", stored("soehrr_report", 11).getString("reportstatus"));
        List<DynamicObject> recs = stored("soehrr_reportdatarec", new QFilter("id", "!=", 0));
        assertEquals(1, recs.size());
        DynamicObject rec = recs.get(0);
        // The record must carry collecttask 1, report 10, rpttpl 5, exeunit 7 and spreadjs W, as
        // in the loaded report.
        assertEquals(List.of(1L, 10L, 5L, 7L, "W"), List.of(rec.getLong("collecttask"), rec.getLong("report"),
                rec.getLong("rpttpl"), rec.getLong("exeunit"), rec.getString("spreadjs")));
    }
}
