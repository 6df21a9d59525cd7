/*
 * Request body for a bulk sync of work items, bound by JAXB: it holds the work item IDs and three
 * flags that pick which fields to sync. Unmarshalling fills the fields through the private
 * constructor, and callers read them only through the getters.
 */
package com.alnono.roadmap.common.rest.entities.workitems.bulk;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Context: rest
 * 
 * For bulk synchronizing of work items
 */
@XmlRootElement(name = "bulk")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemBulkSync {

    /**
     * Each flag is a boxed Boolean, so an element missing from the request reads as null rather
     * than false, and callers must handle that null.
     */
    @XmlElement
    private Boolean syncDueDate;

    @XmlElement
    private Boolean syncEstimates;

    @XmlElement
    private Boolean syncAssignee;

    @XmlElement
    private List<String> ids;

    /**
     * For Serialization
     */
    @Deprecated
    private RestWorkItemBulkSync() {
    }

    public List<String> getIds() {
        return ids;
    }

    public Boolean getSyncAssignee() {
        return syncAssignee;
    }

    public Boolean getSyncDueDate() {
        return syncDueDate;
    }

    public Boolean getSyncEstimates() {
        return syncEstimates;
    }

}
