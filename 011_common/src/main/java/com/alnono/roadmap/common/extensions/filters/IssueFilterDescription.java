/*
 * Immutable value for one saved issue filter of the host: its id, name, JQL text and favourite
 * flag, as returned by the filters extension.
 */
package com.alnono.roadmap.common.extensions.filters;

/**
 * A saved issue filter of the host.
 */
public class IssueFilterDescription {

    private final Long id;
    private final String name;
    private final String jql;
    /**
     * A boxed Boolean, so this flag can be null as well as true or false.
     */
    private final Boolean favourite;

    public IssueFilterDescription(Long id, String name, String jql, Boolean favourite) {
        this.id = id;
        this.name = name;
        this.jql = jql;
        this.favourite = favourite;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJql() {
        return jql;
    }

    public Boolean getFavourite() {
        return favourite;
    }
}
