package com.alnono.roadmap.scheduling.data.dep;

import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Set;

/**
 * Describes dependencies between {@link IProcessingItem processing items}.
 *
 */
public interface IDependencyDefinition
{

    /**
     * Returns all processing items for which a dependency is defined.
     *
     * @return A set of processing items.
     */
    Set<IProcessingItem> getProcessingItems();

    /**
     * Returns all transitive prerequisites for the given {@code ofItem}.
     *
     * @param ofItem The item for which prerequisites should be returned.
     * @return A set of processing items.
     */
    Set<IProcessingItem> getTransitivePrerequisites(IProcessingItem ofItem);

    /**
     * Returns all transitive dependees for the given {@code ofItem}.
     *
     * @param ofItem The item for which dependees should be returned.
     * @return A set of processing items.
     */
    Set<IProcessingItem> getTransitiveDependees(IProcessingItem ofItem);

    /**
     * Returns all direct dependees for the given {@code ofItem}.
     *
     * @param ofItem The item for which dependees should be returned.
     * @return A set of processing items.
     */
    Set<IProcessingItem> getDirectDependees(IProcessingItem ofItem);

    /**
     * Returns all direct prerequisites for the given {@code ofItem}.
     *
     * @param ofItem The item for which prerequisites should be returned.
     * @return A set of processing items.
     */
    Set<IProcessingItem> getDirectPrerequisites(IProcessingItem ofItem);

}
