/*
 * A quick fill rule of a report template and report entry, as handed back to a collect task.
 */
package kd.sdk.sihc.soehrr.common.report.dto;

import java.io.Serializable;

/**
 * 描述：快速填报规则
 *
 * @param id         规则id
 * @param rptTplId   报表模板id
 * @param repEntryId 报表分录id
 */
public record RapidAccessDto(Long id, Long rptTplId, Long repEntryId) implements Serializable {
}
