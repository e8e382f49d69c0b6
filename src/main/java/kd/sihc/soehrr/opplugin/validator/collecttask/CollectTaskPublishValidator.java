/*
 * Checks a collect task before it is published, looking only at the first data entity. The task is
 * read either from the submitted entity or reloaded by id. It must have status "A" (pending
 * publish) and a fill start date no earlier than today. For cyclic report classes, each fill unit
 * is rejected if an unfinished report (status other than "C") already exists with the same year,
 * publishing unit, period and template, counting units filled on another's behalf through the fill
 * plan. With quick autofill on, at least one template must have a rapid-access rule and all
 * entries must share one data end date.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sdk.sihc.soehrr.common.report.dto.RapidAccessDto;
import kd.sihc.soehrr.business.application.report.CollectTaskApplicationService;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * description: 采集任务发布校验器
 */
public class CollectTaskPublishValidator extends AbstractValidator {
    /**
     * Supplies the existing report records that the duplicate-publish check compares against.
     */
    private final HRBaseServiceHelper soehrrReport = new HRBaseServiceHelper("soehrr_report");
    /**
     * Used only to reload the stored collect task by id when the submitted entity lacks
     * "ifinform".
     */
    private final HRBaseServiceHelper soehrrCollecttask = new HRBaseServiceHelper("soehrr_collecttask");
    private final CollectTaskApplicationService collectTaskApplicationService = ServiceFactory
            .getService(CollectTaskApplicationService.class);
    private static final Log LOG = LogFactory.getLog(CollectTaskPublishValidator.class);
    /**
     * Looks up fill plans for executing units. It is obtained through this module's own
     * ServiceFactory, not the SDK one imported above.
     */
    private final FillUnitPalnQueryService FILL_UNIT_PALAN_QUERY_SERVICE = kd.sihc.soehrr.business.servicehelper.ServiceFactory
            .getService(FillUnitPalnQueryService.class);


    @Override
    public void validate() {
        // Only the first entity is validated; any further entities in the batch are ignored.
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        DynamicObject collectTaskInfo;
        // A non-empty "ifinform" means the submitted entity is used as is; otherwise the stored
        // task is loaded by its id and all later reads come from it.
        if (!HRStringUtils.isEmpty(dataEntity.getString("ifinform"))) {
            collectTaskInfo = dataEntity;
        } else {
            collectTaskInfo = soehrrCollecttask.loadDynamicObject(new QFilter("id", "=", dataEntity.getLong("id")));
        }
        DynamicObjectCollection exeUnits = collectTaskInfo.getDynamicObjectCollection("exeunits");
        // The status comes from the chosen task object. Any status other than "A" stops every
        // later check after one message.
        if (!"A".equals(collectTaskInfo.getString("status"))) {
            addErrorMessage(dataEntities[0],
                    ResManager.loadKDString("仅“待发布”的采集任务允许发布。", "CollectTaskPublishValidator_0",
                            "sihc-soehrr-opplugin", new Object[]{}));
            return;
        }
        // 填报开始日期不能早于当前时间
        if (!checkFillStartDateBeforeNow()) {
            return;
        }
        //判断当前报表类型如果是周期任务进行判断 执行单位 是否进行填报
        DynamicObject rptClass = collectTaskInfo.getDynamicObject("reportclassify");
        // Without a report class, neither the cyclic duplicate check nor the quick-fill check
        // runs, and no message is added.
        if (rptClass == null) {
            return;
        }
        boolean isCycrpt = rptClass.getBoolean("iscycrpt");
        DynamicObjectCollection taskFillObjEntry = collectTaskInfo.getDynamicObjectCollection("taskfillobjs");
        if (isCycrpt) {
            boolean isPass = true;
            long disUnitId = collectTaskInfo.getLong("disunit_id");
            // Ids of the executing units (a multi-select base-data field) restrict the fill-plan
            // query below.
            List<Long> unitIds = exeUnits.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
            QFilter filter =
                    new QFilter("year", "=", collectTaskInfo.getString("year")).and("reportstatus", "!=", "C")
                            .and("disunit", "=", disUnitId);
            //查询同一年度、同一发布单位下报表状态不为C的报表
            DynamicObject[] reportInfo = soehrrReport.loadDynamicObjectArray(filter.toArray());
            // 查询执行单位的填报计划（含代填单位）
            Map<Long, DynamicObject> collectTaskPlan = FILL_UNIT_PALAN_QUERY_SERVICE
                    .queryInsteadunits(disUnitId, rptClass.getLong("id"), unitIds);
            // Every entry is checked even after one fails, so all duplicates are reported
            // together; valideUnique is called before the && and so always runs.
            for (DynamicObject entryInfo : taskFillObjEntry) {
                boolean validePass = valideUnique(entryInfo, reportInfo, collectTaskPlan);
                isPass = validePass && isPass;
            }
            // Any duplicate ends validation here, so quick-fill messages only appear when the
            // duplicate check passed or was not needed.
            if (!isPass) {
                return;
            }
        }
        //快速填报校验
        if (collectTaskInfo.getBoolean("isfastautofill")){
            valideFastAutoFill(taskFillObjEntry);
        }
    }

