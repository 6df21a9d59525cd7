/*
 * Builds, from a list of work items, a directed acyclic graph with an edge from each item to each
 * of its children that is also in the list. It pairs that graph with a map from parent id to
 * direct child ids, read from the persistence layer for a plan. The static factory createInstance
 * builds both parts, and the constructor only stores them. Root items come from the graph, while
 * child lookups use only the map, so the two views can differ.
 */
package com.alnono.roadmap.jira.common.components.links;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioHierarchy {
    private static final Logger LOGGER = LoggerFactory.getLogger(PortfolioHierarchy.class);

    /**
     * Vertices are the given work items, and each edge runs from parent to child.
     */
    private final DirectedAcyclicGraph<IWorkItem, DefaultEdge> forest;

    /**
     * Maps a parent id to the set of its child ids; an id with no children has no key.
     */
    private final Map<String, Set<String>> directChildren;

    public PortfolioHierarchy(DirectedAcyclicGraph<IWorkItem, DefaultEdge> forest,
                              Map<String, Set<String>> directChildren) {
        this.forest = forest;
        this.directChildren = directChildren;
    }

    public static PortfolioHierarchy createInstance(final String planId, final List<IWorkItem> workItems) throws SQLException {
        DirectedAcyclicGraph<IWorkItem, DefaultEdge> graph = new DirectedAcyclicGraph<IWorkItem, DefaultEdge>(DefaultEdge.class);

        // The set removes duplicates by equals/hashCode, so each distinct item becomes exactly one
        // vertex.
        Set<IWorkItem> itemSet = Sets.newHashSet(workItems);

        for (IWorkItem item : itemSet) {
            graph.addVertex(item);
        }

        for (IWorkItem parent : itemSet) {
            List<? extends IWorkItem> children = parent.getChildren();

            if (children == null) {
                continue;
            }

            for (IWorkItem child : children) {
                // Children outside the given list are skipped instead of being added as new
                // vertices.
                if (!graph.containsVertex(child)) {
                    continue;
                }
                try {
                    // addDagEdge refuses an edge that would close a cycle; that edge is logged and
                    // dropped, and the rest of the graph is still built.
                    graph.addDagEdge(parent, child);
                } catch (DirectedAcyclicGraph.CycleFoundException e) {
                    LOGGER.error("encountered cyclic JPO relation - ignored");
                }
            }
        }

        // generate mapping of all parent-child relations
        Map<String, String> idToParentMap = Context.getPersistenceLayer().workItems().getAllWorkItemsWithParentRelation(planId);

        // Inverts the child-to-parent map, for example entries b->a and c->a give a->{b, c}.
        Map<String, Set<String>> directChildren = Maps.newHashMap();
        for (Map.Entry<String, String> entry : idToParentMap.entrySet()) {
            String parent = entry.getValue();
            String child = entry.getKey();

            if (!directChildren.containsKey(parent)) {
                directChildren.put(parent, Sets.<String>newHashSet());
            }

            directChildren.get(parent).add(child);
        }

        return new PortfolioHierarchy(graph, directChildren);
    }

    public Set<String> getRequestedRootItems() {
        Set<String> roots = Sets.newHashSet();
        for (IWorkItem item : forest.vertexSet()) {
            // A root is an item whose own getParent() is null, not a vertex without incoming
            // edges, so an item whose parent lies outside the list is not reported here.
            if (item.getParent() == null) {
                roots.add(item.getId());
            }
        }
        return roots;
    }

    /**
     * Returns null, not an empty set, for an id that has no children or is unknown.
     */
    public Set<String> getDirectChildren(final String item) {
        return directChildren.get(item);
    }
}
