/*
 * Wraps the list of enriched release links for a release in one releaseLinks element.
 */
package com.alnono.roadmap.common.rest.entities.releases.links;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The enriched links of a release.
 */
@XmlRootElement(name = "releaseLinks")
@XmlAccessorType(XmlAccessType.NONE)
public class RestReleaseExtensionLinks {

    @XmlElement
    private List<RestReleaseExtensionLinkResponse> links;

    @SuppressWarnings("unused")
    @Deprecated
    private RestReleaseExtensionLinks() {
        // for JAXB
    }

    /**
     * Stores the caller's list itself, so later changes to it show up when it is marshalled.
     */
    public RestReleaseExtensionLinks(List<RestReleaseExtensionLinkResponse> links) {
        this.links = links;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<RestReleaseExtensionLinkResponse> getLinks() {
        return links;
    }
}
