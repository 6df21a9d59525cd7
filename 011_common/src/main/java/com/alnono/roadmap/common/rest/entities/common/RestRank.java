package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A ranking request: the entities to move, and where to (before, after, top or bottom, relative
 * to the anchor entity).
 */
@XmlRootElement(name = "rank")
@XmlAccessorType(XmlAccessType.NONE)
public class RestRank {

    @XmlElement
    private List<RestVersionedId> elementIds;

    @XmlElement
    private MoveMode moveMode;

    @XmlElement
    private String anchor;

    public List<RestVersionedId> getElementIds() {
        return elementIds;
    }

    public MoveMode getMoveMode() {
        return moveMode;
    }

    public String getAnchor() {
        return anchor;
    }
}
