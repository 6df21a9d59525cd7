package com.alnono.roadmap.common.data.entities.workitems;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IReplannable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;

import java.util.List;
import java.util.Set;

/**
 * Status, release, team, stream, resources and estimates each have a separate replanning
 * counterpart; applyReplanning and clearReplanning from IReplannable act on that second set.
 */
public interface IWorkItem extends ISortable, IDescribable, IReplannable, IExtendable {

	/**
	 * @return type reference.
	 */
	Integer getType();

	void setType(Integer type);

	boolean isInitiative();

	/**
	 * @return status reference.
	 */
	Integer getStatus();

	void setStatus(Integer status);

	/**
	 * @return status reference used in replanning mode.
	 */
	Integer getReplanningStatus();

	void setReplanningStatus(Integer status);

	/**
	 * Dates are read as Optional but written as a nullable Long, so passing null corresponds to an
	 * absent value.
	 */
	Optional<Long> getEarliestStart();

	void setEarliestStart(Long earliestStart);

	/**
	 * @return the planned date of start when the work item is scheduled. Will
	 *         be absent if nothing has as yet been planned.
	 */
	Optional<Long> getTargetStart();

	void setTargetStart(Long plannedStart);

	Optional<Long> getTargetEnd();

	void setTargetEnd(Long plannedEnd);

	/**
	 * The children are read-only through this interface; the hierarchy is changed through
	 * setParent.
	 */
	List<? extends IWorkItem> getChildren();

	IWorkItem getParent();

	void setParent(IWorkItem parent);

	List<String> getPrerequisites();

	IPlan getPlan();

	void setPlan(IPlan plan);

	/**
	 * Release, stream, theme and team are each exposed both as an Optional entity and as a plain
	 * id string.
	 */
	Optional<IRelease> getRelease();

	void setRelease(IRelease release);

	String getReleaseId();

	Optional<IStream> getStream();

	/**
	 * Assigns the associated stream.
	 * 
	 * @param stream
	 *            the stream if there is one.
	 */
	void setStream(IStream stream);

	String getStreamId();

	/**
	 * @return the theme element this work item belongs to.
	 */
	Optional<ITheme> getTheme();

	/**
	 * Assigns the theme of this work item.
	 * 
	 * @param theme
	 *            a reference to the respective theme.
	 */
	void setTheme(ITheme theme);

	String getThemeId();

	Optional<ITeam> getTeam();

	void setTeam(ITeam team);

	String getTeamId();

	/**
	 * @return the planned resources.
	 */
	Set<String> getResources();

	Set<String> getReplanningResources();

	/**
	 * Three separate blocks: the current estimates, the replanning estimates and the original
	 * estimates.
	 */
	IEstimateBlock getCurrentEstimates();

	IEstimateBlock getReplanningEstimates();

	IEstimateBlock getOriginalEstimates();

	Boolean getHasOriginalEstimates();

	void setHasOriginalEstimates(Boolean hasOriginalEstimates);

	RestProgress getProgress();

	void setProgress(RestProgress progress);

	/**
	 * Will be null if replanning is not active on this epic.
	 */
	String getReplanningReleaseId();

	/**
	 * Will be null if replanning is not active on this epic.
	 */
	String getReplanningTeamId();

	/**
	 * Will be null if replanning is not active on this epic.
	 */
	String getReplanningStreamId();

	/**
	 * Returns a primitive boolean, unlike the replanning id getters above, which may be null.
	 */
	boolean isReplanningTeamSet();

}
