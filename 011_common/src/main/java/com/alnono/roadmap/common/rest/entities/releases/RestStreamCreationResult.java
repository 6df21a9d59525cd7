package com.alnono.roadmap.common.rest.entities.releases;

import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to adding a stream: its id and version, and the id of the "later" release every
 * stream is created with.
 */
@XmlRootElement(name = "streamCreationResult")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStreamCreationResult extends ModificationResult {

    @XmlElement
    private String laterReleaseId;

    @Deprecated
    private RestStreamCreationResult() {
    }

    public RestStreamCreationResult(IStream stream) {
        super(stream);
        if (stream.getLaterRelease() != null) {
            this.laterReleaseId = stream.getLaterRelease().getId();
        }
    }

    public String getLaterReleaseId() {
        return laterReleaseId;
    }
}
