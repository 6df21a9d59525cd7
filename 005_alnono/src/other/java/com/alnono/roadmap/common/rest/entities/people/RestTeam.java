/*
 * Represents a team for REST: resources, extension links, planning mode and weeks per sprint are
 * bound to XML, while plan and work items are held in memory only. The copy constructor converts
 * each resource into a RestResource and each extension link into a RestExtensionLink. It copies
 * plan and work items by reference. Getters for resources and links return fresh lists, so changes
 * go through addRestResource rather than through a returned list.
 */
package com.alnono.roadmap.common.rest.entities.people;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = RestTeam.TEAM)
@XmlAccessorType(XmlAccessType.NONE)
public class RestTeam extends BaseRestRankableDescribable implements ITeam {

	public static final String TEAM = "team";

	@XmlElement(name = "resources")
	private List<RestResource> resources;

	@XmlElement
	private List<RestExtensionLink> links;

	@XmlElement
	private PlanningMode planningMode;

	@XmlElement
	private Integer weeksPerSprint;

	private IPlan plan;

	private List<IWorkItem> workItems;



	@Deprecated
	private RestTeam() {
		// hide me
	}

	public RestTeam(String id, String title, String description) {
		super(id, title, description);
	}

	public RestTeam(ITeam team) {
		super(team);

		// The source's resource list must be non-null, because iterating a null list throws
		// NullPointerException.
		setResources(team.getResources());

		this.plan = team.getPlan();
		this.workItems = team.getWorkItems();

		this.planningMode = team.getPlanningMode();

		this.weeksPerSprint = team.getWeeksPerSprint();

		// With no source links the field stays null, so no links element is written, yet
		// getExtensionLinks still returns an empty list.
		if (team.getExtensionLinks().size() > 0) {
			this.links = Lists.newArrayList();
			for (IExtensionLink link : team.getExtensionLinks()) {
				this.links.add(new RestExtensionLink(link));
			}
		}
	}

	@Override
	public List<IResource> getResources() {
		// Null when no resources were ever set, as after the id/title/description constructor.
		return resources != null ? Lists.<IResource> newArrayList(resources) : null;
	}

	/**
	 * Replaces any existing resources with wrapped copies of the given ones.
	 */
	private void setResources(List<IResource> resources) {
		this.resources = Lists.newArrayList();
		for (IResource resource : resources) {
			this.resources.add(new RestResource(resource));
		}
	}

	@Override
	public IPlan getPlan() {
		return plan;
	}

	@Override
	public void setPlan(IPlan plan) {
		this.plan = plan;
	}

	@Override
	public void setPlanningMode(PlanningMode mode) {
		this.planningMode = mode;
	}

	@Override
	public PlanningMode getPlanningMode() {
		return planningMode;
	}

	@Override
	public List<IWorkItem> getWorkItems() {
		return workItems;
	}

	@Override
	public Integer getWeeksPerSprint() {
		return weeksPerSprint;
	}

	@Override
	public void setWeeksPerSprint(Integer weeksPerSprint) {
		this.weeksPerSprint = weeksPerSprint;
	}

	@Override
	public List<IExtensionLink> getExtensionLinks() {
		if (links != null) {
			return Lists.<IExtensionLink> newArrayList(links);
		} else {
			return Lists.newArrayList();
		}
	}


	public void addRestResource(RestResource resource) {
		// Creates the list on first use so teams built without resources can still collect them.
		if (resources == null) {
			resources = Lists.newArrayList();
		}
		resources.add(resource);
	}
}
