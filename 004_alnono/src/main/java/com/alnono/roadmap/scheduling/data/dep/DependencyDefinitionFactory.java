/*
 * Builds a dependency definition from a DAG of processing items, dropping any prerequisite edge
 * that contradicts the order set by the items' fixed episodes in the time plan. createInstance
 * asks getIgnoredEdges for the edges to drop. That method sorts the items by in-degree and builds
 * a separate DAG with an edge between every pair of items whose episodes are strictly ordered. It
 * then tries to add each dependency edge to that DAG and keeps those that would close a cycle.
 * Dropped edges become warnings and are removed from the caller's graph in place, and a time plan
 * whose own episode order is cyclic surfaces as IllegalArgumentException.
 */
package com.alnono.roadmap.scheduling.data.dep;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.alnono.roadmap.scheduling.data.annotation.AnnotatedResult;
import com.alnono.roadmap.scheduling.data.annotation.IgnoredDependencyWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmSortableUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.jgrapht.Graphs;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;

/**
 * Creates dependency definitions for dependencies given as a graph. This class removes dependencies that would form
 * a cycle together with the ordering given by the time plan.
 */
@Immutable
public class DependencyDefinitionFactory
{

    private static final Log LOGGER = Log.with(DependencyDefinitionFactory.class);

    /**
     * Creates an instance, removing dependencies which are not satisfiable using the given time plan or because they
     * are cyclic. These removed dependencies are provided as warnings.
     *
     * @param dependencyGraph The DAG graph with dependencies.
     * @param timePlan        The time plan the schedule will be based on.
     * @return An instance and warnings.
     */
    public AnnotatedResult<IDependencyDefinition> createInstance(DirectedAcyclicGraph<IProcessingItem, DefaultEdge> dependencyGraph, ITimePlan timePlan)
    {
        // Both arguments are required; a null fails fast with NullPointerException before any
        // graph work.
        Preconditions.checkNotNull(dependencyGraph);
        Preconditions.checkNotNull(timePlan);

        LOGGER.debug("create dependency definition");

        AnnotatedResult.Builder<IDependencyDefinition> depencyDefinition = new AnnotatedResult.Builder<IDependencyDefinition>();

        // Ignored edges are computed against the graph before anything is removed; each warning
        // names the edge target, the item whose prerequisite was dropped.
        Set<DefaultEdge> ignoredEdges = getIgnoredEdges(dependencyGraph, timePlan);
        for (DefaultEdge edge : ignoredEdges)
        {
            LOGGER.debug("add warning for ignored dependency: %s", dependencyGraph.getEdgeTarget(edge));
            depencyDefinition.addWarning(new IgnoredDependencyWarning(dependencyGraph.getEdgeTarget(edge)));
        }

        // This mutates the caller's graph, and the same graph object is then handed to
        // GraphBasedDependencyDefinition, which keeps it for its direct queries.
        dependencyGraph.removeAllEdges(ignoredEdges);
        AnnotatedResult<IDependencyDefinition> result = depencyDefinition.build(new GraphBasedDependencyDefinition(dependencyGraph));
        LOGGER.debug("created dependency definition: %s", result);

        return result;

    }

    /**
     * Because accepted edges accumulate in the combined graph, the order of tries decides which
     * edge of a conflict is dropped. Example: B's episode is strictly before A's, so the combined
     * graph holds B->A; a dependency edge A->B would close B->A->B, so it is ignored and the
     * warning names B.
     */
    private static Set<DefaultEdge> getIgnoredEdges(DirectedAcyclicGraph<IProcessingItem, DefaultEdge> schedulingDependencyGraph, ITimePlan timePlan)
    {
        LOGGER.debug("find causal dependencies to be ignored");

        List<IProcessingItem> sortedItems = sortProcessingItems(schedulingDependencyGraph);

        DirectedAcyclicGraph<IProcessingItem, DefaultEdge> timePlanAndDependenciesGraph = createTimePlanBasedDependencyGraph(schedulingDependencyGraph, timePlan, sortedItems);

        Set<DefaultEdge> ignoredEdges = Sets.newHashSet();
        for (IProcessingItem item : sortedItems)
        {
            // Every edge has exactly one target, so looping over incoming edges of all items tries
            // each dependency edge exactly once.
            for (DefaultEdge edge : schedulingDependencyGraph.incomingEdgesOf(item))
            {
                try
                {
                    // The input graph is acyclic on its own, so a cycle here always involves at
                    // least one episode-order edge.
                    timePlanAndDependenciesGraph.addDagEdge(schedulingDependencyGraph.getEdgeSource(edge), schedulingDependencyGraph.getEdgeTarget(edge));
                }
                catch (DirectedAcyclicGraph.CycleFoundException e)
                {
                    LOGGER.debug("edge is ignored because of cyclic dependency: %s", edge);
                    ignoredEdges.add(edge);
                }
            }
        }
        return ignoredEdges;
    }

