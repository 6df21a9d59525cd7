/*
 * Pairs a fix version's id with its name. Impl is a plain holder whose final fields are set once
 * in the constructor and are returned unchanged by the getters.
 */
package com.alnono.roadmap.common.extensions.workitems.search;

/**
 * A fix version of a host issue.
 */
public interface VersionData {

    Long getId();

    String getName();

    class Impl implements VersionData {

        private final Long id;
        private final String name;

        public Impl(Long id, String name) {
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
    }
}
