/*
 * Wraps an AOEstimate record and presents its work item link as an IWorkItem. setWorkItem hands
 * the inherited setExplicitRelation a callback: its get resolves an id to the stored AOWorkItem,
 * and its apply writes the resolved AOWorkItem onto the record.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOEstimateImpl extends AOIdentifiableImpl<AOEstimate> {

    private final AOEstimate data;

    public AOEstimateImpl(AOEstimate data) {
        super(data);
        this.data = data;
    }


    @Override
    protected IEntityPersistence<AOEstimate> persistence() {
        return null;
    }

    public IWorkItem getWorkItem() {
        return data.getAOWorkItem();
    }

    @SuppressWarnings("unchecked")
    public void setWorkItem(IWorkItem workItem) {
        // setExplicitRelation decides which callback method runs and with what argument; this
        // method only supplies how to look the work item up and how to store it.
        setExplicitRelation(workItem, AOWorkItem.class, new IRelationCallback<AOWorkItem>() {
            @Override
            public void apply(AOWorkItem relation) {
                data.setAOWorkItem(relation);
            }

            @Override
            public AOWorkItem get(String id) throws PersistenceException {
                return stored(AOWorkItem.class, id);
            }
        });
    }
}
