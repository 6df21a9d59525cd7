/*
 * Serializes one worklog entry as a key with the time spent and a running total; the times are set
 * after construction, and the class has no getters.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "worklog")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorklog {

    @XmlElement
    private String key;
    @XmlElement
    private Long timeSpent;
    @XmlElement
    private Long timeSpentTotal;

    /**
     * Private no-argument constructor kept for JAXB.
     */
    @Deprecated
    private RestWorklog() {

    }

    public RestWorklog(String key) {
        this.key = key;
    }

    public void setTimeSpent(Long timeSpent) {
        this.timeSpent = timeSpent;
    }

    public void setTimeSpentTotal(Long timeSpentTotal) {
        this.timeSpentTotal = timeSpentTotal;
    }
}
