package com.alnono.roadmap.common.rest.services.sync;

import com.alnono.roadmap.common.handlers.sync.releases.ReleaseSyncConfiguration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The release part of a plan sync: which releases to write to their linked versions, and which of
 * their fields. A flag left out counts as false.
 */
@XmlRootElement(name = "releases")
@XmlAccessorType(XmlAccessType.NONE)
public class RestReleaseSyncConfiguration implements ReleaseSyncConfiguration {

    @XmlElement
    private List<String> ids;

    @XmlElement
    private Boolean syncStartDate;

    @XmlElement
    private Boolean syncReleaseDate;

    @XmlElement
    private Boolean syncName;

    /**
     * deprecated because of JAXB-only use.
     */
    @Deprecated
    public RestReleaseSyncConfiguration() {
    }

    @Override
    public List<String> getReleaseIds() {
        return ids;
    }

    @Override
    public boolean isSyncStartDate() {
        return syncStartDate != null && syncStartDate;
    }

    @Override
    public boolean isSyncReleaseDate() {
        return syncReleaseDate != null && syncReleaseDate;
    }

    @Override
    public boolean isSyncName() {
        return syncName != null && syncName;
    }
}
