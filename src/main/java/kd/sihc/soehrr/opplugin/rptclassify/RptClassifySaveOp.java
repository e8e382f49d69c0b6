/*
 * When the operation carries a comma-separated "pengdingIds" option, the pending-fill records it
 * names are undone inside the transaction. The report templates they point to are reset to status
 * "A", the pending-fill rows are deleted, and the reverse-check rows for those templates and
 * entries are removed. The pending-fill rows are read before they are deleted, because both later
 * steps need their template and entry ids.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;
import kd.sihc.soehrr.business.domain.reversecheck.ReverseCheckService;
import kd.sihc.soehrr.business.domain.rpttpl.RptTplService;

public class RptClassifySaveOp extends HRDataBaseOp {

    /**
     * 操作开始事务,在此可以获取到事务中的数据对象，以及开始事务之前的数据库中数据对象
     * @param e
     */
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {

        super.beginOperationTransaction(e);
        // Without the option the operation is a plain save, and none of the steps below run.
        if(!this.operateOption.containsVariable("pengdingIds")){
            return;
        }
        //待填报记录id
        String pengdingIds = this.operateOption.getVariableValue("pengdingIds");

        String[] pengIds = pengdingIds.split(",");
        // Long.parseLong throws on an empty or non-numeric token, so an input such as "1,,2" ends
        // the operation with an exception.
        List<Long> pengLongIds = Arrays.stream(pengIds).map(Long::parseLong).collect(Collectors.toList());
        //待填报行ids
        DynamicObject[] rapids = RapidAccessService.ins().query("reportconfid,repentryid", new QFilter("id","in",pengLongIds).toArray());
        List<Long> rptIds = Arrays.stream(rapids).map(i->i.getLong("reportconfid.id")).collect(Collectors.toList());
        DynamicObject[] rptDyns = RptTplService.getInstance().query("status,modifytime", new QFilter("id","in",rptIds).toArray());
        //Step1 更新报表模板状态
        for(DynamicObject rptDyn : rptDyns){
            rptDyn.set("status","A");
            rptDyn.set("modifytime",new Date());
        }
        RptTplService.getInstance().update(rptDyns);
        //待填报删除
        RapidAccessService.ins().delete(pengIds);
        List<Long> repentryids = Arrays.stream(rapids).map(i->i.getLong("repentryid")).collect(Collectors.toList());
        //Step2删除数据校验反向核对信息
        ReverseCheckService.ins().deleteByFilter(new QFilter("reportconfid","in",rptIds).and("repentryid","in",repentryids).toArray());
    }
}
