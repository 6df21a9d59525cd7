package com.alnono.roadmap.jira.common.components.issues;

/**
 * The new value an issue update gave one field.
 */
public class IssueFieldChange {

    private final String field;
    private final String newValue;

    public IssueFieldChange(String field, String newValue) {
        this.field = field;
        this.newValue = newValue;
    }

    public String getField() {
        return field;
    }

    public String getNewValue() {
        return newValue;
    }
}
