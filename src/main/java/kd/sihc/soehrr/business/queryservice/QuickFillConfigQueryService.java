/*
 * Quick fill configuration: the report classify record (soehrr_reportclassify) holds its quick
 * fill settings.
 */
package kd.sihc.soehrr.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：快速填报配置查询服务
 */
public class QuickFillConfigQueryService {

    public static DynamicObject getQuickFillConfigByReportClass(long reportClassifyId) {
        return new HRBaseServiceHelper("soehrr_reportclassify").loadDynamicObject(new QFilter("id", "=", reportClassifyId));
    }
}
