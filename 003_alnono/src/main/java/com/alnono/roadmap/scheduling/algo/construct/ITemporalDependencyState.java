package com.alnono.roadmap.scheduling.algo.construct;

/**
 * Keeps track of the scheduling time independent state of all episodes, i.e. whether or not they are scheduled or
 * unscheduled.
 */
interface ITemporalDependencyState {

	/**
	 * Arguments are item key then episode key; setFinishedItemWithId takes the end time last.
	 */
	void setFailForItemIdEpisodeId(String itemKey, String episodeKey);

	void setFinishedItemWithId(String itemKey, String episodeKey, int endTime);

	void setErrorForItemAndEpisode(String itemKey, String episodeKey);

	IEpisodeState getEpisodeState(String episodeKey);
}
