/*
 * Snapshot of a skill that holds its id, title, sort order and percentage as read once from the
 * source.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;

class TransferableSkill implements SchedulingSkill {

    private String id;
    private String title;
    private Long sortOrder;
    private Double percentage;

    TransferableSkill(SchedulingSkill skill) {
        id = skill.getId();
        title = skill.getTitle();
        sortOrder = skill.getSortOrder();
        // Percentage is the only field with a setter; the other fields stay as read.
        percentage = skill.getPercentage();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }

    @Override
    public Double getPercentage() {
        return percentage;
    }

    /**
     * Changes only this copy's percentage; the source skill read by the constructor is not
     * updated.
     */
    @Override
    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }
}
