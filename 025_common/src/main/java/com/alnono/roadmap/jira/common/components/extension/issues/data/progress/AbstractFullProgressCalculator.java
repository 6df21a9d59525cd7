/*
 * Computes progress for every issue of a hierarchy bottom-up. calculate walks each root, and the
 * traverseTree recursion finishes all sub-issues before their parent, so when the subclass's
 * createProgress runs for an issue, the tree map already holds the progress of every descendant.
 * Subclasses decide how an issue's own status and its children's progresses combine, and
 * getChildProgresses picks out just the direct children from that map.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;

import java.util.Map;
import java.util.Set;

abstract class AbstractFullProgressCalculator implements FullProgressCalculator {

	private final HierarchicalJiraIssueData issueHierarchy;

	protected AbstractFullProgressCalculator(HierarchicalJiraIssueData issueHierarchy) {
		this.issueHierarchy = issueHierarchy;
	}

	@Override
	public Map<String, ProgressData> calculate() {
		Map<String, ProgressData> fullProgressMap = Maps.newHashMap();
		Set<String> roots = issueHierarchy.getRoots();
		for (String root : roots) {
			// An issue reached from more than one root keeps the value from whichever tree is
			// merged last.
			Map<String, ProgressData> treeProgresses = traverseTree(root);
			fullProgressMap.putAll(treeProgresses);
		}

		return fullProgressMap;
	}

	private Map<String, ProgressData> traverseTree(String root) {

		Map<String, ProgressData> treeMap = Maps.newHashMap();
		Set<String> subIssues = issueHierarchy.getSubIssues(root);
		for (String subIssue : subIssues) {
			Map<String, ProgressData> subTreeProgresses = traverseTree(subIssue);
			treeMap.putAll(subTreeProgresses);
		}

		ProgressData progress = createProgress(root, treeMap);
		treeMap.put(root, progress);

		return treeMap;

	}

	protected abstract ProgressData createProgress(String root,
			Map<String, ProgressData> treeMap);

	Set<ProgressData> getChildProgresses(String root, Map<String, ProgressData> treeMap) {
		return Sets.newHashSet(Maps.filterKeys(treeMap, Predicates.in(issueHierarchy.getSubIssues(root))).values());
	}

}
