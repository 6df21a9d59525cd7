package com.atlassian.jpo.agile.api.boards;

/**
 * An Agile board: its id, name and the id of the filter it shows.
 */
public interface AgileBoard {

    Long getId();

    String getName();

    Long getFilterId();
}
