/*
 * Turns the backlog's prerequisite links into a dependency definition over processing items. A
 * directed acyclic graph is built with one vertex per mapped item and an edge from each
 * prerequisite to its dependent, with cyclic links dropped. Then, for items pinned to a fixed
 * episode, any dependency path from a prerequisite pinned to a later episode of the same stream is
 * cut, adding a warning for the dependent item. The pruned graph and the collected warnings form
 * the returned definition.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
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
import org.jgrapht.experimental.dag.DirectedAcyclicGraph.CycleFoundException;
import org.jgrapht.graph.DefaultEdge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DependencyDefinitionTransformer {

	private static final Logger LOGGER = LoggerFactory.getLogger(DependencyDefinitionTransformer.class);

	/**
	 * The keys of itemMapping supply the vertices, and allWorkItems is used only to resolve
	 * inherited prerequisites by id.
	 */
	IDependencyDefinition createDependencyDefinition(BiMap<IProcessingItem, IWorkItem> itemMapping, Collection<IWorkItem> allWorkItems, ITimePlan timePlan) {

		// create graph
		Set<IScheduleWarning> warnings = Sets.newHashSet();
		DirectedAcyclicGraph<IProcessingItem, DefaultEdge> dependencyGraph = new DirectedAcyclicGraph<IProcessingItem, DefaultEdge>(
				DefaultEdge.class);
		Set<IProcessingItem> processingItems = itemMapping.keySet();
		for (IProcessingItem processingItem : processingItems) {
			dependencyGraph.addVertex(processingItem);
		}

		Map<String, IProcessingItem> itemIdMap = RmIdentifiableUtils.createIdMap(processingItems);
		Map<String, IWorkItem> allWorkItemsMap = createWorkItemIdMap(allWorkItems);
		// add backlog dependencies from apps to sched problem
		Set<Entry<IProcessingItem, IWorkItem>> entrySet = itemMapping.entrySet();
		for (Entry<IProcessingItem, IWorkItem> entry : entrySet) {
			IWorkItem workItem = entry.getValue();

			// Prerequisite ids that have no mapped processing item are skipped below, so links to
			// unscheduled work items vanish silently.
			Set<String> prerequisiteIds = TransformationUtils.getDirectAndInheritedPrerequisites(allWorkItemsMap, workItem);

			IProcessingItem processingItem = entry.getKey();
			for (String prerequisiteId : prerequisiteIds) {
				IProcessingItem prerequisiteItem = itemIdMap.get(prerequisiteId);
				if (prerequisiteItem != null) {
					try {
						// addDagEdge rejects an edge that would close a cycle, so whichever link
						// of a cycle is seen last is the one that is dropped.
						dependencyGraph.addDagEdge(prerequisiteItem, processingItem);
					} catch (CycleFoundException e) {
						LOGGER.error("circular dependency ignored between: {} -> {}", prerequisiteItem, processingItem);
						// TODO this could be reported to the user
					}
				}
			}
		}

		// fix violations to the release order
		Map<String, IEpisodeStream> streams = RmIdentifiableUtils.createIdMap(timePlan.getEpisodeStreams());

		// This interim definition serves only to compute transitive prerequisites over the graph
		// as it stood before pruning.
		IDependencyDefinition instance = GraphBasedDependencyDefinition.createInstance(dependencyGraph, warnings);
		for (Entry<IProcessingItem, IWorkItem> entry : entrySet) {
			IProcessingItem processingItem = entry.getKey();
			Set<String> prerequisiteIds = RmIdentifiableUtils.getIds(instance.getTransitivePrerequisites(processingItem));

			String itemStream = processingItem.getTemporalRestriction().getStreamId();

			Optional<String> itemRelease = processingItem.getTemporalRestriction().getFixedEpisodeId();

			if (!itemRelease.isPresent()) {
				// ignore items without a fixed release
				continue;
			}

			// Expects the item's stream id to exist in the time plan and its fixed episode to
			// belong to that stream; Guava's Optional.get throws IllegalStateException if the
			// episode is not found.
			IEpisodeStream commonStream = streams.get(itemStream);
			int itemEpisodeIndex = commonStream.getEpisodes().indexOf(
					RmIdentifiableUtils.tryFindElementWithId(itemRelease.get(), commonStream.getEpisodes()).get());

			for (String prerequisiteId : prerequisiteIds) {
				// The ids come from the graph's own vertices, so the lookup resolves to a mapped
				// processing item.
				IProcessingItem prerequisiteItem = itemIdMap.get(prerequisiteId);

				String prerequisiteStream = prerequisiteItem.getTemporalRestriction().getStreamId();
				if (!prerequisiteStream.equals(itemStream)) {
					continue;
				}

				Optional<String> prerequisiteRelease = prerequisiteItem.getTemporalRestriction().getFixedEpisodeId();

				if (!prerequisiteRelease.isPresent()) {
					// ignore items without a fixed release
					continue;
				}

				int prerequisiteEpisodeIndex = commonStream.getEpisodes().indexOf(
						RmIdentifiableUtils.tryFindElementWithId(prerequisiteRelease.get(), commonStream.getEpisodes()).get());

				// Episode order is the list index within the shared stream, e.g. item fixed to
				// index 1 and prerequisite to index 3 gives 3 > 1, so the prerequisite would
				// finish after the item's release and the link must go.
				if (prerequisiteEpisodeIndex > itemEpisodeIndex) {
					// overlapping dependency detected!

					// find shortest path
					DijkstraShortestPath<IProcessingItem, DefaultEdge> dijkstra = new DijkstraShortestPath<IProcessingItem, DefaultEdge>(
							dependencyGraph, prerequisiteItem, processingItem);
					List<DefaultEdge> pathEdgeList = dijkstra.getPathEdgeList();
					// JGraphT returns a null edge list once no path remains, so this loop ends
					// only when the prerequisite no longer reaches the item at all.
					while (pathEdgeList != null) {
						// Each pass removes the final edge of the current shortest path, the one
						// entering the dependent item, so the dependent loses its incoming link on
						// that path.
						dependencyGraph.removeEdge(pathEdgeList.get(pathEdgeList.size() - 1));

						// shortest path was broken, so look again
						dijkstra = new DijkstraShortestPath<IProcessingItem, DefaultEdge>(dependencyGraph, prerequisiteItem, processingItem);
						pathEdgeList = dijkstra.getPathEdgeList();

						warnings.add(new IgnoredDependencyWarning(processingItem));
					}
				}
			}
		}
		return GraphBasedDependencyDefinition.createInstance(dependencyGraph, warnings);
	}

	/**
	 * Keys work items by id; when two items share an id, the later one in iteration order wins.
	 */
	private Map<String, IWorkItem> createWorkItemIdMap(Collection<IWorkItem> values) {
		Map<String, IWorkItem> isMap = Maps.newHashMap();
		for (IWorkItem workItem : values) {
			isMap.put(workItem.getId(), workItem);
		}

		return isMap;
	}

}
