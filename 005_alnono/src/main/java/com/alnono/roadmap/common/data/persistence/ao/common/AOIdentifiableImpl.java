/*
 * Wraps an Active Objects row (AOIdentifiable) as a domain entity that reports the row's integer
 * id as text and passes version reads and writes straight to the row. Subclasses supply their
 * entity persistence and use two helpers: stored loads another row through the wrapped row's
 * entity manager, and setExplicitRelation links a related entity, using it as is when it is
 * already a row of the wanted type and otherwise looking the row up by id through a callback.
 */
package com.alnono.roadmap.common.data.persistence.ao.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.sql.SQLException;

public abstract class AOIdentifiableImpl<TEntityType extends IIdentifiable> implements IIdentifiable {

    /**
     * The wrapped row; the id and version accessors all delegate to it.
     */
    private final AOIdentifiable data;

    public AOIdentifiableImpl(AOIdentifiable data) {
        this.data = data;
    }

    @Override
    public String getId() {
        // The integer id becomes decimal text, e.g. 42 gives "42"; stored turns such text back
        // with Integer.valueOf.
        return String.valueOf(data.getIntegerId());
    }

    @Override
    public Long getVersion() {
        return data.getVersion();
    }

    @Override
    public void setVersion(Long version) {
        data.setVersion(version);
    }

    protected abstract IEntityPersistence<TEntityType> persistence();

    /**
     * The stored row of the given type with the given id, read through this entity's entity manager.
     */
    protected <TAOEntityType extends AOIdentifiable> TAOEntityType stored(Class<TAOEntityType> aoClazz, String id) {
        try {
            // A non-numeric id makes Integer.valueOf throw NumberFormatException, which passes
            // through uncaught because only SQLException is wrapped here.
            return data.getEntityManager().get(aoClazz, Integer.valueOf(id));
        } catch (SQLException ex) {
            throw new RuntimeException("Failed to read '" + aoClazz.getSimpleName() + "' " + id, ex);
        }
    }

    protected <TRelationEntityType extends IIdentifiable, TAORelationEntityType extends AOIdentifiable> void setExplicitRelation(TRelationEntityType relation, Class<TAORelationEntityType> aoRelationClazz, IRelationCallback<TAORelationEntityType> callback) {
        // A null relation clears the link: apply gets null and get is never called.
        if (relation == null) {
            callback.apply(null);
        } else {
            try {
                TAORelationEntityType dbRelation;
                // An entity that is already a row of the wanted class is used directly; any other
                // entity is resolved by its id through the callback.
                if (aoRelationClazz.isInstance(relation)) {
                    dbRelation = (TAORelationEntityType) relation;
                } else {
                    dbRelation = callback.get(relation.getId());
                }
                callback.apply(dbRelation);
            } catch (Exception ex) {
                throw new RuntimeException("Failed to set explicit relation (Type '" + aoRelationClazz.getSimpleName() + "')", ex);
            }
        }
    }

    /**
     * get loads the row for an id and apply stores that row, or null, on the owning entity.
     */
    protected interface IRelationCallback<TRelationEntityType extends AOIdentifiable> {

        void apply(TRelationEntityType relation);

        TRelationEntityType get(String id) throws PersistenceException;
    }
}
