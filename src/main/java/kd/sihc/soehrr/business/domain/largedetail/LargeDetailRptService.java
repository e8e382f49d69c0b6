/*
 * Complex-content (detail) fill tasks: when a task is audited it gathers the files that the same
 * reporting person uploaded on the other detail tasks of the same solution.
 */
package kd.sihc.soehrr.business.domain.largedetail;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：复杂内容填报服务
 */
public class LargeDetailRptService {

    private static final String[] FILE_FIELDS = {"url", "startnum", "endnum", "totalnum", "rpttplnum", "contenttype"};

    private final HRBaseServiceHelper detailTaskHelper = new HRBaseServiceHelper("soehrr_detailfilltask");

    /**
     * 复制上报人员其他填报任务的文件（初稿除外）到上报任务
     */
    public void copyFillTaskFileForReport(DynamicObject task) {
        long reportPersonId = task.getLong("reportperson");
        if (reportPersonId == 0L) {
            return;
        }
        QFilter filter = new QFilter("solution", "=", task.getLong("solution"))
                .and("reportperson", "=", reportPersonId).and("id", "!=", task.getLong("id"));
        DynamicObject[] otherTasks = detailTaskHelper.loadDynamicObjectArray(filter.toArray());
        DynamicObjectCollection files = task.getDynamicObjectCollection("entryentity");
        Set<String> urls = files.stream().map(file -> file.getString("url")).collect(Collectors.toSet());
        for (DynamicObject otherTask : otherTasks) {
            for (DynamicObject file : otherTask.getDynamicObjectCollection("entryentity")) {
                if ("1".equals(file.getString("contenttype")) || urls.contains(file.getString("url"))) {
                    continue;
                }
                DynamicObject copy = new DynamicObject(file.getDataEntityType().getName());
                for (String field : FILE_FIELDS) {
                    if (file.containsProperty(field)) {
                        copy.set(field, file.get(field));
                    }
                }
                files.add(copy);
                urls.add(file.getString("url"));
            }
        }
    }
}
