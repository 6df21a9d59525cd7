package com.alnono.roadmap.scheduling.util;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceGroup;
import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;

/**
 * Contains static methods for commonly used scheduling operations.
 */
@Immutable
public abstract class RmSchedulingUtils {

	private static final Log LOGGER = Log.with(RmSchedulingUtils.class);

	/**
	 * Converts the given set of resource groups to a set of mutable variants.
	 */
	public static Set<IMutableResourceGroup> createMutableResourceGroups(Set<IResourceGroup> resourceGroups) {
		checkNotNull(resourceGroups, "set of resource groups must not be null");

		Set<IMutableResourceGroup> mutableGroups = Sets.newHashSet();
		for (IResourceGroup group : resourceGroups) {
			mutableGroups.add(MutableResourceGroup.createMutableResourceGroup(group));
		}

		return mutableGroups;
	}

	/**
	 * Creates a list of resources ordered by their supply factor for the given
	 * resource type, highest factor first. Resources without a factor for the
	 * given resource type are left out.
	 * 
	 * @param supplyFactorMap
	 *            maps each resource to its supply factors per resource type
	 * @param resourceType
	 *            provides the resourceType that is checked
	 * @return an ordered list of resources
	 */
	public static <T extends IWorkResource> List<T> orderResourcesBasedOnSupplyFactor(
			final Map<T, Map<IResourceType, Float>> supplyFactorMap, final IResourceType resourceType) {
		checkNotNull(supplyFactorMap, "supply factor map must not be null");
		checkNotNull(resourceType, "resource type must not be null");
		LOGGER.debug("create ordered resource list for type: {}", resourceType);

		List<Map.Entry<T, Float>> resourceFactorList = Lists.newArrayList();

		for (Map.Entry<T, Map<IResourceType, Float>> entry : supplyFactorMap.entrySet()) {
			T resource = entry.getKey();
			Float factor = entry.getValue().get(resourceType);
			
			// Resources without a factor for this type are dropped, not placed last.
			if(factor == null) {
				continue;
			}
			
			Map.Entry<T, Float> factorEntry = new AbstractMap.SimpleEntry<>(resource, factor);
			resourceFactorList.add(factorEntry);
		}

		// Descending by factor. Collections.sort is stable, so equal factors keep the iteration
		// order of the supply factor map.
		Collections.sort(resourceFactorList, new Comparator<Map.Entry<T, Float>>() {
			@Override
			public int compare(Map.Entry<T, Float> o1, Map.Entry<T, Float> o2) {
				return o2.getValue().compareTo(o1.getValue());
			}
		});

		List<T> orderedResources = Lists.newArrayList();

		for (Map.Entry<T, Float> entry : resourceFactorList) {
			orderedResources.add(entry.getKey());
		}
		
		LOGGER.debug("created ordered resource list: {}", Joiner.on(",").join(orderedResources));
		return orderedResources;
	}

	public static Optional<ImmutableNonEmptyPositivePrimitivesMap<IMutableResource>> tryGetPositiveAvailableWorkSums(
			Set<IMutableResource> resources, Collection<Integer> workSlots) {

		MutablePositivePrimitivesMap<IMutableResource> sumMap = RmCollectionUtils.newMutablePositiveMap(resources.size());
		// Adds up each resource's positive unassigned work over the given slots. A slot where no
		// resource has positive work adds nothing, and a repeated slot index is processed again.
		for (Integer slotIndex : workSlots) {
			Optional<ImmutableNonEmptyPositivePrimitivesMap<IMutableResource>> workSlotAvailabilities = tryGetPositiveAvailableWorkSums(
					resources, slotIndex);
			if (workSlotAvailabilities.isPresent()) {
				sumMap.add(workSlotAvailabilities.get());
			}
		}

		return ImmutableNonEmptyPositiveTroveMap.tryCreate(sumMap);
	}

	public static Optional<ImmutableNonEmptyPositivePrimitivesMap<IMutableResource>> tryGetPositiveAvailableWorkSums(
			Set<IMutableResource> mutableResources, int slotIndex) {
		LOGGER.debug("get prositive available work sums in workslot {} for mutable resources: {}", slotIndex,
				Joiner.on(",").join(mutableResources));

		MutablePositivePrimitivesMap<IMutableResource> positiveAvailableWorkSums = RmCollectionUtils
				.newMutablePositiveMap(mutableResources.size());
		for (IMutableResource resource : mutableResources) {
			float workSum = resource.getUnassignedWorkInWorkSlot(slotIndex);
			// Only amounts of at least Precision.EPSILON are kept, so zero and negative remainders
			// never enter the positive map.
			if (workSum >= Precision.EPSILON) {
				positiveAvailableWorkSums.put(resource, workSum);
			}
		}

		LOGGER.debug("positive work sums: {}", positiveAvailableWorkSums);
		return ImmutableNonEmptyPositiveTroveMap.tryCreate(positiveAvailableWorkSums);
	}

