/*
 * Allows the reference-data and cover-data operations only on fill tasks whose bill status is "A",
 * "G" or "F", as named in the message. The status is queried from the service by each entity's
 * primary key, not read from the entity itself.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 *
 * description: 填报任务引用数据和覆盖数据校验器
 */
public class ImportAndCoverDataValidator extends AbstractValidator {

    private final FillTaskQueryService FILLTASKQUERYSERVICE = ServiceFactory
        .getService(FillTaskQueryService.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity entity : dataEntities) {
            Object pkId = entity.getBillPkId();
            // Each entity causes its own service query, so a batch makes one lookup per task.
            String billStatus = FILLTASKQUERYSERVICE.queryBillStatusByFillTaskId(pkId);
            // 非暂存、待重新提交、待重新上报的单据 提示“仅“暂存”、“待重新提交”、“待重新上报”的单据允许“引用数据”。”
            if (!"A".equals(billStatus) && !"G".equals(billStatus) && !"F".equals(billStatus)) {
                addErrorMessage(entity,
                        ResManager.loadKDString("仅“暂存”、“待重新提交”、“待重新上报”的单据允许“引用数据”。",
                                "ImportAndCoverDataValidator_0",
                                "sihc-soehrr-opplugin", new Object[]{}));
                continue;
            }
        }

    }
}
