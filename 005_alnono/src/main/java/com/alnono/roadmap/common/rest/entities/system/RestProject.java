/*
 * Mutable JAXB project element built step by step: the id constructor starts an empty issue-type
 * list, setters fill icon, key and name, and each addIssueType call appends one entry holding only
 * the issue type id and the fields that type requires in this project.
 */
package com.alnono.roadmap.common.rest.entities.system;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * http data transfer object for a project
 */
@XmlRootElement(name = "project")
@XmlAccessorType(XmlAccessType.NONE)
public class RestProject {

	@XmlElement
	private String icon;

	@XmlElement
	private Long id;

	@XmlElement
	private List<RestProjectIssueType> issueTypes;

	@XmlElement
	private String key;

	@XmlElement
	private String name;

	@Deprecated
	private RestProject() {
		// JIRA default constructor
	}

	public RestProject(Long id) {
		this.id = id;
		// Starts empty so addIssueType can append without a null check; the private JAXB
		// constructor leaves it null.
		this.issueTypes = Lists.newArrayList();
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void addIssueType(RestIssueType type, List<String> requiredFields) {
		// Only the type's id is kept, since RestProjectSearchResult lists full types once; a null
		// type throws a NullPointerException here, and adding the same type twice yields two
		// entries.
		this.issueTypes.add(new RestProjectIssueType(type.getId(), requiredFields));
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
