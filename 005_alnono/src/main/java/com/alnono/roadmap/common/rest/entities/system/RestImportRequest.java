/*
 * Request body for an issue import, bound by JAXB from the search element: a query, the target
 * plan id, a result cap, the estimation method and three flags. It has no setters and only a
 * private constructor, so its values come from unmarshalling and are read through the getters.
 */
package com.alnono.roadmap.common.rest.entities.system;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * request model for jira issues import
 */
@XmlRootElement(name = "search")
@XmlAccessorType(XmlAccessType.NONE)
public class RestImportRequest {

	public static final String STORY_PONTS = "storypoints";

	public static final String ESTIMATES = "estimates";

	@XmlElement
	private String query;

	@XmlElement
	private String planId;

	@XmlElement
	private Boolean excludeLinked;

	@XmlElement
	private Long maxResults;

	@XmlElement
	private Boolean epicFetchEnabled;

	@XmlElement
	private String estimationMethod;

	@XmlElement
	private Boolean loadStoryPoints;

	/**
	 * JAXB needs a no-argument constructor; keeping it private leaves unmarshalling as the only
	 * way to build a request.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private RestImportRequest() {
		// hide this.
	}

	public String getQuery() {
		return query;
	}

	public String getPlanId() {
		return planId;
	}

	/**
	 * A missing element leaves the field null, which reads as false, so clients may omit
	 * excludeLinked.
	 */
	public boolean isExcludeLinked() {
		return excludeLinked != null && excludeLinked;
	}

	public Long getMaxResults() {
		return maxResults;
	}

	/**
	 * Null reads as false, so epic fetching is off unless the client sends true.
	 */
	public boolean isEpicFetchEnabled() {
		return epicFetchEnabled != null && epicFetchEnabled;
	}

	public String getEstimationMethod() {
		return estimationMethod;
	}

	/**
	 * Unlike the other two flags, this returns the Boolean as received, so callers get null when
	 * the element is absent and must handle it.
	 */
	public Boolean isLoadStoryPoints() {
		return loadStoryPoints;
	}

}
