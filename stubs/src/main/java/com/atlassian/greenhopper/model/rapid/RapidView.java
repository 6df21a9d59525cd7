/*
 * Stand-in for the host's API (com.atlassian.greenhopper.model.rapid.RapidView), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.model.rapid;

public class RapidView {

    private final Long id;
    private final String name;
    private final Long savedFilterId;
    private final boolean sprintSupportEnabled;

    private RapidView(final Long id, final String name, final Long savedFilterId, final boolean sprintSupportEnabled) {
        this.id = id;
        this.name = name;
        this.savedFilterId = savedFilterId;
        this.sprintSupportEnabled = sprintSupportEnabled;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getSavedFilterId() {
        return savedFilterId;
    }

    public boolean isSprintSupportEnabled() {
        return sprintSupportEnabled;
    }

    public static class RapidViewBuilder {

        private Long id;
        private String name;
        private Long savedFilterId;
        private boolean sprintSupportEnabled;

        public RapidViewBuilder id(final Long id) {
            this.id = id;
            return this;
        }

        public RapidViewBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public RapidViewBuilder savedFilterId(final Long savedFilterId) {
            this.savedFilterId = savedFilterId;
            return this;
        }

        public RapidViewBuilder sprintSupportEnabled(final boolean sprintSupportEnabled) {
            this.sprintSupportEnabled = sprintSupportEnabled;
            return this;
        }

        public RapidView build() {
            return new RapidView(id, name, savedFilterId, sprintSupportEnabled);
        }
    }
}
