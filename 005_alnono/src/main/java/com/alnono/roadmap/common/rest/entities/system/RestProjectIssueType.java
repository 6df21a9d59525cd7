/*
 * Pairs an issue type id with the fields that type requires within one project; both are set once
 * by the public constructor and are only read by JAXB.
 */
package com.alnono.roadmap.common.rest.entities.system;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * http data transfer object for a project issue type
 */
@XmlRootElement(name = "issueType")
@XmlAccessorType(XmlAccessType.NONE)
public class RestProjectIssueType {

	@XmlElement
	private String id;

	@XmlElement
	private List<String> requiredFields;

	@Deprecated
	private RestProjectIssueType() {
		// JIRA default constructor
	}

	/**
	 * The required-field list is kept by reference, not copied.
	 */
	public RestProjectIssueType(String id, List<String> requiredFields) {
		this.id = id;
		this.requiredFields = requiredFields;
	}
}
