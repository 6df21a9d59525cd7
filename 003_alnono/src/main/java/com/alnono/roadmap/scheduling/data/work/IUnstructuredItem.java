package com.alnono.roadmap.scheduling.data.work;

/**
 * A work description that does not specify individual work packages and has therefore no relations between the
 * respective work packages. It is also possible to assign episodes to unstructured items since it is expected that for
 * these the roadmap did not specify proper milestones for the work packages.
 * 
 */
public interface IUnstructuredItem extends IProcessingItem
{}
