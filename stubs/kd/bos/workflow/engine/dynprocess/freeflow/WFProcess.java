// Stand-in for the host platform: a workflow process defined for an entity.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFProcess {
}
