/*
 * Builds a flat map of issues by key and a map from parent keys to child keys for a set of
 * starting keys. retrieveFullHierarchy loads each key, records its subtasks through
 * handleSubIssues and collects the issues whose type is the epic type. It then runs one JQL search
 * on the epic link field and files each linked issue, with its subtasks, under the epic's entry.
 * Both phases get sets through getSubIssueRelationshipSetForKey, so each parent key has one shared
 * mutable set.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchResults;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class JiraIssueRetrievals {

    /**
     * The implementation returned below hands back the live maps built during retrieval, not
     * copies.
     */
    public interface IssueHierarchyResult {

        Map<String, Issue> getIssuesByKey();

        Map<String, Set<String>> getSubIssueRelationships();

    }

    /**
     * Keys that resolve to no issue are skipped, and an empty collection yields two empty maps.
     * For example, starting key A-1 with subtasks A-2 and A-3 maps to the set {A-1, A-2, A-3}.
     */
    public static IssueHierarchyResult retrieveFullHierarchy(Collection<String> keys) throws Exception {
        final Map<String, Issue> issuesByKey = Maps.newHashMap();
        final Map<String, Set<String>> subIssueRelationships = Maps.newHashMap();
        final List<Issue> epicIssues = Lists.newArrayList();

        String epicIssueTypeId = CustomFields.getEpicIssueTypeId();
        IssueManager issueManager = ComponentAccessor.getIssueManager();

        for (String key : keys) {
            Issue issue = issueManager.getIssueObject(key);

            if (issue == null) {
                continue;
            }

            issuesByKey.put(key, issue);

            // When no epic type id is found, no issue counts as an epic and the search phase never
            // runs.
            if (epicIssueTypeId != null && epicIssueTypeId.equals(issue.getIssueTypeObject().getId())) {
                epicIssues.add(issue);
            }

            Set<String> subIssueKeys = getSubIssueRelationshipSetForKey(key, subIssueRelationships);

            // A parent's own key is part of its set, so merging that set elsewhere carries the
            // parent along with its subtasks.
            subIssueKeys.add(key);
            handleSubIssues(issue, issuesByKey, subIssueKeys);
        }

        CustomField epicLinkField = CustomFields.getEpicLinkField();

        if (epicLinkField != null && epicIssues.size() > 0) {
            String linkedEpicsString = Joiner.on(",").join(Iterables.transform(epicIssues, new Function<Issue, String>() {
                @Override
                public String apply(@Nullable Issue issue) {
                    return issue.getKey();
                }
            }));

            // For example, field id 10008 with epics A-1 and A-2 gives "cf[10008] IN (A-1,A-2)";
            // the keys are joined without quotes.
            String jql = "cf[" + epicLinkField.getIdAsLong() + "] IN (" + linkedEpicsString + ")";
            SearchResults results = Searches.findIssues(jql);

            for (Issue subEpicIssue : results.getIssues()) {
                // The entry is keyed by the string form of the field value, and a null value
                // becomes the text "null".
                String epicKey = "" + subEpicIssue.getCustomFieldValue(epicLinkField);
                String storyKey = subEpicIssue.getKey();
                Set<String> epicSubIssues = getSubIssueRelationshipSetForKey(epicKey, subIssueRelationships);

                epicSubIssues.add(storyKey);

                // A story already loaded has the set recorded under its own key merged into the
                // epic's set.
                if (issuesByKey.containsKey(storyKey)) {
                    epicSubIssues.addAll(subIssueRelationships.get(storyKey));
                } else {
                    // A newly found story gets no entry of its own. Its subtasks are gathered in a
                    // temporary set that is merged only into the epic's set.
                    issuesByKey.put(storyKey, subEpicIssue);

                    Set<String> storySubIssues = Sets.newHashSet();
                    handleSubIssues(subEpicIssue, issuesByKey, storySubIssues);
                    epicSubIssues.addAll(storySubIssues);
                }
            }
        }

        return new IssueHierarchyResult() {
            @Override
            public Map<String, Issue> getIssuesByKey() {
                return issuesByKey;
            }

            @Override
            public Map<String, Set<String>> getSubIssueRelationships() {
                return subIssueRelationships;
            }
        };
    }

    /**
     * Every subtask key goes into the given set, but an issue is stored only for keys not yet
     * mapped, so the first object loaded for a key is kept.
     */
    private static void handleSubIssues(Issue issue, Map<String, Issue> issuesByKey, Set<String> subIssueKeys) {
        Collection<Issue> subTaskIssues = issue.getSubTaskObjects();

        for (Issue subTaskIssue : subTaskIssues) {
            String subTaskKey = subTaskIssue.getKey();

            subIssueKeys.add(subTaskKey);

            if (issuesByKey.containsKey(subTaskKey)) {
                continue;
            }

            issuesByKey.put(subTaskKey, subTaskIssue);
        }
    }

    /**
     * Creates and registers an empty set when the key is missing, so later adds through the
     * returned set land in the map.
     */
    private static Set<String> getSubIssueRelationshipSetForKey(String key, Map<String, Set<String>> subIssueRelationships) {
        Set<String> retVal = subIssueRelationships.get(key);

        if (retVal == null) {
            retVal = Sets.newHashSet();
            subIssueRelationships.put(key, retVal);
        }

        return retVal;
    }

}
