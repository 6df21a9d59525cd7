package com.alnono.roadmap.common.data.persistence.ao.entities.configuration;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;

import net.java.ao.Implementation;

/**
 * The global configuration row; it records whether the plug-in data was initialized.
 */
@Implementation(AOConfigurationImpl.class)
public interface AOConfiguration extends AOIdentifiable {

    Boolean getInitialized();

    void setInitialized(Boolean initialized);
}
