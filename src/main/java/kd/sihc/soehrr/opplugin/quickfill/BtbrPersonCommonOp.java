/*
 * Checks before submit that the declaration information is complete, by adding
 * BtbrPersonCommonValidator to the operation.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.opplugin.validator.quickfill.BtbrPersonCommonValidator;

/**
 * @description <提交前校验申报信息是否完整>
 */

public class BtbrPersonCommonOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(BtbrPersonCommonOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // This validator is the only check this plugin adds.
        e.addValidator(new BtbrPersonCommonValidator());
    }
}
