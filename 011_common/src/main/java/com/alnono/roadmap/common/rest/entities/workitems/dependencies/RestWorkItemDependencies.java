/*
 * Pairs two lists of dependency work items for JAXB output: the items this work item requires and
 * the items that require it. The constructor stores the lists it is given, and the getters return
 * those same lists.
 */
package com.alnono.roadmap.common.rest.entities.workitems.dependencies;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The work items a work item requires and the ones that require it.
 */
@XmlRootElement(name = "dependencies")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemDependencies {

    @XmlElement
    private List<RestDependencyWorkItem> requires;

    @XmlElement
    private List<RestDependencyWorkItem> requiredBy;

    /**
     * Used only by JAXB. Both lists stay null, and a list element missing from the input also
     * leaves its field null.
     */
    @SuppressWarnings("unused")
    @Deprecated
    private RestWorkItemDependencies() {
        // for JAXB
    }

    public RestWorkItemDependencies(List<RestDependencyWorkItem> requires, List<RestDependencyWorkItem> requiredBy) {
        this.requires = requires;
        this.requiredBy = requiredBy;
    }

    public List<RestDependencyWorkItem> getRequires() {
        return requires;
    }

    public List<RestDependencyWorkItem> getRequiredBy() {
        return requiredBy;
    }
}
