/*
 * Reverse-check rows of report templates (soehrr_reversecheck).
 */
package kd.sihc.soehrr.business.domain.reversecheck;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

/**
 * 描述：数据校验反向核对服务
 */
public class ReverseCheckService {

    private final HRBaseServiceHelper reverseCheckHelper = new HRBaseServiceHelper("soehrr_reversecheck");

    public static ReverseCheckService ins() {
        return ServiceFactory.getService(ReverseCheckService.class);
    }

    public void deleteByFilter(QFilter[] filters) {
        reverseCheckHelper.deleteByFilter(filters);
    }
}
