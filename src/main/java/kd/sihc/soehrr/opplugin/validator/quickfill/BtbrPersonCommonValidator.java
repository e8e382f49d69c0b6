/*
 * Stops an operation on every selected record when the fill task named by the "filltaskid"
 * operation variable is not in bill status "A", "G" or "F", or its fast-fill status is "A" or "B".
 * The base validation runs first, the task is loaded once, and then the same checks attach errors
 * to each data entity.
 */
package kd.sihc.soehrr.opplugin.validator.quickfill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * @Description 人员基础校验器
 */
public class BtbrPersonCommonValidator extends HRDataBaseValidator {

	public void validate() {
		super.validate();
		// Long.parseLong throws NumberFormatException if the variable is absent or not numeric, so
		// the caller must set "filltaskid" before this validator runs.
		long fillTaskId = Long.parseLong(this.getOption().getVariableValue("filltaskid"));
		FillTaskQueryService fillTaskQueryService = new FillTaskQueryService();
		DynamicObject fillTask = fillTaskQueryService.queryFillTaskOrDetail(fillTaskId);
		String fastFillStatus = fillTask.getString("fastfillstatus");
		String billStatus = fillTask.getString("billstatus");
		boolean billStatusAllowed = HRStringUtils.equals(billStatus, "A") || HRStringUtils.equals(billStatus, "G")
				|| HRStringUtils.equals(billStatus, "F");
		ExtendedDataEntity[] dataEntities = this.dataEntities;

		// The two checks are independent, so one record can get both messages.
		for (ExtendedDataEntity dataEntity : dataEntities) {
			if (!billStatusAllowed) {
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("当前数据填报任务状态已发生变化，不可操作。", "GzReportExport_1", "sihc-soehrr-formplugin",
								new Object[0]));
			}

			if ("A".equals(fastFillStatus) || "B".equals(fastFillStatus)) {
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("明细数据生成中，请稍后操作。", "FillTaskListPlugin_36",
								"sihc-soehrr-formplugin", new Object[0]));
			}
		}

	}
}
