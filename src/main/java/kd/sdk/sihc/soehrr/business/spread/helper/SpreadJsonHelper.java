/*
 * Reads a stored (compressed) spread workbook as JSON.
 */
package kd.sdk.sihc.soehrr.business.spread.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.sdk.sihc.soehrr.common.util.GzipTools;

/**
 * 描述：spreadJson工具
 */
public class SpreadJsonHelper {

    /**
     * 解压并解析spreadJson，为空时返回空对象
     */
    public static JSONObject getSpreadJsonByUncompress(String compressed) {
        if (compressed == null || compressed.trim().isEmpty()) {
            return new JSONObject();
        }
        return JSON.parseObject(GzipTools.uncompressJson(compressed));
    }
}
