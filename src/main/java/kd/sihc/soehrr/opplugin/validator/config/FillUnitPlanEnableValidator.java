/*
 * Stops a fill unit plan from being enabled when another plan already covers one of its report
 * classifications. The disunit ids of the whole batch are queried in one call. Each entity then
 * compares its reportclassify entries against the classifications of the fetched plans of its own
 * disunit except itself, which it skips by primary key.
 */
package kd.sihc.soehrr.opplugin.validator.config;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * <p>功能描述：表单启用时校验器</p>
 */
public class FillUnitPlanEnableValidator extends AbstractValidator {

	private final FillUnitPalnQueryService fillUnitPalnQueryService = ServiceFactory.getService(FillUnitPalnQueryService.class);

	@Override
	public void validate() {
		final ExtendedDataEntity[] dataEntities = this.dataEntities;
		// One id is taken per entity, which assumes every entity has a disunit, so the plan query
		// runs once for the batch.
		final List<Long> disunitIds = Arrays.stream(dataEntities).map((ExtendedDataEntity extendedDataEntity) ->
				extendedDataEntity.getDataEntity().getDynamicObject("disunit").getLong("id")).collect(Collectors.toList());
		final DynamicObject[] dynamicObjects = fillUnitPalnQueryService.queryFillUnitPlan(disunitIds);
		for(final ExtendedDataEntity dataEntity : dataEntities){
			final Object pkValue = dataEntity.getDataEntity().getPkValue();
			final DynamicObjectCollection reportclassify = dataEntity.getDataEntity().getDynamicObjectCollection("reportclassify");
			final DynamicObject disUnit = dataEntity.getDataEntity().getDynamicObject("disunit");
			if(dynamicObjects != null && dynamicObjects.length > 0){
				// Skipping the entity's own primary key keeps a plan from clashing with its stored
				// copy; the set holds the fbasedataid_id of every classification in the other
				// plans of the same disunit.
				final Set<Long> collect = Arrays.stream(dynamicObjects)
						.filter(dynamicObject -> !dynamicObject.getPkValue().equals(pkValue))
						.filter(dynamicObject -> dynamicObject.getLong("disunit.id") == disUnit.getLong("id"))
						.flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("reportclassify").stream()).map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toSet());
				// One error is added per overlapping classification, so two shared classifications
				// give two messages naming the same disunit.
				reportclassify.forEach(dynamicObject -> {
					if(collect.contains(dynamicObject.getLong("fbasedataid_id"))){
						addErrorMessage(dataEntity, ResManager.loadKDString("“%1$s”在“%2$s”中已存在已启用方案，不可启用。","FillUnitPlanEnableValidator_0", "sihc-soehrr-opplugin", new Object[]{disUnit.getString("name"),dynamicObject.getDynamicObject("fbasedataid").getString("name")}));
					}
				});
			}
		}
	}
}
