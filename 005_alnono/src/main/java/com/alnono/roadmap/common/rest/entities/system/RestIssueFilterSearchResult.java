package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * http data transfer object for a filter result
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RestIssueFilterSearchResult {

	@XmlElement
	private List<RestIssueFilterDescription> filters;

	@XmlElement
	Integer filterCount;

	@Deprecated
	@SuppressWarnings("unused")
	private RestIssueFilterSearchResult() {
		// JIRA default constructor;
	}
	
	/**
	 * The count is taken once here; the list must not be null, and later changes to it leave the
	 * count stale.
	 */
	public RestIssueFilterSearchResult(List<RestIssueFilterDescription> filters) {
		this.filters = filters;
		this.filterCount = filters.size();
	}
}
