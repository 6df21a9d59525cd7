/*
 * Holds the epic name, epic link and story point fields of the Agile add-on, together with the
 * issue type ids they apply to. All fields are final and are set only by the constructor. The set
 * of issue type ids is kept as it is handed in and is not copied.
 */
package com.alnono.roadmap.jira.common.components.utils.customfields;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.Set;

/**
 * The custom fields the Agile plug-in manages, with the issue types they apply to.
 */
public class JiraAgileCustomFieldData {

    private final CustomField epicNameField;
    private final CustomField epicLinkField;
    private final CustomField storyPointsField;
    private final String epicIssueTypeId;
    private final Set<String> storyPointEnabledIssueTypeIds;

    public JiraAgileCustomFieldData(CustomField epicNameField, CustomField epicLinkField, CustomField storyPointsField,
            String epicIssueTypeId, Set<String> storyPointEnabledIssueTypeIds) {
        this.epicNameField = epicNameField;
        this.epicLinkField = epicLinkField;
        this.storyPointsField = storyPointsField;
        this.epicIssueTypeId = epicIssueTypeId;
        this.storyPointEnabledIssueTypeIds = storyPointEnabledIssueTypeIds;
    }

    /**
     * Returns the epic name field under the getter name getEpicLabelField.
     */
    public CustomField getEpicLabelField() {
        return epicNameField;
    }

    public CustomField getEpicLinkField() {
        return epicLinkField;
    }

    public CustomField getStoryPointsCustomField() {
        return storyPointsField;
    }

    /**
     * Null when the epic name field is bound to no single issue type.
     */
    public String getEpicIssueTypeId() {
        return epicIssueTypeId;
    }

    /**
     * Returns the very set the constructor received, so any change its owner makes also shows
     * here.
     */
    public Set<String> getStoryPointEnabledIssueTypeIds() {
        return storyPointEnabledIssueTypeIds;
    }
}
