/*
 * Turns flat query rows, each listing work item blocks from the outermost item down to the
 * innermost, into a parent/child forest that callers walk by id. createInstance is the only
 * builder. For each item it keeps the first block seen, adds an edge from the block before it in
 * the same row, and records first-appearance order in indexMap so that getChildren can return
 * children in row order. A row's estimation and replanning blocks belong to that row's last item
 * and are looked up by id afterwards.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.jgrapht.Graphs;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class StructuredQueryDataTree {

	private static final Logger LOGGER = LoggerFactory.getLogger(StructuredQueryDataTree.class);

	/**
	 * Vertices are work item ids and edges run from parent to child; a vertex gets at most one
	 * incoming edge, because edges are only added when the child is first seen.
	 */
	private final DirectedAcyclicGraph<String, DefaultEdge> relationForest;

	private final Map<String, Set<EstimationDataBlock>> estimations;

	private final Map<String, ReplanningRelationsDataBlock> replanningRelations;

	private final List<WorkItemDataBlock> workItemData;

	/**
	 * Zero-based position of each id's first appearance across all rows; used only to order
	 * children.
	 */
	private final Map<String, Integer> indexMap;

	StructuredQueryDataTree(DirectedAcyclicGraph<String, DefaultEdge> relationForest,
			Map<String, Set<EstimationDataBlock>> estimations,
			Map<String, ReplanningRelationsDataBlock> replanningRelations, List<WorkItemDataBlock> workItemData,
			Map<String, Integer> indexMap) {
		this.relationForest = relationForest;
		this.estimations = estimations;
		this.replanningRelations = replanningRelations;
		this.workItemData = workItemData;
		this.indexMap = indexMap;
	}

	/**
	 * Returns the only predecessor, or absent for a root item.
	 */
	Optional<String> getParent(String itemId) {
		List<String> predecessors = Graphs.predecessorListOf(relationForest, itemId);
		if (predecessors.isEmpty()) {
			return Optional.absent();
		}

		return Optional.of(predecessors.get(0));
	}

	List<String> getChildren(String parentId) {
		List<String> successorIds = Graphs.successorListOf(relationForest, parentId);
		// keep children in the order in which they first appeared in the row data
		Collections.sort(successorIds, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// Example: rows [A,B], [A,C], [A,B,D] give A=0, B=1, C=2, D=3, so getChildren(A)
				// is [B, C] whatever order the graph stores them in.
				return Ints.compare(indexMap.get(o1), indexMap.get(o2));
			}
		});
		return successorIds;
	}

	List<WorkItemDataBlock> getData() {
		return workItemData;
	}

	Set<EstimationDataBlock> getAssociatedEstimates(String id) {
		Set<EstimationDataBlock> estimationBlocks = estimations.get(id);
		if (estimationBlocks != null) {
			return estimationBlocks;
		}

		// Items without estimates get a fresh empty set, so this method does not return null.
		return Sets.newHashSet();
	}

	Optional<ReplanningRelationsDataBlock> getAssociatedReplanningRelationData(String id) {
		return Optional.fromNullable(replanningRelations.get(id));
	}

	static StructuredQueryDataTree createInstance(List<WorkItemQueryRowData> rowData) {
		Preconditions.checkNotNull(rowData, "row data must not be null");
		LOGGER.debug("initialize for row data: {}", Joiner.on(",").join(rowData));

		DirectedAcyclicGraph<String, DefaultEdge> relations = new DirectedAcyclicGraph<String, DefaultEdge>(
				DefaultEdge.class);
		List<WorkItemDataBlock> workItemData = Lists.newArrayList();
		Map<String, Set<EstimationDataBlock>> estimations = Maps.newHashMap();
		Map<String, ReplanningRelationsDataBlock> replanningRelations = Maps.newHashMap();
		Map<String, Integer> indexMap = Maps.newHashMap();
		int index = 0;

		for (WorkItemQueryRowData row : rowData) {
			List<WorkItemDataBlock> workItemBlocks = row.getWorkItemData();
			for (int i = 0; i < workItemBlocks.size(); i++) {
				WorkItemDataBlock itemBlock = workItemBlocks.get(i);
				String id = itemBlock.getId();
				// A repeated id keeps its first block and first parent; a later row listing it
				// under another parent adds no edge.
				if (!relations.vertexSet().contains(id)) {
					relations.addVertex(id);
					workItemData.add(itemBlock);
					// The first block of a row has no parent. The new vertex has no outgoing edges
					// yet, so this edge cannot close a cycle.
					if (i > 0) {
						String parentId = workItemBlocks.get(i - 1).getId();
						relations.addEdge(parentId, id);
					}

					indexMap.put(id, index++);
				}
			}

			String lastItemId = workItemBlocks.get(workItemBlocks.size() - 1).getId();
			Optional<EstimationDataBlock> estimationData = row.getEstimationData();
			if (estimationData.isPresent()) {
				// Rows ending in the same item collect their estimations in one set, e.g. two rows
				// ending in B with E1 and E2 give B = {E1, E2}.
				if (!estimations.containsKey(lastItemId)) {
					estimations.put(lastItemId, Sets.newHashSet(row.getEstimationData().get()));
				} else {
					estimations.get(lastItemId).add(row.getEstimationData().get());
				}
			}

			Optional<ReplanningRelationsDataBlock> replanningRelationData = row.getReplanningRelationData();
			if (replanningRelationData.isPresent()) {
				// Only one replanning block is kept per item, and a later row replaces an earlier
				// one.
				replanningRelations.put(lastItemId, replanningRelationData.get());
			}
		}

		StructuredQueryDataTree instance = new StructuredQueryDataTree(relations, estimations, replanningRelations,
				workItemData, indexMap);

		LOGGER.debug("created instance: {}", instance);
		return instance;
	}
}
