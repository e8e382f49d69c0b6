/*
 * Validates saving a fill unit plan, reading only the first entity of the batch, and returns early
 * when no disunit is set. Otherwise it checks each entry's message notify role against two lookups
 * made once up front. The first asks whether the role is enabled in perm_role. The second asks
 * whether the role holds the two listed permission items on soehrr_filltask. It then rejects the
 * save if another plan of the same disunit already covers one of the plan's report
 * classifications. Every error attaches to the first entity, and each failing check adds its own
 * message without stopping the rest.
 */
package kd.sihc.soehrr.opplugin.validator.config;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;
import kd.sihc.soehrr.business.repository.PermissionRepository;

/**
 * <p>功能描述：表单保存时校验器</p>
 */
public class FillUnitPlanValidator extends AbstractValidator {

	private final FillUnitPalnQueryService fillUnitPalnQueryService = ServiceFactory.getService(FillUnitPalnQueryService.class);

	@Override
	public void validate() {
		final ExtendedDataEntity[] dataEntities = this.dataEntities;
		final DynamicObject dataEntity = dataEntities[0].getDataEntity();
		final Object pkValue = dataEntity.getPkValue();
		final DynamicObjectCollection reportclassify = dataEntity.getDynamicObjectCollection("reportclassify");
		final DynamicObject disUnit = dataEntity.getDynamicObject("disunit");
		// Without a disunit no check runs, including the role checks.
		if(disUnit ==null){
			return;
		}

		final DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
		// Role ids are read as strings, one per entry row; rows without a role are skipped in the
		// loop below by the isNotEmpty test.
		final List<String> msgnotifyrole = entryentity.stream().map(entry -> entry.getString("msgnotifyrole.id")).collect(Collectors.toList());

		// Returns the subset of the given roles that hold permission on the two listed items for
		// the fill task entity, so a role missing from the result fails the second check below.
		final Set<String> hasPermRoles = PermissionRepository.getInstance().hasRolePermByMetaAndItem("soehrr_filltask", Lists.newArrayList("47150e89000000ac", "479581238db736dd"), msgnotifyrole);

		final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("perm_role");
		// The enable filter leaves disabled or unknown roles out of enabledRoles, and the first
		// check in the loop reports them.
		QFilter idFilter = new QFilter("id", "in", msgnotifyrole);
		idFilter.and("enable","=", "1");
		final DynamicObject[] roles = serviceHelper.query("enable", new QFilter[]{idFilter});
		final List<String> enabledRoles = Arrays.stream(roles).map(role -> role.getString("id")).collect(Collectors.toList());

		for(final DynamicObject entry : entryentity){
			final String roleId = entry.getString("msgnotifyrole.id");
			final String orgalias = entry.getString("orgalias");
			// A single row can get both messages when its role is disabled and also lacks
			// permission.
			if(HRStringUtils.isNotEmpty(roleId) && !enabledRoles.contains(roleId)){
				addErrorMessage(dataEntities[0], ResManager.loadKDString("“%1$s”的消息通知角色“%2$s”已被禁用，请重新选择。","FillUnitPlanValidator_1", "sihc-soehrr-opplugin", new Object[]{orgalias, entry.getString("msgnotifyrole.name")}));
			}
			if(HRStringUtils.isNotEmpty(roleId) && !hasPermRoles.contains(roleId)){
				addErrorMessage(dataEntities[0], ResManager.loadKDString("“%1$s”的消息通知角色“%2$s”无“数据填报任务”的查询与修改权限，请重新选择。","FillUnitPlanValidator_2", "sihc-soehrr-opplugin", new Object[]{orgalias, entry.getString("msgnotifyrole.name")}));
			}
		}

		// Unlike the enable validator, which queries all the batch's disunits at once, this query
		// takes the single disunit id.
		final DynamicObject[] dynamicObjects = fillUnitPalnQueryService.queryFillUnitPlan(disUnit.getLong("id"));
		if(dynamicObjects != null && dynamicObjects.length > 0){
			// Leaving out the plan's own primary key lets an existing plan be saved again without
			// clashing with its stored copy.
			final Set<Long> collect = Arrays.stream(dynamicObjects)
					.filter(dynamicObject -> !dynamicObject.getPkValue().equals(pkValue))
					.flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("reportclassify").stream()).map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toSet());
			// Each shared classification adds its own error, naming the disunit and that
			// classification.
			reportclassify.forEach(dynamicObject -> {
				if(collect.contains(dynamicObject.getLong("fbasedataid_id"))){
					addErrorMessage(dataEntities[0], ResManager.loadKDString("“%1$s”在“%2$s”中已存在方案，不可重复创建。","FillUnitPlanValidator_0", "sihc-soehrr-opplugin", new Object[]{disUnit.getString("name"),dynamicObject.getDynamicObject("fbasedataid").getString("name")}));
				}
			});
		}
	}
}
