/*
 * Report templates (soehrr_rpttpl): query and update.
 */
package kd.sihc.soehrr.business.domain.rpttpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

/**
 * 描述：报表模板服务
 */
public class RptTplService {

    private final HRBaseServiceHelper rptTplHelper = new HRBaseServiceHelper("soehrr_rpttpl");

    public static RptTplService getInstance() {
        return ServiceFactory.getService(RptTplService.class);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return rptTplHelper.query(fields, filters);
    }

    public void update(DynamicObject[] rptTpls) {
        rptTplHelper.save(rptTpls);
    }
}