	public static Optional<IProcessingStage> getStageForType(IResourceType type, Set<IProcessingStage> processingStages) {
		// Returns the first stage in iteration order that lists the type, or absent if none does.
		// With an unordered set and a type in several stages, which stage wins is not fixed.
		for (IProcessingStage stage : processingStages) {
			if (stage.getResourceTypes().contains(type)) {
				return Optional.of(stage);
			}
		}

		return Optional.absent();
	}

	/**
	 * Creates a map that lists for each resource (team) all needed skills /
	 * resource types that this particular resource provides.
	 * 
	 * @param mutableResources
	 *            are the resources that form the key set of the returned map.
	 * @param neededResourceTypes
	 *            defines the filter for the resource types. these resource types
	 *            are the ones that are needed by the backlog that should be
	 *            scheduled.
	 * @return a map that lists the needed skills for each resource.
	 */
	public static Map<IMutableResource, Set<IResourceType>> getNeededSkillsMap(
			Set<IMutableResource> mutableResources, Set<IResourceType> neededResourceTypes) {
		checkNotNull(mutableResources, "set of mutable resources must not be null");
		checkNotNull(neededResourceTypes, "set of needed resource types must not be null");
		LOGGER.debug("create resource to type map for types: {} and resources {}",
				Joiner.on(",").join(neededResourceTypes), Joiner.on(",").join(mutableResources));

		Map<IMutableResource, Set<IResourceType>> neededSkillsMap = Maps.newHashMap();
		for (IMutableResource resource : mutableResources) {
			final Set<IResourceType> resourceTypes = resource.getResourceTypes();
			// Sets.intersection is a live unmodifiable view over both sets, so later changes to
			// either set show through. A resource offering none of the needed types still gets an
			// entry, with an empty set.
			neededSkillsMap.put(resource, Sets.intersection(resourceTypes, neededResourceTypes));
		}

		LOGGER.debug("created map: {}", RmUtils.toString(neededSkillsMap));
		return neededSkillsMap;
	}

	public static Map<IActivitySet, Set<IResourceGroup>> createProjectIdToEligibleResourceGroups(
			Set<IActivitySet> activitySets, Set<IResourceGroup> resourceGroups) {
		checkNotNull(activitySets, "activity sets must not be null");
		checkNotNull(resourceGroups, "resource groups must not be null");
		// Null elements are rejected up front because each one would be used as a map key and
		// dereferenced below.
		checkArgument(!activitySets.contains(null), "activity sets must not contain null");
		checkArgument(!resourceGroups.contains(null), "resource groups must not contain null");
		LOGGER.debug("create eligible resource groups map");

		Map<IActivitySet, Set<IResourceGroup>> projectToGroupsMap = Maps.newHashMap();
		for (IActivitySet activitySet : activitySets) {
			Set<IResourceGroup> eligibleGroups = getEligibleResourceGroups(activitySet, resourceGroups);
			// Every activity set gets an entry, which is an empty set when no group offers all of
			// its types.
			projectToGroupsMap.put(activitySet, eligibleGroups);
		}

		LOGGER.debug("created eligible resource groups map");
		return projectToGroupsMap;
	}

	private static Set<IResourceGroup> getEligibleResourceGroups(IActivitySet activitySet,
			Set<IResourceGroup> resourceGroups) {
		checkNotNull(activitySet, "activity set must not be null");
		checkNotNull(resourceGroups, "resource group set must not be null");

		LOGGER.debug("get eligible resource groups for activity set: {}", activitySet.getId());
		Set<IResourceGroup> eligibleResourceGroups = Sets.newHashSet();

		final Set<IResourceType> neededSkills = activitySet.getResourceTypes();
		for (IResourceGroup resourceGroup : resourceGroups) {
			// A group must offer every needed type. An activity set that needs no types is
			// eligible for every group.
			if (resourceGroup.getResourceTypes().containsAll(neededSkills)) {
				LOGGER.debug("all skills available in resource group {}", resourceGroup);
				eligibleResourceGroups.add(resourceGroup);
			}
		}

		LOGGER.debug("found eligible resource groups {}", Joiner.on(",").join(eligibleResourceGroups));
		return eligibleResourceGroups;
	}

