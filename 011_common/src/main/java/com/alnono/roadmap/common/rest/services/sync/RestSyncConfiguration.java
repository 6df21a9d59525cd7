/*
 * JAXB-bound body of a plan sync with two nested parts, work items and releases. Each getter wraps
 * its part with Optional.fromNullable, so a part left out of the request reads as absent rather
 * than null. Only the annotated fields are bound, and the no-argument constructor serves
 * unmarshalling.
 */
package com.alnono.roadmap.common.rest.services.sync;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.handlers.sync.SyncConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A plan sync: its work item part and its release part, each optional.
 */
@XmlRootElement(name = "sync")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSyncConfiguration implements SyncConfiguration<RestWorkItemSyncConfiguration, RestReleaseSyncConfiguration> {

    @XmlElement
    private RestWorkItemSyncConfiguration workItems;

    @XmlElement
    private RestReleaseSyncConfiguration releases;

    /**
     * deprecated because of JAXB-only use.
     */
    @Deprecated
    public RestSyncConfiguration() {
    }

    @Override
    public Optional<RestWorkItemSyncConfiguration> getWorkItemSyncConfiguration() {
        return Optional.fromNullable(workItems);
    }

    @Override
    public Optional<RestReleaseSyncConfiguration> getReleaseSyncConfiguration() {
        return Optional.fromNullable(releases);
    }
}
