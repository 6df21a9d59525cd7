package com.alnono.roadmap.scheduling.util;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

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
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides static utility methods for scheduling with resources, stages and episodes.
 */
@Immutable
public abstract class RmSchedulingUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(RmSchedulingUtils.class);

	/**
	 * Wraps each resource group in a fresh mutable group, so scheduling can change the copies
	 * without touching the inputs.
	 */
	public static Set<IMutableResourceGroup> createMutableResourceGroups(Set<IResourceGroup> resourceGroups) {

		checkNotNull(resourceGroups, "set of resource groups must not be null");

		// Groups that turn out equal collapse into one entry of the hash set.
		Set<IMutableResourceGroup> mutableGroups = Sets.newHashSet();
		for (IResourceGroup group : resourceGroups) {
			mutableGroups.add(MutableResourceGroup.createMutableResourceGroup(group));
		}
		return mutableGroups;
	}

	/**
	 * For a given map of resources to map of types to factors and a given type, the method computes a list of resources
	 * that is ordered based on the factors for the given type.
	 * 
	 * @param resourceType
	 *            type over which the factor will be merged
	 * @param supplyFactorMap
	 *            a map of resource to type to factor
	 * @return an ordered list of the resources
	 */
	public static <T extends IWorkResource> List<T> orderResourcesBasedOnSupplyFactor(
			Map<T, Map<IResourceType, Float>> supplyFactorMap, IResourceType resourceType) {
		checkNotNull(supplyFactorMap, "supply factor map must not be null");
		checkNotNull(resourceType, "resource type must not be null");

		LOGGER.debug("create ordered resource list for type: {}", resourceType);
		// first turn the supply factor into proper data structures
		List<Entry<T, Float>> resourceFactorList = Lists.newArrayList();
		for (Entry<T, Map<IResourceType, Float>> entry : supplyFactorMap.entrySet()) {
			T resource = entry.getKey();

			Float factor = entry.getValue().get(resourceType);

			// Resources without a factor for this type are left out of the result entirely, not
			// placed last.
			if (factor == null) {
				continue;
			}

			Entry<T, Float> factorEntry = new AbstractMap.SimpleEntry<>(resource, factor);
			resourceFactorList.add(factorEntry);
		}

		// this list should now be sorted in descending order
		Collections.sort(resourceFactorList, new Comparator<Entry<T, Float>>() {
			@Override
			public int compare(Entry<T, Float> entry1, Entry<T, Float> entry2) {
				// Comparing the second value to the first gives descending order. Factors 0.5, 1.0
				// and 0.8 become 1.0, 0.8, 0.5. The sort is stable, so equal factors keep the
				// map's iteration order.
				return entry2.getValue().compareTo(entry1.getValue());
			}
		});

		// turn this into an ordered list of resources
		List<T> orderedResources = Lists.newArrayList();
		for (Entry<T, Float> entry : resourceFactorList) {
			orderedResources.add(entry.getKey());
		}

		LOGGER.debug("created ordered resource list: {}", Joiner.on(",").join(orderedResources));
		return orderedResources;
	}

	/**
	 * For a given set of mutable resources and a given collection of work slots, we compute the unassigned
	 * availabilities for each resource over all slots (meaning we accumulate for each resource all its unassigned
	 * availabilities such that we'll get per resource a positive double value).
	 * <p>
	 * If all work sums are 0 or less, the resulting option will be absent. Otherwise a map with the positive available
	 * work sums will be returned.
	 * 
	 */
	public static Optional<IImmutableNonEmptyPosDoubleMap<IMutableResource>> tryGetPositiveAvailableWorkSums(
			Set<IMutableResource> resources, Collection<IWorkSlot> workSlots) {

		Map<IMutableResource, Double> sumMap = Maps.newHashMap();
		for (IWorkSlot workSlot : workSlots) {

			// Each slot contributes only resources with positive availability. Absent slots add
			// nothing.
			Optional<IImmutableNonEmptyPosDoubleMap<IMutableResource>> workSlotAvailabilities = tryGetPositiveAvailableWorkSums(
					resources, workSlot);

			if (workSlotAvailabilities.isPresent()) {
				sumMap = RmUtils.addDoublesKeywise(sumMap, (Map) workSlotAvailabilities.get());
			}
		}

		// Sums add per resource across slots. For example, 2.0 in one slot and 3.0 in another give
		// 5.0. With no slots, or no positive availability anywhere, the map stays empty and the
		// result is absent.
		return ImmutableNonEmptyPosDoublesHashMap.tryCreate(sumMap);
	}

	/**
	 * For a given set of mutable resources and a given work slot, we compute the unassigned availabilities for each
	 * resource. If the value is at least epsilon, i.e., positive, we store the value within a map.
	 * <p>
	 * If all work sums are 0 or less, the resulting option will be absent. Otherwise a map with the positive available
	 * work sums will be returned.
	 * 
	 */
	public static Optional<IImmutableNonEmptyPosDoubleMap<IMutableResource>> tryGetPositiveAvailableWorkSums(
			Set<IMutableResource> mutableResources, IWorkSlot workSlot) {
		LOGGER.debug("get prositive available work sums in workslot {} for mutable resources: {}", workSlot,
				Joiner.on(",").join(mutableResources));
		Map<IMutableResource, Double> positiveAvailableWorkSums = Maps.newHashMap();

		for (IMutableResource resource : mutableResources) {

			Double workSum = resource.getUnassignedWorkInWorkSlot(workSlot);

			// Precision.EPSILON is the smallest relative double spacing, so this drops zero,
			// negative and rounding-noise values while keeping any real positive availability.
			if (workSum >= Precision.EPSILON) {
				positiveAvailableWorkSums.put(resource, workSum);
			}
		}

		LOGGER.debug("positive work sums: {}", RmUtils.toString(positiveAvailableWorkSums));
		return ImmutableNonEmptyPosDoublesHashMap.tryCreate(positiveAvailableWorkSums);
	}

	/**
	 * Returns the first stage that contains the given type, if the type is contained, otherwise returns an absent
	 * optional.
	 */
	public static Optional<IProcessingStage> getStageForType(IResourceType type, Set<IProcessingStage> processingStages) {

		// "First" follows the iteration order of the given set.
		for (IProcessingStage stage : processingStages) {
			if (stage.getResourceTypes().contains(type)) {
				return Optional.of(stage);
			}
		}
		return Optional.absent();
	}

	/**
	 * For a given set of resources and a set of needed types, we compute the needed skills, i.e. the intersection of the
	 * needed types and the types of the resources.
	 * 
	 */
	public static Map<IMutableResource, Set<IResourceType>> getNeededSkillsMap(Set<IMutableResource> mutableResources,
			Set<IResourceType> neededResourceTypes) {

		checkNotNull(mutableResources, "set of mutable resources must not be null");
		checkNotNull(neededResourceTypes, "set of needed resource types must not be null");
		LOGGER.debug("create resource to type map for types: {} and resources {}",
				Joiner.on(",").join(neededResourceTypes), Joiner.on(",").join(mutableResources));
		Map<IMutableResource, Set<IResourceType>> neededSkillsMap = Maps.newHashMap();

		for (IMutableResource resource : mutableResources) {
			// Sets.intersection returns a view, so later changes to either set show up in the map.
			// Resources sharing no needed type still get an entry with an empty set.
			neededSkillsMap.put(resource, Sets.intersection(resource.getResourceTypes(), neededResourceTypes));
		}

		LOGGER.debug("created map: {}", RmUtils.toString(neededSkillsMap));
		return neededSkillsMap;
	}

	/**
	 * Checks for each activity set to which resource groups it could in principle be assigned. Those resource groups
	 * provide all skills needed by the activity set.
	 * <p>
	 * The method returns a map from activity sets to sets of eligible resource groups.
	 * 
	 * @param activitySets
	 *            the activity sets to check
	 * @param resourceGroups
	 *            the resource groups to choose from
	 * @return map from each activity set to its eligible resource groups
	 */
	public static Map<IActivitySet, Set<IResourceGroup>> createProjectIdToEligibleResourceGroups(
			Set<IActivitySet> activitySets, Set<IResourceGroup> resourceGroups) {

		checkNotNull(activitySets, "activity sets must not be null");
		checkNotNull(resourceGroups, "resource groups must not be null");
		checkArgument(!activitySets.contains(null), "activity sets must not contain null");
		checkArgument(!resourceGroups.contains(null), "resource groups must not contain null");

		LOGGER.debug("create eligible resource groups map");
		Map<IActivitySet, Set<IResourceGroup>> projectToGroupsMap = Maps.newHashMap();

		for (IActivitySet activitySet : activitySets) {
			Set<IResourceGroup> eligibleGroups = getEligibleResourceGroups(activitySet, resourceGroups);
			projectToGroupsMap.put(activitySet, eligibleGroups);
		}

		LOGGER.debug("created eligible resource groups map");
		return projectToGroupsMap;
	}

	/**
	 * A group is eligible only if it offers every type the activity set needs.
	 */
	private static Set<IResourceGroup> getEligibleResourceGroups(IActivitySet activitySet,
			Set<IResourceGroup> resourceGroups) {
		checkNotNull(activitySet, "activity set must not be null");
		checkNotNull(resourceGroups, "resource group set must not be null");

		LOGGER.debug("get eligible resource groups for activity set: {}", activitySet.getId());
		Set<IResourceGroup> eligibleResourceGroups = Sets.newHashSet();

		Set<IResourceType> neededSkills = activitySet.getResourceTypes();

		for (IResourceGroup resourceGroup : resourceGroups) {
			// An activity set that needs no types makes every group eligible.
			if (resourceGroup.getResourceTypes().containsAll(neededSkills)) {
				LOGGER.debug("all skills available in resource group {}", resourceGroup);
				eligibleResourceGroups.add(resourceGroup);
			}
		}
		LOGGER.debug("found eligible resource groups {}", Joiner.on(",").join(eligibleResourceGroups));
		return eligibleResourceGroups;
	}

	/**
	 * For a given aggregated demand map, we compute the maps per stage by filtering the aggregated demand map by the
	 * resource types of the stages.
	 * <p>
	 * A linked hash map is returned so that the order of the stages is kept.
	 */
	public static LinkedHashMap<IProcessingStage, Map<IResourceType, Double>> getStagesToDemandMaps(
			Map<IResourceType, Double> aggregatedDemandMap, List<IProcessingStage> processingStages) {

		checkNotNull(aggregatedDemandMap, "aggregated demand map must not be null");
		checkNotNull(processingStages, "set of stages must not be null");

		LOGGER.debug("create stage to demand maps for stages {}, from aggregated stages: {}",
				Joiner.on(",").join(processingStages), RmUtils.toString(aggregatedDemandMap));
		LinkedHashMap<IProcessingStage, Map<IResourceType, Double>> stageToDemandMaps = Maps.newLinkedHashMap();
		for (final IProcessingStage stage : processingStages) {
			final Set<IResourceType> stageTypes = stage.getResourceTypes();
			// Maps.filterKeys returns a live view backed by the aggregated map. A type in no stage
			// appears in no stage map, and a type in several stages appears in each of them.
			Map<IResourceType, Double> stageDemands = Maps.filterKeys(aggregatedDemandMap,
					new Predicate<IResourceType>() {

						@Override
						public boolean apply(IResourceType input) {
							return stageTypes.contains(input);
						}
					});

			// Insertion follows the list order, which the linked map preserves for callers that
			// process stages in sequence.
			stageToDemandMaps.put(stage, stageDemands);

		}

		LOGGER.debug("stage to demand maps: {}", RmUtils.toString(stageToDemandMaps));

		return stageToDemandMaps;
	}

	/**
	 * Returns the union of the types of all elements. An empty collection gives an empty set.
	 */
	public static <T extends IHasResourceTypes> Set<IResourceType> getMergedResourceTypes(
			Collection<T> resourceTpyeElements) {
		checkNotNull(resourceTpyeElements, "elements must not be null");
		LOGGER.debug("get resource types from elements: {}", Joiner.on(",").join(resourceTpyeElements));
		Set<IResourceType> allResourceTypes = Sets.newHashSet();

		for (T element : resourceTpyeElements) {
			allResourceTypes.addAll(element.getResourceTypes());
		}
		LOGGER.debug("return needed resource types: {}", allResourceTypes);
		return allResourceTypes;
	}

	public static Set<IWorkAssignment> getWorkAssignments(Set<? extends IWorkAssignable> workAssignables) {
		checkNotNull(workAssignables, "work units must not be null");

		Set<IWorkAssignment> assignments = Sets.newHashSet();
		for (IWorkAssignable assignable : workAssignables) {
			// Collecting into a set counts an assignment shared by several assignables only once.
			assignments.addAll(assignable.getWorkAssignments());
		}
		return assignments;
	}

	public static Map<IActivity, Set<IResourceGroup>> getPossibleActivityAssignments(
			Collection<IProcessingItem> processingItems) {
		Map<IActivity, Set<IResourceGroup>> map = Maps.newHashMap();

		for (IProcessingItem item : processingItems) {

			// Only activity sets carry activities here. Other item types get no entries.
			if (item.getProcessingItemType().equals(ProcessingItemType.ActivitySet)) {
				IActivitySet activitySet = (IActivitySet) item;

				// considering the assignment restriction.
				IAssignmentRestriction assignment = item.getAssignmentRestriction();
				// The restriction's pools decide the groups. Several pools with the same group
				// yield that group once.
				Set<IResourceGroup> assignableResourceGroups = getResourceGroups(assignment.getResourcePools());

				// every activity of the set gets the resource groups of the set
				List<IActivity> activities = activitySet.getPriorizedActivities();

				for (IActivity activity : activities) {
					// All activities of a set share one set instance. An activity listed in
					// several sets keeps the groups of the set processed last.
					map.put(activity, assignableResourceGroups);
				}
			}
		}
		return map;
	}

	private static Set<IResourceGroup> getResourceGroups(Set<IResourcePool> resourcePools) {
		Set<IResourceGroup> groups = Sets.newHashSet();
		for (IResourcePool pool : resourcePools) {
			groups.add(pool.getResourceGroup());
		}
		return groups;
	}

	public static double getWorkLoadSum(Set<IWorkAssignment> set) {
		// An empty set gives 0.
		double sum = 0;
		for (IWorkAssignment statistic : set) {
			sum += statistic.getAssignedWorkUnits();
		}
		return sum;
	}

	public static BiMap<String, IEpisode> getEpisodeMap(IRoadmapProblem problem) {
		Set<IEpisodeStream> episodeStreams = problem.getTimePlan().getEpisodeStreams();
		// Collecting into a set merges an episode that appears in more than one stream before the
		// id map is built.
		Set<IEpisode> allEpisodes = Sets.newHashSet();
		for (IEpisodeStream stream : episodeStreams) {
			List<IEpisode> episodes = stream.getEpisodes();
			allEpisodes.addAll(episodes);
		}
		BiMap<String, IEpisode> episodeMap = RmIdentifiableUtils.createIdMap(allEpisodes);
		return episodeMap;
	}

	public static Map<IProcessingItem, List<IEpisode>> getPossibleEpisodes(IRoadmapProblem problem) {
		Map<IProcessingItem, List<IEpisode>> map = Maps.newHashMap();
		Map<String, IEpisodeStream> streams = RmIdentifiableUtils.createIdMap(problem.getTimePlan().getEpisodeStreams());
		IDependencyDefinition dependencyDefinition = problem.getBacklog().getDependencyDefinition();
		Map<String, IEpisode> episodeMap = getEpisodeMap(problem);
		for (IProcessingItem item : problem.getBacklog().getProcessingItems()) {

			// A fixed episode takes priority over the stream, so the item gets a one-element list
			// and dependencies are not consulted.
			if (item.getTemporalRestriction().getFixedEpisodeId().isPresent()) {
				List<IEpisode> episodes = Lists
						.newArrayList(episodeMap.get(item.getTemporalRestriction().getFixedEpisodeId().get()));
				map.put(item, episodes);
			} else {
				String itemStreamId = item.getTemporalRestriction().getStreamId();
				IEpisodeStream stream = streams.get(itemStreamId);
				List<IEpisode> streamEpisodesList = streams.get(itemStreamId).getEpisodes();
				List<IEpisode> episodes = streamEpisodesList;
				// now check if there is a dependency in the same stream where the dependee has a fixed release
				// assignment; the item is then limited to the episodes up to the dependee's episode
				Set<IProcessingItem> transitiveDependees = dependencyDefinition.getTransitiveDependees(item);
				for (IProcessingItem dependee : transitiveDependees) {
					Optional<String> dependeeRelease = dependee.getTemporalRestriction().getFixedEpisodeId();
					if (dependeeRelease.isPresent()
							&& dependee.getTemporalRestriction().getStreamId().equals(itemStreamId)) {
						// Only dependees with a fixed episode in the item's own stream limit it.
						// Dependees in other streams, or without a fixed episode, are ignored.
						Map<String, IEpisode> releases = RmIdentifiableUtils.createIdMap(streamEpisodesList);
						IEpisode dependeeEpisode = releases.get(dependeeRelease.get());

						// The cut keeps episodes 0 through the dependee's index inclusive. For
						// example, with five stream episodes and the dependee fixed at index 2,
						// the item gets episodes 0, 1 and 2. A dependee fixed in the last episode
						// leaves the full list unchanged.
						int index = stream.getEpisodes().indexOf(dependeeEpisode);
						if (index < episodes.size() - 1) {
							episodes = streamEpisodesList.subList(0, index + 1);
						}
					}
				}
				// The copy keeps the map from holding the stream's own list or a subList view of
				// it.
				map.put(item, Lists.newArrayList(episodes));
			}
		}
		return map;
	}

}
