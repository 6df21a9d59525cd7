/*
 * Copies one title into a Jira issue or a work item and reports whether anything changed. The
 * constructor shortens the title once, so both apply methods compare and write the same value. For
 * issues, changes are staged on the input parameters, not set on the issue itself.
 */
package com.alnono.roadmap.jira.common.components.issues.sync.tasks;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

public class TitleSyncTask implements SyncTask
{

    private final CustomFields customFields;

    private String title;

    public TitleSyncTask(CustomFields customFields, String title)
    {
        this.customFields = customFields;
        // cut the title down to at most 255 characters
        if ( ( title != null ) && ( title.length() > 255) ) {
            // Keeps characters 0 to 254, so a 300-character title becomes its first 255; null is
            // stored unchanged.
            title = title.substring(0, 255);
        }
        this.title = title;
    }

    @Override
    public boolean apply(MutableIssue jiraIssue, IssueInputParameters issueInputParameters)
    {
        boolean modified = false;

        // Objects.equal treats two nulls as equal, so a null summary with a null title stages
        // nothing.
        if ( ! Objects.equal( jiraIssue.getSummary(), this.title ) )
        {
            issueInputParameters.setSummary(this.title);
            modified = true;
        }

        CustomField epicTitleField = customFields.tryGetEpicLabelField();
        // When no epic label field is returned, only the summary is compared.
        if ( ( epicTitleField != null ) && ! Objects.equal( jiraIssue.getCustomFieldValue(epicTitleField), this.title ) )
        {
            // The custom field value is passed as a one-element string array.
            issueInputParameters.addCustomFieldValue(epicTitleField.getIdAsLong(), new String[]{ this.title });
            modified = true;
        }
        return modified;
    }

    @Override
    public boolean apply(IWorkItem workItem) {
        // The comparison uses the shortened title, so a work item holding the full longer title is
        // overwritten.
        if ( Objects.equal( this.title, workItem.getTitle() ) )
        {
            return false;
        }

        workItem.setTitle( this.title );
        return true;
    }
}
