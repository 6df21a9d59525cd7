package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import java.sql.SQLException;

/**
 * The global configuration: whether the plug-in data was initialized.
 */
public interface PortfolioConfigurationPersistence extends IConfigurationPersistence {

    boolean isInitialized() throws SQLException;

    void initialize() throws SQLException;
}
