/*
 * Adds to the custom wording persistence key-based access: store a value under a key, remove a
 * key, and read all wordings as one map.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.configuration.ICustomWording;

import java.sql.SQLException;
import java.util.Map;

/**
 * Stores and reads the custom wordings.
 */
public interface PortfolioCustomWordingPersistence extends ICustomWordingPersistence {

    /**
     * Takes one key and its text.
     */
    void store(String key, String value) throws SQLException;

    void remove(String key) throws SQLException;

    Map<String, String> getCustomWordings() throws SQLException;
}
