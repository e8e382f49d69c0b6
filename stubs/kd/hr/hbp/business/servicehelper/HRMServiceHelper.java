// Stand-in for the host platform (HR base): calls into other HR apps; only the person lookup of hrpi is supported.
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {

    /** ("hrpi", "IHRPIPersonService", "getPersonModelIdByUserId", {userId}) -> {success, data: {person, employee}} from hrpi_person. */
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if (!"hrpi".equals(app) || !"IHRPIPersonService".equals(service) || !"getPersonModelIdByUserId".equals(method)) {
            throw new UnsupportedOperationException(app + "." + service + "." + method);
        }
        List<DynamicObject> persons = DataStore.query("hrpi_person", new QFilter("user", "=", args[0]).toArray());
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", !persons.isEmpty());
        if (!persons.isEmpty()) {
            Map<String, Object> data = new HashMap<>();
            DynamicObject person = persons.get(0);
            data.put("person", person.getLong("id"));
            data.put("employee", person.get("employee") == null ? null : person.getLong("employee"));
            answer.put("data", data);
        }
        return answer;
    }
}
