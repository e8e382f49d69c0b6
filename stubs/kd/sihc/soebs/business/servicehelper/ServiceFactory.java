// Stand-in for the sibling app soebs: its service factory, sharing the instances of this project's one.
package kd.sihc.soebs.business.servicehelper;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return kd.sihc.soehrr.business.servicehelper.ServiceFactory.getService(type);
    }
}
