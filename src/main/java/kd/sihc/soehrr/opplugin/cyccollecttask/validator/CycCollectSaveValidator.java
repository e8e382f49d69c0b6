/*
 * Validates save and enablesave of cycle collect tasks row by row. Each row needs a number and a
 * publishing unit, and for enablesave no other cycle task of the same unit and report classify may
 * use any of its report templates. Each failing row gets its own error, and the later rows are still
 * checked.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask.validator;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soehrr.business.domain.cyccollecttask.CycCollService;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 周期信息收集任务新增操作校验器
 **/
public class CycCollectSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        //保存时，校验周期信息收集任务的编码和发布单位是否已填写
        if("save".equals(getOperateKey()) || "enablesave".equals(getOperateKey())){
            for(ExtendedDataEntity extendedDataEntity: extendedDataEntities){
                DynamicObject cycTask = extendedDataEntity.getDataEntity();
                String number = cycTask.getString("number");
                DynamicObject disUnit = cycTask.getDynamicObject("disunit");
                // The message is built from parts: both fields missing gives 请按要求填写“编码”、“发布单位”。,
                // only the number missing gives 请按要求填写“编码”。, and only the unit missing gives
                // 请按要求填写“发布单位”。
                StringBuilder errMsg = new StringBuilder();
                if(StringUtils.isEmpty(number) || Objects.isNull(disUnit)){
                    //请按要求填写
                    errMsg.append(ResManager.loadKDString("请按要求填写","CycCollectSaveValidator_1","sihc-soehrr-formplugin"));
                    if(StringUtils.isEmpty(number)){
                        //“编码”
                        errMsg.append(ResManager.loadKDString("“编码”","CycCollectSaveValidator_2","sihc-soehrr-formplugin"));
                        if(Objects.isNull(disUnit)){
                            //、“发布单位”。
                            errMsg.append(ResManager.loadKDString("、“发布单位”。","CycCollectSaveValidator_3","sihc-soehrr-formplugin"));
                        }else {
                            //。
                            errMsg.append(ResManager.loadKDString("。","CycCollectSaveValidator_4","sihc-soehrr-formplugin"));
                        }
                    }else {
                        //“发布单位”。
                        errMsg.append(ResManager.loadKDString("“发布单位”。","CycCollectSaveValidator_5","sihc-soehrr-formplugin"));
                    }
                    this.addErrorMessage(extendedDataEntity, errMsg.toString());
                    continue;
                }
                //“enablesave”即启用并保存时需要再次判断是否已经存在相同报表模板的周期方案
                if("enablesave".equals(getOperateKey())){
                    DynamicObjectCollection taskfillobjs = cycTask.getDynamicObjectCollection("taskfillobjs");
                    List<Long> rpttplIdList = taskfillobjs.stream().map(taskfillobj -> taskfillobj.getLong("rpttpl.id")).collect(Collectors.toList());
                    DynamicObject classify = cycTask.getDynamicObject("reportclassify");
                    // Without a classify, the duplicate check is skipped for this row and the loop
                    // moves on.
                    if(Objects.isNull(classify)){
                        continue;
                    }
                    CycCollService cycCollService = ServiceFactory.getService(CycCollService.class);
                    // The query receives the unit, the classify and this task's own id. The
                    // templates of each returned task are compared with this task's template ids.
                    DynamicObject[] queryCycs = cycCollService.queryByUnitAndClassify(disUnit.getLong("id"), classify.getLong("id"), cycTask.getLong("id"));
                    //校验不通过的报表模板名称
                    Set<String> errorSets = new HashSet<>(16);
                    // A set keeps each clashing template name once, even when several tasks share
                    // it. For example, if this task uses templates 11 and 12 and a returned task
                    // uses 12, named X, then X is listed.
                    for(DynamicObject queryCyc: queryCycs){
                        DynamicObjectCollection querytaskfillobjs = queryCyc.getDynamicObjectCollection("taskfillobjs");
                        for(DynamicObject querytaskfillobj: querytaskfillobjs){
                            long rpttplId = querytaskfillobj.getLong("rpttpl.id");
                            if(rpttplIdList.contains(rpttplId)){
                                errorSets.add(querytaskfillobj.getString("rpttpl.name"));
                            }
                        }
                    }
                    if(!errorSets.isEmpty()) {
                        //该发布单位已经存在相同报表模板（%s）的周期方案，请调整。
                        String error = ResManager.loadKDString("该发布单位已经存在相同报表模板（%s）的周期方案，请调整。","CycCollectSaveValidator_0","sihc-soehrr-opplugin",String.join("、",errorSets));
                        this.addErrorMessage(extendedDataEntity, error);
                        continue;
                    }
                }
            }
        }
    }
}
