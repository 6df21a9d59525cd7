/*
 * Turns a filter search result into a JAXB result element listing filter descriptions with their
 * count. build converts each IssueFilterDescription through RestIssueFilterDescription.build,
 * keeping the source order, and hands the new list to the constructor, which derives the count.
 */
package com.alnono.roadmap.common.rest.entities.system;

import com.alnono.roadmap.common.extensions.filters.IssueFilterDescription;
import com.alnono.roadmap.common.extensions.filters.IssueFilterSearchResult;
import com.google.common.collect.Lists;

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
	
	public RestIssueFilterSearchResult(List<RestIssueFilterDescription> filters) {
		this.filters = filters;
		// The count is taken once here, so entries added to the list afterwards are not counted,
		// and a null list fails with a NullPointerException.
		this.filterCount = filters.size();
	}

	public static RestIssueFilterSearchResult build(IssueFilterSearchResult searchResult) {
		// Example: a search result with three filters gives three entries in the same order and a
		// filterCount of 3; an empty result gives an empty list and 0.
		List<RestIssueFilterDescription> filters = Lists.newArrayList();
		for (IssueFilterDescription filter : searchResult.getFilters()) {
			filters.add(RestIssueFilterDescription.build(filter));
		}
		return new RestIssueFilterSearchResult(filters);
	}
}
