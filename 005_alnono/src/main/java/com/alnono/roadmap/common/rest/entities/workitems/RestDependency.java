package com.alnono.roadmap.common.rest.entities.workitems;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A work item and the work items it requires (replacing the ones before).
 */
@XmlRootElement(name = "dependency")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDependency {

    @XmlElement
    private String id;

    @XmlElement
    private List<String> prerequisites;

    public String getId() {
        return id;
    }

    public List<String> getPrerequisites() {
        return prerequisites;
    }
}