	/**
	 * Splits the given aggregated demand map into one demand map per stage,
	 * according to the resource types of the stages.
	 * 
	 * @param aggregatedDemandMap
	 *            maps resource types to the aggregated demand.
	 * @param processingStages
	 *            is the list of stages.
	 * @return a map from each stage to its partial demand map, in stage order.
	 */
	public static LinkedHashMap<IProcessingStage, PositivePrimitivesMap<IResourceType>> getStagesToDemandMaps(
			final PositivePrimitivesMap<IResourceType> aggregatedDemandMap, final List<IProcessingStage> processingStages) {
		checkNotNull(aggregatedDemandMap, "aggregated demand map must not be null");
		checkNotNull(processingStages, "set of stages must not be null");

		LOGGER.debug("create stage to demand maps for stages {}, from aggregated stages: {}",
				Joiner.on(",").join(processingStages), aggregatedDemandMap);
		// Linked map, so iteration follows the given stage order.
		LinkedHashMap<IProcessingStage, PositivePrimitivesMap<IResourceType>> stageToDemandMaps = Maps.newLinkedHashMap();

		// A type listed in several stages appears in each of their demand maps. Demand for a type
		// listed in no stage is dropped. A stage whose types match no demand still gets an entry.
		for (IProcessingStage stage : processingStages) {
			final Set<IResourceType> stageTypes = stage.getResourceTypes();
			final PositivePrimitivesMap<IResourceType> stageDemands = RmCollectionUtils.filterKeys(aggregatedDemandMap,
					new Predicate<IResourceType>() {
						@Override
						public boolean apply(IResourceType input) {
							return stageTypes.contains(input);
						}
					});
			stageToDemandMaps.put(stage, stageDemands);
		}

		LOGGER.debug("stage to demand maps: {}", RmUtils.toString(stageToDemandMaps));
		return stageToDemandMaps;
	}

	/**
	 * Gets the set of resource types for each given element.
	 * 
	 * @param resourceTpyeElements
	 *            are the elements with resource types
	 * @return a set that contains all resource types of the given elements.
	 */
	public static <T extends IHasResourceTypes> Set<IResourceType> getMergedResourceTypes(
			Collection<T> resourceTpyeElements) {
		checkNotNull(resourceTpyeElements, "elements must not be null");
		LOGGER.debug("get resource types from elements: {}", Joiner.on(",").join(resourceTpyeElements));

		// Union of all elements' types, with duplicates collapsed. Empty input gives an empty set.
		Set<IResourceType> allResourceTypes = Sets.newHashSet();
		for (T element : resourceTpyeElements) {
			allResourceTypes.addAll(element.getResourceTypes());
		}

		LOGGER.debug("return needed resource types: {}", allResourceTypes);
		return allResourceTypes;
	}

	public static Set<IWorkAssignment> getWorkAssignments(Set<? extends IWorkAssignable> workAssignables) {
		checkNotNull(workAssignables, "work units must not be null");
		// Assignments that are equal across different assignables are kept once.
		Set<IWorkAssignment> assignments = Sets.newHashSet();

		for (IWorkAssignable assignable : workAssignables) {
			assignments.addAll(assignable.getWorkAssignments());
		}

		return assignments;
	}

	public static Map<IActivity, Set<IResourceGroup>> getPossibleActivityAssignments(Collection<IProcessingItem> processingItems) {
		Map<IActivity, Set<IResourceGroup>> map = Maps.newHashMap();

		for (IProcessingItem item : processingItems) {
			// Only activity set items contribute. The cast relies on the type tag matching the
			// runtime class.
			if (item.getProcessingItemType().equals(ProcessingItemType.ActivitySet)) {
				IActivitySet activitySet = (IActivitySet) item;
				IAssignmentRestriction assignment = item.getAssignmentRestriction();
				Set<IResourceGroup> assignableResourceGroups = getResourceGroups(assignment.getResourcePools());

				List<IActivity> activities = activitySet.getPriorizedActivities();
				for (IActivity activity : activities) {
					// All activities of one set share the same group set instance. An activity
					// found in several sets keeps the groups of the last set visited.
					map.put(activity, assignableResourceGroups);
				}
			}
		}

		return map;
	}

