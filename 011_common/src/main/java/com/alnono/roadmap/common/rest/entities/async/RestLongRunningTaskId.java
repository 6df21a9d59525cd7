package com.alnono.roadmap.common.rest.entities.async;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The id under which a started task's progress and result are asked for.
 */
@XmlRootElement(name = "taskId")
@XmlAccessorType(XmlAccessType.NONE)
public class RestLongRunningTaskId {

    @XmlElement
    private String id;

    @SuppressWarnings("unused")
    @Deprecated
    private RestLongRunningTaskId() {
        // for JAXB
    }

    public RestLongRunningTaskId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
