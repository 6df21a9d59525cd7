/*
 * Builds an issue hierarchy snapshot from the Jira issue index for a set of issue keys, all at
 * once when extract runs. It first finds the requested issues. It then finds stories linked to any
 * of them through the epic link field, and then sub-tasks whose parent is any issue found so far,
 * so sub-tasks of those stories are picked up too. Each search is limited by the current user's
 * project permission filter. The index document numbers gathered along the way are read again to
 * build status, time and story point data keyed by issue id, which the getters expose afterwards.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.search.LuceneFieldSorter;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jpo.jira.api.lucene.JiraLuceneQueryUtilitiesProxy;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.status.JiraIssueStatusData;
import com.alnono.roadmap.jira.common.components.utils.BaseURL;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.customfields.JiraAgileCustomFieldData;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.MapFieldSelector;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;

public class LuceneHierarchyResult implements IssueHierarchyResult {

    public final static String INDEX_KEY_ISSUE_ID = "issue_id";
    public final static String INDEX_KEY_ISSUE_PARENTTASK = "issue_parenttask";
    public final static String INDEX_KEY_PREFIX_CUSTOMFIELD = "customfield_";
    public final static String INDEX_KEY_ISSUE_KEY = "key";
    public final static String INDEX_KEY_ISSUE_TYPE = "type";


    /**
     * Maps each requested issue key, as read from the index, to its issue id; only the first
     * search in init fills it.
     */
    private final Map<String, String> jpoToJiraKeyMap = Maps.newHashMap();
    /**
     * Maps a parent issue id to the ids of its children, covering both epic-to-story and
     * parent-to-sub-task links.
     */
    private final Map<String, Set<String>> parentChildRelationships = Maps.newHashMap();
    /**
     * Maps an epic id to the ids of its stories; it stays empty unless the epic link field exists
     * and at least one requested issue has the epic issue type.
     */
    private final Map<String, Set<String>> epicStoryRelationships = Maps.newHashMap();
    /**
     * Keyed by issue id rather than issue key, since init fills it from documentsByKey, whose keys
     * are ids.
     */
    private final Map<String, LuceneJiraIssueAccessorIssueWrapper> issuesByKey = Maps.newHashMap();
    private final Map<String, IssueInfo> issueInfosByKey = Maps.newHashMap();


    /**
     * Private so instances come only from extract, which always runs init before handing the
     * object out.
     */
    private LuceneHierarchyResult() {}

    /**
     * Runs every index search and read up front; an IOException from the searcher propagates and
     * no partial result is returned.
     */
    public static LuceneHierarchyResult extract(IndexSearcher indexSearcher, FieldManager fieldManager,
                                                JiraLuceneQueryUtilitiesProxy luceneQueryUtilities, CustomFields customFields, StatusManager statusManager,
                                                InfoExtension infoExtension, ApplicationProperties applicationProperties, Set<String> issueKeys) throws IOException {

        LuceneHierarchyResult result = new LuceneHierarchyResult();
        result.init(indexSearcher, fieldManager, luceneQueryUtilities, customFields, statusManager, infoExtension, applicationProperties, issueKeys);

        return result;
    }

    private void init(IndexSearcher indexSearcher, FieldManager fieldManager, JiraLuceneQueryUtilitiesProxy luceneQueryUtilities,
                      CustomFields customFields, StatusManager statusManager, InfoExtension infoExtension,
                      ApplicationProperties applicationProperties, Set<String> issueKeys) throws IOException {

        Set<String> epicIds = Sets.newHashSet();
        // Despite its name this maps issue id to Lucene document number; later steps use its key
        // set as the parent ids to search for and its entries as the documents to read.
        Map<String, Integer> documentsByKey = Maps.newHashMap();
        // Caches status lookups by status id so each distinct status is fetched once; because
        // containsKey is checked rather than the value, a null lookup is cached as well.
        Map<String, Status> statusCache = Maps.newHashMap();

        Optional<JiraAgileCustomFieldData> jiraAgileData;
        // Any exception while reading the agile data leaves it absent, which means no issue is
        // treated as an epic in the first search.
        try {
            jiraAgileData = Optional.of(customFields.getJiraAgileData());
        } catch (Exception ex) {
            // we assume that there is no Jira Agile data available
            jiraAgileData = Optional.absent();
        }

        CustomField storyPointsCustomField = customFields.tryGetStoryPointsCustomField();
        // Only the story points field is ever added here, so it is the only custom field read and
        // stored per issue.
        Set<CustomField> supportedFields = Sets.newHashSet();
        if (storyPointsCustomField != null) {
            supportedFields.add(storyPointsCustomField);
        }

        String baseUrl = BaseURL.get(applicationProperties);

        Filter permissionFilter = luceneQueryUtilities.get().getProjectPermissionFilterForCurrentUser();
        Query query = getDisjunctTermQuery(INDEX_KEY_ISSUE_KEY, issueKeys);
        FieldSelector fieldSelector = new MapFieldSelector(Lists.newArrayList(INDEX_KEY_ISSUE_KEY, INDEX_KEY_ISSUE_ID, INDEX_KEY_ISSUE_TYPE));
        // Passing Integer.MAX_VALUE as the hit limit returns every matching document rather than a
        // top-n page.
        for (ScoreDoc doc : indexSearcher.search(query, permissionFilter, Integer.MAX_VALUE).scoreDocs) {
            Document luceneDocument = indexSearcher.doc(doc.doc, fieldSelector);

            String id = luceneDocument.get(INDEX_KEY_ISSUE_ID);
            String key = luceneDocument.get(INDEX_KEY_ISSUE_KEY);
            String type = luceneDocument.get(INDEX_KEY_ISSUE_TYPE);

            jpoToJiraKeyMap.put(key, id);
            // An issue counts as an epic when its type field equals the agile epic issue type id;
            // with no agile data or no epic type id, epicIds stays empty and the epic step below
            // is skipped.
            if (jiraAgileData.isPresent() && jiraAgileData.get().getEpicIssueTypeId() != null && jiraAgileData.get().getEpicIssueTypeId().equals(type)) {
                epicIds.add(id);
            }

            documentsByKey.put(id, doc.doc);
        }


        CustomField epicLinkField = customFields.tryGetEpicLinkField();
        if (epicLinkField != null && epicIds.size() > 0) {
            Long epicLinkFieldId = epicLinkField.getIdAsLong();
            String epicParentField = INDEX_KEY_PREFIX_CUSTOMFIELD + epicLinkFieldId;
            // Matches issues whose epic link field holds any id found so far, not just the epic
            // ids; epicIds only decides whether this search runs.
            Query epicStoryQuery = getDisjunctTermQuery(epicParentField, documentsByKey.keySet());
            FieldSelector epicStoryFieldSelector = new MapFieldSelector(Lists.newArrayList(epicParentField, INDEX_KEY_ISSUE_ID));

            for (ScoreDoc doc : indexSearcher.search(epicStoryQuery, permissionFilter, Integer.MAX_VALUE).scoreDocs) {
                Document luceneDocument = indexSearcher.doc(doc.doc, epicStoryFieldSelector);
                String id = luceneDocument.get(INDEX_KEY_ISSUE_ID);
                String epicParent = luceneDocument.get(epicParentField);

                documentsByKey.put(id, doc.doc);
                storeParentChildRelation(id, epicParent);
                storeEpicStoryRelation(id, epicParent);
            }
        }

        // Runs after the epic step so sub-tasks of the stories just found are included. For
        // example, requested epic 10 with story 11 and sub-task 12 of story 11 yields parent map
        // entries 10 to {11} and 11 to {12}. Sub-tasks of the sub-tasks found here are not
        // searched for.
        Query subTaskQuery = getDisjunctTermQuery(INDEX_KEY_ISSUE_PARENTTASK, documentsByKey.keySet());
        FieldSelector subTaskFieldSelector = new MapFieldSelector(Lists.newArrayList(INDEX_KEY_ISSUE_PARENTTASK, INDEX_KEY_ISSUE_ID));
        for (ScoreDoc doc : indexSearcher.search(subTaskQuery, permissionFilter, Integer.MAX_VALUE).scoreDocs) {
            Document luceneDocument = indexSearcher.doc(doc.doc, subTaskFieldSelector);
            String id = luceneDocument.get(INDEX_KEY_ISSUE_ID);
            String parent = luceneDocument.get(INDEX_KEY_ISSUE_PARENTTASK);

            documentsByKey.put(id, doc.doc);
            storeParentChildRelation(id, parent);
        }

        // Only these stored fields are loaded for each issue; custom field names are the
        // customfield_ prefix followed by the numeric field id.
        List<String> fieldsForSelection = Lists.newArrayList("status", "timespent", "timeoriginalestimate", "timeestimate");
        for (CustomField field : supportedFields) {
            fieldsForSelection.add(INDEX_KEY_PREFIX_CUSTOMFIELD + field.getIdAsLong());
        }
        FieldSelector dataSelector = new MapFieldSelector(fieldsForSelection);

        for (Map.Entry<String, Integer> document : documentsByKey.entrySet()) {
            Document luceneIssue = indexSearcher.doc(document.getValue(), dataSelector);

            Long timeSpent = getSingleValueFromField(fieldManager, "timespent", luceneIssue);
            Long originalEstimate = getSingleValueFromField(fieldManager, "timeoriginalestimate", luceneIssue);
            Long remainingEstimate = getSingleValueFromField(fieldManager, "timeestimate", luceneIssue);
            String status = luceneIssue.get("status");


            if (!statusCache.containsKey(status)) {
                statusCache.put(status, statusManager.getStatus(status));
            }
            StatusData statusData = JiraIssueStatusData.createInstance(statusCache.get(status), infoExtension, baseUrl);
            IssueInfo issueInfo = new IssueInfo(timeSpent, statusData, originalEstimate, remainingEstimate, null);
            issueInfosByKey.put(document.getKey(), issueInfo);

            LuceneJiraIssueAccessorIssueWrapper issueWrapper = new LuceneJiraIssueAccessorIssueWrapper(supportedFields);
            for (CustomField field : supportedFields) {
                // Empty or missing values are skipped, so an issue without story points gets no
                // stored value; a non-numeric string makes parseDouble throw NumberFormatException
                // and aborts extract.
                String strStoryPoints = luceneIssue.get(INDEX_KEY_PREFIX_CUSTOMFIELD + field.getIdAsLong());
                if (!Strings.isNullOrEmpty(strStoryPoints)) {
                    issueWrapper.storeCustomFieldValue(field, Double.parseDouble(strStoryPoints));
                }
            }
            issuesByKey.put(document.getKey(), issueWrapper);
        }
    }

    /**
     * Creates the child set for a parent the first time that parent is seen; because the children
     * are a set, a repeated child id is stored once.
     */
    private void storeParentChildRelation(String issue, String parent) {
        if (!parentChildRelationships.containsKey(parent)) {
            parentChildRelationships.put(parent, Sets.<String>newHashSet());
        }
        parentChildRelationships.get(parent).add(issue);
    }

    private void storeEpicStoryRelation(String issue, String parent) {
        if (!epicStoryRelationships.containsKey(parent)) {
            epicStoryRelationships.put(parent, Sets.<String>newHashSet());
        }
        epicStoryRelationships.get(parent).add(issue);
    }


    /**
     * Reads the document under the sorter's own document constant rather than fieldName, converts
     * the raw indexed string through the sorter, and casts the result to Long, so the field's
     * sorter must yield Long values.
     */
    private Long getSingleValueFromField(FieldManager fieldManager, String fieldName, Document document) {
        LuceneFieldSorter sorter = fieldManager.getNavigableField(fieldName).getSorter();
        return (Long) sorter.getValueFromLuceneField(document.get(sorter.getDocumentConstant()));
    }

    /**
     * Creates a query using a disjunctive term query on the given key for all possible values.
     */
    private static Query getDisjunctTermQuery(String termKey, Set<String> possibleValues) {
        // Each value becomes a SHOULD clause, so a document matches if it has any one of them. An
        // empty set gives a query with no clauses, which matches nothing. More values than
        // BooleanQuery's maximum clause count make add throw TooManyClauses.
        BooleanQuery query = new BooleanQuery();
        for (String val : possibleValues) {
            query.add(new TermQuery(new Term(termKey, val)), BooleanClause.Occur.SHOULD);
        }
        return query;
    }


    @Override
    public Map<String, RetrievedJiraIssue> getIssuesByKey() {
        // Wrapped in an unmodifiable view, whereas the other getters return the internal maps
        // themselves, so changes made through those maps alter this result.
        return Collections.<String, RetrievedJiraIssue>unmodifiableMap(this.issuesByKey);
    }

    @Override
    public Map<String, IssueInfo> getIssueInfoByKey() {
        return this.issueInfosByKey;
    }

    @Override
    public Map<String, Set<String>> getSubIssueRelationships() {
        return this.parentChildRelationships;
    }

    @Override
    public Map<String, String> getJpoJiraKeyMap() {
        return this.jpoToJiraKeyMap;
    }

    @Override
    public Map<String, Set<String>> getUnestimatedCountRelevant() {
        // Returns the epic-to-stories map, keyed by epic id, with the story ids as values.
        return epicStoryRelationships;
    }

}
