/*
 * Reports bulk-add progress as two counts that the constructor sets together, for example done 3
 * of total 10. The private no-argument constructor exists only so JAXB can create instances.
 */
package com.alnono.roadmap.common.rest.entities.workitems.bulk;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * How far a bulk add has got: items done of the total.
 */
@XmlRootElement(name = "workItemBulkStatus")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemBulkStatus {

    /**
     * Integer rather than int, so a status read from a message without this element holds null
     * rather than zero.
     */
    @XmlElement
    private Integer done;

    @XmlElement
    private Integer total;

    @SuppressWarnings("unused")
    @Deprecated
    private RestWorkItemBulkStatus() {
        // for JAXB
    }

    public RestWorkItemBulkStatus(Integer done, Integer total) {
        this.done = done;
        this.total = total;
    }

    public Integer getDone() {
        return done;
    }

    public Integer getTotal() {
        return total;
    }
}
