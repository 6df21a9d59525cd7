/*
 * Immutable holder, visible only within its package, that pairs a solution id with its scheduling
 * version; both are set once in the constructor.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.solutions.sql;

class PersistedSolutionInfo {

    private final String solutionId;
    /**
     * Boxed, so it can hold null as well as a number.
     */
    private final Long schedulingVersion;

    PersistedSolutionInfo(String solutionId, Long schedulingVersion) {
        super();
        this.solutionId = solutionId;
        this.schedulingVersion = schedulingVersion;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public Long getSchedulingVersion() {
        return schedulingVersion;
    }

}
