package com.alnono.roadmap.jira.common.components.issues;

import org.ofbiz.core.entity.GenericValue;

/**
 * One item of an issue's change log: which field changed and the text of its new value.
 */
public class IssueFieldChangeWrapper {

    private final String field;
    private final String newValue;

    public IssueFieldChangeWrapper(GenericValue changeItem) {
        this.field = changeItem.getString("field");
        this.newValue = changeItem.getString("newstring");
    }

    public String getField() {
        return field;
    }

    public String getNewValue() {
        return newValue;
    }
}
