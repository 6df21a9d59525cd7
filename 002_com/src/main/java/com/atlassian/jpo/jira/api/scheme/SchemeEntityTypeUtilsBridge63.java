/*
 * Edits a permission scheme's entity list for Jira 6.3 and later, where an entity's type id may be
 * a ProjectPermissionKey or the older numeric Long. Each public method first checks whether any
 * entity carries a key, then treats the whole list as that one form, removing or adding the
 * create-issue entry in the matching form.
 */
package com.atlassian.jpo.jira.api.scheme;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jpo.apis.SupportedVersions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * This class should be used for jira version 6.3 and higher.
 */
@Component
@SupportedVersions(minInclusive = "6.3")
public class SchemeEntityTypeUtilsBridge63 implements SchemeEntityTypeUtilsBridge
{
	private static final long CREATE_ISSUES_PERMISSION_TYPE = 11L;
	private static final String PROJECT_ROLE_SCHEME_ENTITY_TYPE = "projectrole";
	private static final String DEVELOPERS_PROJECT_ROLE = "10001";

	@Override
	public void removeCreateIssuePermission(final Iterable<SchemeEntity> entities)
	{
		// Computed once before removal starts, so the predicate judges the list by its form before
		// any entries are removed.
		final boolean projectPermissionTypeIsInUse = isProjectPermissionsTypeInUse(entities);
		Iterables.removeIf(entities, new Predicate<SchemeEntity>()
		{
			@Override
			@SuppressWarnings("unchecked")
			public boolean apply(final SchemeEntity entity)
			{
				if (projectPermissionTypeIsInUse)
				{
					// In key mode every entity is cast to a key, so a list that mixes keys and
					// Long ids throws ClassCastException here.
					final ProjectPermissionKey permissionKey = (ProjectPermissionKey) entity.getEntityTypeId();
					return permissionKey.equals(ProjectPermissions.CREATE_ISSUES);
				}
				else
				{
					final Long entityType = (Long) entity.getEntityTypeId();
					// With no keys present, every id is unboxed from Long, so a null id throws
					// NullPointerException.
					return entityType == CREATE_ISSUES_PERMISSION_TYPE;
				}
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addCreateIssuePermissionForDevelopers(final List<SchemeEntity> entities)
	{
		// An empty list has no keys, so it receives the numeric form of the permission.
		if (isProjectPermissionsTypeInUse(entities))
		{
			entities.add(new SchemeEntity(PROJECT_ROLE_SCHEME_ENTITY_TYPE, DEVELOPERS_PROJECT_ROLE, ProjectPermissions.CREATE_ISSUES));
		}
		else
		{
			// entities still use the numeric (pre 6.3) create issue permission type
			entities.add(new SchemeEntity(PROJECT_ROLE_SCHEME_ENTITY_TYPE, DEVELOPERS_PROJECT_ROLE, CREATE_ISSUES_PERMISSION_TYPE));
		}
	}

	/**
	 * Returns true as soon as one entity's type id is a ProjectPermissionKey, and false for an
	 * empty list.
	 */
	private boolean isProjectPermissionsTypeInUse(final Iterable<SchemeEntity> entities)
	{
		return Iterables.any(entities, new Predicate<SchemeEntity>()
		{
			@Override
			public boolean apply(final SchemeEntity entity)
			{
				return entity.getEntityTypeId() instanceof ProjectPermissionKey;
			}
		});
	}
}
