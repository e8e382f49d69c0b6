/*
 * When quick autofill is on, checks that the first entity's fill start date falls on or after
 * every data end date in its task configuration entries. Both sides are cut to the day before they
 * are compared, and any parsing error is only logged, so the save goes ahead.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.application.report.CollectTaskApplicationService;

/**
 * description: 采集任务保存日期校验器
 */
public class CollectTaskSaveDateValidator extends AbstractValidator {
    private final CollectTaskApplicationService collectTaskApplicationService = ServiceFactory.getService(CollectTaskApplicationService.class);
    private static final Log LOG = LogFactory.getLog(CollectTaskSaveDateValidator.class);


    /**
     * Only the first entity is checked, and only when its "isfastautofill" flag is set.
     */
    @Override public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        // 快速填报时，填报开始日期不能早于填报任务配置表体日期列的最晚日期
        if (!checkFillTimeAfterDataEndTime(dataEntity.getBoolean("isfastautofill"))){
            return;
        }


    }


    /**
     * Returns true when quick autofill is off, when every entry passes, or when an exception
     * occurs. It returns false after the first entry that fails, with one message.
     */
    private boolean checkFillTimeAfterDataEndTime(Boolean isfastautofill) {
        if (!isfastautofill) {
            return true;
        }
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        // 填报任务配置表体
        DynamicObjectCollection taskFillObjEntry = dataEntity.getDynamicObjectCollection("taskfillobjs");
        Date startTime = dataEntity.getDate("starttime");
        try {
            // Reducing the start time to a yyyy-MM-dd date means time of day never decides the
            // result.
            Date startDate =
                DateUtils.parseDate(DateUtils.getDate(startTime), DatePattern.YYYY_MM_DD);
            for (DynamicObject taskInfo : taskFillObjEntry) {
                // An entry without a data end date has nothing to compare and is skipped.
                if (taskInfo.get("dataendtime") == null) {
                    continue;
                }
                Date dataEndTime = DateUtils.parseDate(DateUtils.getDate((Date)taskInfo.get("dataendtime")), DatePattern.YYYY_MM_DD);
                // after() is strict, so an end date equal to the start date passes. An end date
                // one day later fails at the first such entry.
                if (dataEndTime.after(startDate)) {
                    addErrorMessage(dataEntities[0],ResManager.loadKDString("“填报开始日期”应晚于任务配置中“数据截止日期”列最晚日期。", "CollectTaskPlugin_15",
                            "sihc-soehrr-formplugin", new Object[]{}));
                    return false;
                }
            }
        } catch (Exception e) {
            // Catching Exception also covers a missing start date, which is logged and then counts
            // as passing.
            LOG.error("checkFillTimeAfterDataEndTime Parse Date Fail", e);
        }
        return true;
    }
}
