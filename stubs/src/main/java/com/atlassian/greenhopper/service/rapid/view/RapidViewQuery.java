/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.rapid.view.RapidViewQuery), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service.rapid.view;

public class RapidViewQuery {

    private final String partialName;

    private RapidViewQuery(final String partialName) {
        this.partialName = partialName;
    }

    public String getPartialName() {
        return partialName;
    }

    public static class Builder {

        private String partialName;

        public Builder partialName(final String partialName) {
            this.partialName = partialName;
            return this;
        }

        public RapidViewQuery build() {
            return new RapidViewQuery(partialName);
        }
    }
}
