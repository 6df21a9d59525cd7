package com.alnono.roadmap.common.rest.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;

import javax.ws.rs.core.Response;

/**
 * Hooks for SubCollectionUtils when adding to a parent collection. They are called in order:
 * preOperationChecks, setParent, persist, afterPostPersisting, buildModificationResult.
 */
public interface ISubCollectionUtilsCallback<TCollectionType, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType> {

    void setParent(TCollectionType collection, TEntityType newEntity);

    TEntityType persist(TEntityType newEntity) throws Exception;

    /**
     * Receives both the request entity and what persist returned.
     */
    void afterPostPersisting(TRestEntityType rest, TEntityType saved) throws Exception;

    TEntityType get(String id) throws Exception;

    ModificationResult buildModificationResult(TEntityType stored) throws Exception;

    /**
     * Can be used to perform operation specific checks, before a route operation starts.
     * 
     * @return A response in case the operation should directly return, or null it the operation results can be
     *         processed further.
     */
    Response preOperationChecks() throws Exception;
}
