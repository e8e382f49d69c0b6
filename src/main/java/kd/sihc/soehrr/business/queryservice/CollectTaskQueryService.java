/*
 * Collect tasks (soehrr_collecttask): the status of a task.
 */
package kd.sihc.soehrr.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：采集任务查询服务
 */
public class CollectTaskQueryService {

    private final HRBaseServiceHelper collectTaskHelper = new HRBaseServiceHelper("soehrr_collecttask");

    public String getCollectTaskStatus(long collectTaskId) {
        DynamicObject task = collectTaskHelper.queryOne("status", new QFilter("id", "=", collectTaskId).toArray());
        return task == null ? null : task.getString("status");
    }
}