    /**
     * 描述：填报开始日期不能早于当前时间，如果小于当前时间则报错
     *
     */
    private boolean checkFillStartDateBeforeNow() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        // A missing start date fails the check without adding a message, which silently stops the
        // publish validation.
        Date startTime = dataEntity.getDate("starttime");
        if (startTime == null) {
            return false;
        }
        Date nowDate = HRDateTimeUtils.getNowDate();
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, so any time on a
            // given date compares as that date's midnight.
            startTime = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(startTime, "yyyy-MM-dd"));
            if (startTime.before(nowDate)) {
                addErrorMessage(dataEntities[0],
                        ResManager.loadKDString("“填报开始日期”应该晚于等于“当前日期”，请调整。", "CollectTaskPlugin_30",
                                "sihc-soehrr-formplugin", new Object[]{}));
                return false;
            }
        } catch (ParseException ex) {
            LOG.error("checkFillStartDateBeforeNow Parse Date Fail", ex);
        }
        return true;
    }

    /**
     * 校验重复填报，年度、期间、表格模板、执行单位相同
     *
     * @param entryInfo 填报对象分录行
     * @param reportInfo 报表信息
     * @param fillPlan 执行单位的填报计划
     */
    private boolean valideUnique(DynamicObject entryInfo, DynamicObject[] reportInfo,
        Map<Long, DynamicObject> fillPlan) {
        // Returns false if any message was added. One fill unit can add several messages, one per
        // matching report or substitute unit.
        boolean isPass = true;
        DynamicObjectCollection fillUnits = entryInfo.getDynamicObjectCollection("fillunits");
        for (DynamicObject fillUnit : fillUnits) {
            for (DynamicObject report : reportInfo) {
                // A direct match needs the report's executing unit to equal this fill unit, with
                // the same period and the same template. For example, unit U, period P and
                // template T on both sides gives a match.
                if (report.getLong("exeunit_id") == fillUnit.getLong("fbasedataid_id")&&report.getLong("belongperiod_id")==entryInfo.getLong("belongperiod_id")&&entryInfo.getLong("rpttpl_id")==report.getLong("rpttpl_id")) {
                    // If the fill plan has this unit and the report is marked as a substitute
                    // task, an error is raised only for plan substitute units that equal the
                    // report's substitute unit. The message then names the substitute unit instead
                    // of the fill unit.
                    if (!(fillPlan.get(fillUnit.getLong("fbasedataid_id"))==null) && report.getBoolean("isinsteadtask")){
                        DynamicObjectCollection insteadunit = fillPlan.get(fillUnit.getLong("fbasedataid_id")).getDynamicObjectCollection("insteadunit");
                        for (DynamicObject dynamicObject : insteadunit) {
                            long insteadunitId = dynamicObject.getLong("fbasedataid_id");
                            if (insteadunitId == report.getLong("insteadunit.id")&&report.getLong("belongperiod_id")==entryInfo.getLong("belongperiod_id")&&entryInfo.getLong("rpttpl_id")==report.getLong("rpttpl_id")) {
                                // The message fills in the substitute unit's name, then year + "年"
                                // + period name, then the template name.
                                String message = String.format(
                                        ResManager.loadKDString("“%1$s”存在未完成的“%2$s”“%3$s”，不允许重复发布。",
                                                "CollectTaskPlugin_17", "sihc-soehrr-formplugin",
                                                new Object[]{}), dynamicObject.getDynamicObject("fbasedataid").getLocaleString("name").getLocaleValue(),
                                        report.getString("year") + ResManager.loadKDString("年",
                                                "CollectTaskPlugin_28", "sihc-soehrr-formplugin", new Object[]{})
                                                + report.getDynamicObject("belongperiod").getLocaleString("name").getLocaleValue(),
                                        report.getDynamicObject("rpttpl").getLocaleString("name").getLocaleValue());
                                addErrorMessage(dataEntities[0], message);
                                isPass = false;
                            }
                        }
                    }else {
                        // A direct match that is not a substitute case, or a unit with no plan
                        // entry, is always a duplicate and names the fill unit itself.
                        String message = String.format(
                                ResManager.loadKDString("“%1$s”存在未完成的“%2$s”“%3$s”，不允许重复发布。",
                                        "CollectTaskPlugin_17", "sihc-soehrr-formplugin",
                                        new Object[]{}), fillUnit.getDynamicObject("fbasedataid").getLocaleString("name").getLocaleValue(),
                                report.getString("year") + ResManager.loadKDString("年",
                                        "CollectTaskPlugin_28", "sihc-soehrr-formplugin", new Object[]{})
                                        + report.getDynamicObject("belongperiod").getLocaleString("name").getLocaleValue(),
                                report.getDynamicObject("rpttpl").getLocaleString("name").getLocaleValue());
                        addErrorMessage(dataEntities[0], message);
                        isPass = false;
                    }
                }else{
                    // With no direct match, the unit can still clash through its substitutes. Here
                    // the substitute flag is read from the fill plan, not from the report, and the
                    // report's substitute unit, period and template must all match.
                    if (!(fillPlan.get(fillUnit.getLong("fbasedataid_id"))==null)&&fillPlan.get(fillUnit.getLong("fbasedataid_id")).getBoolean("isinsteadtask")){
                        DynamicObjectCollection insteadunit = fillPlan.get(fillUnit.getLong("fbasedataid_id")).getDynamicObjectCollection("insteadunit");
                        for (DynamicObject dynamicObject : insteadunit) {
                            long insteadunitId = dynamicObject.getLong("fbasedataid_id");
                            if (insteadunitId == report.getLong("insteadunit.id")&&report.getLong("belongperiod_id")==entryInfo.getLong("belongperiod_id")&&entryInfo.getLong("rpttpl_id")==report.getLong("rpttpl_id")) {
                                String message = String.format(
                                        ResManager.loadKDString("“%1$s”存在未完成的“%2$s”“%3$s”，不允许重复发布。",
                                                "CollectTaskPlugin_17", "sihc-soehrr-formplugin",
                                                new Object[]{}), dynamicObject.getDynamicObject("fbasedataid").getLocaleString("name").getLocaleValue(),
                                        report.getString("year") + ResManager.loadKDString("年",
                                                "CollectTaskPlugin_28", "sihc-soehrr-formplugin", new Object[]{})
                                                + report.getDynamicObject("belongperiod").getLocaleString("name").getLocaleValue(),
                                        report.getDynamicObject("rpttpl").getLocaleString("name").getLocaleValue());
                                addErrorMessage(dataEntities[0], message);
                                isPass = false;
                            }
                        }
                    }
                }
            }
        }
        return isPass;
    }

    /**
     * description: valideFastAutoFill 快速填报校验
     */
    private void valideFastAutoFill(DynamicObjectCollection taskFillObjEntry) {
        // Maps each template id to its report entry id; when two entries share a template id, the
        // first entry's report entry id is kept.
        Map<Long, Long> reportMap = taskFillObjEntry.stream().collect(Collectors.toMap(taskFill -> taskFill.getLong("rpttpl.id"), taskFill -> taskFill.getLong("repentryid"), (first, second) -> first));
        //查询快速填报规则
        Map<Long, RapidAccessDto> longRapidAccessDtoMap = RapidAccessService.ins().queryForSolution(reportMap);
        // True when the service returns only null values or an empty map, since allMatch on an
        // empty stream is true. Either case means no template has a rule.
        boolean allNull = longRapidAccessDtoMap.values().stream().allMatch(Objects::isNull);
        if(allNull){
            addErrorMessage(dataEntities[0],ResManager.loadKDString("检测到当前报表均未进行“快速填报规则设置”，请配置报表模板或关闭“快速填报”。", "CollectTaskPlugin_35",
                    "sihc-soehrr-formplugin", new Object[]{}));
            return;
        }
        // Counts the distinct end dates, so a null date counts as one value. Two entries with the
        // same date give a count of 1 and pass; different dates give 2 and fail.
        boolean isSameEndDate = taskFillObjEntry.stream().map(taskFill -> taskFill.getDate("dataendtime")).distinct().count() == 1;
        if(!isSameEndDate){
            addErrorMessage(dataEntities[0],ResManager.loadKDString("快速填报模式下，报表任务的“数据截止日期”需要保持一致。", "CollectTaskPlugin_36",
                    "sihc-soehrr-formplugin", new Object[]{}));
        }
    }
}
