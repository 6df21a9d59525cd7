/*
 * Describes one host version by id, name, description, start date and release date. Impl is the
 * holder that stores each value once at construction.
 */
package com.alnono.roadmap.common.extensions.versions;

import java.util.Date;

/**
 * A version of the host.
 */
public interface VersionData {

    Long getId();

    String getName();

    String getDescription();

    Date getStartDate();

    Date getReleaseDate();

    class Impl implements VersionData {

        private final Long id;
        private final String name;
        private final String description;
        /**
         * java.util.Date is mutable, and Impl hands out the same instances it was given, so
         * changing a returned date changes the stored one too.
         */
        private final Date startDate;
        private final Date releaseDate;

        public Impl(Long id, String name, String description, Date startDate, Date releaseDate) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.startDate = startDate;
            this.releaseDate = releaseDate;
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
        public String getDescription() {
            return description;
        }

        @Override
        public Date getStartDate() {
            return startDate;
        }

        @Override
        public Date getReleaseDate() {
            return releaseDate;
        }
    }
}
