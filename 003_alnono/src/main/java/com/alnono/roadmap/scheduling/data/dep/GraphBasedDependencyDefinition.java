/*
 * Answers dependency queries over processing items, where an edge runs from a prerequisite to the
 * item that depends on it. Direct relations are read from the given dependency graph and
 * transitive ones from its transitive closure. The static factory builds that closure and computes
 * each item's inherited priority, keyed by item id, before calling the constructor, which stores
 * what it receives without checks. Each relation query wraps the neighbour list in a new HashSet,
 * so callers may change the result.
 */
package com.alnono.roadmap.scheduling.data.dep;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;
import org.jgrapht.alg.TransitiveClosure;
import org.jgrapht.graph.ClassBasedEdgeFactory;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;

public class GraphBasedDependencyDefinition implements IDependencyDefinition {

    private final DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph;
    private final SimpleDirectedGraph<IProcessingItem, DefaultEdge> transitiveClosure;
    /**
     * Keyed by item id rather than by item, so lookups go through getId().
     */
    private final Map<String, Integer> inheritedPriorities;
    private final Set<IScheduleWarning> warnings;

    public GraphBasedDependencyDefinition(DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph,
                                          SimpleDirectedGraph<IProcessingItem, DefaultEdge> transitiveClosure,
                                          Map<String, Integer> inheritedPriorities, Set<IScheduleWarning> warnings) {
        this.dependencyGraph = dependencyGraph;
        this.transitiveClosure = transitiveClosure;
        this.inheritedPriorities = inheritedPriorities;
        this.warnings = warnings;
    }

    @Override
    public Set<IProcessingItem> getProcessingItems() {
        return dependencyGraph.vertexSet();
    }

    /**
     * JGraphT rejects an item that is not a vertex of the queried graph with an
     * IllegalArgumentException; this holds for all four relation queries.
     */
    @Override
    public Set<IProcessingItem> getTransitivePrerequisites(IProcessingItem item) {
        // the predecessors of a chain in the transitive closure are the all direct / transitive prerequisites
        return Sets.newHashSet(Graphs.predecessorListOf(transitiveClosure, item));
    }

    @Override
    public Set<IProcessingItem> getTransitiveDependees(IProcessingItem item) {
        // the successors of a chain in the transitive closure are the all direct / transitive dependees
        return Sets.newHashSet(Graphs.successorListOf(transitiveClosure, item));
    }

    @Override
    public Set<IProcessingItem> getDirectDependees(IProcessingItem item) {
        // the successors of a chain in the original dependency graph are the _direct_ dependees
        return Sets.newHashSet(Graphs.successorListOf(dependencyGraph, item));
    }

    @Override
    public Set<IProcessingItem> getDirectPrerequisites(IProcessingItem item) {
        // the predecessors of a chain in the original dependency graph are the _direct_ prerequisites
        return Sets.newHashSet(Graphs.predecessorListOf(dependencyGraph, item));
    }

    @Override
    public Integer getInheritedPriority(IProcessingItem item) {
        // Map.get returns null for an item whose id was not a vertex when the map was built.
        return inheritedPriorities.get(item.getId());
    }

    @Override
    public Set<IScheduleWarning> getWarnings() {
        // The warnings are passed through as given by the factory.
        return warnings;
    }

    /**
     * Use this factory rather than the constructor: it supplies the closure and the inherited
     * priorities that the query methods depend on.
     */
    public static IDependencyDefinition createInstance(DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph,
                                                       Set<IScheduleWarning> warnings) {
        // A SimpleDirectedGraph allows no self-loops and no parallel edges, so a dependency graph
        // holding a self-loop would make addEdge below throw.
        SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure =
                new SimpleDirectedGraph<IProcessingItem, DefaultEdge>(new ClassBasedEdgeFactory<IProcessingItem, DefaultEdge>(DefaultEdge.class));

        // Every vertex is added first because JGraphT's addEdge requires both endpoints to be
        // present already.
        for (IProcessingItem vertex : dependencyGraph.vertexSet()) {
            closure.addVertex(vertex);
        }

        // Copies each incoming edge unchanged as prerequisite to item; for example, edges A to B
        // and B to C become the same two edges in the closure.
        for (IProcessingItem vertex : closure.vertexSet()) {
            List<IProcessingItem> prerequisites = Graphs.predecessorListOf(dependencyGraph, vertex);
            for (IProcessingItem prerequisite : prerequisites) {
                closure.addEdge(prerequisite, vertex);
            }
        }

        // Closes the graph in place, adding an edge X to Z wherever a path runs from X to Z; with
        // A to B and B to C it adds A to C, so the predecessors of C become A and B.
        TransitiveClosure.INSTANCE.closeSimpleDirectedGraph(closure);

        // Must run after the closure is complete, because the inherited priority reads the
        // transitive predecessors of every item.
        Map<String, Integer> inheritedPriorities = createInheritedPriority(closure);
        return new GraphBasedDependencyDefinition(dependencyGraph, closure, inheritedPriorities, warnings);
    }

    // an item inherits the lowest priority value of all items that transitively depend on it
    private static Map<String, Integer> createInheritedPriority(SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure) {
        Map<String, Integer> map = Maps.newHashMap();
        Set<IProcessingItem> items = closure.vertexSet();
        // For each item, every vertex is scanned to see whether the item is one of its transitive
        // prerequisites, so the cost grows with the square of the vertex count.
        for (IProcessingItem item : items) {
            // Starting from the item's own priority means an item with no dependees keeps its own
            // value.
            int prio = item.getPriority();
            for (IProcessingItem other : closure.vertexSet()) {
                Collection<IProcessingItem> transitivePrerequisitesOther = Graphs.predecessorListOf(closure, other);
                if (transitivePrerequisitesOther.contains(item)) {
                    // With A prio 5 to B prio 3 to C prio 4, A gets min(5, 3, 4) = 3, B gets
                    // min(3, 4) = 3 and C keeps 4.
                    prio = Math.min(prio, other.getPriority());
                }
            }
            map.put(item.getId(), prio);
        }
        return map;
    }
}
