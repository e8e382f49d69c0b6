/*
 * Checks a cycle collect task before enable or enablesave. Only one row is accepted, the
 * publishing unit must be within the user's admin orgs, and every referenced report classify,
 * message template and report template must still be enabled with status C. A fill unit plan must
 * exist for the unit and classify, and with quick fill on a quick fill rule is also needed. More
 * than one row is refused with an error. All checks after the row count run, and each failure
 * adds its own error to the one row, so a user can see several at once.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask.validator;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soehrr.business.application.report.CollectTaskApplicationService;
import kd.sihc.soehrr.business.domain.cyccollecttask.CycCollService;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * @description: 周期信息收集任务操作校验器
 **/
public class CycCollectEnableValidator extends AbstractValidator {
    private final CycCollService cycCollService = new CycCollService();
    private final CollectTaskApplicationService collectTaskApplicationService = new CollectTaskApplicationService();

    @Override
    public void validate() {
        //保存不进行启用校验
        if(!"enable".equals(getOperateKey()) && !"enablesave".equals(getOperateKey())){
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //校验支持单条数据操作
        if (dataEntities.length > 1) {
            // With more than one row, an error is added on the first row and none of the other
            // checks run.
            addErrorMessage(dataEntities[0], ResManager.loadKDString("仅支持单条数据操作。", "CycCollectTaskOp_0",
                    "sihc-soehrr-opplugin"));
            return;
        }
        DynamicObject cycCollectTask = dataEntities[0].getDataEntity();
        // The app used for the permission check comes from the option checkRightAppId and falls
        // back to soehrr.
        String appNumber = getOption().getVariableValue("checkRightAppId","soehrr");

        //权限校验
        AuthorizedOrgResult authorizedOrgResult = collectTaskApplicationService.getUserAdminOrgs("soehrr_cyccollecttask", "disunit", appNumber);

        //判断用户是否有该数据的管理权限
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            //获取有数据权限的组织
            List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
            // When the user lacks all-org permission, the task's disunit id must be in the
            // permitted org list. A user with all-org permission skips this check.
            if (!hasPermOrgs.contains(cycCollectTask.getLong("disunit.id"))) {
                String message = ResManager.loadKDString("发布单位无权限，请调整。", "CycCollectTaskValidator_2",
                    "sihc-soehrr-formplugin");
                //提示校验信息
                addErrorMessage(dataEntities[0], message);
            }
        }
        //校验关联的报表分类、填报单位、数据记录状态
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // These two filters are reused for the classify, message template and report template
        // lookups, so each of those must be enabled 1 with status C.
        QFilter statusFilter = new QFilter("status", "=", "C");
        //报表分类
        DynamicObject reportclassify = cycCollectTask.getDynamicObject("reportclassify");
        if(reportclassify != null){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soehrr_reportclassify");
            QFilter idFilter = new QFilter("id", "=", reportclassify.getLong("id"));
            // A null result means the classify id either does not exist or fails the enable or
            // status filter.
            DynamicObject dynamicObject = serviceHelper.queryOne("id", new QFilter[]{idFilter,enableFilter,statusFilter});
            if(dynamicObject == null){
                String message = ResManager.loadKDString("未找到有效的报表分类。", "CycCollectTaskValidator_3",
                    "sihc-soehrr-formplugin");
                //提示校验信息
                addErrorMessage(dataEntities[0], message);
            }
        }
        //消息模板
        DynamicObject msgtemplate = cycCollectTask.getDynamicObject("msgtemplate");
        if (msgtemplate != null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_msgtemplate");
            QFilter idFilter = new QFilter("id", "=", msgtemplate.getLong("id"));
            // This applies the same rule as the classify check, against soebs_msgtemplate.
            DynamicObject dynamicObject = serviceHelper.queryOne("id", new QFilter[]{idFilter,enableFilter,statusFilter});
            if(dynamicObject == null){
                String message = ResManager.loadKDString("未找到有效的消息模板。", "CycCollectTaskValidator_4",
                    "sihc-soehrr-formplugin");
                //提示校验信息
                addErrorMessage(dataEntities[0], message);
            }
        }
        //报表模板
        DynamicObjectCollection taskfillobjs = cycCollectTask.getDynamicObjectCollection("taskfillobjs");
        List<Long> reports = taskfillobjs.stream()
                .map(taskFill -> taskFill.getLong("rpttpl.id"))
                .collect(Collectors.toList());
        // An empty entry skips the template check.
        if(reports.size()>0){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soehrr_rpttpl");
            QFilter idFilter = new QFilter("id", "in", reports);
            DynamicObject[] tpls = serviceHelper.query("id", new QFilter[]{idFilter, enableFilter, statusFilter});
            // These are the ids that passed the filters. Any row whose template id is missing here
            // is reported by name.
            List<Long> idList = Arrays.stream(tpls).map(tpl -> tpl.getLong("id")).collect(Collectors.toList());
            List<String> errorTplNames = Lists.newArrayListWithCapacity(16);
            for (DynamicObject taskfillobj : taskfillobjs) {
                long id = taskfillobj.getLong("rpttpl.id");
                if (!idList.contains(id)) {
                    // Names are wrapped in Chinese quotes and joined with 、, so invalid templates
                    // A and B give the message 报表模板“A”、“B”已失效。
                    errorTplNames.add("“" + taskfillobj.getString("rpttpl.name") + "”");
                }
            }
            if (errorTplNames.size() > 0) {
                String message = ResManager.loadKDString("报表模板%s已失效。", "CycCollectTaskValidator_5",
                    "sihc-soehrr-formplugin",String.join("、", errorTplNames.toArray(new String[0])));
                addErrorMessage(dataEntities[0],message);
            }
        }
        //填报单位方案-包条件、有效性
        if(reportclassify != null){
            FillUnitPalnQueryService queryService = new FillUnitPalnQueryService();
            DynamicObject[] dynamicObjects = queryService.queryFillUnitPlanByRptcls(cycCollectTask.getLong("disunit.id"),
                    reportclassify.getLong("id"));
            // The plan lookup uses the publishing unit and classify ids. It runs only when a
            // classify is set, and an empty result fails the check.
            if(dynamicObjects.length == 0){
                String message = ResManager.loadKDString("未找到有效的填报单位方案。", "CycCollectTaskValidator_7",
                    "sihc-soehrr-formplugin");
                addErrorMessage(dataEntities[0], message);
            }
        }
        //增加启用时，模板快速填报规则的校验
        if(cycCollectTask.getBoolean("isfastautofill")){
            // Reads the entry again and checks quick fill rules in the same way as the detail
            // enable validator.
            valideFastAutoFill(cycCollectTask.getDynamicObjectCollection("taskfillobjs"));
        }
    }

    private void valideFastAutoFill(DynamicObjectCollection taskFillObjEntry) {
        //查询快速填报规则设置
        List<Long> reports = taskFillObjEntry.stream()
                .map(taskFill -> taskFill.getLong("rpttpl.id"))
                .collect(Collectors.toList());
        DynamicObject[] rapidAccesses = RapidAccessService.ins().queryByRptTplId(reports);

        // A rule for at least one listed template passes. A null or empty array adds the error to
        // the first entry of the inherited dataEntities field.
        if (rapidAccesses != null && rapidAccesses.length != 0) {
            return;
        }
        addErrorMessage(dataEntities[0], ResManager.loadKDString("检测到当前报表均未进行“快速填报规则设置”，请配置报表模板或关闭“快速填报”。",
                "CycCollectTaskValidator_1", "sihc-soehrr-formplugin"));
    }
}
