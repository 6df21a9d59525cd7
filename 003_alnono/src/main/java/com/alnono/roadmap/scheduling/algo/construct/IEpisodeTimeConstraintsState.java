package com.alnono.roadmap.scheduling.algo.construct;

import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

/**
 * Episode release times, updated as schedules assign episodes.
 */
interface IEpisodeTimeConstraintsState {

    int getReleaseTime(IEpisode episode);

    /**
     * Notifies about the new episode assignments of the provided schedule.
     */
    void scheduledEpisode(IEpisodeSchedule schedule);
    
}
