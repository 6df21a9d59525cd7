/*
 * JAXB-mapped request body, with root element bulk, that says which fields of which work items to
 * synchronise. Every flag is a nullable Boolean read through a getter that treats null as false,
 * so an element omitted from the payload means that field is not synced.
 */
package com.alnono.roadmap.common.rest.services.sync;

import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With XmlAccessType.NONE, only fields marked XmlElement are bound, so any new field needs that
 * annotation before it can be read from the payload.
 */
@XmlRootElement(name = "bulk")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemSyncConfiguration implements WorkItemSyncConfiguration {

    @XmlElement
    private Boolean syncDueDate;

    @XmlElement
    private Boolean syncEstimates;

    @XmlElement
    private Boolean syncAssignee;

    @XmlElement
    private Boolean syncVersionDestructively;

    @XmlElement
    private Boolean syncVersion;

    @XmlElement
    private Boolean syncTitle;

    @XmlElement
    private Boolean syncDetails;

    @XmlElement
    private List<String> ids;

    /**
     * deprecated because of JAXB-only use.
     */
    @Deprecated
    public RestWorkItemSyncConfiguration() {
    }

    /**
     * Sets only ids and four of the flags. syncVersion, syncTitle and syncDetails stay null, so
     * isVersionSynced, isSummarySynced and isDescriptionSynced report false for objects built with
     * this constructor.
     */
    public RestWorkItemSyncConfiguration(List<String> ids, boolean syncDueData, boolean syncAssignee, boolean syncEstimates, boolean syncVersionDestructively) {
        this.ids = ids;
        this.syncDueDate = syncDueData;
        this.syncEstimates = syncEstimates;
        this.syncAssignee = syncAssignee;
        this.syncVersionDestructively = syncVersionDestructively;
    }

    public boolean isAssigneeSynced() {
        return syncAssignee != null && syncAssignee;
    }

    public boolean isDueDateSynced() {
        return syncDueDate != null && syncDueDate;
    }

    public boolean isEstimateSynced() {
        return syncEstimates != null && syncEstimates;
    }

    public boolean isVersionSynced() {
        return syncVersion != null && syncVersion;
    }

    public boolean syncVersionsDestructively() {
        return syncVersionDestructively != null && syncVersionDestructively;
    }

    public List<String> getWorkItemIds() {
        return ids;
    }

    @Override
    public boolean isSummarySynced() {
        return syncTitle != null && syncTitle;
    }

    @Override
    public boolean isDescriptionSynced() {
        return syncDetails != null && syncDetails;
    }
}
