// Stand-in for the host platform: the request's context, here the current user of the data file.
package kd.bos.context;

import kd.bos.orm.DataStore;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return DataStore.getCurrentUserId();
    }
}
