/*
 * Stores and loads a plan's scheduling solution by handing every call to one SolutionSQL helper.
 * The constructor builds that helper from the injected utilities, and both methods pass their
 * arguments on unchanged and let SQLException reach the caller.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.solutions;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.solutions.sql.SolutionSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSolutionPersistence;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

import java.sql.SQLException;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Scheduling solutions of plans, stored as JSON through {@link SolutionSQL}.
 */
@Component
public class PortfolioActiveObjectsSolutionPersistence implements PortfolioSolutionPersistence {

    /**
     * Built once per component and shared by both methods; no other state is kept.
     */
    private final SolutionSQL solutionSQL;

    @Autowired
    public PortfolioActiveObjectsSolutionPersistence(ActiveObjectsUtilities utils) {
        this.solutionSQL = new SolutionSQL(utils);
    }

    @Override
    public Optional<RestSchedulingSolution> get(String planId, @Nullable Long schedulingVersion) throws SQLException {
        // A null schedulingVersion is passed on as is; how it is treated, and when the Optional
        // comes back absent, is decided by SolutionSQL.
        return solutionSQL.getSolution(planId, schedulingVersion);
    }

    @Override
    public void store(String planId, RestSchedulingSolution solution) throws SQLException {
        solutionSQL.storeSolution(planId, solution);
    }
}
