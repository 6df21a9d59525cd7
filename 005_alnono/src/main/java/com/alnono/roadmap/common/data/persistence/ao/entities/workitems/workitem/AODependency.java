/*
 * Stores a dependency between two work items as two plain Integer columns rather than entity
 * references. The annotations tell the XML port that both columns point at AOWorkItem rows.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;

/**
 * A dependency between two work items: the dependent one waits for the dependee.
 */
@Implementation(AOWorkItemDependencyImpl.class)
@XmlName("dependency")
@XmlTableForeignKeys({ AOWorkItem.class })
public interface AODependency extends AOIdentifiable {

    // This is the key of the waiting work item, held as an Integer, so loading it does not load
    // the item.
    @XmlForeignKeyRelation(value = AOWorkItem.class)
    Integer getDependent();

    void setDependent(Integer dependent);

    // This is the key of the work item that is waited for, and like the dependent it is a plain
    // Integer key.
    @XmlForeignKeyRelation(value = AOWorkItem.class)
    Integer getDependee();

    void setDependee(Integer dependee);
}
