/*
 * Fill unit plans (soehrr_fillunitplan): the plans of a publishing unit and report classify, the
 * fill unit rows of those plans, and the plans of given units.
 */
package kd.sihc.soehrr.business.queryservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：填报单位方案查询服务
 */
public class FillUnitPalnQueryService {

    private final HRBaseServiceHelper planHelper = new HRBaseServiceHelper("soehrr_fillunitplan");

    /**
     * 发布单位在报表分类下的已启用方案
     */
    public DynamicObject[] queryFillUnitPlanByRptcls(long disUnitId, long reportClassifyId) {
        QFilter filter = new QFilter("enable", "=", "1").and("disunit", "=", disUnitId)
                .and("reportclassify.fbasedataid_id", "=", reportClassifyId);
        return planHelper.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 报表分类下的已启用方案
     */
    public DynamicObject[] queryFillUnitPlanByRptClsId(long reportClassifyId) {
        QFilter filter = new QFilter("enable", "=", "1").and("reportclassify.fbasedataid_id", "=", reportClassifyId);
        return planHelper.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 填报单位的方案分录行（含代填单位），按填报单位id
     */
    public Map<Long, DynamicObject> queryInsteadunits(long disUnitId, long reportClassifyId, List<Long> unitIds) {
        Map<Long, DynamicObject> rows = new HashMap<>(16);
        for (DynamicObject plan : queryFillUnitPlanByRptcls(disUnitId, reportClassifyId)) {
            for (DynamicObject row : plan.getDynamicObjectCollection("entryentity")) {
                long fillUnitId = row.getLong("fillunit");
                if (unitIds.contains(fillUnitId)) {
                    rows.put(fillUnitId, row);
                }
            }
        }
        return rows;
    }

    /**
     * 发布单位的已启用方案
     */
    public DynamicObject[] queryFillUnitPlan(List<Long> disUnitIds) {
        QFilter filter = new QFilter("enable", "=", "1").and("disunit", "in", disUnitIds);
        return planHelper.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 发布单位的全部方案
     */
    public DynamicObject[] queryFillUnitPlan(Long disUnitId) {
        return planHelper.loadDynamicObjectArray(new QFilter("disunit", "=", disUnitId).toArray());
    }
}
