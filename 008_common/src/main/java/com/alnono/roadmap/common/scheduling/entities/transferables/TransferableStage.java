/*
 * Snapshot of a stage with its own fields plus a list of its skills, each wrapped as a
 * TransferableSkill in the order the source returns them.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;

import java.util.List;

class TransferableStage implements SchedulingStage {

    private String id;
    private String title;
    private Long sortOrder;
    private Double percentage;
    private List<TransferableSkill> skills;

    TransferableStage(SchedulingStage stage) {
        id = stage.getId();
        title = stage.getTitle();
        sortOrder = stage.getSortOrder();
        percentage = stage.getPercentage();
        // A fresh list is built, so getSkills returns these copies, and percentage changes made
        // through them stay inside the snapshot.
        skills = Lists.newArrayList();
        for (SchedulingSkill skill : stage.getSkills()) {
            skills.add(new TransferableSkill(skill));
        }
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
     * Sets only the stage's own percentage; the percentages of its skills are left as they are.
     */
    @Override
    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    @Override
    public List<? extends SchedulingSkill> getSkills() {
        return skills;
    }
}
