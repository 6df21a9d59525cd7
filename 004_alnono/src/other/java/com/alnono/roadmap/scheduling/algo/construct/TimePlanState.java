/*
 * Tracks scheduling progress per episode stream of a time plan and routes item and episode events
 * to the matching per-stream state. initialize builds two lookup maps, item ID to stream ID and
 * episode ID to stream ID, plus one IEpisodeStreamState per stream, seeded with the items that
 * belong to that stream. Each public method resolves a stream through one of these maps and
 * delegates to it, so no progress is stored in this class itself. An item or episode ID not seen
 * at initialization has no stream to route to.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class TimePlanState implements ITemporalDependencyState {

    /**
     * Per-stream state keyed by stream ID; holds the actual progress that the methods below
     * delegate to.
     */
    private final Map<String, IEpisodeStreamState> streamStateMap;
    /**
     * Routes episode-based queries to the stream that contains the episode.
     */
    private final Map<String, String> episodeIdToStreamIdMap;
    /**
     * Routes item-based updates to the stream the item belongs to.
     */
    private final Map<String, String> itemIdToStreamIdMap;

    TimePlanState(Map<String, IEpisodeStreamState> streamStateMap, Map<String, String> itemIdToStreamIdMap,
            Map<String, String> episodeIdToStreamIdMap) {
        this.streamStateMap = streamStateMap;
        this.itemIdToStreamIdMap = itemIdToStreamIdMap;
        this.episodeIdToStreamIdMap = episodeIdToStreamIdMap;
    }

    @Override
    public void setFinishedItemWithId(String itemId, String episodeId, int end) {
        // The item's stream, not the episode's, selects the state, so the episode ID is only
        // passed through for the stream state to use.
        String streamId = itemIdToStreamIdMap.get(itemId);
        IEpisodeStreamState streamState = streamStateMap.get(streamId);
        streamState.setFinishedItemWithId(itemId, end, episodeId);
    }

    @Override
    public void setFailForItemIdEpisodeId(String itemId, String episodeId) {
        String streamId = itemIdToStreamIdMap.get(itemId);
        IEpisodeStreamState streamState = streamStateMap.get(streamId);
        streamState.setFailForItemIdEpisodeId(itemId, episodeId);
    }

    @Override
    public IEpisodeState getEpisodeState(String episodeId) {
        // Resolving through the episode map lets callers query an episode without knowing which
        // items or stream it relates to.
        String streamId = episodeIdToStreamIdMap.get(episodeId);
        IEpisodeStreamState streamState = streamStateMap.get(streamId);
        return streamState.getEpisodeState(episodeId);
    }

    /**
     * Builds both lookup maps and the stream states from the same item set, so every item that
     * gets a stream ID here is also among the items handed to the stream states.
     */
    public static TimePlanState initialize(ITimePlan timePlan, Set<IProcessingItem> itemsSet) {
        Map<String, String> itemIdToStreamIdMap = Maps.newHashMap();
        for (IProcessingItem item : itemsSet) {
            itemIdToStreamIdMap.put(item.getId(), item.getStreamId());
        }
        Map<String, IEpisodeStreamState> streamStates = createStreamStates(timePlan, itemsSet);
        Map<String, String> episodeToStreamIdMap = createEpisodeToStreamIdMap(timePlan);
        TimePlanState instance = new TimePlanState(streamStates, itemIdToStreamIdMap, episodeToStreamIdMap);
        return instance;
    }

    private static Map<String, String> createEpisodeToStreamIdMap(ITimePlan timePlan) {
        Map<String, String> episodeToStreamIdMap = Maps.newHashMap();
        Set<IEpisodeStream> streams = timePlan.getEpisodeStreams();
        for (IEpisodeStream stream : streams) {
            String streamId = stream.getId();
            List<IEpisode> episodes = stream.getEpisodes();
            for (IEpisode episode : episodes) {
                episodeToStreamIdMap.put(episode.getId(), streamId);
            }
        }
        return episodeToStreamIdMap;
    }

    private static Map<String, IEpisodeStreamState> createStreamStates(ITimePlan timePlan,
            Set<IProcessingItem> itemsSet) {
        Map<String, Set<IProcessingItem>> streamToAssignedItems = getStreamPartitioned(itemsSet);
        Map<String, IEpisodeStreamState> streamStates = Maps.newHashMap();
        Set<IEpisodeStream> episodeStreams = timePlan.getEpisodeStreams();
        // Only streams of the time plan get a state; items whose stream ID matches no stream in
        // the plan are grouped but not handed to any stream state.
        for (IEpisodeStream episodeStream : episodeStreams) {
            String streamId = episodeStream.getId();
            Set<IProcessingItem> assigned = streamToAssignedItems.get(streamId);
            // A stream without assigned items still gets a state, seeded with an empty set, so
            // episode lookups for it find a stream state.
            if (assigned == null) {
                assigned = Sets.newHashSet();
            }
            IEpisodeStreamState state = EpisodeStreamState.initialize(episodeStream, assigned);
            streamStates.put(streamId, state);
        }
        return streamStates;
    }

    /**
     * Groups the items by their stream ID so createStreamStates can hand each stream just its own
     * items.
     */
    private static Map<String, Set<IProcessingItem>> getStreamPartitioned(Set<IProcessingItem> itemsSet) {
        Map<String, Set<IProcessingItem>> streamPartitions = Maps.newHashMap();
        for (IProcessingItem item : itemsSet) {
            String streamId = item.getStreamId();
            RmUtils.addToKeyedSets(streamPartitions, streamId, item);
        }
        return streamPartitions;
    }
}
