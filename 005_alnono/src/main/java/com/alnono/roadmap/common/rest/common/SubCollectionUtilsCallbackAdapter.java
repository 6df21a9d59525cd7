/*
 * Gives empty defaults for three of the callback methods so a subclass overrides only what it
 * needs: the pre-operation check returns null, the post-persist hook does nothing, and the
 * modification result just wraps the stored entity.
 */
package com.alnono.roadmap.common.rest.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;

import javax.ws.rs.core.Response;

public abstract class SubCollectionUtilsCallbackAdapter<TCollectionType, TEntityType extends IIdentifiable, TRestEntityType extends TEntityType>
        implements ISubCollectionUtilsCallback<TCollectionType, TEntityType, TRestEntityType> {

    @Override
    public Response preOperationChecks() throws Exception {
        return null;
    }

    @Override
    public void afterPostPersisting(final TRestEntityType restEntity, final TEntityType entity) throws Exception {
        // nothing here
    }

    @Override
    public ModificationResult buildModificationResult(final TEntityType stored) throws Exception {
        return new ModificationResult(stored);
    }
}
