/*
 * Represents a roadmap work item for XML transfer, holding identity and ranking from its base
 * class plus estimates, scheduling dates, status, links, prerequisites, progress and child items.
 * Related entities are kept twice: the object setters store the object in a non-serialized field
 * and copy its id into a serialized id field, while the plain id setters change only the id, so
 * the two can disagree. A parallel set of replanning fields holds a proposed team, release,
 * stream, resources, estimates and status; applyReplanning copies the team and status into the
 * live values and clearReplanning discards most of the proposal.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;
import com.alnono.roadmap.common.rest.entities.common.IReplanningAware;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "workItem")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItem extends BaseRestRankableDescribable implements IWorkItem, IReplanningAware {

    /**
     * Current, replanning and original estimates are three separately serialized blocks; both
     * constructors create them, but createForEnrichment sets them to null.
     */
    @XmlElement
    private RestEstimateBlock estimates;

    @XmlElement
    private RestEstimateBlock replanningEstimates;

    @XmlElement
    private RestEstimateBlock originalEstimates;

    /**
     * A Boolean wrapper, so null is left out of the XML, unlike an explicit false.
     */
    @XmlElement
    private Boolean hasOriginalEstimates;

    @XmlElement
    private String parentId;

    @XmlElement
    private String releaseId;

    @XmlElement
    private String teamId;

    @XmlElement
    private String streamId;

    @XmlElement
    private String themeId;

    /**
     * May be null; getResources then returns a new empty set instead.
     */
    @XmlElement
    private Set<String> resourceIds;

    @XmlElement
    private String replanningTeamId;

    /**
     * Tells whether replanningTeamId carries a proposal at all; applyReplanning copies
     * replanningTeamId whenever this flag is true, even when that id is null, so the flag is what
     * separates "remove the team" from "no change".
     */
    @XmlElement
    private Boolean replanningTeamSet;

    @XmlElement
    private String replanningStreamId;

    @XmlElement
    private String replanningReleaseId;

    @XmlElement
    private Set<String> replanningResourceIds;

    /**
     * Stays null until addChild or setChildren runs; getChildren returns it as is, while
     * getChildCount treats null as zero.
     */
    @XmlElement
    private List<RestWorkItem> children;

    /**
     * Dates are stored as Long values and exposed as Optional, which is absent when the field is
     * null.
     */
    @XmlElement
    private Long earliestStart;

    @XmlElement
    private Long targetStart;

    @XmlElement
    private Long targetEnd;

    /**
     * Integer codes; the public constructor starts status at WorkItemStatus.OPEN.
     */
    @XmlElement
    private Integer status;

    @XmlElement
    private Integer replanningStatus;

    @XmlElement
    private List<RestExtensionLink> links;

    @XmlElement
    private List<String> prerequisites;
    @XmlElement
    private RestWorkItemProgress progress;
    @XmlElement
    private Integer workItemType;

    private IStream stream;
    private IRelease release;
    private ITheme theme;
    private ITeam team;
    protected IWorkItem parent;
    protected IPlan plan;

    /**
     * Gives each estimate block an empty instance so callers can read and fill them without null
     * checks.
     */
    private void initEstimateBlocks() {
        estimates = new RestEstimateBlock();
        replanningEstimates = new RestEstimateBlock();
        originalEstimates = new RestEstimateBlock();
    }

    /**
     * JAXB constructor; it does not set status, so status stays null unless the XML supplies it.
     */
    @Deprecated
    protected RestWorkItem() {
        initEstimateBlocks();
    }

    /**
     * Builds a sparse item that has only an id, with null title and description and with all three
     * estimate blocks and status nulled so that none of them is written to XML. Callers must
     * null-check getCurrentEstimates and the other block getters on such items.
     */
    public static RestWorkItem createForEnrichment(String id) {
        RestWorkItem retVal = new RestWorkItem(id, null, null);
        retVal.estimates = null;
        retVal.originalEstimates = null;
        retVal.replanningEstimates = null;
        retVal.status = null;

        return retVal;
    }

    public RestWorkItem(String id, String title, String description) {
        super(id, title, description);

        initEstimateBlocks();

        status = WorkItemStatus.OPEN;
    }

    @Override
    public String getReplanningReleaseId() {
        return replanningReleaseId;
    }

    @Override
    public String getReplanningTeamId() {
        return replanningTeamId;
    }

    @Override
    public String getReplanningStreamId() {
        return replanningStreamId;
    }

    @Override
    public boolean isReplanningTeamSet() {
        // A null flag counts as false.
        return replanningTeamSet != null && replanningTeamSet;
    }

    @Override
    public String getReleaseId() {
        return releaseId;
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public RestWorkItemProgress getProgress() {
        return progress;
    }

    @Override
    public void setProgress(RestWorkItemProgress progress) {
        this.progress = progress;
    }

    @Override
    public Integer getType() {
        return workItemType;
    }

    @Override
    public void setType(Integer type) {
        this.workItemType = type;
    }

    @Override
    public Integer getStatus() {
        return status;
    }

    @Override
    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public Integer getReplanningStatus() {
        return replanningStatus;
    }

    @Override
    public void setReplanningStatus(Integer replanningStatus) {
        this.replanningStatus = replanningStatus;
    }

    @Override
    public Optional<Long> getEarliestStart() {
        return Optional.fromNullable(earliestStart);
    }

    @Override
    public void setEarliestStart(Long date) {
        earliestStart = date;
    }

    @Override
    public Optional<Long> getTargetStart() {
        return Optional.fromNullable(targetStart);
    }

    @Override
    public void setTargetStart(Long date) {
        targetStart = date;
    }

    @Override
    public Optional<Long> getTargetEnd() {
        return Optional.fromNullable(targetEnd);
    }

    @Override
    public void setTargetEnd(Long date) {
        targetEnd = date;
    }

    @Override
    public List<? extends IWorkItem> getChildren() {
        return children;
    }

    public List<RestWorkItem> getRestChildren() {
        return children;
    }

    /**
     * Creates the list on first use; the child's own parent and parentId are not set here.
     */
    public void addChild(RestWorkItem child) {
        if (children == null) {
            children = Lists.newArrayList();
        }

        children.add(child);
    }

    public void setChildren(List<RestWorkItem> children) {
        // Keeps the caller's list itself, so later addChild calls modify that same list.
        this.children = children;
    }

    public int getChildCount() {
        if (children == null) {
            return 0;
        }

        return children.size();
    }

    @Override
    public IWorkItem getParent() {
        return parent;
    }

    @Override
    public void setParent(IWorkItem workItem) {
        // Keeps parent and parentId in step: a null work item clears both.
        parent = workItem;
        if (workItem != null) {
            parentId = workItem.getId();
        } else {
            parentId = null;
        }
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Changes only the id; a parent object set through setParent is left as it was.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public IPlan getPlan() {
        return plan;
    }

    @Override
    public void setPlan(IPlan plan) {
        // plan must not be null, because its id is read unconditionally; for a plan with id 7 the
        // order range identifier becomes "plan-7".
        this.plan = plan;

        // when the plan is set, the order range of the work item is changed
        setOrderRangeIdentifier("plan-" + plan.getId());
    }

    @Override
    public Optional<IRelease> getRelease() {
        return Optional.fromNullable(release);
    }

    @Override
    public void setRelease(IRelease release) {
        // Same pattern as setStream, setTheme and setTeam: the object and its id are set together,
        // and null clears both.
        this.release = release;
        if (release != null) {
            releaseId = release.getId();
        } else {
            releaseId = null;
        }
    }

    @Override
    public Optional<IStream> getStream() {
        return Optional.fromNullable(stream);
    }

    @Override
    public void setStream(IStream stream) {
        this.stream = stream;
        if (stream != null) {
            streamId = stream.getId();
        } else {
            streamId = null;
        }
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public Optional<ITheme> getTheme() {
        return Optional.fromNullable(theme);
    }

    @Override
    public void setTheme(ITheme theme) {
        this.theme = theme;
        if (this.theme != null) {
            themeId = this.theme.getId();
        } else {
            themeId = null;
        }
    }

    @Override
    public String getThemeId() {
        return themeId;
    }

    @Override
    public Optional<ITeam> getTeam() {
        return Optional.fromNullable(team);
    }

    @Override
    public void setTeam(ITeam team) {
        this.team = team;
        if (this.team != null) {
            teamId = this.team.getId();
        } else {
            teamId = null;
        }
    }

    /**
     * Delegates to clearReplanning, so both names reset the same fields.
     */
    @Override
    public void nullifyReplanningData() {
        clearReplanning();
    }

    @Override
    public void clearReplanning() {
        // Resets the proposed release, team, stream, team flag and status, but leaves
        // replanningResourceIds and the replanningEstimates block untouched.
        replanningReleaseId = null;
        replanningTeamId = null;
        replanningStreamId = null;
        replanningTeamSet = null;
        replanningStatus = null;
    }

    /**
     * Copies the proposed team only when replanningTeamSet is true. Example: teamId "A", flag true
     * and replanningTeamId null leave teamId null, while the team object stays set. A null
     * replanningStatus keeps status. Release, stream and resource proposals are not applied, and
     * the replanning fields remain set afterwards unless clearReplanning is called.
     */
    @Override
    public void applyReplanning() {
        if ((replanningTeamSet != null) && replanningTeamSet) {
            setTeamId(replanningTeamId);
        }

        if (replanningStatus != null) {
            status = replanningStatus;
        }
    }

    @Override
    public List<IExtensionLink> getExtensionLinks() {
        // Returns a fresh copy typed as IExtensionLink, or a new empty list when no links are set;
        // changes to it do not reach the item.
        if (links != null) {
            return Lists.<IExtensionLink> newArrayList(links);
        }
        return Lists.newArrayList();
    }

    public void setExtensionLinks(List<RestExtensionLink> links) {
        this.links = links;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setReplanningTeamId(String teamId) {
        this.replanningTeamId = teamId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setReplanningReleaseId(String releaseId) {
        this.replanningReleaseId = releaseId;
    }

    public void setReplanningStreamId(String streamId) {
        this.replanningStreamId = streamId;
    }

    @Override
    public List<String> getPrerequisites() {
        // Returns the stored list or null, unlike getResources, which falls back to an empty set.
        return prerequisites;
    }

    public void setPrerequisites(List<String> dependees) {
        this.prerequisites = dependees;
    }

    /**
     * insertAfter and insertBefore are fields inherited from the base class; these setters only
     * write them.
     */
    public void setInsertAfter(String insertAfter) {
        this.insertAfter = insertAfter;
    }

    public void setInsertBefore(String insertBefore) {
        this.insertBefore = insertBefore;
    }

    public void setReplanningTeamSet(Boolean replanningTeamSet) {
        this.replanningTeamSet = replanningTeamSet;
    }

    @Override
    public Set<String> getResources() {
        // Returns the stored set itself, so changes through it alter the item, but the empty
        // fallback is a new detached set on every call.
        if (resourceIds != null) {
            return resourceIds;
        }

        return Sets.newHashSet();
    }

    public void setResources(Set<String> resources) {
        this.resourceIds = resources;
    }

    @Override
    public Set<String> getReplanningResources() {
        if (replanningResourceIds != null) {
            return replanningResourceIds;
        }

        return Sets.newHashSet();
    }

    @Override
    public IEstimateBlock getCurrentEstimates() {
        // Returns the live block, not a copy, so its add methods change this item; it is null for
        // items made by createForEnrichment.
        return estimates;
    }

    @Override
    public IEstimateBlock getReplanningEstimates() {
        return replanningEstimates;
    }

    @Override
    public IEstimateBlock getOriginalEstimates() {
        return originalEstimates;
    }

    @Override
    public Boolean getHasOriginalEstimates() {
        return hasOriginalEstimates;
    }

    @Override
    public void setHasOriginalEstimates(Boolean hasOriginalEstimates) {
        this.hasOriginalEstimates = hasOriginalEstimates;
    }

    public void setReplanningResources(Set<String> resources) {
        this.replanningResourceIds = resources;
    }

    /**
     * Changes only the id; a theme object set earlier through setTheme stays in place.
     */
    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

}
