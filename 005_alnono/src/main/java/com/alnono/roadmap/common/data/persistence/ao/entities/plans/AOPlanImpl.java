/*
 * Implementation class behind the AOPlan entity, wrapping the active-objects plan record. It
 * exposes the record's columns as the domain API, turning nullable dates into Optional and
 * relation arrays into new lists. Replanning uses two date columns: setReplanningDate stores a
 * pending date, applyReplanning copies it onto the main date, and clearReplanning drops it.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

import java.util.List;

public class AOPlanImpl extends AOIdentifiableImpl {

    private final AOPlan plan;

    public AOPlanImpl(AOPlan plan) {
        super(plan);
        this.plan = plan;
    }

    /**
     * Only nulls the pending replanning date and leaves the main date alone, so a pending value
     * that should be kept must go through applyReplanning before this call.
     */
    public void clearReplanning(ActiveObjectsUtilities utils) {
        this.plan.setAOReplanningDate(null);
    }

    /**
     * With no pending date the main date is left unchanged rather than nulled. For example, date
     * 100 and replanning 200 become date 200, and the replanning date stays 200 until it is
     * cleared.
     */
    public void applyReplanning(ActiveObjectsUtilities utils) {
        if (this.plan.getAOReplanningDate() != null) {
            this.plan.setAODate(this.plan.getAOReplanningDate());
        }
    }

    public Optional<Long> getDate() {
        return Optional.fromNullable(this.plan.getAODate());
    }

    public void setDate(Long date) {
        this.plan.setAODate(date);
    }

    public Optional<Long> getReplanningDate() {
        return Optional.fromNullable(this.plan.getAOReplanningDate());
    }

    public void setReplanningDate(Long date) {
        this.plan.setAOReplanningDate(date);
    }

    /**
     * Each call copies the relation array into a new ArrayList, so adding to or removing from the
     * returned list does not change the stored relations.
     */
    public List<IStage> getStages() {
        return Lists.newArrayList(this.plan.getAOStages());
    }

    public List<ITheme> getThemes() {
        return Lists.newArrayList(this.plan.getAOThemes());
    }

    public List<ITeam> getTeams() {
        return Lists.newArrayList(this.plan.getAOTeams());
    }

    public List<IWorkItem> getWorkItems() {
        return Lists.newArrayList(this.plan.getAOWorkItems());
    }

    /**
     * A null streams array yields an empty list here instead of being handed to
     * Lists.newArrayList, which would fail on null.
     */
    public List<IStream> getStreams() {
        AOStream[] streams = this.plan.getAOStreams();
        if (streams == null) {
            return Lists.newArrayList();
        }
        return Lists.newArrayList(streams);
    }

    public List<IPerson> getPersons() {
        return Lists.newArrayList(this.plan.getAOPersons());
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

    /**
     * Wraps the plan's configuration record in a new RestPlanConfiguration on each call.
     */
    public IPlanConfiguration getPlanConfiguration() {
        return new RestPlanConfiguration(this.plan.getAoPlanConfiguration());
    }

}
