/*
 * Runs the save, enable, enablesave, donothing_enable and delete operations of periodic collect
 * plans against one data set that is reloaded before each test, and compares full ordered message
 * lists. Plan 1 is built to pass every check and plan 2 to fail all enable checks at once. Plans 3
 * to 5 lack a number or a unit. Plans 6 and 7 share unit 2, classify 32 and template 5, which
 * triggers the duplicate-template check.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CycCollectTaskOperationTest {

    private static final String E = "soehrr_cyccollecttask";
    /**
     * Plan 2's expected messages, in order: no right on unit 3, classify 31 is disabled, template
     * 41 has status A, T6 is disabled, no enabled fill unit plan matches unit 3 with classify 31,
     * and template 6 has no rapid access row while quick fill is on.
     */
    private static final List<String> TASK2_ERRORS = List.of("发布单位无权限，请调整。", "未找到有效的报表分类。",
            "未找到有效的消息模板。", "报表模板“T6”已失效。", "未找到有效的填报单位方案。",
            "检测到当前报表均未进行“快速填报规则设置”，请配置报表模板或关闭“快速填报”。");

    @BeforeEach
    void load() {
        // User 1 holds rights on org 2 only. The auto collect record and the collect task that
        // point at plan 1 are here so that delete meets them.
        DataStore.load("""
            {"_user":1,"perm_userorg":[{"user":1,"app":"soehrr","entity":"soehrr_cyccollecttask","org":2}],
            "soehrr_reportclassify":[{"id":30,"enable":"1","status":"C"},{"id":31,"enable":"0","status":"C"},
             {"id":32,"enable":"1","status":"C"}],
            "soebs_msgtemplate":[{"id":40,"enable":"1","status":"C"},{"id":41,"enable":"1","status":"A"}],
            "soehrr_rpttpl":[{"id":5,"name":"T5","enable":"1","status":"C"},{"id":6,"name":"T6","enable":"0","status":"C"}],
            "soehrr_rapidaccess":[{"reportconfid":5}],
            "soehrr_fillunitplan":[{"disunit":2,"enable":"1","reportclassify":[{"fbasedataid":30},{"fbasedataid":32}]}],
            "soehrr_cyccollecttask":[
            {"id":1,"number":"C1","disunit":2,"reportclassify":30,"msgtemplate":40,"isfastautofill":true,
             "taskfillobjs":[{"rpttpl":{"_ref":"soehrr_rpttpl","id":5}}]},
            {"id":2,"number":"C2","disunit":3,"reportclassify":31,"msgtemplate":41,"isfastautofill":true,
             "taskfillobjs":[{"rpttpl":{"_ref":"soehrr_rpttpl","id":6}}]},
            {"id":3,"disunit":2},{"id":4},{"id":5,"number":"C5"},
            {"id":6,"number":"C6","disunit":2,"reportclassify":32,"taskfillobjs":[{"rpttpl":{"_ref":"soehrr_rpttpl","id":5}}]},
            {"id":7,"number":"C7","disunit":2,"reportclassify":32,"taskfillobjs":[{"rpttpl":{"_ref":"soehrr_rpttpl","id":5}}]}],
            "soehrr_autocollrecord":[{"cyctask":{"_ref":"soehrr_cyccollecttask","id":1}}],
            "soehrr_collecttask":[{"cyctask":{"_ref":"soehrr_cyccollecttask","id":1}}]}""");
    }

    /**
     * Returns only the messages of the run; an empty list means it passed without any.
     */
    private static List<String> op(String operation, long... ids) {
        return messages(run(E, operation, ids));
    }

    /**
     * Plan 1 reads as enabled when enable is 1 and status is C.
     */
    private static void assertEnabled() {
        DynamicObject task = stored(E, 1);
        assertEquals("1/C", task.getString("enable") + "/" + task.getString("status"));
    }

    @Test
    void saveRequiresNumberAndUnit() {
        assertEquals(List.of(), op("save", 1));
        assertEquals(List.of("请按要求填写“编码”。"), op("save", 3));
        // Several missing fields are joined into one message, number before unit.
        assertEquals(List.of("请按要求填写“编码”、“发布单位”。"), op("save", 4));
        assertEquals(List.of("请按要求填写“发布单位”。"), op("save", 5));
    }

    @Test
    void enableChecksPermissionClassifyTemplatesPlanAndQuickFill() {
        assertEquals(List.of(), op("enable", 1));
        assertEquals(TASK2_ERRORS, op("enable", 2));
        // With two plans the only message is the single-record one, so neither plan's own errors
        // show up.
        assertEquals(List.of("仅支持单条数据操作。"), op("enable", 1, 2));
    }

    @Test
    void enableSaveWritesEnabledStatus() {
        assertEquals(List.of(), op("enablesave", 1));
        assertEnabled();
    }

    @Test
    void enableSaveRefusesSameTemplateOfUnitAndClassify() {
        // Plan 6 clashes with plan 7, which has the same unit, classify and template T5.
        assertEquals(List.of("该发布单位已经存在相同报表模板（T5）的周期方案，请调整。"), op("enablesave", 6));
        assertEquals(TASK2_ERRORS, op("enablesave", 2));
        String clash = "该发布单位已经存在相同报表模板（T5）的周期方案，请调整。";
        // Unlike enable, enablesave with three plans gives the single-record message and then one
        // message per plan in id order: plan 3 lacks a number, and plans 6 and 7 clash with each
        // other.
        assertEquals(List.of("仅支持单条数据操作。", "请按要求填写“编码”。", clash, clash), op("enablesave", 3, 6, 7));
    }

    @Test
    void enableFromPageRunsEnableSaveOnNamedTask() {
        // The plan id comes from the cycCollectTaskId option, not from the selected record, so
        // record 1 with id 2 gives plan 2's errors.
        assertTrue(run(E, "donothing_enable", option("cycCollectTaskId", "1"), 1).isSuccess());
        assertEnabled();
        assertEquals(TASK2_ERRORS, messages(run(E, "donothing_enable", option("cycCollectTaskId", "2"), 1)));
    }

    @Test
    void deleteIgnoresAutoCollectRecordsAndCollectTasks() {
        // Delete passes even though the auto collect record and the collect task still point at
        // plan 1.
        assertEquals(List.of(), op("delete", 1));
        assertTrue(stored(E, new QFilter("id", "=", 1)).isEmpty());
    }
}
