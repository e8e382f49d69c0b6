/*
 * Role permissions: which roles hold given permission items on an entity, read from the host's
 * role permission records (perm_roleperm).
 */
package kd.sihc.soehrr.business.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

/**
 * 描述：权限仓储
 */
public class PermissionRepository {

    /**
     * Helper over the perm_roleperm entity. It is built once per repository instance, and
     * getInstance hands out a single shared instance, so all callers use this helper.
     */
    private final HRBaseServiceHelper rolePermHelper = new HRBaseServiceHelper("perm_roleperm");

    /**
     * ServiceFactory keeps one instance per class, so each call returns the same repository.
     */
    public static PermissionRepository getInstance() {
        return ServiceFactory.getService(PermissionRepository.class);
    }

    /**
     * 返回在实体上拥有全部权限项的角色
     */
    public Set<String> hasRolePermByMetaAndItem(String entity, List<String> permItems, List<String> roleIds) {
        // Null and empty ids are dropped and duplicates are removed, so ["r1", "", "r1", null]
        // becomes ["r1"]. Only these cleaned roles can appear in the result.
        List<String> roles = roleIds.stream().filter(roleId -> roleId != null && !roleId.isEmpty())
                .distinct().collect(Collectors.toList());
        // One query fetches the grants of all listed roles and items on the entity.
        QFilter filter = new QFilter("role", "in", roles).and("entity", "=", entity).and("permitem", "in", permItems);
        // Builds a map from each role to the set of items it was granted, so repeated rows for one
        // item count once.
        Map<String, Set<String>> itemsByRole = Arrays.stream(rolePermHelper.loadDynamicObjectArray(filter.toArray()))
                .collect(Collectors.groupingBy((DynamicObject perm) -> perm.getString("role"),
                        Collectors.mapping(perm -> perm.getString("permitem"), Collectors.toSet())));
        // A role passes only if its set holds every requested item. With items [a, b], a role
        // granted only a is left out. When permItems is empty, containsAll is true, so every
        // cleaned role is returned.
        return roles.stream().filter(roleId -> itemsByRole.getOrDefault(roleId, Set.of()).containsAll(permItems))
                .collect(Collectors.toSet());
    }
}
