/*
 * The request of a quick-fill pull after fill tasks are published: the tasks to pull, the tasks
 * held back, and the collect task, report classify and parent fill task they belong to.
 */
package kd.sihc.soehrr.business.domain.quickfill.mtdetail.publish;

import java.util.List;

/**
 * 描述：发布生成报表参数
 */
public class PublishGenReportBO {

    private List<Long> fillTaskIdList;

    private List<Long> notPullFillTaskIdList;

    private Long reportClassifyId;

    private Long parentFillTaskId;

    private Long collectTaskId;

    public List<Long> getFillTaskIdList() {
        return fillTaskIdList;
    }

    public void setFillTaskIdList(List<Long> fillTaskIdList) {
        this.fillTaskIdList = fillTaskIdList;
    }

    public List<Long> getNotPullFillTaskIdList() {
        return notPullFillTaskIdList;
    }

    public void setNotPullFillTaskIdList(List<Long> notPullFillTaskIdList) {
        this.notPullFillTaskIdList = notPullFillTaskIdList;
    }

    public void setReportClassifyId(Long reportClassifyId) {
        this.reportClassifyId = reportClassifyId;
    }

    public void setParentFillTaskId(Long parentFillTaskId) {
        this.parentFillTaskId = parentFillTaskId;
    }

    public void setCollectTaskId(Long collectTaskId) {
        this.collectTaskId = collectTaskId;
    }
}
