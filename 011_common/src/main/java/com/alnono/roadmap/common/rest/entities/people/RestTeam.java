/*
 * Serializable view of a team. Built from an ITeam, it wraps each resource as a RestResource,
 * copies the scheduling settings, and holds plan and work items by reference. Teams built from id,
 * title and description start with null fields; their resources are collected through
 * addRestResource, which creates the list on first use.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.IterationStartType;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Only resources, planning mode, iteration start, sprint length, velocity, adjustment and the
 * absence flag are serialized. Plan and work items exist in memory only.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "team")
public class RestTeam extends BaseRestRankableDescribable implements ITeam
{

    @XmlElement(name = "resources")
    private List<RestResource> resources;

    @XmlElement
    private PlanningMode planningMode;

    @XmlElement
    private IterationStartType iterationStartType;

    @XmlElement
    private Integer weeksPerSprint;

    @XmlElement
    private Double velocity;

    @XmlElement
    private Double incrementalAdjustment;

    @XmlElement
    private Boolean autoAdjustToAbsences;

    private IPlan plan;

    private List<IWorkItem> workItems;

    /**
     * Private no-argument constructor for the binding framework.
     */
    @Deprecated
    private RestTeam()
    {

    }

    public RestTeam(String id, String title, String description)
    {
        super(id, title, description);
    }

    public RestTeam(ITeam team)
    {
        super(team);

        // Each source resource is wrapped in a new RestResource; the source list must be non-null.
        setResources(team.getResources());
        plan = team.getPlan();
        // Stored by reference: getWorkItems returns this same list, not a copy.
        workItems = team.getWorkItems();

        planningMode = team.getPlanningMode();
        iterationStartType = team.getIterationStartType();
        weeksPerSprint = team.getWeeksPerSprint();
        velocity = team.getVelocity();
        autoAdjustToAbsences = team.getAutoAdjustToAbsences();
        incrementalAdjustment = team.getIncrementalAdjustment();
    }

    @Override
    public List<IResource> getResources()
    {
        // Unlike the list getters in the other people classes, this returns null when no resources
        // are set. Otherwise it returns a new interface-typed copy, so adding to it does not
        // change the team; use addRestResource instead.
        return resources != null ? Lists.newArrayList((List) resources) : null;
    }

    /**
     * Private and called only from the copy constructor; it discards any earlier resources.
     */
    private void setResources(List<IResource> resources)
    {
        this.resources = Lists.newArrayList();
        for (IResource resource : resources)
        {
            this.resources.add(new RestResource(resource));
        }
    }

    @Override
    public IPlan getPlan()
    {
        return plan;
    }

    @Override
    public void setPlan(IPlan plan)
    {
        this.plan = plan;
    }

    @Override
    public void setPlanningMode(PlanningMode mode)
    {
        this.planningMode = mode;
    }

    @Override
    public PlanningMode getPlanningMode()
    {
        return planningMode;
    }

    @Override
    public IterationStartType getIterationStartType()
    {
        return iterationStartType;
    }

    @Override
    public void setIterationStartType(IterationStartType iterationStartType)
    {
        this.iterationStartType = iterationStartType;
    }

    @Override
    public List<IWorkItem> getWorkItems()
    {
        // Null for teams built from id, title and description, since only the copy constructor
        // sets it.
        return workItems;
    }

    @Override
    public Integer getWeeksPerSprint()
    {
        return weeksPerSprint;
    }

    @Override
    public void setWeeksPerSprint(Integer weeksPerSprint)
    {
        this.weeksPerSprint = weeksPerSprint;
    }

    @Override
    public Double getVelocity()
    {
        return velocity;
    }

    @Override
    public void setVelocity(Double velocity)
    {
        this.velocity = velocity;
    }

    @Override
    public Double getIncrementalAdjustment()
    {
        return incrementalAdjustment;
    }

    @Override
    public void setIncrementalAdjustment(Double incrementalAdjustment)
    {
        this.incrementalAdjustment = incrementalAdjustment;
    }

    @Override
    public Boolean getAutoAdjustToAbsences()
    {
        // Returned as stored, so callers must handle null; no default is applied here.
        return autoAdjustToAbsences;
    }

    @Override
    public void setAutoAdjustToAbsences(Boolean autoAdjustToAbsences)
    {
        this.autoAdjustToAbsences = autoAdjustToAbsences;
    }

    public void addRestResource(RestResource resource)
    {
        // Created on first use so that teams built without resources can still collect them one at
        // a time.
        if (resources == null)
        {
            resources = Lists.newArrayList();
        }
        resources.add(resource);
    }
}
