/*
 * Holds the scheduling subproblem for one activity inside an activity-set problem: its release
 * time, upper time bound, stage limit, resource group and id lookups for types and resources.
 * Instances come only from the static factory, which returns absent when the stage limit is not
 * positive or when the pool lacks a resource type the activity needs. tryCreateSolutionInterval
 * converts the time window, cut at a caller's limit, into an interval of work-slot indices. Demand
 * and stage tasks are read from the wrapped activity on each call rather than copied.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.algo.construct.actset.IActivitySetSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.roadmap.scheduling.data.work.IStageTask;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.List;
import java.util.Set;

/**
 * a subproblem for a specific activity as part of an @{link ActivitySetSchedulingProblem}
 *
 */
public class GroupActivitySchedulingProblem implements IGroupActivitySchedulingProblem {

    private final IActivity activity;

    /**
     * The pool's next valid work slot at or after the release time, found when the instance is
     * built.
     */
    private final IWorkSlot firstPossibleWorkSlot;

    private final IRoadmapProblemStatistics projectStatistics;

    private final int releaseTime;

    /**
     * The id of the enclosing activity-set problem, not the activity's own id.
     */
    private final String itemId;

    private final IMutableResourceGroup resourceGroup;

    private final IEpisode episode;

    /**
     * Taken from the set problem's maximum resources per stage; the factory only builds instances
     * where this is positive.
     */
    private final int maxResources;

    private final int upperTimeBound;

    /**
     * Id-keyed lookup of the activity's resource types, used by getType.
     */
    private final BiMap<String, IResourceType> types;

    /**
     * Id-keyed lookup of all resources in the pool, not only those relevant to the activity; used
     * by getResource and getMutableResources.
     */
    private final BiMap<String, IMutableResource> resources;

    private GroupActivitySchedulingProblem(String itemId, //
            IActivity activity, //
            IWorkSlot firstPossibleWorkSlot, //
            IRoadmapProblemStatistics projectStatistics, //
            int releaseTime, //
            int upperTimeBound, //
            IMutableResourceGroup workSlotDefinition, //
            IEpisode episode, //
            int maxResources, //
            BiMap<String, IResourceType> types, //
            BiMap<String, IMutableResource> resources) {
        this.itemId = itemId;
        this.activity = activity;
        this.firstPossibleWorkSlot = firstPossibleWorkSlot;
        this.projectStatistics = projectStatistics;
        this.releaseTime = releaseTime;
        this.upperTimeBound = upperTimeBound;
        this.resourceGroup = workSlotDefinition;
        this.episode = episode;
        this.maxResources = maxResources;
        this.types = types;
        this.resources = resources;
    }

    @Override
    public IActivity getActivity() {
        return activity;
    }

    @Override
    public IRoadmapProblemStatistics getProjectStatistics() {
        return projectStatistics;
    }

    @Override
    public IWorkSlot getFirstPossibleWorkSlot() {
        return firstPossibleWorkSlot;
    }

    @Override
    public int getLowerTimeBound() {
        return releaseTime;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public IMutableResourceGroup getResourceGroup() {
        return resourceGroup;
    }

    @Override
    public IEpisode getProjectEpisode() {
        return episode;
    }

    @Override
    public Set<IMutableResource> getMutableResources() {
        return resources.values();
    }

    @Override
    public int getMaxResources() {
        return maxResources;
    }

    @Override
    public int getUpperTimeBound() {
        return upperTimeBound;
    }

    @Override
    public IWorkResource getResource(String id) {
        return resources.get(id);
    }

    @Override
    public IResourceType getType(String id) {
        return types.get(id);
    }

    @Override
    public Optional<IIntegerInterval> tryCreateSolutionInterval(int timeLimit) {
        // For example, release time 10, upper bound 50 and time limit 30 search slots between 10
        // and 30; if those slots have indices 2 to 5, the interval is [2, 5].
        int startTime = getLowerTimeBound();
        int endTime = Math.min(getUpperTimeBound(), timeLimit);

        List<IWorkSlot> workSlotsBetween = resourceGroup.getWorkSlotsBetween(startTime, endTime);
        if (workSlotsBetween.isEmpty()) {
            return Optional.absent();
        }

        // Start and end come from the first and last slot in the returned list, so the result
        // relies on that list being in slot order.
        int startIndex = workSlotsBetween.get(0).getIndex();
        int endIndex = workSlotsBetween.get(workSlotsBetween.size() - 1).getIndex();

        IIntegerInterval interval = new IntegerInterval(startIndex, endIndex);
        return Optional.<IIntegerInterval> of(interval);
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getOverallDemand() {
        return activity.getOverallDemand();
    }

    @Override
    public List<IStageTask> getStageTasks() {
        return activity.getStageTasks();
    }

    /**
     * tries to create an activity scheduling problem
     *
     * @throws InterruptedException if an interruption was signaled
     */
    public static Optional<IGroupActivitySchedulingProblem> tryCreateActivitySchedulingProblem(IActivitySetSchedulingProblem problem, //
            IActivity activity, //
            int activityReleaseTime, //
            IMutableResourcePool mutableResourcePool) throws InterruptedException {
        // A non-positive stage limit leaves no resources to assign, so no problem is built.
        if (problem.getMaxResourcesPerStage() <= 0) {
            return Optional.absent();
        }

        BiMap<String, IResourceType> typeMap = RmIdentifiableUtils.createIdMap(activity.getResourceTypes());
        // Every resource type the activity uses must be known to the pool; a single missing type
        // yields absent.
        if (!mutableResourcePool.getResourceTypes().containsAll(typeMap.values())) {
            return Optional.absent();
        }

        // All pool resources are mapped by id, whether or not they match the activity's types.
        BiMap<String, IMutableResource> resourceMap = RmIdentifiableUtils.createIdMap(mutableResourcePool.getMutableResources());

        // The set problem supplies the id, statistics, upper time bound, episode and stage limit;
        // the pool supplies the first work slot and the resource group.
        IGroupActivitySchedulingProblem instance = new GroupActivitySchedulingProblem(
                problem.getId(), //
                activity, //
                mutableResourcePool.getNextValidWorkSlotForReleaseTime(activityReleaseTime), //
                problem.getProjectStatistics(), //
                activityReleaseTime, //
                problem.getUpperTimeBound(), //
                mutableResourcePool.getMutableResourceGroup(), //
                problem.getProjectEpisode(), //
                problem.getMaxResourcesPerStage(), //
                typeMap, //
                resourceMap);

        return Optional.of(instance);
    }

}
