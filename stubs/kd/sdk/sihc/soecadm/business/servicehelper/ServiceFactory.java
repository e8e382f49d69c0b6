// Stand-in for the sibling app soecadm: its service factory, sharing the instances of this project's one.
package kd.sdk.sihc.soecadm.business.servicehelper;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return kd.sihc.soehrr.business.servicehelper.ServiceFactory.getService(type);
    }
}
