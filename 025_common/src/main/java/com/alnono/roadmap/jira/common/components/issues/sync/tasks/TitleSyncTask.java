/*
 * Syncs a title between a plan and Jira. The constructor caps it at 255 characters. apply(issue)
 * sets the summary and, on issue types tied to the epic label field, that field too.
 * apply(workItem) sets the work item's title.
 */
package com.alnono.roadmap.jira.common.components.issues.sync.tasks;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.Set;

public class TitleSyncTask implements SyncTask {

    private final CustomFields customFields;
    private String title;

    public TitleSyncTask(CustomFields customFields, String title) {
        this.customFields = customFields;

        // cap the title at 255 characters
        if (title != null && title.length() > 255) {
            title = title.substring(0,255);
        }

        this.title = title;
    }

    @Override
    public boolean apply(final MutableIssue issue, final IssueInputParameters issueInputParameters) {
        // Either update sets this flag, so a change to only the summary or only the epic label
        // still reports true.
        boolean modified = false;
        if (!Objects.equal(issue.getSummary(), title)) {
            issueInputParameters.setSummary(title);
            modified = true;
        }

        CustomField epicTitleField = this.customFields.tryGetEpicLabelField();
        if (epicTitleField != null) {
            Set<String> epicIssueTypes = this.customFields.getAssociatedIssueTypeIds(epicTitleField);

            // The epic label is written only for issue types associated with that field.
            if (epicIssueTypes.contains(issue.getIssueTypeObject().getId())) {
                if (!Objects.equal(issue.getCustomFieldValue(epicTitleField), title)) {
                    issueInputParameters.addCustomFieldValue(epicTitleField.getIdAsLong(), title);
                    modified = true;
                }
            }
        }

        return modified;
    }

    @Override
    public boolean apply(IWorkItem workItem) {
        // Two null titles count as equal, so nothing is set.
        if (Objects.equal(title, workItem.getTitle())) {
            return false;
        }

        workItem.setTitle(title);
        return true;
    }

}
