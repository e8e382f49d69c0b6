/*
 * Deletes cycle collect tasks while telling the platform to skip reference checks from the two
 * listed entities, so records there that point at a task do not block its deletion.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

/**
 * @description: 删除周期信息收集任务
 **/
public class CycCollectTaskDeleteOp extends HRCoreBaseBillOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 删除不进行关联校验
        List<String> ignoreDelPage = Arrays.asList("soehrr_autocollrecord","soehrr_collecttask");
        getOption().setVariableValue("ignorerefentityids",String.join(",", ignoreDelPage));
    }
}
