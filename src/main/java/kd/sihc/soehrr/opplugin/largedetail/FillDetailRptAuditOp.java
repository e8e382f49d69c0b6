/*
 * Audits complex-content fill tasks. For each selected task it sets the bill and task statuses,
 * stamps the report time, fills the reporting person from the workflow submitter and then updates
 * the linked report data. onPreparePropertys loads every field that beginOperationTransaction
 * reads or writes. Inside the transaction each task goes through these steps in order: status
 * updates, submitter lookup, report status sync, an optional version rewrite of trepcontent_tag
 * when repulse records exist, draft-file removal, file copy, and splitting the task's spread JSON,
 * as just rewritten, into the report. The service fields are static, so all instances share them.
 */
package kd.sihc.soehrr.opplugin.largedetail;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.domain.collecttask.AnnotationHelper;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;
import kd.sihc.soehrr.business.domain.largedetail.LargeDetailRptService;
import kd.sihc.soehrr.business.domain.report.ReportService;

/**
 * 填报任务-复杂内容填报任务-审核
 */
public class FillDetailRptAuditOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(FillDetailRptAuditOp.class);
    /**
     * Shared service that sets the linked report's status to B for each audited task.
     */
    private static final ReportService REPORT_SERVICE = ServiceFactory.getService(ReportService.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("reporttime");
        args.getFieldKeys().add("trepcontent_tag");
        args.getFieldKeys().add("solution");
        args.getFieldKeys().add("reportperson");
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("entryentity.id");
        args.getFieldKeys().add("entryentity.startnum");
        args.getFieldKeys().add("entryentity.endnum");
        args.getFieldKeys().add("entryentity.totalnum");
        args.getFieldKeys().add("entryentity.url");
        args.getFieldKeys().add("entryentity.rpttplnum");
        //附件
        args.getFieldKeys().add("entryentity.contenttype");
    }

    /**
     * Created directly rather than through ServiceFactory; it copies the fill task files onto each
     * audited task.
     */
    private static final LargeDetailRptService largeDetailRptService = new LargeDetailRptService();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 单据状态
            dataEntity.set("billstatus", "C");
            // 填报任务状态为已填报
            dataEntity.set("taskstatus", "B");
            // 填写当前时间
            dataEntity.set("reporttime", new Date());

            //查询审批记录 找到提交人 添加上报人信息
            //单据id
            List<IApprovalRecordGroup> iApprovalRecordGroupList = WorkflowServiceHelper.getAllApprovalRecord(dataEntity.getString("id"));
            // Stays null when there is no submit record, and reportperson is then left unchanged.
            Long userId = null;
            //找出创建人提交的记录
            List<IApprovalRecordGroup> submitIApprovalRecordGroup = iApprovalRecordGroupList
                    .stream().filter(iApprovalRecordGroup -> HRStringUtils.equals(iApprovalRecordGroup.getGroupDecisionType(), "submit"))
                    .collect(Collectors.toList());
            // Every child overwrites userId, so the user of the last child in the last submit
            // group wins; for example, if the last submit group has children for users 5 and then
            // 9, the result is 9.
            for (IApprovalRecordGroup iApprovalRecordGroup : submitIApprovalRecordGroup) {
                for (IApprovalRecordItem child : iApprovalRecordGroup.getChildren()) {
                    userId = child.getUserId();
                }
            }
            if (userId != null){
                // Asks the hrpi person service to map the user id to a person; the reply is read
                // as a map with a success flag and a data map.
                Map<String, Object> userMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                        "hrpi",
                        "IHRPIPersonService",
                        "getPersonModelIdByUserId",
                        new Object[]{userId});
                // On an unsuccessful reply reportperson is not set, and the audit goes on with the
                // remaining steps.
                if ((Boolean)userMap.get("success")) {
                    Map<String, Object> data = (Map<String, Object>) userMap.get("data");
                    // The employee value inside data becomes the reporting person.
                    dataEntity.set("reportperson", data.get("employee"));
                }
            }


            // Logs the resolved submitter, which is null when no submit record was found.
            LOG.info("FillDetailRptAuditOp.beginOperationTransaction:userId{}",userId);
            //同步更新rpt表信息
            REPORT_SERVICE.updateFillTaskReportStatus(dataEntity.getLong("id"),"B");
            //修改版本号 拼接最后一个 版本
            DynamicObject[] repulseRecord = FillTaskService.ins().getRepulseRecord(dataEntity.getLong("id"));
            // The version rewrite runs only when the task has at least one repulse record; a null
            // or empty array keeps trepcontent_tag as it is.
            if (Objects.nonNull(repulseRecord) && repulseRecord.length > 0){
                String spreadJson = AnnotationHelper.handVersionChange(dataEntity.getString("trepcontent_tag"),
                        dataEntity);

                // Puts the rewritten JSON back on the entity so it is saved with the audit.
                dataEntity.set("trepcontent_tag",spreadJson);
            }

            // 删除初稿文件
            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
            // Entries with contenttype 1 are removed from the in-memory collection before the copy
            // step below runs.
            entryEntity.removeIf(entry -> "1".equals(entry.getString("contenttype")));

            //复制上报人员填报任务的文件到上报任务
            largeDetailRptService.copyFillTaskFileForReport(dataEntity);

            //单据保存后 需要更新报告内容
            // 将trepcontent_tag中的spreadJson拆分至spreadjs[N]
            // Splits the entity's in-memory trepcontent_tag, with its version rewrite, into the
            // report for this task id.
            ReportService.ins().splitSpreadJson2Rpt(dataEntity.getLong("id"),dataEntity.getString("trepcontent_tag"));

        }
    }
}
