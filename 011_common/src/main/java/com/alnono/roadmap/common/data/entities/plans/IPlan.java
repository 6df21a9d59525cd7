/*
 * Top-level plan entity that owns persons, stages, teams, streams, themes and work items. It
 * carries a data version, an optional plan date and replanning state. It also inherits the apply
 * and clear replanning operations of IReplannable. Work items are offered as one list, as separate
 * epic and story lists, and as a map keyed by string.
 */
package com.alnono.roadmap.common.data.entities.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IReplannable;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;
import java.util.Map;

public interface IPlan extends IDescribable, IReplannable {

	/**
	 * returns the plan data version.
	 */
	Long getPlanVersion();

	/**
	 * The setter takes a plain Long, while the getter's Javadoc calls this the plan data version.
	 */
	void setPlanVersion(Long planVersion);

	/**
	 * Returned as a Guava Optional, while setDate takes a plain Long.
	 */
	Optional<Long> getDate();

    void setDate(Long date);

    /**
     * Same pattern as the plan date: an Optional getter over a Long setter.
     */
    Optional<Long> getReplanningDate();
    void setReplanningDate(Long replanningDate);

	Boolean getInReplanning();

    void setInReplanning(Boolean inReplanning);

	/**
	 * Kept apart from planVersion, so replanning has its own version counter.
	 */
	Long getReplanningVersion();

    void setReplanningVersion(Long replanningVersion);

	Boolean getInStreamMode();
	void setInStreamMode(Boolean inStreamMode);

	List<IPerson> getPersons();

	List<IStage> getStages();

	List<ITeam> getTeams();

	List<IStream> getStreams();

	List<ITheme> getThemes();

	List<IWorkItem> getWorkItems();

	List<IWorkItem> getEpics();

	List<IWorkItem> getStories();

	Map<String, IWorkItem> getWorkItemMap();

	IPlanConfiguration getPlanConfiguration();

}
