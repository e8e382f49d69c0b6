/*
 * Hands out one shared instance per service class, created on first use through the class's
 * public no-argument constructor.
 */
package kd.sihc.soehrr.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：服务工厂
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            // Created outside the map so that a constructor asking for another service does not
            // update the map recursively.
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            Object existing = SERVICES.putIfAbsent(serviceClass, service);
            if (existing != null) {
                service = existing;
            }
        }
        return serviceClass.cast(service);
    }
}