	private static Set<IResourceGroup> getResourceGroups(Set<IResourcePool> resourcePools) {
		Set<IResourceGroup> groups = Sets.newHashSet();

		for (IResourcePool pool : resourcePools) {
			// Pools that refer to the same group yield it only once.
			groups.add(pool.getResourceGroup());
		}

		return groups;
	}

	public static float getWorkLoadSum(Set<IWorkAssignment> set) {
		// Summed in float. An empty set gives 0.
		float sum = 0;

		for (IWorkAssignment statistic : set) {
			sum += statistic.getAssignedWorkUnits();
		}

		return sum;
	}

	public static BiMap<String, IEpisode> getEpisodeMap(IRoadmapProblem problem) {
		Set<IEpisodeStream> episodeStreams = problem.getTimePlan().getEpisodeStreams();
		Set<IEpisode> allEpisodes = Sets.newHashSet();
		for (IEpisodeStream stream : episodeStreams) {
			List<IEpisode> episodes = stream.getEpisodes();
			allEpisodes.addAll(episodes);
		}

		// Keyed by id across all streams, so a fixed episode id can be resolved without knowing
		// its stream.
		final BiMap<String, IEpisode> episodeMap = RmIdentifiableUtils.createIdMap(allEpisodes);
		return episodeMap;
	}

	/**
	 * Computes a map that maps any {@link IProcessingItem} in the backlog of
	 * the problem to a list of {@link IEpisode} that it could be assigned to.
	 * In case that the processing item is fixed to an episode, the given
	 * episode is the only one in the list.
	 * 
	 * @return a map containing a list of episodes for any processing item in the
	 *         backlog.
	 */
	public static Map<IProcessingItem, List<IEpisode>> getPossibleEpisodes(IRoadmapProblem problem) {
		Map<IProcessingItem, List<IEpisode>> map = Maps.newHashMap();

		Map<String, IEpisodeStream> streams = RmIdentifiableUtils.createIdMap(problem.getTimePlan().getEpisodeStreams());
		IDependencyDefinition dependencyDefinition = problem.getBacklog().getDependencyDefinition();
		Map<String, IEpisode> episodeMap = getEpisodeMap(problem);

		for (IProcessingItem item : problem.getBacklog().getProcessingItems()) {
			// A fixed episode takes precedence over everything else, including dependency limits.
			// The list then holds just that episode.
			if (item.getTemporalRestriction().getFixedEpisodeId().isPresent()) {
				List<IEpisode> episodes = Lists.newArrayList(episodeMap.get(item.getTemporalRestriction()
						.getFixedEpisodeId().get()));
				map.put(item, episodes);
				continue;
			}

			String itemStreamId = item.getTemporalRestriction().getStreamId();
			IEpisodeStream stream = streams.get(itemStreamId);
			// The item's stream id must be known to the time plan, otherwise this lookup yields
			// null and the call fails.
			List<IEpisode> streamEpisodesList = streams.get(itemStreamId).getEpisodes();
			List<IEpisode> episodes = streamEpisodesList;
			
			Set<IProcessingItem> transitiveDependees = dependencyDefinition.getTransitiveDependees(item);
			for (IProcessingItem dependee : transitiveDependees) {
				Optional<String> dependeeRelease = dependee.getTemporalRestriction().getFixedEpisodeId();
				// Only dependees fixed to an episode of the item's own stream narrow the list.
				// Unfixed dependees and those in other streams are ignored.
				if (dependeeRelease.isPresent() && dependee.getTemporalRestriction().getStreamId().equals(itemStreamId)) {
					// the dependee is fixed to an episode of the item's own stream
					Map<String, IEpisode> releases = RmIdentifiableUtils.createIdMap(streamEpisodesList);
					IEpisode dependeeEpisode = releases.get(dependeeRelease.get());
					int index = stream.getEpisodes().indexOf(dependeeEpisode);

					// Example: with four episodes and the dependee fixed at index 1, the item may
					// use episodes 0 and 1. At index 3, the last one, the full list already fits
					// and nothing is cut.
					if (index < episodes.size() - 1) {
						// restrict to the episodes up to and including the dependee's episode
						episodes = streamEpisodesList.subList(0, index + 1);
					}
				}
			}

			// Copied, so the returned list is independent of the stream's own list and of any
			// subList view.
			map.put(item, Lists.newArrayList(episodes));
		}

		return map;
	}

}
