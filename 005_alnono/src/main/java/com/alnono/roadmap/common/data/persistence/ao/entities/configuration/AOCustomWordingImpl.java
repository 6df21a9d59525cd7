/*
 * Wraps a custom wording entity for the identifiable base class and keeps it in a field.
 * persistence() returns null, so no entity persistence is attached here.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.configuration;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOCustomWordingImpl extends AOIdentifiableImpl {

    private final AOCustomWording data;

    public AOCustomWordingImpl(AOCustomWording extendable) {
        super(extendable);
        this.data = extendable;
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

}
