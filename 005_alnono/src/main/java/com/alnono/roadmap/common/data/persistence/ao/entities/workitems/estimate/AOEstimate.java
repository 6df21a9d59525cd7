package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate;

import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlTableForeignKeys;

import net.java.ao.Implementation;
import net.java.ao.Preload;
import net.java.ao.schema.Ignore;

/**
 * An estimate of a work item: the total or the part of a stage or skill (targetType and targetId), current,
 * original or in a replanning.
 */
@Preload
@Implementation(AOEstimateImpl.class)
@XmlName("estimate")
@XmlTableForeignKeys({ AOWorkItem.class })
public interface AOEstimate extends AOIdentifiable, IEstimate {

    @Ignore
    @Override
    IWorkItem getWorkItem();

    @Ignore
    @Override
    void setWorkItem(IWorkItem workItem);

    @XmlForeignKeyRelation
    AOWorkItem getAOWorkItem();

    void setAOWorkItem(AOWorkItem workItem);
}
