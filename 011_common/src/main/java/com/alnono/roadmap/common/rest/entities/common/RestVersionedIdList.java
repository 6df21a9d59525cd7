package com.alnono.roadmap.common.rest.entities.common;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of entity ids with the versions the client knows.
 */
@XmlRootElement(name = "versionedIds")
@XmlAccessorType(XmlAccessType.NONE)
public class RestVersionedIdList {

    @XmlElement
    private List<RestVersionedId> ids;

    public List<RestVersionedId> getIds() {
        return ids;
    }
}
