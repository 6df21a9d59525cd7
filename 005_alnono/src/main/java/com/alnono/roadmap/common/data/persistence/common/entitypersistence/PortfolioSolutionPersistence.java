package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

import java.sql.SQLException;

import javax.annotation.Nullable;

/**
 * Stores the last calculated scheduling solution of each plan.
 */
public interface PortfolioSolutionPersistence {

    /**
     * The stored solution of the plan, absent if there is none or, with a scheduling version, if the stored
     * one is older than that version.
     */
    Optional<RestSchedulingSolution> get(String planId, @Nullable Long schedulingVersion) throws SQLException;

    /**
     * Stores the solution unless a solution of the same or a newer version is stored.
     */
    void store(String planId, RestSchedulingSolution solution) throws SQLException;
}
