// Stand-in for the sibling app soebs: ends the running workflow instances of fill tasks.
package kd.sihc.soebs.business.application.service.disreptask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DisRepTaskApplicationService {

    /** Sets status "ended" on each running wf_procinst whose businesskey is a task's id. */
    public void stopTaskWorkFlow(DynamicObject[] tasks) {
        for (DynamicObject task : tasks) {
            QFilter running = new QFilter("businesskey", "=", String.valueOf(task.getLong("id"))).and("status", "=", "running");
            for (DynamicObject instance : DataStore.query("wf_procinst", running.toArray())) {
                instance.set("status", "ended");
                DataStore.save("wf_procinst", instance);
            }
        }
    }
}
