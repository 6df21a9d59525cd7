/*
 * Holds the top-level work items of a bulk add. JAXB fills the list from the request, and it stays
 * null when the items element is absent.
 */
package com.alnono.roadmap.common.rest.entities.workitems.bulk;

import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A tree of work items to add in one request.
 */
@XmlRootElement(name = "workItemBulk")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemBulk {

    @XmlElement
    private List<RestWorkItem> items;

    public List<RestWorkItem> getItems() {
        return items;
    }
}
