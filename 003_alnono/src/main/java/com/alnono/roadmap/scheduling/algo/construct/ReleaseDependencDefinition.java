/*
 * Records, per episode id, which episodes of the same stream come before it, so callers can ask
 * whether one episode's release must precede another's.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ReleaseDependencDefinition {

    private final Map<String, Set<String>> prerequisites;

    ReleaseDependencDefinition(Map<String, Set<String>> prerequisites) {
	this.prerequisites = prerequisites;

    }

    boolean isFirstReleaseRequiredBySecond(String episode1, String episode2) {
	// An unknown second episode gives false.
	Set<String> set = prerequisites.get(episode2);
	if (set == null) {
	    return false;
	}
	return set.contains(episode1);
    }

    static ReleaseDependencDefinition createInstance(ITimePlan timePlan) {
	Map<String, Set<String>> prereq = Maps.newHashMap();
	Set<IEpisodeStream> episodeStreams = timePlan.getEpisodeStreams();
	for (IEpisodeStream stream : episodeStreams) {
	    List<IEpisode> episodes = stream.getEpisodes();
	    // Each stream must hold at least one episode. For a stream A, B, C this yields A to an
	    // empty set, B to {A} and C to {A, B}; an id met in several streams keeps the set from the
	    // stream handled last.
	    prereq.put(episodes.get(0).getId(), Sets.<String>newHashSet());
	    for (int i = 1; i < episodes.size(); i++) {
		Set<String> predEpisodes = Sets.newHashSet();
		for (int j = 0; j < i; j++) {
		    predEpisodes.add(episodes.get(j).getId());
		}
		prereq.put(episodes.get(i).getId(), predEpisodes);
	    }
	}
	ReleaseDependencDefinition instance = new ReleaseDependencDefinition(prereq);
	return instance;
    }

}
