/*
 * Common helpers of the soehrr app.
 */
package kd.sihc.soehrr.common.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 描述：通用工具
 */
public class SoehrrCommonUtils {

    /**
     * 实体的全部字段（字段标识，显示名称），按实体中的顺序
     */
    public static List<Pair<String, String>> getAllFields(MainEntityType entityType) {
        // Each map entry becomes a pair of its key and value, in the iteration order of the map
        // that getFields returns.
        return entityType.getFields().entrySet().stream()
                .map(field -> Pair.of(field.getKey(), field.getValue()))
                .collect(Collectors.toList());
    }
}
