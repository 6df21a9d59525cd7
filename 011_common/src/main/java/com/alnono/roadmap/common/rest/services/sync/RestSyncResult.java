package com.alnono.roadmap.common.rest.services.sync;

import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer of a plan sync: the result of its work item part and of its release part.
 */
@XmlRootElement(name = "syncResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSyncResult {

    @XmlElement
    private RestBulkItemResult workItems;

    @XmlElement
    private RestBulkItemResult releases;

    /**
     * deprecated because of JAXB-only use.
     */
    @Deprecated
    public RestSyncResult() {
    }

    public RestSyncResult(RestBulkItemResult workItems, RestBulkItemResult releases) {
        this.workItems = workItems;
        this.releases = releases;
    }
}
