/*
 * Quick fill rules of report templates (soehrr_rapidaccess: reportconfid is the template,
 * repentryid the report entry): lookups by template, per template and entry, and deletion.
 */
package kd.sihc.soehrr.business.domain.quickfill;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soehrr.common.report.dto.RapidAccessDto;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

/**
 * 描述：快速填报规则服务
 */
public class RapidAccessService {

    private final HRBaseServiceHelper rapidAccessHelper = new HRBaseServiceHelper("soehrr_rapidaccess");

    public static RapidAccessService ins() {
        return ServiceFactory.getService(RapidAccessService.class);
    }

    /**
     * 查询模板的快速填报规则
     */
    public DynamicObject[] queryByRptTplId(List<Long> rptTplIds) {
        return rapidAccessHelper.loadDynamicObjectArray(new QFilter("reportconfid", "in", rptTplIds).toArray());
    }

    /**
     * 按模板id与报表分录id查询快速填报规则，没有规则的模板对应null
     */
    public Map<Long, RapidAccessDto> queryForSolution(Map<Long, Long> tplEntryIds) {
        Map<Long, RapidAccessDto> result = new LinkedHashMap<>(tplEntryIds.size());
        tplEntryIds.forEach((tplId, repEntryId) -> {
            QFilter filter = new QFilter("reportconfid", "=", tplId).and("repentryid", "=", repEntryId);
            DynamicObject rule = rapidAccessHelper.queryOne("id,reportconfid,repentryid", filter.toArray());
            result.put(tplId, rule == null ? null
                    : new RapidAccessDto(rule.getLong("id"), rule.getLong("reportconfid"), rule.getLong("repentryid")));
        });
        return result;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return rapidAccessHelper.query(fields, filters);
    }

    /**
     * 按id删除，id为数字文本
     */
    public void delete(String[] ids) {
        List<Long> longIds = Arrays.stream(ids).map(id -> Long.valueOf(id.trim())).collect(Collectors.toList());
        rapidAccessHelper.deleteByFilter(new QFilter("id", "in", longIds).toArray());
    }
}
