/*
 * Builds a scheduling annotation that lists, team by team, the worktype ids missing for one work
 * item. It is written under the element name annotation. The constructor passes the id and type to
 * the base class, then turns each map entry into one MissingTeamWorktype.
 */
package com.alnono.roadmap.common.rest.entities.scheduling.annotations;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "annotation")
@XmlAccessorType(XmlAccessType.NONE)
public class RestMissingTeamWorktypeAnnotation extends RestSchedulingAnnotation {

	@XmlElement
	private List<MissingTeamWorktype> missingTeamWorktypes;

	@SuppressWarnings("unused")
    @Deprecated
	private RestMissingTeamWorktypeAnnotation() {
		// needed for JAXB
	}

	public RestMissingTeamWorktypeAnnotation(String workitemId, String annotationType, SchedulingWorkItem workitem,
											 Map<String, Set<String>> missingWorktypesPerTeam) {
		super(workitemId, annotationType);
		this.missingTeamWorktypes = buildMissingWorktypes(missingWorktypesPerTeam, workitem);
	}

	/**
	 * An empty map yields an empty list, which is then serialized with no entries.
	 */
	private static List<MissingTeamWorktype> buildMissingWorktypes(
			Map<String, Set<String>> missingWorktypes, SchedulingWorkItem workitem) {
		List<MissingTeamWorktype> retVal = Lists.newArrayList();
		for (Map.Entry<String, Set<String>> entry : missingWorktypes.entrySet()) {
			// Every entry gets the same resource ids, taken from the work item and not from the
			// team key. Entry order follows the map's iteration order.
			retVal.add(new MissingTeamWorktype(entry.getKey(), workitem.getResources(), entry.getValue()));
		}
		return retVal;
	}
}
