/*
 * Checks quick fill operations: batchgen on report fields, submit on a person row against a fill
 * or detail task named in an option, and save of a person whose total follows its entry amounts.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

class QuickFillOperationTest {

    @Test
    void batchgenAddsTheEntityFieldsNotIgnoredNorRegistered() {
        DataStore.load("""
            {"_fields":{"soehrr_gzperson":{"name":"姓名","creator":"创建人","total":"合计","amount":"金额"}},
             "soehrr_reportfield":[{"id":1,"objid":"soehrr_gzperson","purpose":"P","number":"total"}]}""");
        assertTrue(run("soehrr_reportfield", "batchgen", 1).isSuccess());
        List<DynamicObject> added = stored("soehrr_reportfield", new QFilter("id", "!=", 1L));
        // The new rows keep entity order, take sort values 1 and 11, and copy purpose and objid
        // from record 1.
        assertEquals(List.of("name|姓名|1|P|soehrr_gzperson", "amount|金额|11|P|soehrr_gzperson"), added.stream().map(f -> String.join("|",
                f.getString("number"), f.getString("name"), f.getString("sort"), f.getString("purpose"), f.getString("objid"))).toList());
        // A second run adds nothing, leaving three rows for the entity.
        assertTrue(run("soehrr_reportfield", "batchgen", 1).isSuccess());
        assertEquals(3, stored("soehrr_reportfield", new QFilter("objid", "=", "soehrr_gzperson")).size());
    }

    @Test
    void batchgenWithoutEntityNumberFails() {
        DataStore.load("{\"soehrr_reportfield\":[{\"id\":1}]}");
        // Without objid, batchgen fails with this message and no row is added.
        assertEquals(List.of("请先填写字段“对象标识”后重试。"), messages(run("soehrr_reportfield", "batchgen", 1)));
        assertEquals(1, stored("soehrr_reportfield", new QFilter("id", "!=", 0L)).size());
    }

    @Test
    void personSubmitNeedsAnEditableFillOrDetailTask() {
        DataStore.load("""
            {"soehrr_btbrperson":[{"id":1}],
             "soehrr_filltask":[{"id":5,"billstatus":"A","fastfillstatus":"C"},{"id":6,"billstatus":"C","fastfillstatus":"B"}],
             "soehrr_detailfilltask":[{"id":7,"billstatus":"G"}]}""");
        // The option may name a fill task (5) or a detail task (7).
        assertTrue(run("soehrr_btbrperson", "submit", option("filltaskid", "5"), 1).isSuccess());
        assertTrue(run("soehrr_btbrperson", "submit", option("filltaskid", "7"), 1).isSuccess());
        // Task 6 is expected to give both messages, in this order.
        assertEquals(List.of("当前数据填报任务状态已发生变化，不可操作。", "明细数据生成中，请稍后操作。"),
                messages(run("soehrr_btbrperson", "submit", option("filltaskid", "6"), 1)));
    }

    @Test
    void gzPersonSaveStoresTheTotalOfItsRows() {
        DataStore.load("""
            {"soehrr_gzperson":[{"id":1,"total":0,"entryentity":[{"amount":0.1},{"amount":"0.2"},{"amount":3}]}]}""");
        assertTrue(run("soehrr_gzperson", "save", 1).isSuccess());
        // Exactly 3.3 is expected. compareTo ignores scale, so 3.3 and 3.30 both pass.
        assertEquals(0, new BigDecimal("3.3").compareTo((BigDecimal) stored("soehrr_gzperson", 1).get("total")));
    }
}
