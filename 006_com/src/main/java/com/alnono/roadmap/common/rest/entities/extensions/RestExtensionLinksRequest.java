/*
 * Request body, bound from the element named extlinkrequest, that carries several links to store
 * at once and an optional progress configuration. addLinksTo in WorkItemExtensionLinkUtils reads
 * the links, and a non-null configuration makes createEnrichedLink fill status and progress into
 * the returned links.
 */
package com.alnono.roadmap.common.rest.entities.extensions;

import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "extlinkrequest")
@XmlAccessorType(XmlAccessType.NONE)
public class RestExtensionLinksRequest {

    @XmlElement
    private List<RestExtensionLinkRequest> links;

    @XmlElement
    private RestProgressConfiguration progressConfiguration;

    /**
     * Only for the object mapper; both fields stay null until binding fills them.
     */
    private RestExtensionLinksRequest() { // needed by object mapper

    }

    public RestExtensionLinksRequest(List<RestExtensionLinkRequest> links) {
        this.links = links;
    }

    public RestExtensionLinksRequest(List<RestExtensionLinkRequest> links, RestProgressConfiguration progressConfiguration) {
        this.links = links;
        this.progressConfiguration = progressConfiguration;
    }

    public List<RestExtensionLinkRequest> getLinks() {
        return links;
    }

    public RestProgressConfiguration getProgressConfiguration() {
        return progressConfiguration;
    }
}
