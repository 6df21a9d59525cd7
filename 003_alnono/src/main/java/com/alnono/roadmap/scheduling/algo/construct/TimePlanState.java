/*
 * Tracks scheduling progress for a time plan by forwarding each item or episode update to the
 * state of the stream that owns it. The static initialize method builds this routing. It maps
 * every item id to the stream id in the item's temporal restriction. It creates one
 * EpisodeStreamState per stream of the time plan from the items partitioned by stream. It also
 * maps every episode id to its stream. After that, each update looks up the stream id, then the
 * stream state, and delegates. The stream states are mutable and shared through the maps, so
 * instances are not for concurrent use.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.ITemporalAssignmentRestriction;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class TimePlanState implements ITemporalDependencyState {

	/**
	 * Keyed by stream id. It has one entry for every stream in the time plan, including streams
	 * that have no items.
	 */
	private final Map<String, IEpisodeStreamState> streamStateMap;

	private final Map<String, String> episodeIdToStreamIdMap;

	/**
	 * Item id to stream id, taken from each item's temporal restriction when the state is built.
	 */
	private final Map<String, String> itemIdToStreamIdMap;

	TimePlanState(Map<String, IEpisodeStreamState> streamStateMap, Map<String, String> itemIdToStreamIdMap,
			Map<String, IEpisode> episodeMap, Map<String, String> episodeIdToStreamIdMap) {

		this.streamStateMap = streamStateMap;
		this.itemIdToStreamIdMap = itemIdToStreamIdMap;
		this.episodeIdToStreamIdMap = episodeIdToStreamIdMap;
	}

	@Override
	public void setFinishedItemWithId(String itemId, String episodeId, int end) {

		// An item id missing from the map, or whose stream is not one of the time plan's streams,
		// yields a null stream state. The delegation on the next lines then throws
		// NullPointerException.
		String streamId = itemIdToStreamIdMap.get(itemId);
		IEpisodeStreamState streamState = streamStateMap.get(streamId);
		streamState.setFinishedItemWithId(itemId, end, episodeId);
	}

	@Override
	public void setErrorForItemAndEpisode(String itemId, String episodeId) {

		String streamId = itemIdToStreamIdMap.get(itemId);
		IEpisodeStreamState streamState = streamStateMap.get(streamId);
		streamState.setErrorForItemAndEpisode(itemId, episodeId);
	}

	@Override
	public void setFailForItemIdEpisodeId(String itemId, String episodeId) {

		String streamId = itemIdToStreamIdMap.get(itemId);
		IEpisodeStreamState streamState = streamStateMap.get(streamId);
		streamState.setFailForItemIdEpisodeId(itemId, episodeId);
	}

	@Override
	public IEpisodeState getEpisodeState(String episodeId) {

		// Episodes are routed by their own map, because an episode has no item id. An unknown
		// episode id fails with NullPointerException, just as an unknown item id does.
		String streamId = episodeIdToStreamIdMap.get(episodeId);
		IEpisodeStreamState streamState = streamStateMap.get(streamId);
		return streamState.getEpisodeState(episodeId);
	}

	/**
	 * Items must have a non-null temporal restriction, or the loop below throws. The result
	 * answers updates only for the items and episodes passed in here.
	 */
	public static TimePlanState initialize(ITimePlan timePlan, Set<IProcessingItem> itemsSet) {

		Map<String, String> itemIdToStreamIdMap = Maps.newHashMap();
		for (IProcessingItem item : itemsSet) {

			ITemporalAssignmentRestriction temporalAssignmentRestriction = item.getTemporalRestriction();
			String streamId = temporalAssignmentRestriction.getStreamId();
			String itemId = item.getId();
			itemIdToStreamIdMap.put(itemId, streamId);
		}

		Map<String, IEpisodeStreamState> streamStateMap = createStreamStates(timePlan, itemsSet);
		Map<String, IEpisode> episodes = RmIdentifiableUtils.createIdMap(extractEpisodes(timePlan));

		Map<String, String> episodeToStreamIdMap = createEpisodeToStreamIdMap(timePlan);

		TimePlanState instance = new TimePlanState(streamStateMap, itemIdToStreamIdMap, episodes, episodeToStreamIdMap);
		return instance;
	}

	private static Map<String, String> createEpisodeToStreamIdMap(ITimePlan timePlan) {

		Map<String, String> episodeToStreamIdMap = Maps.newHashMap();

		Set<IEpisodeStream> streams = timePlan.getEpisodeStreams();

		for (IEpisodeStream stream : streams) {

			String streamId = stream.getId();
			List<IEpisode> episodes = stream.getEpisodes();

			for (IEpisode episode : episodes) {
				// If the same episode id appears in several streams, the last stream visited wins.
				// The order in which streams are visited follows the set's iteration order.
				episodeToStreamIdMap.put(episode.getId(), streamId);
			}
		}

		return episodeToStreamIdMap;
	}

	private static Collection<IEpisode> extractEpisodes(ITimePlan timePlan) {

		// A hash set, so an episode listed in more than one stream is collected only once.
		Collection<IEpisode> episodes = Sets.newHashSet();
		Set<IEpisodeStream> streams = timePlan.getEpisodeStreams();
		for (IEpisodeStream stream : streams) {
			episodes.addAll(stream.getEpisodes());
		}
		return episodes;
	}

	private static Map<String, IEpisodeStreamState> createStreamStates(ITimePlan timePlan,
			Set<IProcessingItem> itemsSet) {

		Map<String, Set<IProcessingItem>> streamToAssignedItems = getStreamPartitioned(itemsSet);

		Map<String, IEpisodeStreamState> streamStates = Maps.newHashMap();

		Set<IEpisodeStream> episodeStreams = timePlan.getEpisodeStreams();
		for (IEpisodeStream episodeStream : episodeStreams) {

			String streamId = episodeStream.getId();
			Set<IProcessingItem> assigned = streamToAssignedItems.get(streamId);
			// A stream that no item refers to still gets a state, built over an empty item set.
			// This keeps later lookups by episode id from finding no stream state.
			if (assigned == null) {
				assigned = Sets.newHashSet();
			}

			IEpisodeStreamState state = EpisodeStreamState.initialize(episodeStream, assigned);
			streamStates.put(streamId, state);
		}
		return streamStates;
	}

	private static Map<String, Set<IProcessingItem>> getStreamPartitioned(Set<IProcessingItem> itemsSet) {

		Map<String, Set<IProcessingItem>> streamPartitions = Maps.newHashMap();
		// Items whose stream id matches no stream of the time plan still land in a partition here,
		// but createStreamStates never reads that partition.
		for (IProcessingItem item : itemsSet) {

			String streamId = item.getTemporalRestriction().getStreamId();
			RmUtils.addToKeyedSets(streamPartitions, streamId, item);
		}
		return streamPartitions;
	}
}
