/*
 * Reads cycle collect tasks (soehrr_cyccollecttask): a single task by id, the other tasks of a
 * unit and report classify, and the enabled tasks that use given report templates.
 */
package kd.sihc.soehrr.business.domain.cyccollecttask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：周期信息收集任务服务
 */
public class CycCollService {

    private final HRBaseServiceHelper cycCollHelper = new HRBaseServiceHelper("soehrr_cyccollecttask");

    /**
     * 按id加载周期信息收集任务，id可为数字或数字文本
     */
    public DynamicObject loadSingle(Object id) {
        return cycCollHelper.loadDynamicObject(new QFilter("id", "=", Long.valueOf(String.valueOf(id).trim())));
    }

    /**
     * 查询同一发布单位、同一报表分类下的其他周期任务
     */
    public DynamicObject[] queryByUnitAndClassify(long unitId, long classifyId, long ownId) {
        QFilter filter = new QFilter("disunit", "=", unitId).and("reportclassify", "=", classifyId).and("id", "!=", ownId);
        return cycCollHelper.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 查询引用模板的已启用周期任务
     */
    public DynamicObject[] queryEnableByRptTplIds(List<Long> rptTplIds) {
        QFilter filter = new QFilter("enable", "=", "1").and("taskfillobjs.rpttpl", "in", rptTplIds);
        return cycCollHelper.loadDynamicObjectArray(filter.toArray());
    }
}
