/*
 * Generates report field records for every field of a chosen entity. It reads the entity number
 * and purpose from the first selected record, lists the entity's fields from its metadata and
 * saves one new soehrr_reportfield per field. Fields on a fixed ignore list, and fields already
 * registered for the same entity number, are skipped, so a second run adds only fields that are
 * new. New records get sort values 1, 11, 21 and so on, in the order getAllFields returns.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.common.utils.SoehrrCommonUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 依据实体批量生成上报字段
 */
public class BatchGenRptFieldOp extends HRDataBaseOp {

    private final HRBaseServiceHelper reportFieldService = HRBaseServiceHelper.create("soehrr_reportfield");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // objid and purpose are the only values read from the selected record.
        args.getFieldKeys().add("objid");
        args.getFieldKeys().add("purpose");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] reportFields = args.getDataEntities();
        // Only the first selected record is used; any others are not read.
        DynamicObject reportField = reportFields[0];
        String entityNumber = reportField.getString("objid");
        // An empty entity number stops the operation with a business exception before any metadata
        // lookup or query.
        if (HRStringUtils.isEmpty(entityNumber)) {
            throw new KDBizException(ResManager.loadKDString("请先填写字段“对象标识”后重试。", "BatchGenRptFieldOp_0", "sihc-soehrr-opplugin", new Object[0]));
        }
        String purpose = reportField.getString("purpose");
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // Each pair holds a field key on the left and its display name on the right.
        List<Pair<String, String>> allFields = SoehrrCommonUtils.getAllFields(mainEntityType);
        // Keys in this list never become report fields.
        List<String> ignores = Lists.newArrayList("creator", "createtime", "modifier", "modifytime", "description", "reportclassify", "collecttask", "filltask", "fillunit", "startdate", "enddate", "fillbusinessstatus", "ordernum",
                "employee", "boid");
        List<DynamicObject> newRptFields = Lists.newArrayListWithExpectedSize(allFields.size());
        QFilter qFilter = new QFilter("objid", "=", entityNumber);
        // Loads only the numbers of fields already stored for this entity, so that existing keys
        // are not created twice.
        DynamicObject[] queryRptFields = reportFieldService.query("number", new QFilter[]{qFilter});
        List<String> queryFieldNumbers = Arrays.stream(queryRptFields).map(field -> field.getString("number")).collect(Collectors.toList());
        // Sort starts at 1 and grows by 10 for each created field, so the third created field gets
        // 21; skipped fields do not use up a value.
        int index = 1;
        for (Pair<String, String> fieldPair : allFields) {
            String fieldKey = fieldPair.getLeft();
            if (ignores.contains(fieldKey) || queryFieldNumbers.contains(fieldKey)) {
                continue;
            }
            DynamicObject fieldObject = reportFieldService.generateEmptyDynamicObject();
            fieldObject.set("number", fieldKey);
            fieldObject.set("name", fieldPair.getRight());
            fieldObject.set("objid", entityNumber);
            fieldObject.set("sort", index);
            index += 10;
            // An empty purpose leaves the new record's purpose unset.
            if (HRStringUtils.isNotEmpty(purpose)) {
                fieldObject.set("purpose", purpose);
            }
            newRptFields.add(fieldObject);
        }
        // All new records are saved in a single call; when every field is skipped, an empty array
        // is passed.
        reportFieldService.save(newRptFields.toArray(new DynamicObject[0]));
    }
}
