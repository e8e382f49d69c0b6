/*
 * Operation plugin for cycle collect tasks. It asks for the fields the validators read and
 * registers the enable and save validators, each of which filters by operation key itself. For
 * enablesave it stamps each row as enabled with status C before the transaction writes it.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.opplugin.cyccollecttask.validator.CycCollectEnableValidator;
import kd.sihc.soehrr.opplugin.cyccollecttask.validator.CycCollectSaveValidator;

/**
 * @description: 周期信息收集任务操作插件
 **/
public class CycCollectTaskOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(CycCollectTaskOp.class);

    //页面编辑数据等操作加载
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        super.onPreparePropertys(args);
        // The entry and its rpttpl reference must be loaded so that the validators can read
        // rpttpl.id and rpttpl.name on each row.
        args.getFieldKeys().add("taskfillobjs");
        args.getFieldKeys().add("taskfillobjs.rpttpl");
        args.getFieldKeys().add("disunit");
        args.getFieldKeys().add("reportclassify");
        args.getFieldKeys().add("msgtemplate");
        args.getFieldKeys().add("isfastautofill");
        args.getFieldKeys().add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        //其他操作校验
        e.addValidator(new CycCollectEnableValidator());
        e.addValidator(new CycCollectSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        LOG.info("CycCollectTaskSaveOp.beginOperationTransaction end setValue....");
        for (DynamicObject dataEntity : args.getDataEntities()) {
            //如果操作是启用并保存，设置启用为"1"，状态为"C"
            if ("enablesave".equals(args.getOperationKey())) {
                // These are the same values, enable 1 and status C, that the enable validator
                // requires of the data a task refers to.
                dataEntity.set("enable", "1");
                dataEntity.set("status", "C");
            }
            if ("enable".equals(args.getOperationKey())){
            }
        }
    }
}
