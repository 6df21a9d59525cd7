package com.alnono.roadmap.common.data.persistence.ao.entities.replanning;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;

/**
 * A replanning relation of a work item to a target (e.g. a team, stream or release) given by type and id.
 */
@Implementation(AOReplanningImpl.class)
@XmlName("replanning")
@XmlTableForeignKeys({ AOWorkItem.class })
public interface AOReplanning extends AOIdentifiable {

    @XmlForeignKeyRelation
    AOWorkItem getWorkItem();

    void setWorkItem(AOWorkItem workItem);

    String getTargetType();

    void setTargetType(String targetType);

    @XmlForeignKeyRelation(dependsOn = "targetType")
    String getTargetId();

    void setTargetId(String targetId);
}
