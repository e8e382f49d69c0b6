/*
 * Checks which fill tasks the urgent, importdata and coverdata operations accept; urgent goes by
 * taskstatus and the other two go by billstatus.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import kd.bos.orm.DataStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FillTaskChecksOperationTest {

    private static final String E = "soehrr_filltask";

    @BeforeEach
    void load() {
        DataStore.load("""
            {"soehrr_filltask":[{"id":1,"taskstatus":"A","billstatus":"A"},{"id":2,"taskstatus":"C","billstatus":"G"},
            {"id":3,"taskstatus":"B","billstatus":"F"},{"id":4,"billstatus":"C"},{"id":5,"billstatus":"D"}]}""");
    }

    @Test
    void urgentOnlyTasksToReportOrSentBack() {
        // Urgent passes taskstatus A and C; task 3 (B) and task 4 (no taskstatus) each draw the
        // refusal.
        assertTrue(run(E, "urgent", 1, 2).isSuccess());
        String refused = "仅“待上报”、“已打回”的填报任务允许催办。";
        assertEquals(List.of(refused, refused), messages(run(E, "urgent", 3, 4)));
    }

    @Test
    void importAndCoverOnlyBillStatusAGF() {
        // Bill statuses A, G and F pass both data operations, while C and D each draw one refusal.
        assertTrue(run(E, "importdata", 1, 2, 3).isSuccess());
        assertTrue(run(E, "coverdata", 1, 2, 3).isSuccess());
        String refused = "仅“暂存”、“待重新提交”、“待重新上报”的单据允许“引用数据”。";
        assertEquals(List.of(refused, refused), messages(run(E, "coverdata", 4, 5)));
    }
}
