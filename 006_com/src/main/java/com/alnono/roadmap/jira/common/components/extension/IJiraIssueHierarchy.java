/*
 * Queries over an issue link forest: all ids, direct children, all descendants and roots.
 */
package com.alnono.roadmap.jira.common.components.extension;

import java.util.Set;

public interface IJiraIssueHierarchy {

	Set<String> getSubIssues(String linkId);

	Set<String> getLinkIds();

	Set<String> getTransitiveSuccessors(String issueId);

	Set<String> getRoots();

}
