/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// The fields required per project and issue type; none unless set.
public class MemoryFieldLayoutManager implements FieldLayoutManager {

    private final ConcurrentMap<String, List<FieldLayoutItem>> requiredItems = new ConcurrentHashMap<String, List<FieldLayoutItem>>();

    public void setRequired(final Project project, final String issueTypeId, final List<FieldLayoutItem> items) {
        requiredItems.put(key(project.getId(), issueTypeId), new ArrayList<FieldLayoutItem>(items));
    }

    @Override
    public FieldLayout getFieldLayout(final Project project, final String issueTypeId) {
        final Long projectId = project.getId();
        return new FieldLayout() {
            @Override
            public List<FieldLayoutItem> getRequiredFieldLayoutItems(final Project ignored, final List<String> issueTypes) {
                final List<FieldLayoutItem> retVal = new ArrayList<FieldLayoutItem>();
                final List<FieldLayoutItem> items = requiredItems.get(key(projectId, issueTypeId));
                if (items != null) {
                    retVal.addAll(items);
                }
                return retVal;
            }
        };
    }

    private static String key(final Long projectId, final String issueTypeId) {
        return projectId + "/" + issueTypeId;
    }
}
