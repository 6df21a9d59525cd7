package com.alnono.roadmap.common.data.persistence.ao.entities.solutions;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;

import net.java.ao.Implementation;
import net.java.ao.schema.Ignore;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Unique;

/**
 * The unique plan id allows at most one solution row per plan.
 */
@Implementation(AOSolutionImpl.class)
public interface AOSolution extends AOIdentifiable {

    String COL_PLAN_ID = "aoPlan";
    String COL_SOLUTION_VERSION = "solutionVersion";
    String COL_DATA = "solution";

    /**
     * The solution data is stored as text with no length limit.
     */
    @NotNull
    @StringLength(StringLength.UNLIMITED)
    String getSolution();

    @NotNull
    Long getSolutionVersion();

    @NotNull
    @Unique
    Integer getAOPlanID();

    @Ignore
    // Needed to override the base class' declaration
    @Override
    String getId();

    // Override to get rid of "not null"
    @Override
    public @Ignore Long getVersion();

    // With @Ignore getVersion only an override is also needed
    @Override
    public @Ignore void setVersion(Long version);
}
