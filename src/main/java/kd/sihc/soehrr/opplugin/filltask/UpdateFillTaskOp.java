/*
 * Completes a fill task update in two phases. Inside the transaction, each task takes its
 * solution's isfastautofill flag and, when its execution unit has a fill unit plan, the plan's
 * orgalias. For every instead unit in that plan, a numbered copy marked isinsteadtask is added,
 * and the combined list replaces the operation's entities and goes to FillTaskApplicationService.
 * After the transaction, a background job pulls quick-fill data for each solution's original
 * tasks. Both phases read the Base64 solutions from the operation variable "variable_solutions",
 * which the caller must set.
 */
package kd.sihc.soehrr.opplugin.filltask;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soehrr.business.application.report.FillTaskApplicationService;
import kd.sihc.soehrr.business.domain.quickfill.mtdetail.publish.PublishGenReportBO;
import kd.sihc.soehrr.business.domain.quickfill.mtdetail.publish.PublishGenReportListService;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;
import kd.sihc.soehrr.business.queryservice.QuickFillConfigQueryService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

public class UpdateFillTaskOp extends HRDataBaseOp {

    private static final Log log = LogFactory.getLog(UpdateFillTaskOp.class);

    /**
     * This is an instance field despite its constant-style name; the background job started later
     * reaches it through this.
     */
    private final FillUnitPalnQueryService FILL_UNIT_PALAN_QUERY_SERVICE = new FillUnitPalnQueryService();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();
        // The variable holds a serialized DynamicObject array, and each deserialization yields
        // fresh objects that are separate from those read again after the transaction.
        DynamicObject[] solutions = (DynamicObject[])SerializationUtils.deSerializeFromBase64(this.getOption().getVariableValue("variable_solutions"));

        List<DynamicObject> taskList = Lists.newArrayListWithExpectedSize(16);
        // Used only to create blank soehrr_filltask entities that receive copies of existing
        // tasks.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soehrr_filltask");

        for (DynamicObject solution : solutions) {
            long reportclassify = solution.getLong("reportclassify.id");
            long disunitId = solution.getLong("disunit.id");
            // Tasks are matched to this solution by solution id, so a task matching no solution
            // gets no copies and keeps its loaded isfastautofill.
            List<DynamicObject> solutionFillTasks = Arrays.stream(tasks).filter((ft) -> {
                return ft.getLong("solution") == solution.getLong("id");
            }).collect(Collectors.toList());
            for (DynamicObject task : solutionFillTasks) {
                task.set("isfastautofill", solution.get("isfastautofill"));
            }
            List<Long> exeunitIDs = solutionFillTasks.stream().map((task) -> { return task.getLong("exeunit"); }).collect(Collectors.toList());
            // The result is keyed by execution unit id, and a unit without a plan is simply absent
            // from the map.
            Map<Long,DynamicObject> collectTaskPlan = this.FILL_UNIT_PALAN_QUERY_SERVICE.queryInsteadunits(disunitId,reportclassify,exeunitIDs);
            if (!HRMapUtils.isEmpty(collectTaskPlan)) {
                for (DynamicObject task : solutionFillTasks) {
                    long exeunitId = task.getLong("exeunit");
                    DynamicObject fillUnitPlan = collectTaskPlan.get(exeunitId);
                    // A task whose execution unit has no plan gets neither an orgalias nor copies.
                    if (HRObjectUtils.isEmpty(fillUnitPlan)) {
                        continue;
                    }
                    String orgalias = fillUnitPlan.getString("orgalias");
                    task.set("orgalias", orgalias);
                    DynamicObjectCollection insteadunit = fillUnitPlan.getDynamicObjectCollection("insteadunit");
                    //如果代报单位集合不为空,生成代报单位的任务单
                    List<Long> insteadunits = insteadunit.stream().map((unit) -> {
                        // Each instead unit is a base data entry whose id is read from
                        // fbasedataid_id.
                        return unit.getLong("fbasedataid_id");
                    }).collect(Collectors.toList());
                    if (insteadunits.size() > 0) {
                        for (Long unitId : insteadunits) {
                            // Example: a task whose plan lists instead units 7 and 9 yields two
                            // copies, each with its own bill number, and the original task stays
                            // as well.
                            DynamicObject copyObj = serviceHelper.generateEmptyDynamicObject();
                            // Because the copy is made after orgalias and isfastautofill are set,
                            // it carries both values.
                            HRDynamicObjectUtils.copy(task, copyObj);
                            long orgId = task.getLong("org.id");
                            // The number is taken after copying so that the code rule sees the
                            // copied fields, and it is scoped by the original task's org id.
                            String number = CodeRuleServiceHelper.getNumber("soehrr_filltask", copyObj, String.valueOf(orgId));
                            copyObj.set("billno", number);
                            copyObj.set("insteadunit", unitId);
                            copyObj.set("isinsteadtask", true);
                            taskList.add(copyObj);
                        }
                    }
                }
            }
        }

        // 合并生成任务单
        taskList.addAll(Arrays.asList(tasks));
        // Copies come first, then the originals; replacing the entities makes the copies part of
        // what the operation processes from here on.
        args.setDataEntities(taskList.toArray(new DynamicObject[0]));

