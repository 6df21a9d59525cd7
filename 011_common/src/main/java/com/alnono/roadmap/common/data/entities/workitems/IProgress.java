package com.alnono.roadmap.common.data.entities.workitems;

/**
 * The progress of a work item as its issue tracker reports it.
 */
public interface IProgress {
}
