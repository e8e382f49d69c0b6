// Stand-in for the sibling app soebs: the kinds of background jobs.
package kd.sihc.soebs.business.thread;

public enum SIHCUnifiedTaskTypeEnum {
    SOEHRR_UPDATE_FILL_TASK
}
