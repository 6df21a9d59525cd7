package com.alnono.roadmap.common.extensions.events;

/**
 * Told after an entity was stored or deleted, with the entity's type.
 */
public interface ItemEventListenerExtension {

    void onAfterItemPersist(Class<?> type, Object item);

    void onAfterItemDeleted(Class<?> type, Object item);
}
