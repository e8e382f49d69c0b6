/*
 * Fill task domain service: saves fill tasks and reads the repulse records of a task.
 */
package kd.sihc.soehrr.business.domain.collecttask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

/**
 * 描述：填报任务服务
 */
public class FillTaskService {

    private final HRBaseServiceHelper repulseRecordHelper = new HRBaseServiceHelper("soehrr_repulserecord");

    public static FillTaskService ins() {
        return ServiceFactory.getService(FillTaskService.class);
    }

    /**
     * 更新填报任务
     */
    public void updateFillTask(DynamicObject[] tasks) {
        ServiceFactory.getService(FillTaskQueryService.class).updateFillTasks(tasks);
    }

    /**
     * 查询填报任务的打回记录
     */
    public DynamicObject[] getRepulseRecord(long fillTaskId) {
        return repulseRecordHelper.loadDynamicObjectArray(new QFilter("filltask", "=", fillTaskId).toArray());
    }
}
