/*
 * Answers direct and transitive dependency queries over processing items, where an edge runs from
 * prerequisite to dependee. Direct queries read the given graph as it is at call time. Transitive
 * queries read a closure built once in the constructor. Every query returns a new HashSet that
 * callers may modify freely.
 */
package com.alnono.roadmap.scheduling.data.dep;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.List;
import java.util.Set;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;
import org.jgrapht.alg.TransitiveClosure;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;

public class GraphBasedDependencyDefinition implements IDependencyDefinition
{
    private static final Log LOGGER = Log.with(GraphBasedDependencyDefinition.class);

    private final DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph;
    private final SimpleDirectedGraph<IProcessingItem, DefaultEdge> transitiveClosure;

    public GraphBasedDependencyDefinition(DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph)
    {
        this.dependencyGraph = Preconditions.checkNotNull(dependencyGraph);
        // The closure is a snapshot taken here; later edge changes to dependencyGraph affect
        // direct queries but not transitive ones.
        this.transitiveClosure = createTransitiveClosure(dependencyGraph);
    }

    @Override
    public Set<IProcessingItem> getProcessingItems()
    {
        return dependencyGraph.vertexSet();
    }

    @Override
    public Set<IProcessingItem> getTransitivePrerequisites(IProcessingItem item)
    {
        // In the closure every reachable ancestor is a direct predecessor. Example: with A->B->C,
        // the transitive prerequisites of C are {A, B}.
        return Sets.newHashSet(Graphs.predecessorListOf(transitiveClosure, item));
    }

    @Override
    public Set<IProcessingItem> getTransitiveDependees(IProcessingItem item)
    {
        return Sets.newHashSet(Graphs.successorListOf(transitiveClosure, item));
    }

    @Override
    public Set<IProcessingItem> getDirectDependees(IProcessingItem item)
    {
        return Sets.newHashSet(Graphs.successorListOf(dependencyGraph, item));
    }

    @Override
    public Set<IProcessingItem> getDirectPrerequisites(IProcessingItem item)
    {
        return Sets.newHashSet(Graphs.predecessorListOf(dependencyGraph, item));
    }

    private static SimpleDirectedGraph<IProcessingItem, DefaultEdge> createTransitiveClosure(DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph)
    {
        LOGGER.debug("calculate transitive closure");
        // Edges are copied into a SimpleDirectedGraph because closeSimpleDirectedGraph works on
        // that type; loops and parallel edges are not allowed in it.
        SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure = new SimpleDirectedGraph<IProcessingItem, DefaultEdge>(DefaultEdge.class);
        Graphs.addAllVertices(closure, dependencyGraph.vertexSet());

        for (IProcessingItem vertex : dependencyGraph.vertexSet())
        {
            List<IProcessingItem> prerequisites = Graphs.predecessorListOf(dependencyGraph, vertex);
            for (IProcessingItem prerequisite : prerequisites)
            {
                // Each original edge is copied exactly once, since every edge is reached from its
                // target vertex.
                closure.addEdge(prerequisite, vertex);
            }
        }

        // Adds an edge u->w in place wherever a path from u to w exists.
        TransitiveClosure.INSTANCE.closeSimpleDirectedGraph(closure);
        LOGGER.debug("calculated transitive closure");

        return closure;
    }

}
