// Stand-in for the host platform: an entity's metadata, its name and its fields in order.
package kd.bos.entity;

import java.util.LinkedHashMap;

public class MainEntityType {

    private final String name;
    private final LinkedHashMap<String, String> fields;

    public MainEntityType(String name, LinkedHashMap<String, String> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    /** Field key to display name, in the entity's order. */
    public LinkedHashMap<String, String> getFields() {
        return fields;
    }
}
