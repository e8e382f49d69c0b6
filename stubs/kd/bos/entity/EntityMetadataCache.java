// Stand-in for the host platform: the entity metadata, read from the data file's "_fields".
package kd.bos.entity;

import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        MainEntityType type = DataStore.getEntityType(entity);
        if (type == null) {
            throw new KDBizException("No metadata for entity " + entity + ".");
        }
        return type;
    }
}
