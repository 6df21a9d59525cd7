/*
 * Holds one estimate row read from the work item select. Its equality rests on the estimate id
 * alone.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Objects;

/**
 * One estimate row joined to the lowest work item of a row of the work item select.
 */
class EstimationDataBlock {

    /**
     * The id is the only field used by equals, hashCode and the distinction between rows.
     */
    private final String id;
    private final String targetType;
    /**
     * The target id is an Integer, but the REST estimate receives it through setTargetId.
     */
    private final Integer targetId;
    private final Double estimate;
    private final boolean replanning;
    private final boolean original;

    EstimationDataBlock(String id, String targetType, Integer targetId, Double estimate, boolean replanning, boolean original) {
        this.id = id;
        this.targetType = targetType;
        this.targetId = targetId;
        this.estimate = estimate;
        this.replanning = replanning;
        this.original = original;
    }

    String getId() {
        return id;
    }

    String getTargetType() {
        return targetType;
    }

    Integer getTargetId() {
        return targetId;
    }

    Double getEstimate() {
        return estimate;
    }

    boolean isReplanning() {
        return replanning;
    }

    boolean isOriginal() {
        return original;
    }

    /**
     * Only the id is compared. Two rows of the same estimate are equal even if their other fields
     * differ, and two blocks with null ids are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof EstimationDataBlock && Objects.equal(id, ((EstimationDataBlock) obj).id);
    }

    /**
     * The hash code is built from the id alone to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * The output shows id, target type, target id and estimate, but not the replanning or original
     * flags.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("id", id).add("targetType", targetType).add("targetId", targetId)
                .add("estimate", estimate).toString();
    }
}
