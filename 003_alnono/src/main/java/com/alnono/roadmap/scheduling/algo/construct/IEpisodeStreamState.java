/*
 * Declares recording of item finish, failure or error per episode, and episode-state lookup by id.
 */
package com.alnono.roadmap.scheduling.algo.construct;

interface IEpisodeStreamState {

	void setFailForItemIdEpisodeId(String workItem, String episode);

	void setFinishedItemWithId(String workItem, int time, String episode);

	void setErrorForItemAndEpisode(String workItem, String episode);

	IEpisodeState getEpisodeState(String id);

}
