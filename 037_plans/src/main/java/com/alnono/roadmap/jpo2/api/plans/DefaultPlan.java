/*
 * Holds a plan's id and optional title in final fields; equality and hash use the id alone.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.google.common.base.Optional;

public class DefaultPlan implements Plan {

    private final long id;
    private final Optional<String> title;

    public DefaultPlan(long id, Optional<String> title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Optional<String> getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // Titles are ignored, and only another DefaultPlan can be equal, so a different Plan
        // implementation with the same id is not.
        return o instanceof DefaultPlan && ((DefaultPlan) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
