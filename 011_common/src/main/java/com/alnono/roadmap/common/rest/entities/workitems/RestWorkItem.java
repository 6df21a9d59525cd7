/*
 * Carries a plan work item over XML: ids, three estimate blocks, replanning values, dates, status,
 * type, prerequisites, extension links and nested child items. Team, release, stream, theme,
 * parent and plan are also held as object references, but only their ids are serialized. The
 * object setters keep each id in step with its object, while the plain id setters change only the
 * id. Replanning values are staged in separate fields until applyReplanning copies team and status
 * into the live ones. Children are gathered into a tree through addChild or setChildren.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItemExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;
import com.alnono.roadmap.common.rest.entities.common.IReplanningAware;
import com.alnono.roadmap.common.rest.entities.workitems.links.RestWorkItemExtensionLinkResponse;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "workItem")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItem extends BaseRestRankableDescribable implements IEstimationEnrichedWorkItem,
        IReplanningAware {

    /**
     * Current, replanning and original estimates. Both constructors fill all three with empty
     * blocks, and createForEnrichment sets them back to null.
     */
    @XmlElement
    private RestEstimateBlock estimates;

    @XmlElement
    private RestEstimateBlock replanningEstimates;

    @XmlElement
    private RestEstimateBlock originalEstimates;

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
     * May stay null. In that case getResources hands out a fresh empty set that is not stored.
     */
    @XmlElement
    private Set<String> resourceIds;

    /**
     * Replanning values are staged here, apart from the live ones. applyReplanning copies only
     * team and status over, and clearReplanning resets them.
     */
    @XmlElement
    private String replanningTeamId;

    @XmlElement
    private Boolean replanningTeamSet;

    @XmlElement
    private String replanningStreamId;

    @XmlElement
    private String replanningReleaseId;

    @XmlElement
    private Set<String> replanningResourceIds;

    /**
     * Null until addChild or setChildren runs. The child getters return this live list, or null.
     */
    @XmlElement
    private List<RestWorkItem> children;

    @XmlElement
    private Long earliestStart;

    @XmlElement
    private Long targetStart;

    @XmlElement
    private Long targetEnd;

    /**
     * The three-argument constructor sets this to WorkItemStatus.OPEN, but the JAXB constructor
     * leaves it null. An unmarshalled item with no status element therefore keeps null.
     */
    @XmlElement
    private Integer status;

    @XmlElement
    private Integer replanningStatus;

    @XmlElement
    private List<RestWorkItemExtensionLinkResponse> links;

    @XmlElement
    private List<String> prerequisites;

    @XmlElement
    private RestProgress progress;

    @XmlElement
    private Integer workItemType;

    /**
     * These references have no XmlElement, so XmlAccessType.NONE keeps them out of the XML. They
     * stay null after unmarshalling, and only the id fields above carry them.
     */
    private IStream stream;

    private IRelease release;

    private ITheme theme;

    private ITeam team;

    protected IWorkItem parent;

    protected IPlan plan;

    private void initEstimateBlocks() {
        estimates = new RestEstimateBlock();
        replanningEstimates = new RestEstimateBlock();
        originalEstimates = new RestEstimateBlock();
    }

    @SuppressWarnings("unused")
    @Deprecated
    protected RestWorkItem() {
        // for JAXB
        initEstimateBlocks();
    }

    /**
     * Starts from the normal constructor and then nulls the estimate blocks and status. The result
     * holds only the id, with title and description null, instead of OPEN status and empty
     * estimates.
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
        this.status = WorkItemStatus.OPEN;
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
    public RestProgress getProgress() {
        return progress;
    }

    @Override
    public void setProgress(RestProgress progress) {
        this.progress = progress;
    }

    @Override
    public Integer getType() {
        return this.workItemType;
    }

    @Override
    public void setType(Integer type) {
        this.workItemType = type;
    }

    @Override
    public boolean isInitiative() {
        // Compares the boxed type with equals, so a null type gives false.
        return WorkItems.Types.INITIATIVE.equals(this.workItemType);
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
        this.earliestStart = date;
    }

    @Override
    public Optional<Long> getTargetStart() {
        return Optional.fromNullable(targetStart);
    }

    @Override
    public void setTargetStart(Long date) {
        this.targetStart = date;
    }

    @Override
    public Optional<Long> getTargetEnd() {
        return Optional.fromNullable(targetEnd);
    }

    @Override
    public void setTargetEnd(Long date) {
        this.targetEnd = date;
    }

    @Override
    public List<? extends IWorkItem> getChildren() {
        return children;
    }

    @Override
    public List<? extends IEstimationEnrichedWorkItem> getEstimationEnrichedChildren() {
        return children;

    }

    public List<RestWorkItem> getRestChildren() {
        return children;
    }

    /**
     * Creates the list on first use. The child's parent is not set here, so the caller must call
     * setParent on the child.
     */
    public void addChild(RestWorkItem child) {
        if (children == null) {
            children = Lists.newArrayList();
        }
        children.add(child);
    }

    /**
     * Returns the live list when present. Otherwise it returns a new empty list that is not kept,
     * so adding to that list is lost.
     */
    public List<RestWorkItemExtensionLinkResponse> getRestExtensionLinks() {
        if (links == null) {
            return Lists.newArrayList();
        }
        return links;
    }

    public void setChildren(List<RestWorkItem> children) {
        this.children = children;
    }

    /**
     * A null child list counts as zero children.
     */
    public int getChildCount() {
        if (children == null) {
            return 0;
        } else {
            return children.size();
        }
    }

    @Override
    public IWorkItem getParent() {
        return parent;
    }

    @Override
    public IEstimationEnrichedWorkItem getEstimationEnrichedParent() {
        // Throws ClassCastException when the parent was set to an IWorkItem that is not an
        // IEstimationEnrichedWorkItem. A null parent returns null.
        return (IEstimationEnrichedWorkItem)parent;
    }

    @Override
    public void setParent(IWorkItem workItem) {
        // Keeps parentId in step with the object, and a null parent clears both. setParentId
        // changes only the id and leaves this reference untouched.
        this.parent = workItem;
        if (workItem != null) {
            this.parentId = workItem.getId();
        } else {
            this.parentId = null;
        }
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public IPlan getPlan() {
        return plan;
    }

    @Override
    public void setPlan(IPlan plan) {
        // The plan must be non-null, because its id is read at once. A plan with id 42 gives the
        // range identifier plan-42.
        this.plan = plan;
        // setting this here enforces setting the range for every work item!
        setOrderRangeIdentifier("plan-" + plan.getId());
    }

    @Override
    public Optional<IRelease> getRelease() {
        return Optional.fromNullable(release);
    }

    @Override
    public void setRelease(IRelease release) {
        this.release = release;
        if (release != null) {
            this.releaseId = release.getId();
        } else {
            this.releaseId = null;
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
            this.streamId = stream.getId();
        } else {
            this.streamId = null;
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
        if (theme != null) {
            this.themeId = theme.getId();
        } else {
            this.themeId = null;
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
        // Keeps teamId in step with the team object. setTeamId and applyReplanning change only the
        // id, so getTeam and getTeamId can then differ.
        if (this.team != null) {
            this.teamId = this.team.getId();
        } else {
            this.teamId = null;
        }
    }

    @Override
    public void nullifyReplanningData() {
        // Same as clearReplanning with no utilities passed.
        clearReplanning(null);
    }

    @Override
    public void clearReplanning(ActiveObjectsUtilities utils) {
        // Resets five replanning fields. The replanning resource ids and replanning estimates are
        // left as they are.
        replanningReleaseId = null;
        replanningTeamId = null;
        replanningStreamId = null;
        replanningTeamSet = null;
        replanningStatus = null;
    }

    @Override
    public void applyReplanning(ActiveObjectsUtilities utils) {

        // The team is copied only when the flag is true, even if the replanning team id is null.
        // For example, a true flag with a null id sets teamId to null, leaving the team object
        // unchanged.
        if (replanningTeamSet != null && replanningTeamSet) {
            setTeamId(replanningTeamId);
        }

        // A null replanning status leaves the current status in place.
        if (replanningStatus != null) {
            status = replanningStatus;
        }

    }

    @Override
    public List<IExtensionLink> getExtensionLinks() {
        if (links == null) {
            return Lists.newArrayList();
        } else {

            // Returns a copy widened to IExtensionLink, so changes to the result do not touch the
            // held links.
            return Lists.newArrayList(links);
        }
    }

    @Override
    public void removeExtensionLink(IExtensionLink link) {
        if (this.links != null) {
            // Removes by the held elements' equals. The call does nothing when the list is null or
            // the link is not found.
            this.links.remove(link);
        }
    }

    public void setExtensionLinks(@Nullable List<IWorkItemExtensionLink> links) {
        // A null argument keeps the links null. Otherwise each link is wrapped in a new response
        // object.
        this.links = toRestLinks(links);

    }

    private List<RestWorkItemExtensionLinkResponse> toRestLinks(@Nullable List<IWorkItemExtensionLink> links) {
        if (links == null) {
            return null;
        }
        List<RestWorkItemExtensionLinkResponse> restLinks = Lists.newArrayList();
        for (IWorkItemExtensionLink link : links) {
            restLinks.add(new RestWorkItemExtensionLinkResponse(link));
        }

        return restLinks;
    }

    /**
     * Sets only the id field, and the team object is not looked up or changed.
     */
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
        return prerequisites;
    }

    public void setPrerequisites(List<String> dependees) {
        this.prerequisites = dependees;
    }

    /**
     * These two setters assign fields declared in the base class.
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
        // Returns the live set, so callers can change it, or a new empty set that is not stored.
        if (resourceIds != null) {
            return resourceIds;
        } else {
            return Sets.newHashSet();
        }
    }

    public void setResources(Set<String> resources) {
        this.resourceIds = resources;
    }

    @Override
    public Set<String> getReplanningResources() {
        // Follows the same rule as getResources: the live set or an unstored empty set.
        if (replanningResourceIds != null) {
            return replanningResourceIds;
        } else {
            return Sets.newHashSet();
        }
    }

    @Override
    public IEstimateBlock getCurrentEstimates() {
        // Null for items made by createForEnrichment until estimates are filled in.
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

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
