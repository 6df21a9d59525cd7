/*
 * Adds sort-order bookkeeping to entity persistence for sortable entities. Creation forces a
 * placeholder sort order and afterwards renumbers the entity's order range through SortOrderUtils,
 * and deletion clears the entity's sort order before the normal delete runs.
 */
package com.alnono.roadmap.common.data.persistence.ao;

import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;

import java.sql.SQLException;

public abstract class AOSortableEntityPersistence<TEntityInterface extends ISortable, TAOInterface extends AOIdentifiable>
        extends AOEntityPersistence<TEntityInterface, TAOInterface>
{

    public AOSortableEntityPersistence(AOPersistenceUtils utils, Class<TEntityInterface> entityClazz,
            Class<TAOInterface> aoClazz)
    {
        super(utils, entityClazz, aoClazz);
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException
    {
        try
        {
            // If clearing fails, the entity is not deleted, and the thrown exception carries only
            // the id and class name, not the SQLException cause.
            SortOrderUtils.clearSortOrder(id, getAoClazz());
        }
        catch (SQLException ex)
        {
            throw new PersistenceException("Failed to clear sort order while deleting entity '" + id + "' on "
                    + getAoClazz().getSimpleName());
        }
        return super.delete(id, inCascade);
    }

    @Override
    protected void onBeforeCreate(TEntityInterface entity) throws PersistenceException
    {
        // Any sort order set by the caller is overwritten here; the final value is left to
        // shiftAll in onAfterCreate.
        entity.setSortOrder(-1L);
    }

    @Override
    public void onAfterCreate(TEntityInterface entity) throws PersistenceException
    {
        SortOrderUtils.shiftAll(entity.getOrderRangeIdentifier(), getAoClazz());
    }
}
