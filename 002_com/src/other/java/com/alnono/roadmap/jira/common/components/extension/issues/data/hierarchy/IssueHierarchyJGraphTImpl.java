/*
 * Holds an issue hierarchy as a directed acyclic graph of issue keys, with parent-to-child edges,
 * and answers child, descendant and root queries over it. The static create builds the graph from
 * the sub-issue relationships, attaches per-key data built from IssueInfo, and computes the roots;
 * after construction nothing is changed. getRoots and the map getters return the stored objects as
 * they are, while the child and descendant queries build new sets.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.jgrapht.Graphs;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.DepthFirstIterator;

@Immutable
class IssueHierarchyJGraphTImpl implements HierarchicalJiraIssueData {

    private static final Log LOGGER = Log.with(IssueHierarchyJGraphTImpl.class);
    /**
     * Vertices are every key from the relationship map and the issue map; an edge runs from parent
     * to child.
     */
    private final DirectedAcyclicGraph<String, DefaultEdge> forest;
    /**
     * Keys that never appear as a child in the relationship map.
     */
    private final Set<String> roots;
    private final IssueHierarchyResult issueHierarchyResult;
    private final Map<String, JiraLinkEnrichmentData> linkEnrichmentDataMap;
    private final Map<String, Set<String>> estimateRatioRelevantRelations;
    private final Map<String, Long> performanceMap;

    IssueHierarchyJGraphTImpl(DirectedAcyclicGraph<String, DefaultEdge> forest, Set<String> roots, IssueHierarchyResult issueHierarchyResult, Map<String, JiraLinkEnrichmentData> linkEnrichmentDataMap, Map<String, Set<String>> estimateRatioRelevantRelations, Map<String, Long> performanceMap) {
        this.forest = forest;
        this.roots = roots;
        this.issueHierarchyResult = issueHierarchyResult;
        this.linkEnrichmentDataMap = linkEnrichmentDataMap;
        this.estimateRatioRelevantRelations = estimateRatioRelevantRelations;
        this.performanceMap = performanceMap;
    }

    @Override
    public Set<String> getSubIssues(String linkId) {
        return Sets.newHashSet(Graphs.successorListOf(forest, linkId));
    }

    /**
     * Walks depth-first along outgoing edges from linkId and collects every reachable key. The
     * first element the iterator returns is linkId itself, so it is dropped, and a leaf gives an
     * empty set.
     */
    @Override
    public Set<String> getTransitiveSuccessors(String linkId) {
        Set<String> successors = Sets.newHashSet();
        DepthFirstIterator<String, DefaultEdge> iterator = new DepthFirstIterator<String, DefaultEdge>(forest, linkId);
        iterator.next(); // skip linkId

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
    public Map<String, RetrievedJiraIssue> getIssuesByKey() {
        return issueHierarchyResult.getIssuesByKey();
    }

    @Override
    public Map<String, String> getJpoJiraKeyMap() {
        return issueHierarchyResult.getJpoJiraKeyMap();
    }

    @Override
    public Map<String, Set<String>> getEstimateRatioRelevantRelations() {
        return estimateRatioRelevantRelations;
    }

    /**
     * Builds the graph in this order: gather the keys, add them as vertices, build the per-key
     * data (which throws if any key lacks IssueInfo), then add edges while removing children from
     * the roots.
     */
    static IssueHierarchyJGraphTImpl create(IssueHierarchyResult issueHierarchyResult, Map<String, Long> performanceMap) throws Exception {

        Set<String> allLinks = RmUtils.mergeToSet(issueHierarchyResult.getSubIssueRelationships().values());
        allLinks.addAll(issueHierarchyResult.getSubIssueRelationships().keySet());
        // Keys are included here even when they have no relationships, so standalone issues become
        // isolated vertices and roots.
        allLinks.addAll(issueHierarchyResult.getIssuesByKey().keySet());

        DirectedAcyclicGraph<String, DefaultEdge> dag = new DirectedAcyclicGraph<String, DefaultEdge>(DefaultEdge.class);
        for (String link : allLinks) {
            dag.addVertex(link);
        }

        Map<String, JiraLinkEnrichmentData> linkDataMap = createLinkDataMap(allLinks, issueHierarchyResult.getIssueInfoByKey());

        // every link that is a child of some parent cannot be a root
        Set<String> roots = Sets.newHashSet(allLinks);

        Map<String, Set<String>> subIssueRelationships = issueHierarchyResult.getSubIssueRelationships();
        for (Map.Entry<String, Set<String>> entry : subIssueRelationships.entrySet()) {
            String parent = entry.getKey();
            Set<String> children = entry.getValue();
            // Roots come from the relationship map, not the graph, so a child whose edge is
            // dropped because of a cycle is still not a root.
            roots.removeAll(children);

            for (String child : children) {
                // Repeated parent-child pairs are skipped, leaving one edge per pair.
                if (dag.containsEdge(parent, child)) {
                    continue;
                }

                try {
                    // addDagEdge rejects an edge that would close a cycle; that edge is left out
                    // and the build goes on, so a cycle from A to B and back to A keeps only
                    // whichever edge was added first.
                    dag.addDagEdge(parent, child);
                } catch (DirectedAcyclicGraph.CycleFoundException e) {
                    LOGGER.warn("found cyclic dependency - ignored");
                }
            }
        }

        IssueHierarchyJGraphTImpl instance = new IssueHierarchyJGraphTImpl(
                dag, roots,
                issueHierarchyResult,
                linkDataMap,
                issueHierarchyResult.getUnestimatedCountRelevant(),
                performanceMap);
        return instance;
    }

    /**
     * Builds LinkEnrichmentData for each key, gathering every key without IssueInfo before failing
     * so that the message names all of them. For example, keys A and B with info only for A throw
     * an IllegalStateException mentioning B.
     */
    static Map<String, JiraLinkEnrichmentData> createLinkDataMap(Collection<String> allLinks, Map<String, IssueInfo> issueInfoByKey) throws IllegalStateException {
        Map<String, JiraLinkEnrichmentData> linkDataMap = Maps.newHashMap();
        List<String> noIssueDataLinks = Lists.newArrayList();
        for (String link : allLinks) {
            IssueInfo issueInfo = issueInfoByKey.get(link);
            if (issueInfo == null) {
                noIssueDataLinks.add(link);
                continue;
            }

            JiraLinkEnrichmentData linkData = LinkEnrichmentData.create(issueInfo);
            linkDataMap.put(link, linkData);
        }

        if (!noIssueDataLinks.isEmpty()) {
            String linksString = Joiner.on(", ").join(noIssueDataLinks);
            LOGGER.error("No issue data retrieved for issue key(s) %s.", linksString);
            throw new IllegalStateException(String.format("No issue data retrieved for issue key(s) %s.", linksString));
        }
        return linkDataMap;
    }


}
