/*
 * Single-team form of the missing worktype annotation. It records the work item's team, its
 * resource ids and the missing worktype ids as flat XML elements beside the base class's id and
 * type.
 */
package com.alnono.roadmap.common.rest.entities.scheduling.annotations;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "annotation")
@XmlAccessorType(XmlAccessType.NONE)
public class RestMissingWorktypeAnnotation extends RestSchedulingAnnotation {

	@XmlElement
	String teamId;

	@XmlElement
	List<String> resourceIds;

	@XmlElement
	List<String> missingWorktypeIds;

	@SuppressWarnings("unused")
    @Deprecated
	private RestMissingWorktypeAnnotation() {
		// needed for JAXB
	}

	public RestMissingWorktypeAnnotation(String workitemId, String annotationType, SchedulingWorkItem workitem,
			Set<String> worktypeIds) {
		super(workitemId, annotationType);
		// An absent team id becomes null, and JAXB then leaves the teamId element out of the XML.
		this.teamId = workitem.getTeamId().orNull();
		this.resourceIds = Lists.newArrayList(workitem.getResources());
		// The set is copied, so later changes to the caller's set are not seen here.
		this.missingWorktypeIds = Lists.newArrayList(worktypeIds);
	}
}
