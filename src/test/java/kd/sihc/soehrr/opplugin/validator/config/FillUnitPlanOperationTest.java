/*
 * Runs the fill-unit-plan save and enable operations and checks the messages; for enable it also
 * checks whether the stored enable flag changed. load sets up two units, three classifies, three
 * roles with differing enable flags and permission rows, and four plans, two enabled and two not,
 * whose classify lists overlap on C8.
 */
package kd.sihc.soehrr.opplugin.validator.config;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;

class FillUnitPlanOperationTest {

    @BeforeEach
    void load() {
        // Role 30 holds both permission items on soehrr_filltask, role 31 holds them too but is
        // disabled, and role 32 holds the second item only on soehrr_report. Plans 2 and 3 of unit
        // 101 both list C8, and plan 4 gives unit 100 a C8 plan alongside its C7 plan 1.
        DataStore.load("""
            {"bos_org":[{"id":100,"name":"U1"},{"id":101,"name":"U2"}],
             "soehrr_reportclassify":[{"id":7,"name":"C7"},{"id":8,"name":"C8"},{"id":9,"name":"C9"}],
             "perm_role":[{"id":30,"name":"R30","enable":"1"},{"id":31,"name":"R31","enable":"0"},{"id":32,"name":"R32","enable":"1"}],
             "perm_roleperm":[{"role":30,"entity":"soehrr_filltask","permitem":"47150e89000000ac"},
              {"role":30,"entity":"soehrr_filltask","permitem":"479581238db736dd"},
              {"role":31,"entity":"soehrr_filltask","permitem":"47150e89000000ac"},
              {"role":31,"entity":"soehrr_filltask","permitem":"479581238db736dd"},
              {"role":32,"entity":"soehrr_filltask","permitem":"47150e89000000ac"},
              {"role":32,"entity":"soehrr_report","permitem":"479581238db736dd"}],
             "soehrr_fillunitplan":[
              {"id":1,"disunit":{"_ref":"bos_org","id":100},"enable":"1","reportclassify":[{"fbasedataid":{"_ref":"soehrr_reportclassify","id":7}}],
               "entryentity":[{"orgalias":"A","msgnotifyrole":{"_ref":"perm_role","id":30}}]},
              {"id":2,"disunit":{"_ref":"bos_org","id":101},"enable":"1","reportclassify":[{"fbasedataid":{"_ref":"soehrr_reportclassify","id":8}}],
               "entryentity":[{"orgalias":"B","msgnotifyrole":{"_ref":"perm_role","id":31}},
                {"orgalias":"C","msgnotifyrole":{"_ref":"perm_role","id":32}},{"orgalias":"D"}]},
              {"id":3,"disunit":{"_ref":"bos_org","id":101},"enable":"0","reportclassify":[
               {"fbasedataid":{"_ref":"soehrr_reportclassify","id":9}},{"fbasedataid":{"_ref":"soehrr_reportclassify","id":8}}]},
              {"id":4,"disunit":{"_ref":"bos_org","id":100},"enable":"0","reportclassify":[{"fbasedataid":{"_ref":"soehrr_reportclassify","id":8}}]}]}""");
    }

    @Test
    void saveNeedsEnabledPermittedRolesAndOnePlanOfTheUnitPerClassify() {
        // Plan 1 passes because its one role, 30, is enabled and holds both items.
        assertTrue(run("soehrr_fillunitplan", "save", 1).isSuccess());
        // Role problems come in entry order, and entry D, which has no role, draws nothing. The
        // duplicate message comes from plan 3, which repeats C8 for U2 even though it is disabled.
        assertEquals(List.of("“B”的消息通知角色“R31”已被禁用，请重新选择。",
                "“C”的消息通知角色“R32”无“数据填报任务”的查询与修改权限，请重新选择。",
                "“U2”在“C8”中已存在方案，不可重复创建。"), messages(run("soehrr_fillunitplan", "save", 2)));
    }

    @Test
    void enableNeedsNoOtherEnabledPlanOfTheUnitForAClassify() {
        // Plan 2 may be enabled because the other C8 plan of U2, plan 3, is disabled.
        assertTrue(run("soehrr_fillunitplan", "enable", 2).isSuccess());
        // Only plan 3 clashes, with enabled plan 2, yet plan 4 stays disabled as well: this one
        // error stops the whole run.
        assertEquals(List.of("“U2”在“C8”中已存在已启用方案，不可启用。"), messages(run("soehrr_fillunitplan", "enable", 3, 4)));
        assertEquals("0", stored("soehrr_fillunitplan", 4).getString("enable"));
        // On its own, plan 4 has no clash, since U1's enabled plan 1 covers only C7.
        assertTrue(run("soehrr_fillunitplan", "enable", 4).isSuccess());
        assertEquals("1", stored("soehrr_fillunitplan", 4).getString("enable"));
    }
}
