/*
 * Wraps RestDependency entries so that one request can set prerequisites for several work items.
 * The list is filled by JAXB and stays null when absent.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Dependencies to set for several work items.
 */
@XmlRootElement(name = "dependencies")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDependencies {

    @XmlElement
    private List<RestDependency> dependencies;

    public List<RestDependency> getDependencies() {
        return dependencies;
    }
}
