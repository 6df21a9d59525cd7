/*
 * Stand-in for the host's API (com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public interface FieldLayoutItem {

    OrderableField getOrderableField();
}
