/*
 * Stand-in for the host's API (com.atlassian.jira.sharing.search.SharedEntitySearchParametersBuilder), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.sharing.search;

public class SharedEntitySearchParametersBuilder {

    private String name;
    private SharedEntitySearchParameters.TextSearchMode textSearchMode;

    public SharedEntitySearchParametersBuilder setName(final String name) {
        this.name = name;
        return this;
    }

    public SharedEntitySearchParametersBuilder setTextSearchMode(final SharedEntitySearchParameters.TextSearchMode textSearchMode) {
        this.textSearchMode = textSearchMode;
        return this;
    }

    public SharedEntitySearchParameters toSearchParameters() {
        final String name = this.name;
        final SharedEntitySearchParameters.TextSearchMode mode = this.textSearchMode;
        return new SharedEntitySearchParameters() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public TextSearchMode getTextSearchMode() {
                return mode;
            }
        };
    }
}
