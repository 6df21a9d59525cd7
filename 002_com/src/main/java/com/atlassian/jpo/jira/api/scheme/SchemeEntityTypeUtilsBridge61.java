/*
 * Edits a permission scheme's entity list for Jira before 6.3, where permission types are numeric
 * Long ids. Removal drops every create-issue entry in place, and adding appends one that grants
 * create-issue to a project role.
 */
package com.atlassian.jpo.jira.api.scheme;

import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jpo.apis.SupportedVersions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * This class should be used for jira version lower than 6.3.
 */
@Component
@SupportedVersions(maxExclusive = "6.3")
public class SchemeEntityTypeUtilsBridge61 implements SchemeEntityTypeUtilsBridge
{
	/**
	 * Compared against each entity's type id on removal, and used as the type of the entry that is
	 * added.
	 */
	private static final long CREATE_ISSUES_PERMISSION_TYPE = 11L;
	private static final String PROJECT_ROLE_SCHEME_ENTITY_TYPE = "projectrole";
	private static final String DEVELOPERS_PROJECT_ROLE = "10001";

	@Override
	public void removeCreateIssuePermission(final Iterable<SchemeEntity> entities)
	{
		Iterables.removeIf(entities, new Predicate<SchemeEntity>()
		{
			@Override
			public boolean apply(final SchemeEntity input)
			{
				// Every type id is cast to Long and unboxed for the comparison, so a null id
				// throws NullPointerException.
				final Long entityType = (Long) input.getEntityTypeId();
				return entityType == CREATE_ISSUES_PERMISSION_TYPE;
			}
		});
	}

	@Override
	public void addCreateIssuePermissionForDevelopers(final List<SchemeEntity> entities)
	{
		entities.add(new SchemeEntity(PROJECT_ROLE_SCHEME_ENTITY_TYPE, DEVELOPERS_PROJECT_ROLE, CREATE_ISSUES_PERMISSION_TYPE));
	}
}
