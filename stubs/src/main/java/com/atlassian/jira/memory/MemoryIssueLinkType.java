/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.issue.link.IssueLinkType;

// A link type kept in memory, e.g. "Blocks": outward "blocks", inward "is blocked by".
public class MemoryIssueLinkType implements IssueLinkType {

    private final Long id;
    private final String name;

    public MemoryIssueLinkType(final Long id, final String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof IssueLinkType && id.equals(((IssueLinkType) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
