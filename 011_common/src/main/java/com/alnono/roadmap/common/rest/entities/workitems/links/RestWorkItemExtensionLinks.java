/*
 * Wraps a list of link responses under one root element, so all of a work item's links can be
 * returned as a single JAXB document. The constructor stores the list it is given, and the getter
 * returns that same list.
 */
package com.alnono.roadmap.common.rest.entities.workitems.links;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The enriched links of a work item.
 */
@XmlRootElement(name = "workItemLinks")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemExtensionLinks {

    @XmlElement
    private List<RestWorkItemExtensionLinkResponse> links;

    /**
     * Used only by JAXB. links stays null until unmarshalling sets it.
     */
    @SuppressWarnings("unused")
    @Deprecated
    private RestWorkItemExtensionLinks() {
        // for JAXB
    }

    public RestWorkItemExtensionLinks(List<RestWorkItemExtensionLinkResponse> links) {
        this.links = links;
    }

    public List<RestWorkItemExtensionLinkResponse> getLinks() {
        return links;
    }
}
