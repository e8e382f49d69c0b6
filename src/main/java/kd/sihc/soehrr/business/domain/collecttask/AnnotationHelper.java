/*
 * Works on spread workbooks of fill tasks: removes the comments (marks) of every sheet and stamps
 * the workbook with its version number.
 */
package kd.sihc.soehrr.business.domain.collecttask;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soehrr.business.spread.helper.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.util.GzipTools;

/**
 * 描述：批注处理
 */
public class AnnotationHelper {

    /**
     * 删除每个工作表的批注
     */
    public static void deleteMark(JSONObject workbook) {
        JSONObject sheets = workbook.getJSONObject("sheets");
        if (sheets == null) {
            return;
        }
        for (String name : sheets.keySet()) {
            JSONObject sheet = sheets.getJSONObject(name);
            if (sheet != null) {
                sheet.remove("comments");
            }
        }
    }

    /**
     * 版本号为打回次数 + 1，返回压缩后的spreadJson
     */
    public static String handVersionChange(String compressedJson, DynamicObject task) {
        JSONObject workbook = SpreadJsonHelper.getSpreadJsonByUncompress(compressedJson);
        int repulseCount = FillTaskService.ins().getRepulseRecord(task.getLong("id")).length;
        workbook.put("version", repulseCount + 1);
        return GzipTools.compressJson(workbook.toJSONString());
    }
}
