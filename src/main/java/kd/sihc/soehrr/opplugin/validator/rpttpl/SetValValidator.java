/*
 * Checks a report template's rule entries before saving. A rule with an empty name blocks the record
 * outright. Otherwise every rule's first sub-entry row is checked for required fields first. The
 * formula of each rule is parsed only if no rule lacks a required field. All errors attach to the
 * template record, not to individual rules.
 */
package kd.sihc.soehrr.opplugin.validator.rpttpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soehrr.common.check.ExpressionSplitor;
import kd.sihc.soehrr.common.check.ExpressionValidator;

public class SetValValidator extends AbstractValidator {

    @Override
    public void validate() {

        for (ExtendedDataEntity configData : this.getDataEntities()) {
            DynamicObject dataEntity = configData.getDataEntity();
            DynamicObjectCollection rules = dataEntity.getDynamicObjectCollection("entryentity");
            boolean hasNullRuleName = false;
            if (Objects.nonNull(rules) && rules.size() > 0) {
                for (DynamicObject rule : rules) {
                    if (HRStringUtils.isEmpty(rule.getString("mname"))) {
                        hasNullRuleName = true;
                    }
                }
                //名称不能为空
                if (hasNullRuleName) {
                    this.addErrorMessage(configData, ResManager.loadKDString("请按要求填写名称。", "SetValValidator_0",
                        "sihc-soehrr-opplugin", new Object[0]));
                } else {
                    // Starts false and can only become true, because validRule returns the value
                    // it was given unless it finds missing fields.
                    boolean mustRule = false;
                    //校验是否按照要求填写
                    for (DynamicObject rule : rules) {
                        // Every rule is still visited after one fails, so the user sees the
                        // missing-field errors for all rules in one pass.
                        mustRule = this.validRule(configData, rule, mustRule);
                    }
                    //如果没有必填规则才进行下面的校验
                    if (!mustRule) {
                        //校验公式是否正确
                        for (DynamicObject rule : rules) {
                            //规则必填基础上进行公式校验
                            this.validExpressionRule(configData, rule);
                        }
                    }

                }

            }

        }
    }

    private void validExpressionRule(ExtendedDataEntity configData, DynamicObject rule) {
        // Only the first sub-entry row is read. Any further rows are ignored by both checks.
        DynamicObject ruleMasterData = rule.getDynamicObjectCollection("subentryentity").get(0);
        String expression = ruleMasterData.getString("tarvalue");
        //拼接表达式为表达式校验器兼容的格式
        List<String> expressions = ExpressionSplitor.splitItem(expression);
        // Longer items go first, so that no "1" lands inside a longer item that holds a shorter one.
        expressions.sort(Comparator.comparingInt(String::length).reversed());
        for (String item : expressions) {
            // Empty items are skipped because replace("", "1") would insert "1" before and after
            // every character.
            if (HRStringUtils.isNotEmpty(item)) {
                // String.replace changes every occurrence of the item, not only the first.
                expression = expression.replace(item, "1");
            }
        }
        //校验公式格式
        boolean validExpression = ExpressionValidator.isValidExpression(expression);
        //公式不正确
        if (!validExpression) {
            // The message names the rule through its "mname" value.
            String errInfo = String.format(
                ResManager.loadKDString("“%s”的校核公式格式有误，请重新填写。", "SetValValidator_8",
                    "sihc-soehrr-opplugin", new Object[0]),
                rule.get("mname"));
            this.addErrorMessage(configData, errInfo);
        }
    }

    private boolean validRule(ExtendedDataEntity configData, DynamicObject rule, boolean mustRule) {
        // Collects the label of each missing field, so one message per rule lists all of them.
        List<String> errorsTips = new ArrayList(16);
        //获取子分录
        DynamicObject ruleMasterData = rule.getDynamicObjectCollection("subentryentity").get(0);
        if (HRStringUtils.isEmpty(ruleMasterData.getString("checklevel"))) {
            errorsTips.add(ResManager.loadKDString("“校核级别”", "SetValValidator_2",
                "sihc-soehrr-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(ruleMasterData.getString("point"))) {
            errorsTips.add(ResManager.loadKDString("“源区域”", "SetValValidator_3",
                "sihc-soehrr-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(ruleMasterData.getString("comparator"))) {
            errorsTips.add(ResManager.loadKDString("“校核条件”", "SetValValidator_4",
                "sihc-soehrr-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(ruleMasterData.getString("tarreport"))) {
            errorsTips.add(ResManager.loadKDString("“目标表”", "SetValValidator_5",
                "sihc-soehrr-opplugin", new Object[0]));
        }
        if (HRStringUtils.isEmpty(ruleMasterData.getString("tarvalue"))) {
            errorsTips.add(ResManager.loadKDString("“校核公式”", "SetValValidator_6",
                "sihc-soehrr-opplugin", new Object[0]));
        }
        if (errorsTips.size() > 0) {
            //“请按要求填写“XXX”的XXX、XXX、XXX。”
            String errInfo = String.format(
                ResManager.loadKDString("请按要求填写“%s”的%s。", "SetValValidator_7",
                    "sihc-soehrr-opplugin", new Object[0]),
                rule.get("mname"), String.join("、", errorsTips));
            this.addErrorMessage(configData, errInfo);
            // Setting the flag here is the only way mustRule changes, so the OR across rules is
            // built up in validate.
            mustRule = true;
        }
        return mustRule;
    }
}
