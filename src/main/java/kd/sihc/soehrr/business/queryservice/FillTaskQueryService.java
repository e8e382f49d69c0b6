/*
 * Fill tasks: saving them, and reading a task from soehrr_filltask or, failing that, from the
 * complex-content tasks in soehrr_detailfilltask.
 */
package kd.sihc.soehrr.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：填报任务查询服务
 */
public class FillTaskQueryService {

    private final HRBaseServiceHelper fillTaskHelper = new HRBaseServiceHelper("soehrr_filltask");

    private final HRBaseServiceHelper detailTaskHelper = new HRBaseServiceHelper("soehrr_detailfilltask");

    public void updateFillTasks(DynamicObject[] tasks) {
        fillTaskHelper.save(tasks);
    }

    /**
     * 查询填报任务，不存在时查询复杂内容填报任务
     */
    public DynamicObject queryFillTask(long fillTaskId) {
        QFilter filter = new QFilter("id", "=", fillTaskId);
        DynamicObject task = fillTaskHelper.loadDynamicObject(filter);
        return task != null ? task : detailTaskHelper.loadDynamicObject(filter);
    }

    public DynamicObject queryFillTaskOrDetail(long fillTaskId) {
        return queryFillTask(fillTaskId);
    }

    public String queryBillStatusByFillTaskId(Object pk) {
        DynamicObject task = queryFillTask(Long.parseLong(String.valueOf(pk).trim()));
        return task == null ? null : task.getString("billstatus");
    }

    /**
     * 查询任务状态在列表中的填报任务
     */
    public DynamicObject[] queryCertificateById(List<Long> fillTaskIds, List<String> taskStatuses) {
        QFilter filter = new QFilter("id", "in", fillTaskIds).and("taskstatus", "in", taskStatuses);
        return fillTaskHelper.loadDynamicObjectArray(filter.toArray());
    }
}
