/*
 * Turns the rows of a work item select query into a tree of RestWorkItem objects, applying an
 * estimate filter and an optional item limit. Each row holds a chain of work item data running
 * from an ancestor down to one lowest-level item. getItemsOfRow reuses or creates one item per
 * entry through a shared id map, so an ancestor that appears in many rows is a single object.
 * Consecutive rows with the same lowest-level id form a group, which considerPotentialBlocksForAdd
 * places into the tree when that id changes and once more after the last row. The id map,
 * including a pseudo initiative for parentless epics, is then passed to subquery enrichment.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.filter.EstimateFilter;
import com.alnono.roadmap.common.filter.IWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkItemSelectQueryParser {

    private final ResultSetReader resultSetReader;

    private final EstimationAppender estimationAppender;

    private final SubqueryDataEnrichment subqueryDataEnrichment;

    public WorkItemSelectQueryParser(ActiveObjectsUtilities utilities, PortfolioResourcePersistence resourcePersistence,
            WorkItemExtension workItemExtension) {
        this(new ResultSetReader(), new EstimationAppender(),
                new SubqueryDataEnrichment(utilities, resourcePersistence, workItemExtension));
    }

    WorkItemSelectQueryParser(ResultSetReader resultSetReader, EstimationAppender estimationAppender,
            SubqueryDataEnrichment subqueryDataEnrichment) {
        this.resultSetReader = resultSetReader;
        this.estimationAppender = estimationAppender;
        this.subqueryDataEnrichment = subqueryDataEnrichment;
    }

    /**
     * Groups rely on all rows for one lowest-level item being adjacent, because a change of that
     * id is what closes a group, and the estimate filter judges an item only by the estimates read
     * so far. Returns the top-level items that are not epics, in the order they are first reached,
     * followed by the pseudo initiative; the filter's cutoff flag tells the caller whether the
     * limit stopped the parse.
     */
    public List<? extends IWorkItem> parse(String planId, ResultSet resultSet, IWorkItemFilter filter,
            boolean includeReplanning, boolean includeDoneDependencies, boolean enrichWithExtensions,
            ProgressConfiguration progressConfiguration) throws Exception {

        // The cutoff flag doubles as output, so a stale true left by an earlier parse is cleared
        // before any row is read.
        if (filter != null) {
            filter.setItemsCutoffDueToLimit(false);
        }
        EstimateFilter estimateFilter = new EstimateFilter(filter);

        int workItemLevels = ResultSetParsingUtils.calculateLevels(resultSet, includeReplanning);
        // Counts placed items starting at 1, so with a limit of 3 the parse stops after two items
        // are added (1 + 2 >= 3).
        int itemCounter = 1;

        Map<String, WorkItemDataBlock> workItemDataBlocks = Maps.newHashMap();
        Map<String, RestWorkItem> itemMap = Maps.newHashMap();

        // A null start makes the first row open a new group; the flush this triggers on an empty
        // group places nothing.
        String lastLowestLevelId = null;
        // Item chains of the rows in the current group, each listing the lowest-level item first
        // and its ancestors after it.
        List<List<RestWorkItem>> potentialBlocks = Lists.newArrayList();
        List<RestWorkItem> retVal = Lists.newArrayList();

        // Ids already placed in the tree, so an ancestor shared by several chains is linked only
        // once.
        Set<String> retValKeys = Sets.newHashSet();

        // epics without a parent are collected under this pseudo initiative
        RestWorkItem noInitiative = new RestWorkItem("-1", null, null);
        noInitiative.setChildren(Lists.<RestWorkItem> newArrayList());
        noInitiative.setType(WorkItems.Types.INITIATIVE);

        while (resultSet.next()) {

            WorkItemQueryRowData data = resultSetReader.parserNextLine(resultSet, workItemLevels, includeReplanning,
                    workItemDataBlocks);
            List<RestWorkItem> itemsInBlock = getItemsOfRow(itemMap, data);

            String currentLowestLevelId = itemsInBlock.get(0).getId();
            if (!currentLowestLevelId.equals(lastLowestLevelId)) {
                // start of new block
                itemCounter += considerPotentialBlocksForAdd(potentialBlocks, retVal, retValKeys, itemMap, noInitiative,
                        itemCounter, filter, estimateFilter);

                // Once the limit is hit, the remaining rows are not read; the items of the current
                // row already sit in itemMap but are never placed in the tree.
                if (filter != null && filter.itemsCutoffDueToLimit()) {
                    break;
                }

                potentialBlocks.clear();
            }

            // Estimates and replanning data of a row belong to its lowest-level item, which is
            // index 0 of the chain.
            if (data.getEstimationData().isPresent()) {
                estimationAppender.handleEstimates(itemsInBlock.get(0), data.getEstimationData().get());
            }

            if (data.getReplanningRelationData().isPresent()) {
                ReplanningRelationsDataBlock replanningRelationData = data.getReplanningRelationData().get();
                itemsInBlock.get(0).setReplanningTeamId(replanningRelationData.getTeamId().orNull());
                itemsInBlock.get(0).setReplanningTeamSet(replanningRelationData.isTeamSet());
                itemsInBlock.get(0).setReplanningReleaseId(replanningRelationData.getReleaseId().orNull());
                itemsInBlock.get(0).setReplanningStreamId(replanningRelationData.getStreamId().orNull());

            }

            potentialBlocks.add(itemsInBlock);
            lastLowestLevelId = currentLowestLevelId;
        }

        // Flushes the last group, which no id change closes; this is skipped when the limit
        // already cut the parse off inside the loop.
        if (filter == null || !filter.itemsCutoffDueToLimit()) {
            considerPotentialBlocksForAdd(potentialBlocks, retVal, retValKeys, itemMap, noInitiative, itemCounter,
                    filter, estimateFilter);
        }

        // The pseudo initiative always comes last in the result and is put in itemMap so that
        // enrichment reaches it too.
        retVal.add(noInitiative);
        itemMap.put(noInitiative.getId(), noInitiative);

        // Enrichment receives every item created from the rows, including those dropped by the
        // estimate filter or the limit, not just the ones in the returned tree.
        subqueryDataEnrichment.enrichItems(planId, includeDoneDependencies, includeReplanning, enrichWithExtensions,
                progressConfiguration, itemMap);

        return retVal;
    }

    /**
     * Walks the row's data blocks from last to first, so the result lists the lowest-level item
     * first and its ancestors after it. An id already in itemMap yields the existing object, so
     * later rows add no duplicates and see the estimates set earlier.
     */
    private List<RestWorkItem> getItemsOfRow(Map<String, RestWorkItem> itemMap, WorkItemQueryRowData data) {
        List<RestWorkItem> itemsInBlock = Lists.newArrayList();

        for (int i = data.getWorkItemData().size() - 1; i >= 0; i--) {
            WorkItemDataBlock block = data.getWorkItemData().get(i);
            RestWorkItem item;
            if (itemMap.containsKey(block.getId())) {
                item = itemMap.get(block.getId());
                itemsInBlock.add(item);
            } else {
                item = createWorkItem(block);

                item.setChildren(Lists.<RestWorkItem> newArrayList());
                itemsInBlock.add(item);
                itemMap.put(item.getId(), item);
            }
        }

        return itemsInBlock;
    }

    /**
     * Places one group's chains into the tree and returns how many items were newly placed. The
     * estimate filter admits or drops each chain by its lowest-level item. Admitted chains are
     * walked from the top ancestor down, so a parent is always linked before its child. A new item
     * with no ancestor in its chain goes under the pseudo initiative if it is an epic, and into
     * the top-level result otherwise.
     */
    private static int considerPotentialBlocksForAdd(List<List<RestWorkItem>> potentialBlocks,
            List<RestWorkItem> retVal, Set<String> retValKeys, Map<String, RestWorkItem> itemMap,
            RestWorkItem noInitiative, int itemCounter, IWorkItemFilter filter, EstimateFilter estimateFilter) {
        // The limit was already reached by earlier groups, so this marks the cutoff and places
        // nothing.
        if (filter != null && filter.getLimit() != null && itemCounter >= filter.getLimit()) {
            filter.setItemsCutoffDueToLimit(true);
            return 0;
        }
        int itemsAdded = 0;
        // filter containers that don't make the cut
        List<List<RestWorkItem>> allowedBlocks = Lists.newArrayList();
        for (List<RestWorkItem> block : potentialBlocks) {
            RestWorkItem wi = block.get(0);
            if (estimateFilter.allowedByFilter(wi)) {
                allowedBlocks.add(block);
            }
        }

        for (List<RestWorkItem> block : allowedBlocks) {
            for (int i = block.size() - 1; i >= 0; i--) {
                boolean hasChildInBlock = i > 0;
                RestWorkItem toConsider = block.get(i);

                if (!retValKeys.contains(toConsider.getId())) {
                    String parentId = null;
                    // The entry after index i in the chain is its parent; the last entry has none.
                    if (i < block.size() - 1) {
                        parentId = block.get(i + 1).getId();
                    }

                    if (parentId != null) {
                        // The parent was placed earlier in this walk or in an earlier one, so it
                        // can be fetched from itemMap by id.
                        itemMap.get(parentId).addChild(toConsider);
                        toConsider.setParent(itemMap.get(parentId));
                    } else {
                        if (WorkItems.Types.EPIC.equals(toConsider.getType())) {
                            noInitiative.addChild(toConsider);
                            toConsider.setParent(noInitiative);
                        } else {
                            retVal.add(toConsider);
                        }
                    }

                    itemsAdded++;
                    retValKeys.add(toConsider.getId());

                    // Stops as soon as the running total reaches the limit. Example: with
                    // itemCounter 1, limit 3 and chain [story, epic, initiative], the initiative
                    // brings the total to 2 and the epic to 3, which ends the walk. The epic's
                    // child in the chain will not be placed, so cleanUpStructureds removes the
                    // childless epic and then the initiative it leaves without children.
                    if (filter != null && filter.getLimit() != null && itemCounter + itemsAdded >= filter.getLimit()) {
                        if (hasChildInBlock) {
                            cleanUpStructureds(toConsider, retVal);
                        }
                        filter.setItemsCutoffDueToLimit(true);
                        return itemsAdded;
                    }
                }
            }
        }
        return itemsAdded;
    }

    /**
     * Detaches an item from its parent's children, or from the top-level result when it has no
     * parent. It repeats upward while the parent reports no children, so no empty container stays
     * in the tree.
     */
    private static void cleanUpStructureds(RestWorkItem toConsider, List<RestWorkItem> retVal) {
        if (toConsider.getParent() == null) {
            retVal.remove(toConsider);
        } else {
            RestWorkItem parent = (RestWorkItem) toConsider.getParent();
            parent.getRestChildren().remove(toConsider);
            if (parent.getChildCount() == 0) {
                cleanUpStructureds(parent, retVal);
            }
        }
    }

    /**
     * Copies one data block into a new item; optional fields that are absent become null.
     */
    private static RestWorkItem createWorkItem(WorkItemDataBlock dataBlock) {

        String id = dataBlock.getId();
        String title = dataBlock.getTitle().orNull();
        String description = dataBlock.getDescription().orNull();

        RestWorkItem item = new RestWorkItem(id, title, description);

        item.setDetails(dataBlock.getDetails().orNull());
        item.setEarliestStart(dataBlock.getEarliestStart().orNull());
        item.setReleaseId(dataBlock.getReleaseId().orNull());
        item.setSortOrder(dataBlock.getSortOrder().orNull());
        item.setStatus(dataBlock.getStatus());
        item.setStreamId(dataBlock.getStreamId());
        item.setThemeId(dataBlock.getThemeId());
        item.setTargetEnd(dataBlock.getTargetEnd().orNull());
        item.setTargetStart(dataBlock.getTargetStart().orNull());
        item.setTeamId(dataBlock.getTeamId().orNull());
        item.setType(dataBlock.getType());
        item.setVersion(dataBlock.getVersion());
        item.setHasOriginalEstimates(dataBlock.isOriginalEstimatesSet());
        item.setReplanningStatus(dataBlock.getReplanningStatus().orNull());

        return item;
    }

}
