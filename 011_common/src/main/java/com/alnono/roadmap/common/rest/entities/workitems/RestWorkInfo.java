package com.alnono.roadmap.common.rest.entities.workitems;

import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.extensions.workitems.WorkData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The time spent on a linked issue; null when the issue tracker reports none.
 */
@XmlRootElement(name = "workInfo")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkInfo implements IWorkInfo {

    @XmlElement
    private Long timeSpent;

    @SuppressWarnings("unused")
    @Deprecated
    private RestWorkInfo() {
        // for JAXB
    }

    public RestWorkInfo(Long timeSpent) {
        this.timeSpent = timeSpent;
    }

    /**
     * The time spent on the issue itself.
     */
    public static RestWorkInfo createSelfWorkInfoFrom(WorkData data) {
        return new RestWorkInfo(data.getTimeSpent().orNull());
    }

    /**
     * The time spent on the issue together with the issues below it.
     */
    public static RestWorkInfo createFullWorkInfoFrom(WorkData data) {
        return new RestWorkInfo(data.getAggregatedTimeSpent().orNull());
    }

    @Override
    public Long getTimeSpent() {
        return timeSpent;
    }
}
