/*
 * Declares one episode's scheduling view: its status, start and end times, and updates when items
 * finish, fail, err, or a predecessor ends.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

interface IEpisodeState {

	Optional<Integer> getStartTime();

	void setFailedForItemNewEndTime(String itemKey);

	void setFinishedNewEndTime(String itemKey, int endTime);

	EpisodeState getState();

	IEpisode getEpisode();

	Optional<Integer> getEndTime();

	void setErrorForItem(String itemKey);

	void predecessorHasEndTime(IEpisodeState predecessor);
}
