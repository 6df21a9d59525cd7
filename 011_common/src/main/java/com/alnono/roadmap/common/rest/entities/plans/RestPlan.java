/*
 * Exposes a plan's data as a JAXB-mapped REST entity that also implements IPlan, so code written
 * against the plan interface can read it. The copy constructor pulls the scalar values and lists
 * from another IPlan, and the template type from that plan's configuration. Getters hand these
 * back, with the two dates wrapped in Guava Optional. Because the accessor type is NONE, only the
 * fields marked @XmlElement take part in XML mapping here: the dates, the replanning state, the
 * stream mode, the template and the access mode. The replanning methods act only on the in-memory
 * date and replanning date.
 */
package com.alnono.roadmap.common.rest.entities.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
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

@SuppressWarnings({ "unused", "restriction" })
@XmlRootElement(name = "plan")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPlan extends BaseRestDescribable implements IPlan, IReplanningAware {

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

    @XmlElement
    private String template;

    @XmlElement
    private String accessMode;

    // Has no @XmlElement, so, like the lists below, it is set and read only through Java calls and
    // never appears in the XML mapped by this class.
    private Long planVersion;

    private List<ITheme> themes;

    private List<IStage> stages;

    private List<ITeam> teams;

    private List<IWorkItem> workItems;

    private List<IPerson> persons;

    private List<IWorkItem> epics;

    private List<IWorkItem> stories;

    private List<IStream> streams;

    // JAXB needs a no-argument constructor to unmarshal; every field of this class stays null
    // until XML values are applied.
    @Deprecated
    private RestPlan() {
    }

    public RestPlan(final String id, final String title, final String description) {
        super(id, title, description);
    }

    // Stores the lists returned by plan directly, without copying them here. accessMode is not
    // taken from plan and stays null until setAccessMode is called. Passing another RestPlan
    // throws at the configuration step, because RestPlan.getPlanConfiguration always throws.
    public RestPlan(final IPlan plan) {
        super(plan);
        // The interface hands out the dates as Optional; orNull unwraps them so an absent date
        // becomes a null field, and getDate later wraps it again.
        date = plan.getDate().orNull();
        replanningDate = plan.getReplanningDate().orNull();
        inReplanning = plan.getInReplanning();
        replanningVersion = plan.getReplanningVersion();
        inStreamMode = plan.getInStreamMode();
        setThemes(plan.getThemes());
        setStages(plan.getStages());
        setTeams(plan.getTeams());
        setWorkItems(plan.getWorkItems());
        // Epics, stories and persons have no setters, so they are assigned here and cannot be
        // changed afterwards.
        epics = plan.getEpics();
        stories = plan.getStories();
        persons = plan.getPersons();
        setStreams(plan.getStreams());
        planVersion = plan.getPlanVersion();
        IPlanConfiguration config = plan.getPlanConfiguration();
        template = config.getTemplateType();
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
        return planVersion;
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
    public void setDate(final Long date) {
        this.date = date;
    }

    @Override
    public Optional<Long> getReplanningDate() {
        return Optional.fromNullable(replanningDate);
    }

    @Override
    public void setReplanningDate(final Long date) {
        this.replanningDate = date;
    }

    @Override
    public Boolean getInReplanning() {
        return inReplanning;
    }

    @Override
    public void setInReplanning(final Boolean val) {
        this.inReplanning = val;
    }

    @Override
    public Long getReplanningVersion() {
        return replanningVersion;
    }

    @Override
    public void setReplanningVersion(final Long version) {
        this.replanningVersion = version;
    }

    @Override
    public Boolean getInStreamMode() {
        return inStreamMode;
    }

    @Override
    public void setInStreamMode(final Boolean streamMode) {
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

    public void setThemes(final List<ITheme> themes) {
        this.themes = themes;
    }

    @Override
    public List<IStage> getStages() {
        return stages;
    }

    public void setStages(final List<IStage> stages) {
        this.stages = stages;
    }

    @Override
    public List<ITeam> getTeams() {
        return teams;
    }

    private void setTeams(final List<ITeam> teams) {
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

    // Not supported on this entity: always throws, so callers must work from getWorkItems instead.
    @Override
    public Map<String, IWorkItem> getWorkItemMap() {
        throw new RuntimeException("No available on rest plan.");
    }

    // Always throws. The template type read from the configuration in the copy constructor is the
    // only configuration value this entity keeps.
    @Override
    public IPlanConfiguration getPlanConfiguration() {
        throw new RuntimeException("Use custom queries to get the configuration!");
    }

    private void setWorkItems(final List<IWorkItem> workItems) {
        this.workItems = workItems;
    }

    // Clears only the replanning date. inReplanning and replanningVersion keep their values.
    @Override
    public void nullifyReplanningData() {
        replanningDate = null;
    }

    // utils is not used here; the effect is the same as nullifyReplanningData.
    @Override
    public void clearReplanning(final ActiveObjectsUtilities utils) {
        replanningDate = null;
    }

    // Moves the replanning date into the plan date and leaves the replanning date set, e.g. date
    // 100 and replanningDate 200 give date 200 and replanningDate 200. With no replanning date,
    // date is unchanged. utils is not used.
    @Override
    public void applyReplanning(final ActiveObjectsUtilities utils) {
        if (replanningDate != null) {
            date = replanningDate;
        }
    }

    public void setTemplateType(final String templateType) {
        this.template = templateType;
    }

    public void setAccessMode(final String accessMode) {
        this.accessMode = accessMode;
    }
}
