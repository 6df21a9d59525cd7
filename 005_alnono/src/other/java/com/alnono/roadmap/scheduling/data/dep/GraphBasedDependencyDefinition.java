/*
 * Answers dependency queries over processing items from two graphs. The first is the given direct
 * dependency graph, with an edge from each prerequisite to its dependent. The second is its
 * transitive closure, built once in createInstance. Direct queries read the dependency graph,
 * transitive ones read the closure, and inherited priorities are precomputed from the closure and
 * stored by item id. Instances should come from createInstance so that the closure and priorities
 * match the graph.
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

    /**
     * Holds an edge from each item to every item that depends on it, directly or through a chain.
     */
    private final SimpleDirectedGraph<IProcessingItem, DefaultEdge> transitiveClosure;

    private final Map<String, Integer> inheritedPriorities;
    
    private final Set<IScheduleWarning> warnings; 

    public GraphBasedDependencyDefinition(DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph,
            SimpleDirectedGraph<IProcessingItem, DefaultEdge> transitiveClosure,
            Map<String, Integer> inheritedPriorities  , Set<IScheduleWarning> warnings) {
        this.dependencyGraph = dependencyGraph;
        this.transitiveClosure = transitiveClosure;
        this.inheritedPriorities = inheritedPriorities;
        this.warnings = warnings;
    }

    @Override
    public Set<IProcessingItem> getProcessingItems() {
        return dependencyGraph.vertexSet();
    }

    @Override
    public Set<IProcessingItem> getTransitivePrerequisites(IProcessingItem item) {
        // Closure predecessors are all direct and indirect prerequisites. Copying into a new set
        // keeps callers from holding JGraphT's list.
        return Sets.newHashSet(Graphs.predecessorListOf(transitiveClosure, item));
    }

    @Override
    public Set<IProcessingItem> getTransitiveDependees(IProcessingItem item) {
        return Sets.newHashSet(Graphs.successorListOf(transitiveClosure, item));
    }

    @Override
    public Set<IProcessingItem> getDirectSuccessors(IProcessingItem item) {
        return Sets.newHashSet(Graphs.successorListOf(dependencyGraph, item));
    }

    @Override
    public Set<IProcessingItem> getDirectPrerequisites(IProcessingItem item) {
        return Sets.newHashSet(Graphs.predecessorListOf(dependencyGraph, item));
    }

    @Override
    public Integer getInheritedPriority(IProcessingItem item) {
        // The map is keyed by id, so this returns null for an item whose id had no vertex when the
        // instance was built.
        return inheritedPriorities.get(item.getId());
    }

    @Override
    public Set<IScheduleWarning> getWarnings() {
        return warnings;
    }
    
    public static IDependencyDefinition createInstance(
            DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph , Set<IScheduleWarning> warnings) {

        // create simple directed graph required by transitive closure and add vertices
        SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure = new SimpleDirectedGraph<IProcessingItem, DefaultEdge>(
                new ClassBasedEdgeFactory<IProcessingItem, DefaultEdge>(DefaultEdge.class));
        // Vertices are copied first so that items with no dependencies still appear in the closure
        // and receive a priority.
        for (IProcessingItem vertex : dependencyGraph.vertexSet()) {
            closure.addVertex(vertex);
        }
        
        // add edges from direct prerequisites to successors
        for (IProcessingItem vertex : closure.vertexSet()) {
            List<IProcessingItem> prerequisites = Graphs.predecessorListOf(dependencyGraph, vertex);
            for(IProcessingItem prerequisite : prerequisites) {
                // Edges keep the dependency graph's direction, from prerequisite to dependent,
                // which the transitive queries and priority scan rely on.
                closure.addEdge(prerequisite, vertex);
            }
        }
        
        // closure construction
        TransitiveClosure.INSTANCE.closeSimpleDirectedGraph(closure);

        // create inherited priorities
        Map<String, Integer> inheritedPriorities = createInheritedPriority(closure);

        // The original graph is kept for direct queries; the closure serves only the transitive
        // ones.
        return new GraphBasedDependencyDefinition(dependencyGraph , closure, inheritedPriorities , warnings);
    }

    /**
     * For each item, takes the minimum of its own priority and the priorities of every item that
     * depends on it transitively. Example: chain A to B to C with priorities 5, 3, 7 gives A 3, B
     * 3 and C 7. Each item scans every vertex's predecessor list, so the work grows with the
     * square of the item count.
     */
    private static Map<String, Integer> createInheritedPriority(SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure) {
        Map<String, Integer> map = Maps.newHashMap();

        Set<IProcessingItem> items = closure.vertexSet();
        for (IProcessingItem item : items) {
            // start with own priority
            int prio = item.getPriority();
            // test the transitive pre-requests
            for (IProcessingItem other : closure.vertexSet()) {
                Collection<IProcessingItem> transitivePrerequisitesOther = Graphs.predecessorListOf(closure, other);
                // Being a closure predecessor of other means other depends on item, directly or
                // indirectly.
                if (transitivePrerequisitesOther.contains(item)) {
                    // 'item' has a postrequisite 'other'
                    prio = Math.min(prio, other.getPriority());
                }
            }
            map.put(item.getId(), prio);
        }

        return map;
    }
}
