package com.alnono.roadmap.common.extensions.workitems;

import java.util.List;

/**
 * Abstraction of the query search result.
 * 
 */

// checkstyle:OFF
public interface IIssueSearchResult {

	List<IIssueData> getIssues();

	/**
	 * May differ from the size of getIssues(), since both are reported separately.
	 */
	long getResultSize();

	boolean isJiraAgileUnavailable();
	
	boolean isStoryPointsFieldUnavailable();

}
// checkstyle:ON
