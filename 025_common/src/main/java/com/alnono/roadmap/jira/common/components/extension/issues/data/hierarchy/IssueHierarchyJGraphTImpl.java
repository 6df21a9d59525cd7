/*
 * Stores an issue hierarchy as a directed acyclic graph of issue keys, with edges from parent to
 * child. The graph is built once by create from an IssueHierarchyResult and then only read. Child
 * and descendant queries walk the graph. Issue data, raw issues and the key mapping come from a
 * per-key enrichment map built at creation and from the stored result.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.jira.issue.Issue;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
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
class IssueHierarchyJGraphTImpl implements HierarchicalJiraIssueData {
    private static final Logger LOGGER = LoggerFactory.getLogger(IssueHierarchyJGraphTImpl.class);
    /**
     * Holds one vertex for each key seen anywhere in the result. Any edge that would close a cycle
     * was dropped, so the graph stays acyclic.
     */
    private final DirectedAcyclicGraph<String, DefaultEdge> forest;
    /**
     * Holds the keys that are listed as nobody's child. They are computed from the relationship
     * map, not from the graph, so a child whose edge was dropped as cyclic is still not a root.
     */
    private final Set<String> roots;
    private final IssueHierarchyResult issueHierarchyResult;
    private final Map<String, JiraLinkEnrichmentData> linkEnrichmentDataMap;

    IssueHierarchyJGraphTImpl(DirectedAcyclicGraph<String, DefaultEdge> forest, Set<String> roots, IssueHierarchyResult issueHierarchyResult, Map<String, JiraLinkEnrichmentData> linkEnrichmentDataMap) {
        this.forest = forest;
        this.roots = roots;
        this.issueHierarchyResult = issueHierarchyResult;
        this.linkEnrichmentDataMap = linkEnrichmentDataMap;
    }

    @Override
    public Set<String> getSubIssues(String linkId) {
        // Returns only direct children, one level down. JGraphT rejects a linkId that is not a
        // vertex of the graph.
        return Sets.newHashSet(Graphs.successorListOf(forest, linkId));
    }

    @Override
    public Set<String> getTransitiveSuccessors(String linkId) {
        Set<String> successors = Sets.newHashSet();
        // Given a start vertex, the iterator visits only vertices reachable from it, and the start
        // comes first. With edges A→B, B→C and A→D, starting at A yields {B, C, D}. A leaf yields
        // an empty set.
        DepthFirstIterator<String, DefaultEdge> iterator = new DepthFirstIterator<>(forest, linkId);
        // skip the start vertex itself
        iterator.next();
        while (iterator.hasNext()) {
            successors.add(iterator.next());
        }
        return successors;
    }

    @Override
    public Set<String> getRoots() {
        return roots;
    }

    @Override
    public Map<String, JiraLinkEnrichmentData> getIssueInfoByKey() {
        return linkEnrichmentDataMap;
    }

    @Override
    public JiraLinkEnrichmentData getIssueData(String link) {
        return linkEnrichmentDataMap.get(link);
    }

    @Override
    public Map<String, Issue> getIssuesByKey() {
        return issueHierarchyResult.getIssuesByKey();
    }

    @Override
    public Map<String, String> getJpoJiraKeyMap() {
        return issueHierarchyResult.getJpoJiraKeyMap();
    }

    /**
     * Builds the vertices, a per-key enrichment map, the roots and the edges, in that order.
     * Vertices must all exist before addDagEdge is called.
     */
    static IssueHierarchyJGraphTImpl create(IssueHierarchyResult issueHierarchyResult) throws Exception {
        // The union of children, parents and fetched issues. A parent key that was never fetched
        // as an issue, such as an epic reached only through a link value, still becomes a vertex.
        Set<String> allLinks = RmUtils.mergeToSet(issueHierarchyResult.getSubIssueRelationships().values());
        allLinks.addAll(issueHierarchyResult.getSubIssueRelationships().keySet());
        allLinks.addAll(issueHierarchyResult.getIssuesByKey().keySet());

        DirectedAcyclicGraph<String, DefaultEdge> dag = new DirectedAcyclicGraph<String, DefaultEdge>(DefaultEdge.class);
        for (String link : allLinks) {
            dag.addVertex(link);
        }
        Map<String, JiraLinkEnrichmentData> linkDataMap = Maps.newHashMap();

        for (String link : allLinks) {
            // Every key gets an entry. A key with no IssueInfo in the result passes null to
            // LinkEnrichmentData.create.
            JiraLinkEnrichmentData linkData = LinkEnrichmentData.create(issueHierarchyResult.getIssueInfoByKey().get(link));
            linkDataMap.put(link, linkData);
        }

        Set<String> rootsTbd = Sets.newHashSet(allLinks);
        Map<String, Set<String>> subIssueRelationships = issueHierarchyResult.getSubIssueRelationships();
        for (Map.Entry<String, Set<String>> entry : subIssueRelationships.entrySet()) {
            String parent = entry.getKey();
            Set<String> children = entry.getValue();
            // Roots start as all keys, and every key that appears in any child set is removed.
            rootsTbd.removeAll(children);

            for (String child : children) {
                // Skips a parent-child pair that is already present, so the same edge is never
                // added twice.
                if (dag.containsEdge(parent, child)) {
                    continue;
                }
                try {
                    // addDagEdge throws CycleFoundException when the edge would create a cycle.
                    // The edge is then skipped and only a warning is logged. If B is A's child and
                    // A is also listed as B's child, whichever edge comes second is dropped.
                    dag.addDagEdge(parent, child);
                } catch (DirectedAcyclicGraph.CycleFoundException e) {
                    LOGGER.warn("found cyclic dependency - ignored");
                }
            }
        }
        return new IssueHierarchyJGraphTImpl(dag, rootsTbd, issueHierarchyResult, linkDataMap);
    }
}
