/*
 * Turns the chosen work items' prerequisite links into a dependency definition for the scheduler,
 * as a directed acyclic graph over processing items. An edge runs from prerequisite to dependent,
 * and links to items without a processing item are dropped. A first definition built from this
 * graph supplies each item's transitive prerequisites. A second pass then cuts paths where a
 * prerequisite is fixed to a later episode than its dependent in the same stream. The final
 * definition is built from the pruned graph and carries the warnings collected along the way.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.TransformationUtils;
import com.alnono.roadmap.scheduling.data.dep.GraphBasedDependencyDefinition;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.IgnoredDependencyWarning;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

class DependencyDefinitionTransformer {
	private final static Log LOGGER = Log.with(DependencyDefinitionTransformer.class);

	/**
	 * Keys of itemMapping become the graph's vertices, and allWorkItems is used only to resolve
	 * inherited prerequisites; timePlan must hold every stream that an item with a fixed episode
	 * refers to.
	 */
	IDependencyDefinition createDependencyDefinition(BiMap<IProcessingItem, SchedulingWorkItem> itemMapping,
			Collection<? extends SchedulingWorkItem> allWorkItems, ITimePlan timePlan) {
		Set<IScheduleWarning> warnings = Sets.newHashSet();
		DirectedAcyclicGraph<IProcessingItem, DefaultEdge> dependencyGraph = new DirectedAcyclicGraph<>(
				DefaultEdge.class);

		Set<IProcessingItem> processingItems = itemMapping.keySet();
		for (IProcessingItem processingItem : processingItems) {
			dependencyGraph.addVertex(processingItem);
		}

		// Prerequisite ids are resolved through this map, so ids of work items that got no
		// processing item return null and are skipped below.
		BiMap<String, IProcessingItem> processingItemIdMap = RmIdentifiableUtils.createIdMap(processingItems);
		Map<String, SchedulingWorkItem> allWorkItemsMap = createWorkItemIdMap(allWorkItems);

		Set<Entry<IProcessingItem, SchedulingWorkItem>> entrySet = itemMapping.entrySet();

		for (Entry<IProcessingItem, SchedulingWorkItem> entry : entrySet) {
			SchedulingWorkItem workItem = entry.getValue();
			Set<String> prerequisiteIds = TransformationUtils.getDirectAndInheritedPrerequisites(allWorkItemsMap,
					workItem);

			IProcessingItem processingItem = entry.getKey();
			for (String prerequisiteId : prerequisiteIds) {
				IProcessingItem prerequisiteItem = processingItemIdMap.get(prerequisiteId);
				if (prerequisiteItem != null) {
					try {
						// The edge points from prerequisite to dependent; addDagEdge refuses any
						// edge that would close a cycle and throws CycleFoundException instead of
						// adding it.
						dependencyGraph.addDagEdge(prerequisiteItem, processingItem);
					} catch (DirectedAcyclicGraph.CycleFoundException e) {
						// this case should already be handled, but leaving the
						// check here as last line of defense
						LOGGER.error("circular dependency ignored between: {} -> {}", prerequisiteItem, processingItem);
					}
				}
			}
		}

		BiMap<String, IEpisodeStream> episodeStreamIdMap = RmIdentifiableUtils.createIdMap(timePlan.getEpisodeStreams());

		// we have to prune dependencies that lead to inconsistencies between
		// release episodes
		IDependencyDefinition instance = GraphBasedDependencyDefinition.createInstance(dependencyGraph, warnings);
		// Transitive prerequisites come from the unpruned graph, so indirect links through items
		// with no fixed episode are checked as well.
		for (Entry<IProcessingItem, SchedulingWorkItem> entry : entrySet) {
			IProcessingItem processingItem = entry.getKey();
			Set<String> prerequisiteIds = RmIdentifiableUtils
					.getIds(instance.getTransitivePrerequisites(processingItem));

			String itemStream = processingItem.getTemporalRestriction().getStreamId();
			Optional<String> itemRelease = processingItem.getTemporalRestriction().getFixedEpisodeId();
			// Only items fixed to an episode can conflict with a prerequisite's episode, so all
			// others keep their dependencies.
			if (!itemRelease.isPresent()) {
				continue;
			}
			IEpisodeStream commonStream = episodeStreamIdMap.get(itemStream);
			// Episode positions in the stream's list give the order of releases; both the stream
			// and the episode id are expected to exist in the time plan.
			int itemEpisodeIndex = commonStream.getEpisodes().indexOf(
					RmIdentifiableUtils.tryFindElementWithId(itemRelease.get(), commonStream.getEpisodes()).get());
			for (String prerequisiteId : prerequisiteIds) {
				IProcessingItem prerequisiteItem = processingItemIdMap.get(prerequisiteId);
				String prerequisiteStream = prerequisiteItem.getTemporalRestriction().getStreamId();
				// Episodes from different streams have no common order, so such pairs are not
				// compared.
				if (!prerequisiteStream.equals(itemStream)) {
					continue;
				}
				Optional<String> prerequisiteRelease = prerequisiteItem.getTemporalRestriction().getFixedEpisodeId();
				if (!prerequisiteRelease.isPresent()) {
					continue;
				}
				int prerequisiteEpisodeIndex = commonStream.getEpisodes().indexOf(RmIdentifiableUtils
						.tryFindElementWithId(prerequisiteRelease.get(), commonStream.getEpisodes()).get());
				// Example: item fixed to episode index 1 and prerequisite fixed to index 2 in the
				// same stream means the prerequisite would have to finish after the item it
				// precedes, so every path between them is cut.
				if (prerequisiteEpisodeIndex > itemEpisodeIndex) {
					// cut the last edge of each shortest path until the prerequisite no longer reaches the item
					DijkstraShortestPath<IProcessingItem, DefaultEdge> dijkstra = new DijkstraShortestPath<>(
							dependencyGraph, prerequisiteItem, processingItem);
					List<DefaultEdge> pathEdgeList = dijkstra.getPathEdgeList();
					// getPathEdgeList returns null once no path is left; each pass removes the
					// edge entering the item on the current shortest path, so the loop ends after
					// at most the item's in-degree passes.
					while (pathEdgeList != null) {
						dependencyGraph.removeEdge(pathEdgeList.get(pathEdgeList.size() - 1));
						dijkstra = new DijkstraShortestPath<>(dependencyGraph, prerequisiteItem,
								processingItem);
						pathEdgeList = dijkstra.getPathEdgeList();
						// One warning per removed edge, naming the dependent item; the set merges
						// those that are equal.
						warnings.add(new IgnoredDependencyWarning(processingItem));
					}
				}
			}
		}

		return GraphBasedDependencyDefinition.createInstance(dependencyGraph, warnings);

	}

	/**
	 * A later item with the same id replaces an earlier one in the map.
	 */
	private Map<String, SchedulingWorkItem> createWorkItemIdMap(
			Collection<? extends SchedulingWorkItem> values) {
		Map<String, SchedulingWorkItem> isMap = Maps.newHashMap();
		for (SchedulingWorkItem workItem : values) {
			isMap.put(workItem.getId(), workItem);
		}
		return isMap;
	}
}
