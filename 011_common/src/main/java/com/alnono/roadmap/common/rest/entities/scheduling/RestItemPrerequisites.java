/*
 * An item's id and the ids it directly depends on, marshalled as a prerequisites element.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The direct prerequisites of one item.
 */
@XmlRootElement(name = "prerequisites")
@XmlAccessorType(XmlAccessType.NONE)
public class RestItemPrerequisites {

    @XmlElement
    private String id;

    /**
     * Ids only; nothing here checks whether they exist.
     */
    @XmlElement
    private List<String> prerequisites;

    @Deprecated
    private RestItemPrerequisites() {
    }

    /**
     * Both values are stored as given, including null.
     */
    public RestItemPrerequisites(String id, List<String> prerequisites) {
        this.id = id;
        this.prerequisites = prerequisites;
    }
}
