/*
 * Adds sort-order upkeep to the generic ActiveObjects entity persistence, for entities that are
 * both identifiable and sortable. Creation is split into two hooks: before the row is written the
 * entity is marked with sort order -1, and after it exists its order range is handed to the shared
 * SortOrderUtils. Deletion first clears the entity's sort order through the same helper and only
 * then delegates to the parent delete.
 */
package com.alnono.roadmap.common.data.persistence.ao;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;

import java.sql.SQLException;

public abstract class AOSortableEntityPersistence<TEntityInterface extends IIdentifiable & ISortable, TAOInterface extends AOIdentifiable>
        extends AOEntityPersistence<TEntityInterface, TAOInterface> {

    /**
     * One helper per persistence instance, built from the same ActiveObjectsUtilities passed to
     * the parent, so sort-order SQL works on the same storage.
     */
    private final SortOrderUtils sortOrderUtils;

    public AOSortableEntityPersistence(ActiveObjectsUtilities utils, Class<TEntityInterface> entityClazz,
            Class<TAOInterface> aoClazz) {
        super(utils, entityClazz, aoClazz);
        this.sortOrderUtils = new SortOrderUtils(utils);
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try {
            // Runs before the parent delete, so the sort order is cleared while the row still
            // exists; if it throws, the row is not deleted.
            sortOrderUtils.clearSortOrder(id, getAoClazz());
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to clear sort order while deleting entity '" + id + "' on "
                    + getAoClazz().getSimpleName());
        }
        return super.delete(id, inCascade);
    }

    @Override
    protected void onBeforeCreate(TEntityInterface entity) throws PersistenceException {
        // -1 is the placeholder order the new entity is written with; onAfterCreate then passes
        // its order range to shiftAll.
        entity.setSortOrder(-1L);
    }

    // TODO error handling
    @Override
    public void onAfterCreate(TEntityInterface entity) throws PersistenceException {
        // Keyed by the entity's order range identifier, so only entries in the same range are
        // passed to shiftAll.
        sortOrderUtils.shiftAll(entity.getOrderRangeIdentifier(), getAoClazz());
    }

}