    /**
     * Compares every ordered pair of items, n squared checks, and adds item1->item2 whenever
     * item1's episode is strictly before item2's; items without a fixed episode get no edges.
     */
    private static DirectedAcyclicGraph<IProcessingItem, DefaultEdge> createTimePlanBasedDependencyGraph(SimpleDirectedGraph<IProcessingItem, DefaultEdge> schedulingDependencyGraph, ITimePlan timePlan, List<IProcessingItem> sortedItems)
    {
        DirectedAcyclicGraph<IProcessingItem, DefaultEdge> timePlanAndDependenciesGraph = new DirectedAcyclicGraph<IProcessingItem, DefaultEdge>(DefaultEdge.class);
        Graphs.addAllVertices(timePlanAndDependenciesGraph, schedulingDependencyGraph.vertexSet());

        for (IProcessingItem item1 : sortedItems)
        {
            for (IProcessingItem item2 : sortedItems)
            {
                if (isStrictlyReleasedBefore(item1, item2, timePlan))
                {
                    try
                    {
                        timePlanAndDependenciesGraph.addDagEdge(item1, item2);
                    }
                    catch (DirectedAcyclicGraph.CycleFoundException e)
                    {
                        // A cycle among episode-order edges alone means the time plan's strict
                        // ordering is inconsistent, which is reported to the caller as
                        // IllegalArgumentException wrapping the cycle exception.
                        LOGGER.error("found cyclic dependencies in releases");
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return timePlanAndDependenciesGraph;
    }

    /**
     * Ascending in-degree puts items with no prerequisites first; ties fall back to
     * RmSortableUtils.COMPARATOR so the order does not depend on set iteration.
     */
    private static List<IProcessingItem> sortProcessingItems(final SimpleDirectedGraph<IProcessingItem, DefaultEdge> schedulingDependencyGraph)
    {
        List<IProcessingItem> sortedItems = Lists.newArrayList(schedulingDependencyGraph.vertexSet());
        Collections.sort(sortedItems, new Comparator<IProcessingItem>()
        {
            @Override
            public int compare(IProcessingItem o1, IProcessingItem o2)
            {
                int inDegreeValue = Ints.compare(schedulingDependencyGraph.inDegreeOf(o1), schedulingDependencyGraph.inDegreeOf(o2));

                if (inDegreeValue != 0)
                {
                    return inDegreeValue;
                }
                else
                {
                    return RmSortableUtils.COMPARATOR.compare(o1, o2);
                }
            }
        });
        return sortedItems;
    }

    /**
     * Returns false when either item lacks a fixed episode, so unscheduled items are never
     * constrained by the time plan.
     */
    private static boolean isStrictlyReleasedBefore(IProcessingItem first, IProcessingItem second, ITimePlan timePlan)
    {
        String firstEpisodeId = first.getFixedEpisodeId().orNull();
        if (firstEpisodeId == null)
        {
            return false;
        }
        else
        {
            String secondEpisodeId = second.getFixedEpisodeId().orNull();
            if (secondEpisodeId == null)
            {
                return false;
            }
            else
            {
                return timePlan.isEpisodeStrictlyBefore(firstEpisodeId, secondEpisodeId);
            }
        }
    }
}
