/*
 * Holds an issue hierarchy as a JGraphT directed acyclic graph, with edges pointing from parent to
 * sub-issue, plus a precomputed set of roots. create builds the graph from an
 * IssueHierarchyResult. Every id found as a parent, a child or an issue key becomes a vertex.
 * Relationships become edges, and any edge that would close a cycle is logged and dropped. After
 * construction the instance is only read: it answers child, descendant and root queries from the
 * same graph.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.google.common.collect.Sets;
import com.alnono.roadmap.jira.common.components.links.IssueHierarchyResult;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.jgrapht.Graphs;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.DepthFirstIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class IssueHierarchyJGraphTImpl implements IJiraIssueHierarchy {

	private static final Logger LOGGER = LoggerFactory.getLogger(IssueHierarchyJGraphTImpl.class);

	private final DirectedAcyclicGraph<String, DefaultEdge> forest;
	private final Set<String> roots;

	IssueHierarchyJGraphTImpl(DirectedAcyclicGraph<String, DefaultEdge> forest, Set<String> roots) {
		this.forest = forest;
		this.roots = roots;
	}

	@Override
	public Set<String> getSubIssues(String linkId) {
		// The successor list is copied into a new HashSet, so callers can change the result
		// without touching the graph.
		return Sets.newHashSet(Graphs.successorListOf(forest, linkId));
	}

	@Override
	public Set<String> getLinkIds() {
		// Returns the graph's own vertex set rather than a copy.
		return forest.vertexSet();
	}

	@Override
	public Set<String> getTransitiveSuccessors(String issueId) {
		Set<String> successors = Sets.newHashSet();
		// Unknown ids give an empty set instead of starting a traversal from a missing vertex.
		if (!forest.containsVertex(issueId)) {
			return successors;
		}
		// With a start vertex given, the JGraphT depth-first iterator only visits vertices
		// reachable from it, which makes the visited set exactly the descendants.
		DepthFirstIterator<String, DefaultEdge> iterator = new DepthFirstIterator<String, DefaultEdge>(forest, issueId);
		// The start vertex is the first one returned, so it is dropped here to keep the issue out
		// of its own successors.
		iterator.next(); // skip the start issue
		while (iterator.hasNext()) {
			successors.add(iterator.next());
		}
		return successors;
	}

	@Override
	public Set<String> getRoots() {
		return roots;
	}

	static IssueHierarchyJGraphTImpl create(IssueHierarchyResult issueHierarchyResult) throws Exception {

		// Vertices are the union of all children, all parents and all issue keys, so isolated
		// issues also appear in the graph.
		Set<String> allLinks = RmUtils.mergeToSet(issueHierarchyResult.getSubIssueRelationships().values());
		allLinks.addAll(issueHierarchyResult.getSubIssueRelationships().keySet());
		allLinks.addAll(issueHierarchyResult.getIssuesByKey().keySet());

		DirectedAcyclicGraph<String, DefaultEdge> dag = new DirectedAcyclicGraph<String, DefaultEdge>(
				DefaultEdge.class);
		for (String link : allLinks) {
			dag.addVertex(link);
		}
		// A root is any vertex never listed as a child. Children are removed even when their edge
		// is later dropped as a cycle, so for A to B and B to A neither becomes a root.
		Set<String> rootsTbd = Sets.newHashSet(allLinks);
		Map<String, Set<String>> subIssueRelationships = issueHierarchyResult.getSubIssueRelationships();
		for (Map.Entry<String, Set<String>> entry : subIssueRelationships.entrySet()) {
			String parent = entry.getKey();
			Set<String> children = entry.getValue();
			rootsTbd.removeAll(children);
			for (String child : children) {
				// skip duplicate edges
				if (dag.containsEdge(parent, child)) {
					continue;
				}
				try {
					// addDagEdge throws CycleFoundException instead of adding an edge that would
					// create a cycle. That single edge is skipped and the loop continues with the
					// remaining children.
					dag.addDagEdge(parent, child);
				}
				catch (DirectedAcyclicGraph.CycleFoundException e) {
					// we found some kind of cyclic dependency - we ignore it
					LOGGER.warn("found cyclic dependency - ignored");
				}
			}
		}

		IssueHierarchyJGraphTImpl instance = new IssueHierarchyJGraphTImpl(dag, rootsTbd);
		return instance;
	}

}
