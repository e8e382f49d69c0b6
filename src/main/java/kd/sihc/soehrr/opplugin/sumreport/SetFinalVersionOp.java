/*
 * Inside the operation transaction, the sum task's final version is set through SumTaskService.
 * Only the id of the first data entity is used.
 */
package kd.sihc.soehrr.opplugin.sumreport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;

public class SetFinalVersionOp extends HRDataBaseOp {

    /**
     * 操作开始事务,在此可以获取到事务中的数据对象，以及开始事务之前的数据库中数据对象
     * @param e
     */
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {

        super.beginOperationTransaction(e);

        List<Long> ids = new ArrayList<>(e.getDataEntities().length);
        Arrays.asList(e.getDataEntities()).forEach(entity-> ids.add(entity.getLong("id")));
        // Any other selected entities are ignored. An empty selection would make ids.get(0) throw
        // IndexOutOfBoundsException.
        SumTaskService.ins().setSumFinalVersion(ids.get(0));

    }
}
