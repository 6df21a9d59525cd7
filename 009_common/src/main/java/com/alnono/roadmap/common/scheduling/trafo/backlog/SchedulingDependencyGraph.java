/*
 * Holds the dependency structure between processing items that the scheduler consumes.
 * createInstance walks each item's work-item prerequisites down to the schedulable leaves of their
 * families and adds an edge from each such prerequisite to the dependee. It then drops edges that
 * contradict fixed episodes, recording warnings, and finally derives the transitive closure and
 * the inherited priorities. The query methods read either the direct graph or the closure and
 * return new sets; instances are built only through createInstance.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Predicate;
import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IgnoredDependencyWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.annotation.Nullable;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graphs;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.alg.TransitiveClosure;
import org.jgrapht.graph.ClassBasedEdgeFactory;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleDirectedGraph;

class SchedulingDependencyGraph implements IDependencyDefinition {

    /**
     * Edges point from prerequisite to dependee, so predecessors are prerequisites and successors
     * are dependees.
     */
    private final DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph;

    /**
     * Separate graph holding an edge from u to v for every path from u to v in the pruned direct
     * graph, so a single lookup answers transitive questions.
     */
    private final SimpleDirectedGraph<IProcessingItem, DefaultEdge> transitiveClosure;

    /**
     * Keyed by processing item id; getInheritedPriority returns null for an item that was not a
     * vertex when the instance was built.
     */
    private final Map<String, Integer> inheritedPriorities;

    private final Set<IScheduleWarning> warnings;

    private SchedulingDependencyGraph(
            DirectedGraph<IProcessingItem, DefaultEdge> dependencyGraph,
            SimpleDirectedGraph<IProcessingItem, DefaultEdge> transitiveClosure,
            Map<String, Integer> inheritedPriorities, Set<IScheduleWarning> warnings) {
        this.dependencyGraph = dependencyGraph;
        this.transitiveClosure = transitiveClosure;
        this.inheritedPriorities = inheritedPriorities;
        this.warnings = warnings;
    }

    public Set<IProcessingItem> getProcessingItems() {
        return dependencyGraph.vertexSet();
    }

    public Set<IProcessingItem> getTransitivePrerequisites(IProcessingItem item) {
        return Sets.newHashSet(Graphs.predecessorListOf(transitiveClosure, item));
    }

    public Set<IProcessingItem> getTransitiveDependees(IProcessingItem item) {
        return Sets.newHashSet(Graphs.successorListOf(transitiveClosure, item));
    }

    public Set<IProcessingItem> getDirectDependees(IProcessingItem item) {
        return Sets.newHashSet(Graphs.successorListOf(dependencyGraph, item));
    }

    @Override
    public Set<IProcessingItem> getDirectPrerequisites(IProcessingItem item) {
        return Sets.newHashSet(Graphs.predecessorListOf(dependencyGraph, item));
    }

    public Integer getInheritedPriority(IProcessingItem item) {
        return inheritedPriorities.get(item.getId());
    }

    @Override
    public Set<IScheduleWarning> getWarnings() {
        return this.warnings;
    }

    public static SchedulingDependencyGraph createInstance(JpoDependencyGraph jpoStructure, BiMap<IProcessingItem, SchedulingWorkItem> mapping, ITimePlan timePlan) {
        SimpleDirectedGraph<IProcessingItem, DefaultEdge> schedulingDependencyGraph =
                new SimpleDirectedGraph<IProcessingItem, DefaultEdge>(new ClassBasedEdgeFactory(DefaultEdge.class));
        // Every mapped processing item becomes a vertex, even one with no dependencies at all.
        for (IProcessingItem vertex : mapping.keySet()) {
            schedulingDependencyGraph.addVertex(vertex);
        }

        Set<IScheduleWarning> warnings = Sets.newHashSet();

        // for each processing item, walk the prerequisites of its work item
        // and link the schedulable leaf nodes of their families as prerequisites
        for (IProcessingItem processingItem : mapping.keySet()) {
            // The visited set is per processing item, so each depth-first walk starts fresh.
            Set<SchedulingWorkItem> visited = Sets.newHashSet();
            Stack<SchedulingWorkItem> stack = new Stack<>();

            Set<SchedulingWorkItem> causalRequirements = jpoStructure.getSelfAndInheritedPrerequisites(mapping.get(processingItem));
            stack.addAll(causalRequirements);
            while (!stack.isEmpty()) {
                SchedulingWorkItem nextItem = stack.pop();
                visited.add(nextItem);

                // add all schedulable leaf nodes of the family as prerequisites
                Set<SchedulingWorkItem> leafNodes = jpoStructure.getLeafChildrenOfFamilyOf(nextItem);
                // Only family leaves that have a processing item in the mapping count; other
                // leaves are ignored.
                Set<IProcessingItem> prerequisiteItems = getSchedulableLeafNodes(leafNodes, mapping);

                // if there are none, continue with the unvisited prerequisites of the current item
                if (prerequisiteItems.isEmpty()) {
                    // A prerequisite with nothing schedulable is looked through to its own
                    // prerequisites. If A needs B, B needs C and B has no schedulable leaves, A
                    // still gets C's leaves.
                    Set<SchedulingWorkItem> nextItems = jpoStructure.getSelfAndInheritedPrerequisites(nextItem);
                    stack.addAll(Sets.difference(nextItems, visited));
                } else {
                    // A prerequisite that does yield leaves ends the walk on that branch; deeper
                    // prerequisites reach the item through the closure instead.
                    for (IProcessingItem prerequisiteItem : prerequisiteItems) {
                        // The simple graph allows neither loops nor parallel edges: a repeated
                        // edge is not added again, and an edge from an item to itself is skipped.
                        if (!prerequisiteItem.equals(processingItem)) {
                            schedulingDependencyGraph.addEdge(prerequisiteItem, processingItem);
                        }
                    }
                }
            }
        }

        // Pruning step: when this item is fixed to an episode strictly before the other item's, no
        // dependency path from the other item to it can be honoured.
        for (IProcessingItem processingItem : schedulingDependencyGraph.vertexSet()) {
            for (IProcessingItem prerequisiteItem : schedulingDependencyGraph.vertexSet()) {
                if (processingItem.equals(prerequisiteItem)) {
                    continue;
                }

                if (isStrictlyReleasedBefore(processingItem, prerequisiteItem, timePlan)) {
                    DijkstraShortestPath<IProcessingItem, DefaultEdge> dijkstra = new DijkstraShortestPath<>(schedulingDependencyGraph, prerequisiteItem, processingItem);
                    List<DefaultEdge> pathEdgeList = dijkstra.getPathEdgeList();
                    while (pathEdgeList != null) {
                        // remove the last edge of this path
                        schedulingDependencyGraph.removeEdge(pathEdgeList.get(pathEdgeList.size() - 1));
                        dijkstra = new DijkstraShortestPath<>(schedulingDependencyGraph, prerequisiteItem, processingItem);
                        pathEdgeList = dijkstra.getPathEdgeList();

                        warnings.add(new IgnoredDependencyWarning(processingItem));
                    }
                }
            }
        }

        // Closure and priorities are built after pruning, so dropped dependencies affect neither.
        SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure = createTransitiveClosure(schedulingDependencyGraph);
        Map<String, Integer> inheritedPriorities = createInheritedPriority(closure);

        return new SchedulingDependencyGraph(schedulingDependencyGraph, closure, inheritedPriorities, warnings);
    }

    /**
     * False unless both items are fixed to an episode; the time plan then decides the order of the
     * two episodes.
     */
    private static boolean isStrictlyReleasedBefore(IProcessingItem item1, IProcessingItem item2, ITimePlan timePlan) {
        String fixedEpisode1 = item1.getTemporalRestriction().getFixedEpisodeId().orNull();
        if (fixedEpisode1 == null) {
            return false;
        }
        String fixedEpisode2 = item2.getTemporalRestriction().getFixedEpisodeId().orNull();
        if (fixedEpisode2 == null) {
            return false;
        }
        return timePlan.isEpisodeStrictlyBefore(fixedEpisode1, fixedEpisode2);
    }

    /**
     * Returns a live filtered view of the mapping's keys, keeping those whose work item is in
     * leafNodes.
     */
    private static Set<IProcessingItem> getSchedulableLeafNodes(Set<SchedulingWorkItem> leafNodes,
                                                                final BiMap<IProcessingItem, SchedulingWorkItem> mapping) {
        return Sets.filter(mapping.keySet(), new Predicate<IProcessingItem>() {
            @Override
            public boolean apply(@Nullable IProcessingItem iProcessingItem) {
                return leafNodes.contains(mapping.get(iProcessingItem));
            }
        });
    }

    /**
     * Copies the vertices and edges into a new graph, so closing it in place leaves the direct
     * graph unchanged.
     */
    private static SimpleDirectedGraph<IProcessingItem, DefaultEdge> createTransitiveClosure(SimpleDirectedGraph<IProcessingItem, DefaultEdge> schedulingDependencyGraph) {
        SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure =
                new SimpleDirectedGraph<IProcessingItem, DefaultEdge>(new ClassBasedEdgeFactory(DefaultEdge.class));
        for (IProcessingItem vertex : schedulingDependencyGraph.vertexSet()) {
            closure.addVertex(vertex);
        }
        for (IProcessingItem vertex : schedulingDependencyGraph.vertexSet()) {
            List<IProcessingItem> prerequisites = Graphs.predecessorListOf(schedulingDependencyGraph, vertex);
            for (IProcessingItem prerequisite : prerequisites) {
                closure.addEdge(prerequisite, vertex);
            }
        }
        TransitiveClosure.INSTANCE.closeSimpleDirectedGraph(closure);
        return closure;
    }

    /**
     * Each item's value is the smallest priority among itself and all its transitive dependees:
     * own 5 with dependees at 2 and 7 gives 2. The check scans every vertex for each item, so the
     * cost is quadratic in their number.
     */
    private static Map<String, Integer> createInheritedPriority(SimpleDirectedGraph<IProcessingItem, DefaultEdge> closure) {
        Map<String, Integer> map = Maps.newHashMap();

        Set<IProcessingItem> items = closure.vertexSet();
        for (IProcessingItem item : items) {
            int prio = item.getPriority();
            // get the dependees
            for (IProcessingItem other : closure.vertexSet()) {
                Collection<IProcessingItem> transitivePrerequisitesOther = Graphs.predecessorListOf(closure, other);
                if (transitivePrerequisitesOther.contains(item)) {
                    prio = Math.min(prio, other.getPriority());
                }
            }

            map.put(item.getId(), prio);
        }
        return map;
    }


}
