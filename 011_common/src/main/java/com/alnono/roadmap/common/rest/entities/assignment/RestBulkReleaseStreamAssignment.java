/*
 * JAXB fills this request body. Each listed id carries its own version, while the single
 * assignment applies to all of them. There are no setters, so only unmarshalling sets the fields,
 * and an element the client leaves out stays null.
 */
package com.alnono.roadmap.common.rest.entities.assignment;

import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One assignment for many work items, each with the version the client knows.
 */
@XmlRootElement(name = "bulkReleaseStreamAssignment")
@XmlAccessorType(XmlAccessType.NONE)
public class RestBulkReleaseStreamAssignment {

    @XmlElement
    private List<RestVersionedId> ids;

    @XmlElement
    private RestReleaseStreamAssignment assignment;

    public List<RestVersionedId> getIds() {
        return ids;
    }

    public RestReleaseStreamAssignment getAssignment() {
        return assignment;
    }
}
