/*
 * Builds the JAXB answer to a project listing: epic link and label field names, the epic issue
 * type, the time tracking flag, the projects and the issue types they use. from first indexes
 * every issue type by id, then converts each project, resolving its issue type ids against that
 * index, and finally emits the index values as one shared type list. The public no-argument
 * constructor leaves every field null.
 */
package com.alnono.roadmap.common.rest.entities.system;

import com.alnono.roadmap.common.extensions.projects.IssueTypeData;
import com.alnono.roadmap.common.extensions.projects.ListProjectResult;
import com.alnono.roadmap.common.extensions.projects.ProjectData;
import com.alnono.roadmap.common.extensions.projects.ProjectIssueTypeData;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * http data transfer object for a project search result
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RestProjectSearchResult {

	@XmlElement
	private String epicLinkField;

	@XmlElement
	private String epicLabelField;

	@XmlElement
	private String epicIssueType;

	@XmlElement
	private Boolean timeTrackingEnabled;

	@XmlElement
	private List<RestProject> projects;

	@XmlElement
	private List<RestIssueType> issueTypes;

	public RestProjectSearchResult() {
		// JIRA default constructor
	}

	public RestProjectSearchResult(String epicLinkField, String epicLabelField, String epicIssueType,
			Boolean timeTrackingEnabled, List<RestProject> projects, List<RestIssueType> issueTypes) {
		this.epicLinkField = epicLinkField;
		this.epicLabelField = epicLabelField;
		this.epicIssueType = epicIssueType;

		this.timeTrackingEnabled = timeTrackingEnabled;
		this.projects = projects;
		this.issueTypes = issueTypes;
	}

	/**
	 * Each project lists its issue types by id with the fields it requires for them; the issue
	 * types themselves are listed once.
	 */
	public static RestProjectSearchResult from(ListProjectResult result) {
		// A LinkedHashMap keeps the source order for the output list; a repeated id replaces the
		// earlier type while keeping its first position.
		Map<String, RestIssueType> issueTypes = Maps.newLinkedHashMap();
		for (IssueTypeData type : result.getIssueTypes()) {
			issueTypes.put(type.getId(), new RestIssueType(type.getId(), type.getDescription(), type.getIconUrl(), type.getName(), type.isSubTask(), type.isStoryPointEnabled()));
		}
		List<RestProject> projects = Lists.newArrayList();
		for (ProjectData project : result.getProjects()) {
			RestProject restProject = new RestProject(project.getId());
			restProject.setIcon(project.getAvatarUrl());
			restProject.setKey(project.getKey());
			restProject.setName(project.getName());
			for (ProjectIssueTypeData type : project.getIssueTypes()) {
				// An id missing from the index yields null, and addIssueType then throws a
				// NullPointerException, so every type a project uses must appear in
				// result.getIssueTypes().
				restProject.addIssueType(issueTypes.get(type.getId()), type.getRequiredFields());
			}
			projects.add(restProject);
		}
		// Example: types A and B with two projects both using A give a type list [A, B] and two
		// projects whose entries each hold A's id with their own required fields.
		return new RestProjectSearchResult(result.getEpicLinkField(), result.getEpicLabelField(), result.getEpicIssueType(), result.isTimeTrackingEnabled(), projects, Lists.newArrayList(issueTypes.values()));
	}
}
