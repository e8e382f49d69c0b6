/*
 * Blocks summarizing a collect task unless the task's current status, read through the collect
 * task query service, is B or C (the two states the message names as in progress and pending
 * summary). It also blocks the summary when any fill task listed in the entity's entry rows comes
 * back from the fill task query filtered by C. The status check runs first, so a task in the wrong
 * status gets only the status error, and the later tasks are still checked. For fill tasks that
 * come back, one error lists every task by its unit name.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.CollectTaskQueryService;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * <p>功能描述：汇总保存校验器</p>
 */
public class SumReportsSaveValidator extends AbstractValidator {

	/**
	 * Obtained once per validator instance from the service factory and reused for the status
	 * lookup of every entity.
	 */
	private final CollectTaskQueryService COLLECTTASKQUERYSERVICE = ServiceFactory.getService(CollectTaskQueryService.class);

	@Override
	public void validate() {

		// 校验：仅“进行中”、“待汇总”的采集任务允许汇总。
		for(final ExtendedDataEntity extendedDataEntity : this.dataEntities) {
			final long collecttaskId = extendedDataEntity.getDataEntity().getDynamicObject("collecttask").getLong("id");
			final String status = COLLECTTASKQUERYSERVICE.getCollectTaskStatus(collecttaskId);
			// Only the codes B and C pass; any other value, including a null status, yields the
			// error, because equals on null is false.
			if(!"B".equals(status) && !"C".equals(status)){
				addErrorMessage(extendedDataEntity, ResManager.loadKDString("仅“进行中”、“待汇总”的采集任务允许汇总。","TaskTraceListPlugin_0", "sihc-soehrr-formplugin", new Object[0]));
				continue;
			}

			// Each entry row adds its filltask id, so repeated rows keep duplicate ids and an
			// empty entry gives an empty list.
			final List<Long> filltaskIds =extendedDataEntity.getDataEntity().getDynamicObjectCollection("entryentity").stream().map(item -> item.getLong("filltask")).collect(Collectors.toList());
			final FillTaskQueryService fillTaskQueryService = new FillTaskQueryService();
			final DynamicObject[] fillTasks = fillTaskQueryService.queryCertificateById(filltaskIds, Lists.newArrayList("C"));
			if(Objects.nonNull(fillTasks) && fillTasks.length>0){
				final List<String> orgStrs = new ArrayList<>(fillTasks.length);
				for(final DynamicObject task : fillTasks){
					// A task filled on another unit's behalf names both units, the instead unit
					// first and then the executing unit; a normal task names only its executing
					// unit.
					if(task.getBoolean("isinsteadtask")){
						orgStrs.add(ResManager.loadKDString("“%s填报任务（%s代填）”","SumReportsSaveValidator_1", "sihc-soehrr-formplugin", new Object[]{task.getString("insteadunit.name"), task.getString("exeunit.name")}));
					}else{
						orgStrs.add(ResManager.loadKDString("“%s填报任务”","SumReportsSaveValidator_2", "sihc-soehrr-formplugin", new Object[]{task.getString("exeunit.name")}));
					}
				}
				// All labels are joined with 、 into one message, so three returned tasks give one
				// error, not three.
				addErrorMessage(extendedDataEntity, ResManager.loadKDString("填报任务%s已被打回，不允许“汇总”。","TaskTraceListPlugin_6", "sihc-soehrr-formplugin", new Object[]{String.join("、", orgStrs)}));
				continue;
			}
		}
	}

}
