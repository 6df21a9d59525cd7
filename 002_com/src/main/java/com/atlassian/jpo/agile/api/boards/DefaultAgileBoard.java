/*
 * Immutable AgileBoard value: its three fields are set once in the constructor, and any of them
 * may be null.
 */
package com.atlassian.jpo.agile.api.boards;

public class DefaultAgileBoard implements AgileBoard {

    private final Long id;
    private final String name;
    private final Long filterId;

    public DefaultAgileBoard(Long id, String name, Long filterId) {
        this.id = id;
        this.name = name;
        this.filterId = filterId;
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
    public Long getFilterId() {
        return filterId;
    }

    @Override
    public String toString() {
        // Null fields print as "null", e.g. AgileBoard[7, Team, filter null].
        return "AgileBoard[" + id + ", " + name + ", filter " + filterId + "]";
    }
}
