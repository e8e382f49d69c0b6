/*
 * Runs the collect-task save operation on seven stored tasks. It checks the exact messages for
 * missing required fields and, in quick-fill mode, for a start date earlier than the data end
 * dates.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import kd.bos.orm.DataStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CollectTaskSaveOperationTest {

    @BeforeEach
    void load() {
        DataStore.load("""
            {"soehrr_collecttask":[
            {"id":1,"number":"N","org":1,"disunit":2,"starttime":"2030-01-10","taskfillobjs":[{"dataendtime":"2030-01-11"}]},
            {"id":2},{"id":3,"org":1},{"id":4,"number":"N","disunit":2},{"id":5,"org":1,"disunit":2},
            {"id":6,"number":"N","org":1,"disunit":2,"isfastautofill":true,"starttime":"2030-01-10",
             "taskfillobjs":[{"dataendtime":"2030-01-09"},{"dataendtime":"2030-01-10 18:00:00"}]},
            {"id":7,"number":"N","org":1,"disunit":2,"isfastautofill":true,"starttime":"2030-01-10",
             "taskfillobjs":[{"dataendtime":"2030-01-09"},{"dataendtime":"2030-01-11"}]}]}""");
    }

    private static List<String> save(long id) {
        return messages(run("soehrr_collecttask", "save", id));
    }

    @Test
    void saveRequiresNumberOrgAndUnit() {
        // Task 1 passes even though its end date is after its start date, because it is not in
        // quick-fill mode.
        assertEquals(List.of(), save(1));
        assertEquals(List.of("请按要求填写“编码”“人事管理组织”、“发布单位”。"), save(2));
    }

    @Test
    void mustInputMessageListsMissingFields() {
        // The text is matched exactly, including punctuation that changes with the missing fields:
        // the two- and three-field messages end in a full stop, and the one-field ones do not.
        assertEquals(List.of("请按要求填写“编码”“发布单位”。"), save(3));
        assertEquals(List.of("请按要求填写“人事管理组织”"), save(4));
        assertEquals(List.of("请按要求填写“编码”"), save(5));
    }

    @Test
    void quickFillStartNotBeforeDataEndDates() {
        // Task 6 passes with an end time of 18:00 on its start day, so a same-day end is not
        // refused; task 7's end on 2030-01-11 is refused.
        assertEquals(List.of(), save(6));
        assertEquals(List.of("“填报开始日期”应晚于任务配置中“数据截止日期”列最晚日期。"), save(7));
    }
}
