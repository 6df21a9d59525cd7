/*
 * Maps a join row that links one work item to one resource; several rows give a work item several
 * resources. Both getters are written as foreign-key relations in exports named
 * workItemToResource. The replanning flag is a nullable Boolean, so code that reads it must handle
 * null as well as true and false.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.ntom;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;

/**
 * Assignment of a resource to a work item, in the plan or in a replanning.
 */
@Implementation(AOWorkItemToResImpl.class)
@XmlName("workItemToResource")
@XmlTableForeignKeys({ AOWorkItem.class, AOResource.class })
public interface AOWorkItemToRes extends AOIdentifiable {

    @XmlForeignKeyRelation
    AOWorkItem getAOWorkItem();

    void setAOWorkItem(AOWorkItem workItem);

    @XmlForeignKeyRelation
    AOResource getAOResource();

    void setAOResource(AOResource resource);

    Boolean getReplanning();

    void setReplanning(Boolean replanning);
}
