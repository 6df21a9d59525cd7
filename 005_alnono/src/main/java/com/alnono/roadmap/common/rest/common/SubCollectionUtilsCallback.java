package com.alnono.roadmap.common.rest.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;

import javax.ws.rs.core.Response;

/**
 * The steps of adding an entity to a collection that differ per entity type (see
 * SubCollectionUtils.handleAddEntityToCollection).
 */
public interface SubCollectionUtilsCallback<TCollectionType, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType> {

    /**
     * Returns a response to answer with instead of adding, or null to go on.
     */
    Response preOperationChecks() throws Exception;

    void setParent(TCollectionType parent, TEntityType newEntity);

    TEntityType persist(TEntityType newEntity) throws Exception;

    void afterPostPersisting(TRestEntityType restEntity, TEntityType stored) throws Exception;

    TEntityType get(String id) throws Exception;

    ModificationResult buildModificationResult(TEntityType stored) throws Exception;

    /**
     * No checks, nothing after persisting, and the stored entity's id and version as result.
     */
    abstract class Adapter<TCollectionType, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType> implements SubCollectionUtilsCallback<TCollectionType, TEntityType, TRestEntityType> {

        @Override
        public Response preOperationChecks() throws Exception {
            return null;
        }

        @Override
        public void afterPostPersisting(TRestEntityType restEntity, TEntityType stored) throws Exception {
        }

        @Override
        public TEntityType get(String id) throws Exception {
            return null;
        }

        @Override
        public ModificationResult buildModificationResult(TEntityType stored) throws Exception {
            return new ModificationResult(stored);
        }
    }
}
