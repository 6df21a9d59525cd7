/*
 * Records, for each episode of a time plan, which earlier episodes of its own stream must be
 * released before it, and answers whether one episode's release is required by another.
 * createInstance builds the map once from stream order; the query only reads it.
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

    // episode ID to the IDs of all earlier episodes in the same stream
    private final Map<String, Set<String>> prerequisites;

    private ReleaseDependencDefinition(Map<String, Set<String>> prerequisites) {
        this.prerequisites = prerequisites;
    }

    /**
     * Looks up episode2's prerequisite set; an episode2 that was never registered gives false, and
     * an episode never requires itself because its own ID is not in its set.
     */
    boolean isFirstReleaseRequiredBySecond(String episode1, String episode2) {
        Set<String> set = this.prerequisites.get(episode2);
        if (set == null) {
            return false;
        }
        return set.contains(episode1);
    }

    /**
     * Builds the transitive closure of release dependencies.
     */
    static ReleaseDependencDefinition createInstance(ITimePlan timePlan) {
        Map<String, Set<String>> prereq = Maps.newHashMap();
        Set<IEpisodeStream> episodeStreams = timePlan.getEpisodeStreams();
        // Each stream must hold at least one episode, because get(0) is called without a check.
        for (IEpisodeStream stream : episodeStreams) {
            List<IEpisode> episodes = stream.getEpisodes();
            // add first episode with no preds
            prereq.put(episodes.get(0).getId(), Sets.<String> newHashSet());
            // For a stream A, B, C this yields A:{}, B:{A}, C:{A, B}, so each episode depends on
            // every earlier one, not only on its direct predecessor.
            for (int i = 1; i < episodes.size(); ++i) {
                Set<String> predEpisodes = Sets.newHashSet();
                for (int j = 0; j < i; ++j) {
                    predEpisodes.add(episodes.get(j).getId());
                }
                prereq.put(episodes.get(i).getId(), predEpisodes);
            }
        }
        ReleaseDependencDefinition instance = new ReleaseDependencDefinition(prereq);
        return instance;
    }

}
