package com.alnono.roadmap.common.rest.entities.extensions;

import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One extension link (key and link) to add or remove; the progress configuration, when given,
 * says how the linked issue's progress is read.
 */
@XmlRootElement(name = "extlink")
@XmlAccessorType(XmlAccessType.NONE)
public class RestExtensionLinkRequest {

    @XmlElement
    private String key;

    @XmlElement
    private String link;

    @XmlElement
    private RestProgressConfiguration progressConfiguration;

    @SuppressWarnings("unused")
    private RestExtensionLinkRequest() { // needed by object mapper
    }

    public RestExtensionLinkRequest(String key, String link) {
        this.key = key;
        this.link = link;
    }

    public String getKey() {
        return key;
    }

    public String getLink() {
        return link;
    }

    public RestProgressConfiguration getProgressConfiguration() {
        return progressConfiguration;
    }
}
