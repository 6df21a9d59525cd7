/*
 * Tracks, for each backlog item, the ordered list of episodes it may still be placed in, and which
 * items belong to the strict phase. createInstance builds the lists. A strictly assigned item gets
 * a copy of its own possible episodes. Any other item gets its stream's episodes, cut off after
 * the earliest fixed episode of a same-stream transitive dependee and minus episodes whose
 * temporal state is Empty. The strict phase holds each item left with a single episode that is not
 * a later release, plus that item's transitive prerequisites. setFailed pops an item's head
 * episode and setDone shrinks the strict phase; both mutate the shared map and set in place.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PossibleEpisodeTracker
{
    private static final Log LOGGER = Log.with(GreedyRoadmapScheduler.class);

    private final Map<String, List<IEpisode>> itemIdToOpenEpisodes;
    private final Set<String> openStrictPhaseIds;

    PossibleEpisodeTracker(Map<String, List<IEpisode>> itemIdToOpenEpisodes, Set<String> openStrictPhaseIds)
    {
        this.itemIdToOpenEpisodes = itemIdToOpenEpisodes;
        this.openStrictPhaseIds = openStrictPhaseIds;
    }

    /**
     * The head is removed only when it is the named episode, so failures have to be reported in
     * list order. A mismatch or an empty list is logged and changes nothing, and an unknown item
     * id is ignored without a log.
     */
    void setFailed(String itemId, String episodeId)
    {
        if (itemIdToOpenEpisodes.containsKey(itemId))
        {
            List<IEpisode> episodes = itemIdToOpenEpisodes.get(itemId);
            if (!episodes.isEmpty() && episodes.get(0).getId().equals(episodeId))
            {
                episodes.remove(0);
            }
            else
            {
                LOGGER.warn("illegal method call for item %s and episode %s", itemId, episodeId);
            }
        }
    }

    List<IEpisode> getPossibleEpisodesForItem(String itemId)
    {
        return itemIdToOpenEpisodes.get(itemId);
    }

    /**
     * The list is not checked here: an unknown id gives a null list and an exhausted list has no
     * element 0, and either makes this call throw.
     */
    IEpisode getNextPossibleEpisode(String itemId)
    {
        return getPossibleEpisodesForItem(itemId).get(0);
    }

    /**
     * An empty strict phase means every item is to be done; while the phase still holds ids, only
     * those items are.
     */
    boolean isToBeDone(String itemId)
    {
        return openStrictPhaseIds.isEmpty() || openStrictPhaseIds.contains(itemId);
    }

    void setDone(String itemId)
    {
        openStrictPhaseIds.remove(itemId);
    }

    void setDone(Collection<String> dependeeIds)
    {
        openStrictPhaseIds.removeAll(dependeeIds);
    }

    static PossibleEpisodeTracker createInstance(IRoadmapProblem problem, ITemporalDependencyState temporalState)
    {
        Map<String, List<IEpisode>> possibleEpisodes = getPossibleEpisodes(problem, temporalState);
        return new PossibleEpisodeTracker(possibleEpisodes, getIdsForStrictPhase(possibleEpisodes, problem.getBacklog()));
    }

    private static Map<String, List<IEpisode>> getPossibleEpisodes(IRoadmapProblem problem, ITemporalDependencyState temporalState)
    {
        Map<String, List<IEpisode>> itemToEpisodes = Maps.newHashMap();

        for (IProcessingItem item : problem.getBacklog().getProcessingItems())
        {
            if (item.isStrictlyAssigned())
            {
                // Copied into a new list so that setFailed's removals never touch the item's own
                // collection.
                itemToEpisodes.put(item.getId(), Lists.newArrayList(item.getPossibleEpisodes()));
            }
            else
            {
                itemToEpisodes.put(item.getId(), getPossibleEpisodes(problem, item, temporalState));
            }
        }

        return itemToEpisodes;
    }

    private static List<IEpisode> getPossibleEpisodes(IRoadmapProblem problem, IProcessingItem item, ITemporalDependencyState temporalState)
    {
        List<IEpisode> possibleEpisodes = getPossibleWithCausalRelations(problem, item);
        return filterEmptyEpisodes(possibleEpisodes, temporalState);
    }

    private static List<IEpisode> getPossibleWithCausalRelations(IRoadmapProblem problem, IProcessingItem item)
    {
        List<IEpisode> episodes = problem.getTimePlan().getEpisodeStream(item.getStreamId()).getEpisodes();
        // Starting at the list size keeps every episode when no same-stream dependee is fixed.
        int minIndex = episodes.size();
        for (IProcessingItem dependee : problem.getBacklog().getDependencyDefinition().getTransitiveDependees(item))
        {
            if (dependee.isStrictlyAssigned() && dependee.getStreamId().equals(item.getStreamId()))
            {
                // Each strictly assigned dependee in the same stream caps the item at that
                // dependee's episode, inclusive. With episodes E0..E3 and a dependee fixed to E1,
                // indexOf gives 1, minIndex becomes 2, and the item keeps E0 and E1. A fixed
                // episode missing from the list gives index -1, so minIndex becomes 0 and the
                // result is empty.
                minIndex = Math.min(minIndex, episodes.indexOf(dependee.getFixedEpisode().get()) + 1);
            }
        }

        // subList is a view of the stream's episode list; filterEmptyEpisodes copies it into a new
        // list before setFailed can remove anything.
        return episodes.subList(0, minIndex);
    }

    private static List<IEpisode> filterEmptyEpisodes(List<IEpisode> episodes, ITemporalDependencyState temporalState)
    {
        List<IEpisode> filtered = Lists.newArrayList();
        for (IEpisode episode : episodes)
        {
            if (temporalState.getEpisodeState(episode.getId()).getState().equals(EpisodeState.Empty))
            {
                continue;
            }
            filtered.add(episode);
        }

        return filtered;
    }

    private static Set<String> getIdsForStrictPhase(Map<String, List<IEpisode>> possibleReleases, IBacklog backlog)
    {
        Set<String> strictPhase = Sets.newHashSet();
        Map<String, IProcessingItem> items = RmIdentifiableUtils.createIdMap(backlog.getProcessingItems());

        for (Map.Entry<String, List<IEpisode>> releaseEntry : possibleReleases.entrySet())
        {
            // Items with no candidates or several candidates, or whose only candidate is a later
            // release, stay out of the strict phase unless they are a prerequisite of one that
            // qualifies.
            if (releaseEntry.getValue().size() == 1 && !releaseEntry.getValue().get(0).isLaterRelease())
            {
                String itemId = releaseEntry.getKey();

                strictPhase.add(itemId);

                IProcessingItem item = items.get(itemId);
                Set<IProcessingItem> transitivePrerequisites = backlog.getDependencyDefinition().getTransitivePrerequisites(item);
                strictPhase.addAll(RmIdentifiableUtils.getIds(transitivePrerequisites));
            }
        }

        return strictPhase;
    }
}
