// Stand-in for the sibling app soebs: runs jobs on background threads; awaitAll() waits for them.
package kd.sihc.soebs.business.thread;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SIHCThreadExecutor {

    private static final Log LOG = LogFactory.getLog(SIHCThreadExecutor.class);
    private static final List<Thread> JOBS = new ArrayList<>();

    public static void execute(Runnable job, SIHCUnifiedTaskTypeEnum type) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Throwable e) {
                LOG.error("background job " + type + " failed", e);
            }
        }, "sihc-" + type);
        thread.setDaemon(true);
        synchronized (JOBS) {
            JOBS.add(thread);
        }
        thread.start();
    }

    /** Waits for every job started so far, including jobs started by those jobs. */
    public static void awaitAll() {
        while (true) {
            Thread next;
            synchronized (JOBS) {
                if (JOBS.isEmpty()) {
                    return;
                }
                next = JOBS.remove(0);
            }
            try {
                next.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
