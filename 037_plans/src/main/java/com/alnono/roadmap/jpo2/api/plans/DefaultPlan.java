package com.alnono.roadmap.jpo2.api.plans;

public class DefaultPlan implements Plan {

    private final long id;
    private final String title;

    public DefaultPlan(long id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultPlan && ((DefaultPlan) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
