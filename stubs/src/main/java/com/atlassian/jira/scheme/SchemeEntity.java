/*
 * Stand-in for the host's API (com.atlassian.jira.scheme.SchemeEntity), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.scheme;

public class SchemeEntity {

    private final String type;
    private final String parameter;
    private final Object entityTypeId;

    public SchemeEntity(final String type, final String parameter, final Object entityTypeId) {
        this.type = type;
        this.parameter = parameter;
        this.entityTypeId = entityTypeId;
    }

    public String getType() {
        return type;
    }

    public String getParameter() {
        return parameter;
    }

    public Object getEntityTypeId() {
        return entityTypeId;
    }
}