        // 生成报表
        FillTaskApplicationService.updateFillTask(solutions, taskList);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // If instead-task copies arrive here, the isinsteadtask filter drops them later.
        DynamicObject[] tasks = args.getDataEntities();
        DynamicObject[] solutions = (DynamicObject[])SerializationUtils.deSerializeFromBase64(this.getOption().getVariableValue("variable_solutions"));
        // 异步拉取快速填报数据
        asyncReadFillTaskFillData(solutions, Arrays.asList(tasks));
    }

    /**
     * The empty body means the base class's end-of-transaction handling does not run for this
     * operation.
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    /**
     * Schedules the work on SIHCThreadExecutor and returns at once. The job sleeps one second
     * first, and an interrupted sleep is only logged before the work goes on.
     */
    private void asyncReadFillTaskFillData(DynamicObject[] solutions, List<DynamicObject> taskList) {

        // 异步错开
        SIHCThreadExecutor.execute(() -> {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                log.error("asyncReadFillTaskFillData Thread.sleep error", e);
            }

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            Arrays.stream(solutions).forEach(solution -> {

                // 判断用户确认时是否需要快速取数
                if (solution.containsProperty("isfastautofill") && !solution.getBoolean("isfastautofill")) {
                    return;
                }

                // 收集填报单位
                List<Long> fillUnitIdList = solution.getDynamicObjectCollection("taskfillobjs")
                        .stream().flatMap(taskFillObj -> taskFillObj.getDynamicObjectCollection("fillunits").stream())
                        .map(fillUnit -> fillUnit.getLong("fbasedataid_id")).distinct().collect(Collectors.toList());

                // Only the original tasks of this solution take part, so instead-task copies never
                // trigger a pull.
                List<DynamicObject> fillTaskList = taskList.stream().filter(task -> task.getLong("solution") == solution.getLong("id") && !task.getBoolean("isinsteadtask")).collect(Collectors.toList());

                // Plans of the same report classification supply the distribution units to hold
                // back.
                DynamicObject[] fillUnitPlans = FILL_UNIT_PALAN_QUERY_SERVICE.queryFillUnitPlanByRptClsId(solution.getLong("reportclassify.id"));
                List<Long> disUnitIdList = Arrays.stream(fillUnitPlans).map(fillUnitPlan -> fillUnitPlan.getLong("disunit.id")).collect(Collectors.toList());
                // The solution's own distribution unit is removed from the hold-back list, so its
                // fill units can still be pulled.
                disUnitIdList.removeIf(disUnitId -> disUnitId == solution.getLong("disunit.id"));

                // Example: fill units [10, 20, 30] and plan distribution units [5, 20], with the
                // solution's own unit 5, give a hold-back list of [20] and leave [10, 30] to pull.
                fillUnitIdList.removeAll(disUnitIdList);

                // 获取报表分类的快速填报配置
                DynamicObject reportClassify = QuickFillConfigQueryService.getQuickFillConfigByReportClass(solution.getLong("reportclassify.id"));

                // 获取相关任务单
                List<Long> fillTaskIdList = fillTaskList.stream()
                        .filter(fillTask -> fillUnitIdList.contains(fillTask.getLong("exeunit")))
                            .map(fillTask -> fillTask.getLong("id")).collect(Collectors.toList());

                // 判断需要异步拉取数据集合
                if (CollectionUtils.isEmpty(fillTaskIdList)) {
                    // When no task sits on a remaining fill unit, no request is built for this
                    // solution, even if there are tasks to hold back.
                    return;
                }

                // Continuing the example, the task on unit 20 lands in this list rather than in
                // the pull list.
                List<Long> notPullFillTaskIdList = fillTaskList.stream().filter(fillTask -> disUnitIdList.contains(fillTask.getLong("exeunit")))
                        .map(fillTask -> fillTask.getLong("id")).collect(Collectors.toList());

                // 触发拉取数据
                PublishGenReportBO publishGenReportBO = convert2PublishGenReportBOHandle(solution, reportClassify, fillTaskIdList, notPullFillTaskIdList);
                // Solutions are handled one after another on the background thread, so a slow pull
                // delays the next solution.
                new PublishGenReportListService().execute(publishGenReportBO);
            });

            stopWatch.stop();
            // The logged time covers all solutions but not the one-second sleep, because the watch
            // starts after it.
            log.info("UpdateFillTaskOp.asyncReadFillTaskFillData.time -> {}", stopWatch.formatTime());
        }, SIHCUnifiedTaskTypeEnum.SOEHRR_UPDATE_FILL_TASK);

    }

    /**
     * The parent fill task id comes from the distributed cache under "collectTask" plus the
     * solution id. It stays null when nothing or an empty string is stored; otherwise the string
     * is parsed as a Long, and a non-numeric value would throw.
     */
    private PublishGenReportBO convert2PublishGenReportBOHandle(DynamicObject solution, DynamicObject reportClassify, List<Long> fillTaskIdList, List<Long> notPullFillTaskIdList) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("collectTask");
        String fillTaskIdStr = (String) cache.get("collectTask" + solution.getLong("id"));

        // 拼装数据
        PublishGenReportBO publishGenReportBO = new PublishGenReportBO();

        publishGenReportBO.setFillTaskIdList(fillTaskIdList);
        // reportClassify is the quick-fill configuration record found for the solution's report
        // classification, and the request carries that record's id.
        publishGenReportBO.setReportClassifyId(reportClassify.getLong("id"));
        publishGenReportBO.setParentFillTaskId(StringUtils.isEmpty(fillTaskIdStr) ? null : Long.valueOf(fillTaskIdStr));
        publishGenReportBO.setNotPullFillTaskIdList(notPullFillTaskIdList);
        // 设置采集任务id
        publishGenReportBO.setCollectTaskId(solution.getLong("id"));
        return publishGenReportBO;
    }
}
