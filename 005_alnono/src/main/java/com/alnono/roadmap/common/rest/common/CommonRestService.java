/*
 * Gives REST services static helpers: list transfer delegates to CommonServiceUtils, and data()
 * hands out the persistence layer held by Context, which subclasses use for all entity access.
 */
package com.alnono.roadmap.common.rest.common;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;

import java.util.List;

/**
 * Provides access to utility functions in a static way.
 * 
 */
public class CommonRestService {

    protected static <TRestEntity, TEntityInterface> TRestEntity[] transferList(Class<TRestEntity> restClazz,
            Class<TEntityInterface> entityClazz, List<TEntityInterface> list) {
        return CommonServiceUtils.transferList(restClazz, entityClazz, list);
    }

    protected static <TRestEntity, TEntityInterface> TRestEntity[] transferList(Class<TRestEntity> restClazz,
            Class<TEntityInterface> entityClazz, List<TEntityInterface> list, Object additionalParameter) {
        return CommonServiceUtils.transferList(restClazz, entityClazz, list, additionalParameter);
    }

    /**
     * Reads Context on each call rather than caching, so callers get whatever persistence layer
     * the context currently holds.
     */
    protected static IPersistenceLayer data() {
        return Context.getPersistenceLayer();
    }
}
