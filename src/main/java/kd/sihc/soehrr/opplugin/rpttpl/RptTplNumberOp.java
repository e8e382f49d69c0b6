/*
 * Validates report templates during operations. The number must never contain Chinese or the
 * listed special characters, whatever the operation. Submit also requires the sample area to be
 * locked. Disable is refused while a pending fill task or an enabled cyclic collection scheme
 * refers to the template. onPreparePropertys loads extra fields, such as islocksample, so they are
 * present on the entities the validator reads.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.cyccollecttask.CycCollService;
import kd.sihc.soehrr.business.domain.report.ReportService;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.common.utils.SoeHrrPageUtils;

/**
 * @description: 报表模板编号校验 kd.sihc.soehrr.opplugin.rpttpl.RptTplNumberOp
 */
public class RptTplNumberOp extends HRDataBaseOp {

    /**
     * Used only by the disable check to find enabled cyclic collection schemes that refer to a
     * template.
     */
    private CycCollService cycCollService = ServiceFactory.getService(CycCollService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {

        // Without these keys the fields may not be loaded on the data entities, and reading
        // islocksample in the submit check would fail.
        args.getFieldKeys().add("islocksample");
        args.getFieldKeys().add("isnewversion");
        args.getFieldKeys().add("isnowedit");
        args.getFieldKeys().add("json_tag");
        args.getFieldKeys().add("collecttype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {

        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // The operation key picks which extra check runs after the number check.
                String operateKey = this.getOperateKey();
                for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
                    DynamicObject rptTpl = extendedDataEntity.getDataEntity();
                    String number = rptTpl.getString("number");
                    boolean hasCalculator = SoeHrrPageUtils.hasCalculator(number);
                    boolean hasChinese = SoeHrrPageUtils.hasChinese(number);
                    // The number check comes first. A template with a bad number gets only this
                    // error, and the submit and disable checks are skipped for it.
                    if(hasCalculator || hasChinese){
                        // The message depends on whether a code rule exists for this entity type.
                        // If the number comes from a rule, the user is told to ask an
                        // administrator to change the rule; otherwise they are told to re-enter
                        // it.
                        boolean exist = CodeRuleServiceHelper.isExist(rptTpl.getDataEntityType().getName(), rptTpl, null);
                        if(exist){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\\:?/[]<>=!()^&。请联系管理员调整编码规则。", "RptTplNumberOp_0", "sihc-soehrr-opplugin", new Object[0]));
                        }else{
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\\:?/[]<>=!()^&。请重新录入。", "RptTplNumberOp_1", "sihc-soehrr-opplugin", new Object[0]));
                        }
                    } else {
                        // Operations other than submit and disable pass once the number is valid.
                        if (HRStringUtils.equals(operateKey, "submit")){
                            //仅提交时校验，其他操作不变校验
                            boolean isLock = rptTpl.getBoolean("islocksample");
                            if (!isLock) {
                                addErrorMessage(extendedDataEntity, ResManager.loadKDString("请保存报表区域及规则后再提交。", "RptTplNumberOp_2", "sihc-soehrr-opplugin", new Object[0]));
                            }
                        } else if ("disable".equals(operateKey)) {
                            //禁用时校验，已有待生效的数据填报任务引用该模板，或者已启用的周期采集引用该模板，则提示
                            List<Long> rptTplIds = Collections.singletonList(rptTpl.getLong("id"));
                            List<DynamicObject> fillTasks = ReportService.ins().queryBeRunByRptTpl(rptTplIds);
                            DynamicObject[] cycCollSchemas = cycCollService.queryEnableByRptTplIds(rptTplIds);
                            // Either kind of reference on its own is enough to block disabling.
                            if(HRCollUtil.isNotEmpty(fillTasks) || HRArrayUtils.isNotEmpty(cycCollSchemas)){
                                String msg = ResManager.loadKDString("已有待生效的数据填报任务或已启用的周期采集方案引用该模板，请检查任务或方案配置。", "RptTplListPlugin_1", "sihc-soehrr-formplugin", new Object[0]);
                                addErrorMessage(extendedDataEntity, msg);
                            }
                        }
                    }
                }
            }
        });


    }
}
