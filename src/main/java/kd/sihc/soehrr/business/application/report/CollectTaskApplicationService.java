/*
 * Collect task application service: the admin orgs of the current user for an app's entity, read
 * from the host's permission records (perm_userorg).
 */
package kd.sihc.soehrr.business.application.report;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 描述：采集任务应用服务
 */
public class CollectTaskApplicationService {

    private final HRBaseServiceHelper userOrgHelper = new HRBaseServiceHelper("perm_userorg");

    /**
     * 当前用户在应用实体上的管理组织（全部组织或组织列表）
     */
    public AuthorizedOrgResult getUserAdminOrgs(String entity, String orgField, String appId) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("app", "=", appId)
                .and("entity", "=", entity);
        DynamicObject[] userOrgs = userOrgHelper.loadDynamicObjectArray(filter.toArray());
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(Arrays.stream(userOrgs).anyMatch(userOrg -> userOrg.getBoolean("allorg")));
        result.setHasPermOrgs(Arrays.stream(userOrgs).map(userOrg -> userOrg.getLong("org"))
                .filter(orgId -> orgId != 0L).distinct().collect(Collectors.toList()));
        return result;
    }
}
