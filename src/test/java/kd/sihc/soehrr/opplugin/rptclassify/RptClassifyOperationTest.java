/*
 * Checks that saving a report classify removes the rapid access rows named in the pengdingIds
 * option, together with their matching reverse checks, and resets the template of each removed
 * row.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

class RptClassifyOperationTest {

    static List<Long> ids(String entity) {
        // Ids of every row of the entity, in stored order.
        return stored(entity, new QFilter("id", "!=", 0L)).stream().map(r -> r.getLong("id")).toList();
    }

    @Test
    void saveUndoesThePendingFillRecords() {
        DataStore.load("""
            {"soehrr_reportclassify":[{"id":1,"name":"C"}],
             "soehrr_rpttpl":[{"id":20,"status":"C"},{"id":21,"status":"C"}],
             "soehrr_rapidaccess":[{"id":3,"reportconfid":{"_ref":"soehrr_rpttpl","id":20},"repentryid":7},
              {"id":4,"reportconfid":{"_ref":"soehrr_rpttpl","id":21},"repentryid":8}],
             "soehrr_reversecheck":[{"id":5,"reportconfid":20,"repentryid":7},{"id":6,"reportconfid":20,"repentryid":9},
              {"id":2,"reportconfid":21,"repentryid":8}]}""");
        assertTrue(run("soehrr_reportclassify", "save", 1).isSuccess());
        // Without the option, save removes nothing.
        assertEquals(List.of(3L, 4L), ids("soehrr_rapidaccess"));
        assertTrue(run("soehrr_reportclassify", "save", option("pengdingIds", "3"), 1).isSuccess());
        // Row 3 points at template 20, which drops to status A and gets a modify time.
        assertEquals("A", stored("soehrr_rpttpl", 20).getString("status"));
        assertNotNull(stored("soehrr_rpttpl", 20).getDate("modifytime"));
        assertEquals("C", stored("soehrr_rpttpl", 21).getString("status"));
        assertEquals(List.of(4L), ids("soehrr_rapidaccess"));
        // Reverse check 5 matches row 3's template 20 and entry 7, so it goes. Reverse check 6 has
        // entry 9 and reverse check 2 belongs to row 4, so both stay.
        assertEquals(List.of(6L, 2L), ids("soehrr_reversecheck"));
    }
}
