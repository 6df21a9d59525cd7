/*
 * Represents a plan for REST: dates, replanning state, stream mode and template type are bound to
 * XML, while the version and all child lists are held in memory only. The copy constructor reads
 * every value from an IPlan, storing its lists by reference. It unwraps the Optional dates into
 * nullable fields that the getters wrap again. Replanning methods move or clear the replanning
 * date in memory, and the work item map and plan configuration getters throw.
 */
package com.alnono.roadmap.common.rest.entities.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.BaseRestDescribable;
import com.alnono.roadmap.common.rest.entities.common.IReplanningAware;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = RestPlan.PLAN)
@XmlAccessorType(XmlAccessType.NONE)
public class RestPlan extends BaseRestDescribable implements IPlan, IReplanningAware {

	public static final String PLAN = "plan";

	@XmlElement
	private Long date;

	@XmlElement
	private Long replanningDate;

	@XmlElement
	private Boolean inReplanning;

	@XmlElement
	private Long replanningVersion;

	@XmlElement
	private Boolean inStreamMode;

	/**
	 * Filled from the source plan's configuration template type, or through setTemplateType.
	 */
	@XmlElement
	private String template;

	/**
	 * Not marshalled, so it is null after unmarshalling.
	 */
	private Long planVersion;



	private List<ITheme> themes;

	private List<IStage> stages;

	private List<ITeam> teams;

	private List<IWorkItem> workItems;

	private List<IPerson> persons;

	private List<IWorkItem> epics;

	private List<IWorkItem> stories;

	private List<IStream> streams;



	@Deprecated
	private RestPlan() {
		// hide me
	}

	public RestPlan(String id, String title, String description) {
		super(id, title, description);
	}

	public RestPlan(IPlan plan) {
		super(plan);
		// orNull turns an absent Optional into null, and getDate turns it back with fromNullable,
		// so absence survives the round trip.
		this.date = plan.getDate().orNull();
		this.replanningDate = plan.getReplanningDate().orNull();
		this.inReplanning = plan.getInReplanning();
		this.replanningVersion = plan.getReplanningVersion();
		this.inStreamMode = plan.getInStreamMode();
		// These setters and the direct assignments below keep the source's list objects, so
		// changes made through either side show in both.
		setThemes(plan.getThemes());
		setStages(plan.getStages());
		setTeams(plan.getTeams());
		setWorkItems(plan.getWorkItems());

		this.epics = plan.getEpics();
		this.stories = plan.getStories();
		this.persons = plan.getPersons();

		setStreams(plan.getStreams());

		this.planVersion = plan.getPlanVersion();

		// The source must return a non-null configuration; passing another RestPlan fails here
		// because its getPlanConfiguration throws.
		IPlanConfiguration config = plan.getPlanConfiguration();
		this.template = config.getTemplateType();
	}

	@Override
	public List<IStream> getStreams() {
		return streams;
	}


	private void setStreams(List<IStream> streams) {
		this.streams = streams;
	}


	@Override
	public Long getPlanVersion() {
		return this.planVersion;
	}

	@Override
	public void setPlanVersion(Long planVersion) {
		this.planVersion = planVersion;
	}


	@Override
	public Optional<Long> getDate() {
		return Optional.fromNullable(date);
	}

	@Override
	public void setDate(Long date) {
		this.date = date;
	}


	@Override
	public Optional<Long> getReplanningDate() {
		return Optional.fromNullable(replanningDate);
	}

	@Override
	public void setReplanningDate(Long date) {
		this.replanningDate = date;
	}

	@Override
	public Boolean getInReplanning() {
		return this.inReplanning;
	}

	@Override
	public void setInReplanning(Boolean val) {
		this.inReplanning = val;
	}

	@Override
	public Long getReplanningVersion() {
		return this.replanningVersion;
	}

	@Override
	public void setReplanningVersion(Long version) {
		this.replanningVersion = version;
	}

	@Override
	public Boolean getInStreamMode() {
		return this.inStreamMode;
	}

	@Override
	public void setInStreamMode(Boolean streamMode) {
		this.inStreamMode = streamMode;
	}

	@Override
	public List<IPerson> getPersons() {
		return persons;
	}

	@Override
	public List<ITheme> getThemes() {
		return themes;
	}

	public void setThemes(List<ITheme> themes) {
		this.themes = themes;
	}

	@Override
	public List<IStage> getStages() {
		return stages;
	}

	public void setStages(List<IStage> stages) {
		this.stages = stages;
	}

	@Override
	public List<ITeam> getTeams() {
		return teams;
	}

	private void setTeams(List<ITeam> teams) {
		this.teams = teams;
	}

	@Override
	public List<IWorkItem> getWorkItems() {
		return workItems;
	}

	@Override
	public List<IWorkItem> getEpics() {
		return epics;
	}

	@Override
	public List<IWorkItem> getStories() {
		return stories;
	}

	@Override
	public Map<String, IWorkItem> getWorkItemMap() {
		// Always throws, so IPlan callers that need this map cannot use a RestPlan.
		throw new RuntimeException("No available on rest plan.");
	}

	@Override
	public IPlanConfiguration getPlanConfiguration() {
		// Always throws; the configuration survives here only as its template type string.
		throw new RuntimeException("Use custom queries to get the configuration!");
	}

	private void setWorkItems(List<IWorkItem> workItems) {
		this.workItems = workItems;
	}

	@Override
	public void nullifyReplanningData() {
		// Only the replanning date is reset, while inReplanning and replanningVersion keep their
		// values.
		this.replanningDate = null;
	}

	@Override
	public void clearReplanning() {
		// Behaves the same as nullifyReplanningData.
		this.replanningDate = null;
	}

	@Override
	public void applyReplanning() {
		// Example: date 100 and replanningDate 200 leave date 200 and replanningDate still 200.
		// Call this before clearReplanning, since clearing first leaves date unchanged.
		if (this.replanningDate != null) {
			this.date = this.replanningDate;
		}
	}

	/**
	 * Overwrites the value taken from the configuration at construction.
	 */
	public void setTemplateType(String templateType) {
		this.template = templateType;
	}

}
