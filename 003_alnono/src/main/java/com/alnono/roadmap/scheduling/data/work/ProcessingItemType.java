package com.alnono.roadmap.scheduling.data.work;

/**
 * Specifies the available processing item types.
 * 
 */
public enum ProcessingItemType
{
    /**
     * IActivity does not extend IProcessingItem, so activities have no entry here. Only activity
     * sets and unstructured items do.
     */
    ActivitySet, Unstructured
}
