/*
 * Lists Jira projects for the current user as ProjectData, along with the issue types they use,
 * filtered by a requested access level. Both public methods pass an anonymous ProjectRetrieval to
 * retrieveProjects, which first looks up JIRA Agile custom field data, then calls the retrieval to
 * choose projects and converts them up to an optional limit. Project choice goes through
 * getAllProjects and checkPermission, so listing and the default project share one access rule.
 * Issue types are gathered once per id across all projects, while each project keeps its own
 * required fields per type.
 */
package com.alnono.roadmap.jira.common.components.extension.projects;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.projects.IssueTypeData;
import com.alnono.roadmap.common.extensions.projects.ListProjectResult;
import com.alnono.roadmap.common.extensions.projects.ProjectAccess;
import com.alnono.roadmap.common.extensions.projects.ProjectData;
import com.alnono.roadmap.common.extensions.projects.ProjectExtension;
import com.alnono.roadmap.common.extensions.projects.ProjectIssueTypeData;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.BaseURL;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.customfields.JiraAgileCustomFieldData;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class JiraProjectExtension implements ProjectExtension
{

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraProjectExtension.class);

	private final ProjectService projectService;

	private final AvatarService avatarService;

	private final ApplicationProperties applicationProperties;

	private final FieldLayoutManager fieldLayoutManager;

	private final JiraAuthenticationContext authenticationContext;

	private final PermissionManager permissionManager;

	@Autowired
	public JiraProjectExtension(ProjectService projectService,
								AvatarService avatarService,
								ApplicationProperties applicationProperties,
								FieldLayoutManager fieldLayoutManager,
								JiraAuthenticationContext authenticationContext,
								PermissionManager permissionManager)
	{
		this.projectService = projectService;
		this.avatarService = avatarService;
		this.applicationProperties = applicationProperties;
		this.fieldLayoutManager = fieldLayoutManager;
		this.authenticationContext = authenticationContext;
		this.permissionManager = permissionManager;
	}

	@Override
	public ListProjectResult listProjects(final ProjectAccess projectAccess,
										  final String queryString,
										  Integer maxResults,
										  final Set<Long> excludedIds)
	{
		// The current user is read inside apply, so it is resolved only when retrieveProjects
		// calls the retrieval, after the agile field lookup.
		return retrieveProjects(maxResults, new ProjectRetrieval()
		{
			@Override
			public List<Project> apply() {
				List<Project> retVal = Lists.newArrayList();

				ApplicationUser applicationUser = authenticationContext.getUser();
				List<Project> viewableProjects = getAllProjects(applicationUser, projectAccess);

				for (Project project : viewableProjects)
				{
					String name = project.getName();
					String key = project.getKey();

					// skip over excluded ids
					if(excludedIds != null && excludedIds.contains(project.getId())) {
						continue;
					}

					boolean match;
					// Matching is a case-insensitive substring test on name or key; for example
					// the query "road" matches the key "ROAD" and the name "Roadmap Team". A null
					// query keeps every project that is not excluded.
					if (queryString != null)
					{
						match = (name != null && name.toLowerCase().contains(queryString.toLowerCase()))
								|| (key != null && key.toLowerCase().contains(queryString.toLowerCase()));
					}
					else
					{
						match = true;
					}

					if (match)
					{
						retVal.add(project);
					}
				}
				return retVal;
			}
		});
	}

	@Override
	public ListProjectResult getDefaultedProject(final ProjectAccess projectAccess, final Long projectId)
	{
		// No limit is passed, so the single project returned here never sets moreAvailable.
		return retrieveProjects(null, new ProjectRetrieval()
		{
			@Override
			public List<Project> apply() {
				ApplicationUser applicationUser = authenticationContext.getUser();
				ProjectService.GetProjectResult getResult = projectService.getProjectById(applicationUser, projectId);

				// The requested project is used only if the lookup is valid and the user passes
				// the same access check as in listing; otherwise the first permitted project
				// stands in, and an empty list results when there is none.
				if(getResult.isValid() && getResult.getProject() != null && checkPermission(getResult.getProject(), applicationUser, projectAccess)) {
					return Lists.newArrayList(getResult.getProject());
				}

				List<Project> viewableProjects = getAllProjects(applicationUser, projectAccess);
				if(viewableProjects.size() > 0) {
					return Lists.newArrayList(viewableProjects.get(0));
				}

				return Lists.newArrayList();
			}
		});
	}

	private List<Project> getAllProjects(final ApplicationUser user, final ProjectAccess projectAccess)
	{
		ServiceOutcome<List<Project>> allProjects = projectService.getAllProjects(user);
		if(!allProjects.isValid()) {
			LOGGER.warn("Failed to retrieve viewable projects.");
			for (String errorMessage : allProjects.getErrorCollection().getErrorMessages()) {
				LOGGER.warn(errorMessage);
			}

			// the errors are only logged; an empty list is returned
			return Lists.newArrayList();
		}

		// Only projects that pass checkPermission for the requested access are kept; the filtered
		// view is copied into a new list.
		return Lists.newArrayList(Iterables.filter(allProjects.getReturnedValue(), new Predicate<Project>() {
			@Override
			public boolean apply(@Nullable Project project) {
				return checkPermission(project, user, projectAccess);
			}
		}));
	}

	/**
	 * BROWSE grants every project without a permission call. CREATE_ISSUES checks only permission
	 * 11 and returns false when it is missing, without falling back to 23; any other access level
	 * checks permission 23.
	 */
	private boolean checkPermission(Project project, ApplicationUser user, ProjectAccess projectAccess) {
		if(projectAccess == ProjectAccess.BROWSE) {
			return true;
		} else if(projectAccess == ProjectAccess.CREATE_ISSUES) {
			// 11: create issue permission
			if(permissionManager.hasPermission(11, project, user.getDirectoryUser())) {
				return true;
			}
		// 23: project administration permission
		} else if(permissionManager.hasPermission(23, project, user.getDirectoryUser())) {
			return true;
		}
		return false;
	}

	private ListProjectResult retrieveProjects(Integer maxResults, ProjectRetrieval retrieval)
	{
		String baseUrl = BaseURL.get(applicationProperties);

		JiraAgileCustomFieldData agileCustomFieldData = null;
		boolean agileCustomFieldsUnavailable = false;
		// A JiraAgileUnavailableException leaves the unavailable flag false, while a missing agile
		// custom field sets it so the result can report it; in both cases agileCustomFieldData
		// stays null.
		if(JiraAgile.isAvailable()) {
			try {
				agileCustomFieldData = CustomFields.getJiraAgileData();
			} catch (JiraAgileUnavailableException e) {
				// handled below with no JIRA Agile data
			} catch (JiraAgileCustomFieldUnavailableException e) {
				agileCustomFieldsUnavailable = true;
			}
		}

		List<ProjectData> projects = Lists.newArrayList();
		Map<String, IssueTypeData> issueTypes = Maps.newHashMap();
		boolean moreAvailable = false;
		List<Project> retrievedProjects = retrieval.apply();

		for (Project project : retrievedProjects)
		{
			// The limit is checked before a project is converted, so moreAvailable is set only
			// when a further project exists: with maxResults 2 and three projects, the third
			// iteration breaks with moreAvailable true, while exactly two projects leave it false.
			// A maxResults of 0 yields no projects and reports more when any were retrieved.
			if (maxResults != null && projects.size() == maxResults)
			{
				moreAvailable = true;
				break;
			}

			List<ProjectIssueTypeData> projectIssueTypes = Lists.newArrayList();
			for (IssueType type : project.getIssueTypes())
			{
				String id = type.getId();
				List<String> requiredFields = Lists.newArrayList();
				FieldLayout layout = fieldLayoutManager.getFieldLayout(project, id);
				List<FieldLayoutItem> items = layout.getRequiredFieldLayoutItems(project, Lists.newArrayList(id));
				for (FieldLayoutItem item : items)
				{
					requiredFields.add(item.getOrderableField().getId());
				}

				// Story points count for a type when the agile story points field is global or
				// lists this type id; without agile data they are always off.
				boolean storyPointEnabled = (agileCustomFieldData != null &&
						(agileCustomFieldData.getStoryPointsCustomField().isGlobal() || agileCustomFieldData.getStoryPointEnabledIssueTypeIds().contains(id)));

				// issueTypes is keyed by type id, so a type shared by several projects appears
				// once in the result, with the data from the last project that put it.
				issueTypes.put(id, new IssueTypeData.Impl(id, type.getName(), type.getDescription(), IconURLs.adapt(baseUrl, type.getIconUrl()), type.isSubTask(), storyPointEnabled));
				projectIssueTypes.add(new ProjectIssueTypeData.Impl(id, requiredFields));
			}

			String avatarUrl = avatarService.getProjectAvatarURL(project, Avatar.Size.SMALL).toString();
			projects.add(new ProjectData.Impl(project.getId(), project.getKey(), project.getName(), avatarUrl, projectIssueTypes));
		}

		boolean timeTrackingEnabled = TimeTracking.isEnabled(applicationProperties);
		ListProjectResult result;

		// The four agile ids are filled only when agile data was loaded, and then the unavailable
		// flag is always false; otherwise the ids are null and the flag tells whether the custom
		// field lookup failed.
		if(agileCustomFieldData != null) {
			result = new ListProjectResult.Impl(
					projects,
					Lists.newArrayList(issueTypes.values()),
					moreAvailable,
					timeTrackingEnabled,
					agileCustomFieldData.getEpicIssueTypeId(),
					agileCustomFieldData.getEpicLinkField().getId(),
					agileCustomFieldData.getEpicLabelField().getId(),
					agileCustomFieldData.getStoryPointsCustomField().getId(),
					false);
		} else {
			result = new ListProjectResult.Impl(
					projects,
					Lists.newArrayList(issueTypes.values()),
					moreAvailable,
					timeTrackingEnabled,
					null,
					null,
					null,
					null,
					agileCustomFieldsUnavailable
			);
		}

		return result;
	}

	/**
	 * Lets each public method supply only its selection rule while retrieveProjects handles the
	 * conversion and the limit.
	 */
	private interface ProjectRetrieval {
		List<Project> apply();
	}
}
