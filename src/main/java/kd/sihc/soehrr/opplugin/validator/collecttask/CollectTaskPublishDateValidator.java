/*
 * Validates a collection task when fast auto-fill is on. The task's start date must not be earlier
 * than the data end date of any row in "taskfillobjs". Only the first data entity is checked, and
 * dates are compared by day with times dropped. Parse failures are logged and let the task pass.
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

/**
 * @ClassName: CollectTaskPublishDateValidator
 * @Description: 任务发布开始时间校验器
 */
public class CollectTaskPublishDateValidator extends AbstractValidator {

    private static final Log LOG = LogFactory.getLog(CollectTaskPublishDateValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        Boolean isfastautofill = dataEntity.getBoolean("isfastautofill");
        if(!checkFillTimeAfterDataEndTime(isfastautofill)) {return;}

    }

    /**
     * @param isfastautofill
     * @return boolean
     * @Description 如果为true且快速自动填报的截至日期晚于任务发布开始日期，则提示
     **/
    private boolean checkFillTimeAfterDataEndTime(Boolean isfastautofill) {
        // With fast auto-fill off, the check passes at once.
        if (!isfastautofill) {return true;}
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        DynamicObject dataEntity = dataEntities[0].getDataEntity();
        DynamicObjectCollection taskFillObjEntry = dataEntity.getDynamicObjectCollection("taskfillobjs");
        Date startTime = dataEntity.getDate("starttime");
        try {
            // Formatting and then re-parsing with YYYY_MM_DD drops the time of day. An end time
            // later on the same day as the start therefore does not count as after it.
            Date startDate = DateUtils.parseDate(DateUtils.getDate(startTime), DatePattern.YYYY_MM_DD);
            for (DynamicObject taskInfo : taskFillObjEntry){
                Date dataEndTime = DateUtils.parseDate(DateUtils.getDate((Date) taskInfo.get("dataendtime")), DatePattern.YYYY_MM_DD);
                // An end date equal to the start date passes. The first later end date adds one
                // error and stops the loop.
                if (dataEndTime.after(startDate)){
                    this.addErrorMessage(dataEntities[0], ResManager.loadKDString("“填报开始日期”应晚于任务配置中“数据截止日期”列最晚日期。", "CollectTaskPlugin_15", "sihc-soehrr-formplugin", new Object[0]));
                    return false;
                }
            }
        } catch (Exception ex) {
            // Any exception, including a failure to parse a date, is logged and treated as passing
            // rather than blocking the operation.
            LOG.error("checkFillTimeAfterDataEndTime Parse Date Fail", ex);
            return true;
        }
        return true;
    }
}
