/*
 * Holds a work item's estimates for XML transfer: one total plus per-skill and per-stage lists,
 * all made of RestEstimate objects. Methods that take IEstimate cast each value to RestEstimate,
 * so callers must pass REST instances or get a ClassCastException. The list getters hand out fresh
 * copies typed as IEstimate, while the add methods append to the live lists and the two lookups
 * search those lists by target id.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "estimateBlock")
@XmlAccessorType(XmlAccessType.NONE)
public class RestEstimateBlock implements IEstimateBlock {

    @XmlElement
    private RestEstimate total;

    @XmlElement
    private List<RestEstimate> skills = Lists.newArrayList();

    @XmlElement
    private List<RestEstimate> stages = Lists.newArrayList();

    @Override
    public Optional<IEstimate> getTotal() {
        return Optional.<IEstimate> fromNullable(total);
    }

    public void setTotal(IEstimate total) {
        this.total = (RestEstimate) total;
    }

    @Override
    public List<IEstimate> getSkills() {
        if (skills != null) {
            // Copies into a new list, so changes to the result do not reach the block; a null
            // field gives an empty list instead.
            return Lists.<IEstimate> newArrayList(skills);
        } else {
            return Lists.newArrayList();
        }
    }

    @Override
    public void setSkills(List<IEstimate> skills) {
        // Replaces the list instead of appending to it; a null argument throws, and a
        // non-RestEstimate element throws after the earlier elements were already added.
        this.skills = Lists.newArrayList();
        for (IEstimate skill : skills) {
            this.skills.add((RestEstimate) skill);
        }
    }

    @Override
    public List<IEstimate> getStages() {
        if (stages != null) {
            return Lists.<IEstimate> newArrayList(stages);
        } else {
            return Lists.newArrayList();
        }
    }

    @Override
    public void setStages(List<IEstimate> stages) {
        this.stages = Lists.newArrayList();
        for (IEstimate stage : stages) {
            this.stages.add((RestEstimate) stage);
        }
    }

    @Override
    public Optional<IEstimate> getEstimateForSkill(String id) {
        for (IEstimate estimate : skills) {
            // Compares the string form of each target id with id and returns the first match, so a
            // later estimate for the same target is never found.
            if (estimate.getTargetId().toString().equals(id)) {
                return Optional.<IEstimate> fromNullable(estimate);
            }
        }

        return Optional.absent();
    }

    @Override
    public Optional<IEstimate> getEstimateForStage(String id) {
        for (IEstimate estimate : stages) {
            if (estimate.getTargetId().toString().equals(id)) {
                return Optional.<IEstimate> fromNullable(estimate);
            }
        }
        return Optional.absent();
    }

    @Override
    public void addStageEstimate(RestEstimate estimate) {
        // Recreates the list if it is null, then appends without checking for an existing estimate
        // with the same target.
        if (stages == null) {
            stages = Lists.newArrayList();
        }
        stages.add(estimate);
    }

    @Override
    public void addSkillEstimate(RestEstimate estimate) {
        if (skills == null) {
            skills = Lists.newArrayList();
        }
        skills.add(estimate);
    }

    @Override
    public void setTotal(RestEstimate estimate) {
        total = estimate;
    }
}
