/*
 * Extends the generic ICustomWording persistence with string key and value calls: store a value
 * under a key, remove a key, and read every wording as a map from key to value.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.configuration.ICustomWording;

import java.sql.SQLException;
import java.util.Map;

public interface ICustomWordingPersistence extends IEntityPersistence<ICustomWording>
{
    void store ( String key, String value ) throws SQLException;

    void remove ( String key ) throws SQLException;

    Map<String, String> getCustomWordings () throws SQLException;
}
