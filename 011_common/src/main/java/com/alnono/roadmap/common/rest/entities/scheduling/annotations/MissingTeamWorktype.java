/*
 * Holds one team id together with the resource ids and missing worktype ids that belong to it. The
 * public constructor copies the given sets into lists for XML output.
 */
package com.alnono.roadmap.common.rest.entities.scheduling.annotations;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "missingworktype")
@XmlAccessorType(XmlAccessType.NONE)
public class MissingTeamWorktype {

	@XmlElement
	String teamId;

	@XmlElement
	List<String> resourceIds;

	@XmlElement
	List<String> missingWorktypeIds;

	@SuppressWarnings("unused")
    @Deprecated
	private MissingTeamWorktype() {
		// needed for JAXB
	}

	/**
	 * Both sets are copied into new lists, so later changes to the sets do not reach this object.
	 * List order follows each set's iteration order, and a null set would fail in the copy.
	 */
	public MissingTeamWorktype(String teamId, Set<String> resourceIds, Set<String> missingWorktypeIds) {
		this.teamId = teamId;
		this.resourceIds = Lists.newArrayList(resourceIds);
		this.missingWorktypeIds = Lists.newArrayList(missingWorktypeIds);
	}

}
