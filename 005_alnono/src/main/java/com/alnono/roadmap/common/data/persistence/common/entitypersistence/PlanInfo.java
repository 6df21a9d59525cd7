/*
 * Holds a plan id and its Long version as an immutable pair. Both values are set once in the
 * constructor and exposed only through getters.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

public class PlanInfo
{
    private final String id;
    private final Long planVersion;

    public PlanInfo(String id, Long planVersion)
    {
        this.id = id;
        this.planVersion = planVersion;
    }

    public String getId()
    {
        return id;
    }

    public Long getPlanVersion()
    {
        return planVersion;
    }
}
