/*
 * Turns a ListVersionResult into a JAXB-bound reply. from walks the found versions in order and
 * copies each one's id, name and description into a RestVersionEntry. It converts the start and
 * release dates to epoch milliseconds and keeps null for a missing date. The more-available flag
 * is copied unchanged. The nested entry type is a plain holder with getters, bound by its
 * annotated fields only.
 */
package com.alnono.roadmap.common.rest.services.system.versions;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.extensions.versions.ListVersionResult;
import com.alnono.roadmap.common.extensions.versions.VersionData;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The versions a search found, and whether there are more than were returned.
 */
@XmlRootElement(name = "versionListResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestListVersionResponse {

    @XmlElement
    private List<RestVersionEntry> versions;

    /**
     * Primitive, so it is always present in the output and reads as false when unmarshalled
     * without a value.
     */
    @XmlElement
    private boolean moreAvailable;

    @Deprecated
    private RestListVersionResponse() {
    }

    public RestListVersionResponse(List<RestVersionEntry> versions, boolean moreAvailable) {
        this.versions = versions;
        this.moreAvailable = moreAvailable;
    }

    /**
     * Dates are sent as milliseconds; a missing date stays null.
     */
    public static RestListVersionResponse from(ListVersionResult result) {
        // A fresh list keeps the order of result.getVersions(). An empty result gives an empty
        // list, and moreAvailable is still copied.
        List<RestVersionEntry> versions = Lists.newArrayList();
        for (VersionData version : result.getVersions()) {
            // getTime gives milliseconds since the epoch, so a Date one second after the epoch
            // becomes 1000. The null checks keep a missing date null instead of calling getTime on
            // it.
            versions.add(new RestVersionEntry(version.getId(), version.getName(), version.getDescription(),
                    version.getStartDate() != null ? version.getStartDate().getTime() : null,
                    version.getReleaseDate() != null ? version.getReleaseDate().getTime() : null));
        }
        // The built list is passed in directly, not copied again.
        return new RestListVersionResponse(versions, result.isMoreAvailable());
    }

    public List<RestVersionEntry> getVersions() {
        return versions;
    }

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    /**
     * Also declared as a root element named "version", so one entry can be bound on its own as
     * well as inside the list.
     */
    @XmlRootElement(name = "version")
    @XmlAccessorType(XmlAccessType.NONE)
    public static class RestVersionEntry {

        @XmlElement
        private Long id;

        @XmlElement
        private String name;

        @XmlElement
        private String description;

        /**
         * Milliseconds since the epoch, or null when the version has no start date. releaseDate
         * below follows the same rule.
         */
        @XmlElement
        private Long startDate;

        @XmlElement
        private Long releaseDate;

        @Deprecated
        private RestVersionEntry() {
        }

        public RestVersionEntry(Long id, String name, String description, Long startDate, Long releaseDate) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.startDate = startDate;
            this.releaseDate = releaseDate;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Long getStartDate() {
            return startDate;
        }

        public Long getReleaseDate() {
            return releaseDate;
        }
    }
}
