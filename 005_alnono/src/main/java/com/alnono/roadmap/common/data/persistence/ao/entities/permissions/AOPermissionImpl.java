/*
 * Implementation class for an AOPermission entity: the constructor hands the entity to
 * AOIdentifiableImpl and also keeps it in a typed field.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.permissions;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOPermissionImpl extends AOIdentifiableImpl {

    private final AOPermission data;

    public AOPermissionImpl(AOPermission data) {
        super(data);
        this.data = data;
    }
    
    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
