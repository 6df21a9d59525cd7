/*
 * Response for an issue import, written by JAXB as a result element holding the imported entries,
 * a total count and flags for agile and story point availability, all set once through the public
 * constructor.
 */
package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * response model for jira issues import
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RestImportResult {

	@XmlElement
	private List<RestImportResultEntry> items;

	@XmlElement
	private Long total;

	@XmlElement
	private Boolean agileUnavailable;

	@XmlElement
	private Boolean storyPointsUnavailable;

	/**
	 * Private no-argument constructor that JAXB needs to create the instance reflectively.
	 */
	@Deprecated
	private RestImportResult() {
		// JIRA default constructor;
	}

	/**
	 * The list reference is stored as given, so later changes to the caller's list appear in the
	 * response.
	 */
	public RestImportResult(List<RestImportResultEntry> items, Long total, Boolean agileUnavailable,
			Boolean storyPointsUnavailable) {
		this.items = items;
		this.total = total;
		this.agileUnavailable = agileUnavailable;
		this.storyPointsUnavailable = storyPointsUnavailable;
	}
}
