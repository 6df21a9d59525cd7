/*
 * Computes progress for every issue in the hierarchy. Each root's tree is walked depth first, and
 * children are finished before their parent, so the subclass's createProgress sees its sub-issues'
 * results in the map. The results from all roots are merged into one map, and when an issue is
 * reached from two roots the later result replaces the earlier one.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.jira.common.components.extension.IJiraIssueHierarchy;

import java.util.Map;
import java.util.Set;

abstract class AbstractFullProgressCalculator implements FullProgressCalculator {

	private final IJiraIssueHierarchy issueHierarchy;

	protected AbstractFullProgressCalculator(IJiraIssueHierarchy issueHierarchy) {
		this.issueHierarchy = issueHierarchy;
	}

	@Override
	public Map<String, IExtensionLinkProgress> calculate() {
		Map<String, IExtensionLinkProgress> fullProgressMap = Maps.newHashMap();
		Set<String> roots = issueHierarchy.getRoots();
		for (String root : roots) {
			Map<String, IExtensionLinkProgress> treeProgresses = traverseTree(root);
			fullProgressMap.putAll(treeProgresses);
		}

		return fullProgressMap;
	}

	private Map<String, IExtensionLinkProgress> traverseTree(String root) {

		Map<String, IExtensionLinkProgress> treeMap = Maps.newHashMap();
		// treeMap collects every descendant's entry, not only the direct children's, which is why
		// getChildProgresses filters it.
		Set<String> subIssues = issueHierarchy.getSubIssues(root);
		for (String subIssue : subIssues) {
			Map<String, IExtensionLinkProgress> subTreeProgresses = traverseTree(subIssue);
			treeMap.putAll(subTreeProgresses);
		}

		IExtensionLinkProgress progress = createProgress(root, treeMap);
		treeMap.put(root, progress);

		return treeMap;

	}

	protected abstract IExtensionLinkProgress createProgress(String root,
			Map<String, IExtensionLinkProgress> treeMap);

	/**
	 * Keeps only the progresses of root's direct sub-issues from the subtree map and returns them
	 * as a set.
	 */
	Set<IExtensionLinkProgress> getChildProgresses(String root, Map<String, IExtensionLinkProgress> treeMap) {
		return Sets.newHashSet(Maps.filterKeys(treeMap, Predicates.in(issueHierarchy.getSubIssues(root))).values());
	}

}
