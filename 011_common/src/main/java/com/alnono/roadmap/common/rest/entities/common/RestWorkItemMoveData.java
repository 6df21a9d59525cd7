/*
 * Holds a work item together with its new and old parent for XML binding. Because field access is
 * NONE, only the three annotated fields are written, and the public constructor is the one way to
 * fill them.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Rest entity for exporting data about previous and new parent of a workitem.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "workItems")
public class RestWorkItemMoveData
{

    @XmlElement
    RestWorkItem current;

    @XmlElement
    RestWorkItem newParent;

    @XmlElement
    RestWorkItem oldParent;

    /**
     * No-argument constructor that the binding framework needs to create the object while
     * unmarshalling.
     */
    @Deprecated
    private RestWorkItemMoveData()
    {

    }

    /**
     * Arguments come in the order current, new parent, old parent, so passing the parents the
     * other way round records the move backwards.
     */
    public RestWorkItemMoveData(RestWorkItem current, RestWorkItem newParent, RestWorkItem oldParent)
    {
        this.current = current;
        this.oldParent = oldParent;
        this.newParent = newParent;
    }

}
