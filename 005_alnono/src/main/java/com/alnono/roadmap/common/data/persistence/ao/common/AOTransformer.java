package com.alnono.roadmap.common.data.persistence.ao.common;

/**
 * Copies the values of an entity onto its database row.
 */
public interface AOTransformer<TSource, TTarget> {

    void copyValues(TSource source, TTarget target) throws Exception;
}
