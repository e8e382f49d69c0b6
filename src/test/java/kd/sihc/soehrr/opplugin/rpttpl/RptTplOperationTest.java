/*
 * Checks save, submit and disable of report templates. The number must hold no Chinese and none of
 * the listed special characters. Submit fails when islocksample is false. Disable fails for a
 * template used by a report in status A or by an enabled periodic plan.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;

class RptTplOperationTest {

    /**
     * The tail of this message depends on whether a code rule exists for the entity.
     */
    static final String NUMBER = "编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\\:?/[]<>=!()^&。";
    static final String IN_USE = "已有待生效的数据填报任务或已启用的周期采集方案引用该模板，请检查任务或方案配置。";

    /**
     * The more text follows the last array, so it must start with a comma or be empty.
     */
    static void load(String more) {
        DataStore.load("""
            {"soehrr_rpttpl":[{"id":1,"number":"HC01","islocksample":false},{"id":2,"number":"HC02","islocksample":true},
              {"id":3,"number":"HC03","enable":"1"},{"id":4,"number":"HC04"},{"id":5,"number":"人员1"},{"id":6,"number":"A+1","islocksample":false}],
             "soehrr_report":[{"id":10,"rpttpl":1,"reportstatus":"A"},{"id":11,"rpttpl":3,"reportstatus":"C"}],
             "soehrr_cyccollecttask":[{"id":12,"enable":"0","taskfillobjs":[{"rpttpl":3}]},
              {"id":13,"enable":"1","taskfillobjs":[{"rpttpl":9},{"rpttpl":4}]}]%s}""".formatted(more));
    }

    @Test
    void saveSubmitAndDisableCheckTheTemplate() {
        load("");
        assertTrue(run("soehrr_rpttpl", "save", 1).isSuccess());
        assertEquals(List.of("请保存报表区域及规则后再提交。"), messages(run("soehrr_rpttpl", "submit", 1)));
        assertTrue(run("soehrr_rpttpl", "submit", 2).isSuccess());
        // Template 1 is used by report 10, which has status A.
        assertEquals(List.of(IN_USE), messages(run("soehrr_rpttpl", "disable", 1)));
        assertEquals(List.of(NUMBER + "请重新录入。"), messages(run("soehrr_rpttpl", "save", 6)));
    }

    @Test
    void numberRuleAndDisableReferences() {
        load("");
        // Both bad numbers are reported: 人员1 for its Chinese characters and A+1 for the plus sign.
        assertEquals(List.of(NUMBER + "请重新录入。", NUMBER + "请重新录入。"), messages(run("soehrr_rpttpl", "submit", 5, 6)));
        // Template 3's report has status C and its plan is not enabled, so disabling it passes.
        assertTrue(run("soehrr_rpttpl", "disable", 3).isSuccess());
        assertEquals("0", stored("soehrr_rpttpl", 3).getString("enable"));
        // Template 4 is listed in enabled plan 13.
        assertEquals(List.of(IN_USE), messages(run("soehrr_rpttpl", "disable", 4)));
        load(",\"bos_coderule\":[{\"id\":30,\"bizobject\":\"soehrr_rpttpl\"}]");
        // With a code rule for the entity, the number check on disable asks the user to contact
        // the admin instead of entering the number again.
        assertEquals(List.of(NUMBER + "请联系管理员调整编码规则。"), messages(run("soehrr_rpttpl", "disable", 5)));
    }
}
