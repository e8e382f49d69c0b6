// Stand-in for the host platform: one approval within a group of approval records.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {
    Long getUserId();
}
