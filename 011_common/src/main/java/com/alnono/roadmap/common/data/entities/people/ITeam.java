/*
 * Team entity within a plan that carries its planning mode, the iteration start type and the
 * sprint length in weeks. It also holds a velocity, an incremental adjustment and a flag for
 * adjusting velocity to absences. It lists the work items and resources that belong to the team.
 * Each setting has a getter and a setter of the same boxed or enum type.
 */
package com.alnono.roadmap.common.data.entities.people;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;

public interface ITeam extends ISortable, IDescribable {

    void setPlanningMode(PlanningMode planningMode);

    PlanningMode getPlanningMode();

    /**
     * The day the team's iterations start on; may be null.
     */
    IterationStartType getIterationStartType();
    void setIterationStartType(IterationStartType iterationStartType);

    List<IWorkItem> getWorkItems();

    List<IResource> getResources();

    IPlan getPlan();
    void setPlan(IPlan plan);

    /**
     * Sprint length as a whole number of weeks.
     */
    Integer getWeeksPerSprint();
    void setWeeksPerSprint(Integer weeksPerSprint);

    Double getVelocity();
    void setVelocity(Double velocity);

    /**
     * Stored separately from velocity as its own Double.
     */
    Double getIncrementalAdjustment();
    void setIncrementalAdjustment(Double incrementalAdjustment);

    /**
     * Auto Adjust team velocity for absence of resources.
     */
    Boolean getAutoAdjustToAbsences();
    void setAutoAdjustToAbsences(Boolean autoAdjustToAbsences);

}
