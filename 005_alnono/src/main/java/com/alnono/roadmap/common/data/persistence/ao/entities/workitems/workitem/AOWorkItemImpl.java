/*
 * Adapts a stored work item record to the work item interface, reading plain fields straight from
 * the record and wrapping nullable ones in Optional. Plan, parent, release, stream and theme are
 * set through the base class's setExplicitRelation with a callback that loads the stored target by
 * id and writes it onto the record. Resources, estimates and replanning relations come from SQL
 * helpers built on the record's own entity manager; most of these lookups turn a failure into an
 * empty or null result instead of throwing. Replanning values are kept apart from the live ones:
 * applyReplanning copies them onto the live fields and clearReplanning removes them.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilitiesImpl;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.common.EntityManagerActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.WorkItemToResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql.EstimateSelectSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimateBlock;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class AOWorkItemImpl extends AOIdentifiableImpl<IWorkItem>
{
    /**
     * The backing record. Every getter and setter reads or writes it directly, and its id keys
     * every SQL lookup in this class.
     */
    private final AOWorkItem data;

    public AOWorkItemImpl(AOWorkItem data)
    {
        super(data);
        this.data = data;
    }

    /**
     * The SQL helpers of a work item run on the entity manager of the work item itself.
     */
    private ActiveObjectsUtilities utilities()
    {
        // A new helper is built on each call, so every SQL helper below gets its own utilities
        // instance on the same entity manager.
        return new ActiveObjectsUtilitiesImpl(new EntityManagerActiveObjectsAccessor(data.getEntityManager(), "db"), null);
    }

    @Override
    protected IEntityPersistence<IWorkItem> persistence()
    {
        return null;
    }

    public boolean isInitiative()
    {
        // The constant comes first in equals, so a record with no type gives false rather than
        // throwing.
        return WorkItems.Types.INITIATIVE.equals(data.getType());
    }

    public Optional<Long> getEarliestStart()
    {
        // Absent when the stored column is null; the matching setters pass null straight to the
        // record.
        return Optional.fromNullable(data.getAOEarliestStart());
    }

    public void setEarliestStart(Long date)
    {
        data.setAOEarliestStart(date);
    }

    public Optional<Long> getTargetStart()
    {
        return Optional.fromNullable(data.getAOTargetStart());
    }

    public void setTargetStart(Long date)
    {
        data.setAOTargetStart(date);
    }

    public Optional<Long> getTargetEnd()
    {
        return Optional.fromNullable(data.getAOTargetEnd());
    }

    public void setTargetEnd(Long date)
    {
        data.setAOTargetEnd(date);
    }

    public List<String> getPrerequisites()
    {
        throw new RuntimeException("This is not the method you're looking for. Move along. " +
                "Do not access prerequisites directly on AO entities. Use custom queries or the SchedulingPlan " +
                "wrapper instead.");
    }

    public Set<String> getResources()
    {
        try
        {
            // The false flag asks for the live assignments, and getReplanningResources passes true
            // for the replanning ones. Any exception yields an empty set, so a failed query looks
            // the same as a work item with no resources.
            return new WorkItemToResourceSQL(utilities(), null).getResourceAssignmentsForWorkItem(data.getId(), false);
        }
        catch (Exception ex)
        {
            return Sets.newHashSet();
        }
    }

    public Set<String> getReplanningResources()
    {
        try
        {
            return new WorkItemToResourceSQL(utilities(), null).getResourceAssignmentsForWorkItem(data.getId(), true);
        }
        catch (Exception ex)
        {
            return Sets.newHashSet();
        }
    }

    public IEstimateBlock getCurrentEstimates()
    {
        RestEstimateBlock block = new RestEstimateBlock();

        // Three separate queries fill total, stages and skills in that order. An exception stops
        // at the failing query, so a failing stage query, for example, leaves the total set but
        // stages and skills untouched, and the block is still returned.
        try
        {
            // orNull turns a missing total into null on the block.
            block.setTotal(new EstimateSelectSQL(utilities()).getTotalEstimate(data.getId(), DataMode.Default).orNull());
            block.setStages(new EstimateSelectSQL(utilities()).getEstimatesOfType(data.getId(), IEstimate.TYPE_STAGE, DataMode.Default));
            block.setSkills(new EstimateSelectSQL(utilities()).getEstimatesOfType(data.getId(), IEstimate.TYPE_SKILL, DataMode.Default));
        }
        catch (Exception ex)
        {
            // something went wrong!
        }

        return block;
    }

    public IEstimateBlock getOriginalEstimates()
    {
        RestEstimateBlock block = new RestEstimateBlock();

        try
        {
            // Same three queries as getCurrentEstimates, but against the Original data mode.
            block.setTotal(new EstimateSelectSQL(utilities()).getTotalEstimate(data.getId(), DataMode.Original).orNull());
            block.setStages(new EstimateSelectSQL(utilities()).getEstimatesOfType(data.getId(), IEstimate.TYPE_STAGE, DataMode.Original));
            block.setSkills(new EstimateSelectSQL(utilities()).getEstimatesOfType(data.getId(), IEstimate.TYPE_SKILL, DataMode.Original));
        }
        catch (Exception ex)
        {
            // something went wrong!
        }

        return block;
    }

    public IEstimateBlock getReplanningEstimates()
    {
        RestEstimateBlock block = new RestEstimateBlock();

        try
        {
            // Same three queries again, against the Replanning data mode.
            block.setTotal(new EstimateSelectSQL(utilities()).getTotalEstimate(data.getId(), DataMode.Replanning).orNull());
            block.setStages(new EstimateSelectSQL(utilities()).getEstimatesOfType(data.getId(), IEstimate.TYPE_STAGE, DataMode.Replanning));
            block.setSkills(new EstimateSelectSQL(utilities()).getEstimatesOfType(data.getId(), IEstimate.TYPE_SKILL, DataMode.Replanning));
        }
        catch (Exception ex)
        {
            // something went wrong!
        }

        return block;
    }

    public IPlan getPlan()
    {
        return data.getAOPlan();
    }

    public void setPlan(IPlan plan)
    {
        // The callback's get loads the stored plan by id, and apply writes it onto the record
        // together with the order range. When each is called is decided by setExplicitRelation.
        setExplicitRelation(plan, AOPlan.class, new IRelationCallback<AOPlan>()
        {
            @Override
            public void apply(AOPlan relation)
            {
                // The order range id joins the type's range identifier and the plan id. For
                // example, a range of R and plan 42 give R-42, so work items of one type in one
                // plan share a range.
                String orderRangeId = WorkItems.OrderRangeIdentifiers.forType(data.getType());
                data.setOrderRangeIdentifier(orderRangeId + "-" + relation.getId());
                data.setAOPlan(relation);
            }

            @Override
            public AOPlan get(String id) throws PersistenceException
            {
                return stored(AOPlan.class, id);
            }
        });
    }

    public List<IWorkItem> getChildren()
    {
        // Copies into a new list, so changes to the returned list do not touch the record's
        // children.
        return Lists.newArrayList(data.getAOChildren());
    }

    public IWorkItem getParent()
    {
        return data.getAOParent();
    }

    public void setParent(IWorkItem parent)
    {
        // Same callback pattern as setPlan, loading the parent as a stored work item.
        setExplicitRelation(parent, AOWorkItem.class, new IRelationCallback<AOWorkItem>()
        {
            @Override
            public void apply(AOWorkItem relation)
            {
                data.setAOParent(relation);
            }

            @Override
            public AOWorkItem get(String id) throws PersistenceException
            {
                return stored(AOWorkItem.class, id);
            }
        });
    }

    public List<IExtensionLink> getExtensionLinks()
    {
        // Also a copy; adding to or removing from the result does not change the record's links.
        return Lists.newArrayList(data.getAOExtensionLinks());
    }

    public List<IEstimate> getEstimates()
    {
        return Lists.newArrayList(data.getAOEstimates());
    }

    /**
     * Removes the team, release and stream replanning relations, then resets the replanning
     * status. An SQLException stops the remaining steps and is rethrown unchecked, so a clear can be partial, e.g.
     * the team is removed but the release and stream are not.
     */
    public void clearReplanning()
    {
        try
        {
            new WorkItemRelationSQL(utilities()).deleteReplanningRelation(data.getId(), "team");
            new WorkItemRelationSQL(utilities()).deleteReplanningRelation(data.getId(), "release");
            new WorkItemRelationSQL(utilities()).deleteReplanningRelation(data.getId(), "stream");
            // The status is reset only after all three deletes succeed.
            data.setReplanningStatus(null);
        }
        catch (SQLException ex)
        {
            throw new RuntimeException("Failed to clear replanning.", ex);
        }
    }

    /**
     * Copies the replanning values onto the live fields without removing them; clearReplanning
     * does that separately. Only SQLExceptions from the direct WorkItemRelationSQL calls surface,
     * wrapped unchecked. The guard lookups return false or null on failure, so a failed guard just
     * skips its step.
     */
    public void applyReplanning()
    {
        try
        {
            // First checks that a replanning team relation exists; the target id is then read by a
            // second query.
            if (isReplanningTeamSet())
            {
                new WorkItemRelationSQL(utilities()).setTeam(data.getId(), this.getReplanningTeamId());
            }

            // Stream and release move together. The release is taken from the replanning release
            // relation only when a replanning stream is set, and it is written even if that
            // release lookup returns null. The stream id is queried twice here.
            if (getReplanningStreamId() != null)
            {
                new WorkItemRelationSQL(utilities()).setStream(data.getId(), this.getReplanningStreamId());
                new WorkItemRelationSQL(utilities()).setRelease(data.getId(), new WorkItemRelationSQL(utilities()).getReplanningRelationTargetId("release", data.getId()));
            }

            // A null replanning status leaves the live status as it is.
            if (data.getReplanningStatus() != null)
            {
                data.setStatus(data.getReplanningStatus());
            }
        }
        catch (SQLException ex)
        {
            throw new RuntimeException("Failed to apply replanning.", ex);
        }
    }

    public void setRelease(IRelease release)
    {
        // Same pattern as setPlan, without any extra field; the stored release is loaded by id.
        setExplicitRelation(release, AORelease.class, new IRelationCallback<AORelease>()
        {
            @Override
            public void apply(AORelease relation)
            {
                data.setAORelease(relation);
            }

            @Override
            public AORelease get(String id) throws PersistenceException
            {
                return stored(AORelease.class, id);
            }
        });
    }

    public Optional<IRelease> getRelease()
    {
        return Optional.fromNullable(data.getAORelease());
    }

    public void setStream(IStream stream)
    {
        setExplicitRelation(stream, AOStream.class, new IRelationCallback<AOStream>()
        {
            @Override
            public void apply(AOStream relation)
            {
                data.setAOStream(relation);
            }

            @Override
            public AOStream get(String id) throws PersistenceException
            {
                return stored(AOStream.class, id);
            }
        });
    }

    public Optional<IStream> getStream()
    {
        return Optional.fromNullable(data.getAOStream());
    }

    public void setTheme(ITheme theme)
    {
        setExplicitRelation(theme, AOTheme.class, new IRelationCallback<AOTheme>()
        {
            @Override
            public void apply(AOTheme relation)
            {
                data.setAOTheme(relation);
            }

            @Override
            public AOTheme get(String id) throws PersistenceException
            {
                return stored(AOTheme.class, id);
            }
        });
    }

    public Optional<ITheme> getTheme()
    {
        return Optional.fromNullable(data.getAOTheme());
    }

    public void setTeam(ITeam team)
    {
        // Null clears the team directly, without the lookup below.
        if (team == null)
        {
            data.setAOTeam(null);
        }
        else
        {
            try
            {
                AOTeam dbTeam;
                if (team instanceof AORelease)
                {
                    dbTeam = (AOTeam) team;
                }
                else
                {
                    // Links the stored team found by the given id, not the passed object. Any
                    // failure in the lookup is rethrown unchecked.
                    dbTeam = stored(AOTeam.class, team.getId());
                }
                data.setAOTeam(dbTeam);
            }
            catch (Exception ex)
            {
                throw new RuntimeException("Failed to set team parent.", ex);
            }
        }
    }

    public String getReplanningReleaseId()
    {
        try
        {
            // A failed query returns null, the same as having no replanning release, so callers
            // cannot tell the two apart.
            return new WorkItemRelationSQL(utilities()).getReplanningRelationTargetId("release", data.getId());
        }
        catch (SQLException ex)
        {
            return null;
        }
    }

    public boolean isReplanningTeamSet()
    {
        try
        {
            // Tests the relation row itself rather than its target id; a failed query counts as
            // not set.
            return new WorkItemRelationSQL(utilities()).getReplanningRelationId("team", data.getId()) != null;
        }
        catch (SQLException ex)
        {
            return false;
        }
    }

    public String getReplanningStreamId()
    {
        try
        {
            // As with the release, both a failed query and a missing stream give null, and
            // applyReplanning then skips the stream and release step.
            return new WorkItemRelationSQL(utilities()).getReplanningRelationTargetId("stream", data.getId());
        }
        catch (SQLException ex)
        {
            return null;
        }
    }

    public Optional<ITeam> getTeam()
    {
        return Optional.fromNullable(data.getAOTeam());
    }

    public String getReplanningTeamId()
    {
        try
        {
            // Null on failure; applyReplanning would then pass that null to setTeam.
            return new WorkItemRelationSQL(utilities()).getReplanningRelationTargetId("team", data.getId());
        }
        catch (SQLException ex)
        {
            return null;
        }
    }
}
