/*
 * Describes the maximization program for one work slot: the decision variables, the items fixed to
 * the slot, and the resources that appear in at least one variable. create makes one variable for
 * each combination of item, resource from the item's first resource pool, specified stage, and
 * resource type shared by that stage's work package and the resource. isCompleteSolution then
 * compares a solver result with the items' total demand to decide whether overbooking must be
 * distributed.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

class MaximizeWorkProblem extends BaseProblem
{

    private static final Log LOGGER = Log.with( MaximizeWorkProblem.class );

    MaximizeWorkProblem( final Set<DecisionVariable> decisionVariables, final List<IProcessingItem> items,
                         final List<IWorkResource> resources, final IWorkSlot workSlot )
    {
        super( decisionVariables, items, workSlot, resources );
    }

    @Override
    public int getVariableCount()
    {
        // Every variable counts, so this is also the length of the solver's solution array.
        return allWorkDecisionVariables.size();
    }

    @Override
    public Set<DecisionVariable> getLimitedVariablesForResource( final String resourceId )
    {
        // Returns a filtered view of all variables for one resource id, across items, stages and
        // types.
        return Sets.filter( allWorkDecisionVariables, new Predicate<DecisionVariable>()
        {
            @Override
            public boolean apply( final DecisionVariable decisionVariable )
            {
                return resourceId.equals( decisionVariable.getResource().getId() );
            }
        } );
    }

    public boolean isCompleteSolution( final float[] solution )
    {
        LOGGER.debug( "check if solution complete: %s", Arrays.toString( solution ) );

        float sum = 0;

        for ( final IProcessingItem item : items )
        {
            sum += item.getWorkDemand().getDemand();
        }

        // The 0.01 tolerance absorbs float rounding. Demands of 3 and 5 with a solution summing to
        // 7.995 count as complete, while a sum of 7.5 does not.
        if ( Math.abs( sum - RmUtils.sum( solution ) ) < 0.01f )
        {
            LOGGER.debug( "solution is complete" );
            return true;
        }

        LOGGER.debug( "solution is not complete" );

        return false;
    }

    public static MaximizeWorkProblem create( final IWorkSlot workSlot,
                                              final FixedSlotsAssignmentProblem slotsAssignmentProblem )
    {
        LOGGER.debug( "create max work problem for slot %s and problem: %s", workSlot, slotsAssignmentProblem );

        final Set<IWorkResource> allResources = Sets.newHashSet();
        final List<IProcessingItem> items = Lists.newArrayList();
        final Set<DecisionVariable> decisionVariables = Sets.newHashSet();

        // Sorting the item problems, resources and types makes variable indices repeatable across
        // runs.
        for ( final FixedSlotItemAssignmentProblem problem : RmSortableUtils.sort( slotsAssignmentProblem
                .getAssignmentProblemsForSlot( workSlot ) ) )
        {
            final IProcessingItem item = problem.getItem();
            items.add( item );

            final IResourcePool pool = (IResourcePool) item.getAssignmentRestriction().getResourcePools().iterator()
                    .next();
            final IResourceGroup resourceGroup = pool.getResourceGroup();

            for ( final IWorkResource resource : RmSortableUtils.sort( pool.getResources() ) )
            {
                for ( final IProcessingStage stage : item.getSpecifiedStages() )
                {
                    // Optional.get() throws IllegalStateException if a specified stage has no work
                    // package.
                    final IProcessingStageWorkPackage stagePackage = (IProcessingStageWorkPackage) item
                            .getWorkPackageForStage( stage ).get();
                    final Sets.SetView<IResourceType> resourceTypes = Sets.intersection( stagePackage
                            .getResourceTypes(), resource.getResourceTypes() );

                    for ( final IResourceType resourceType : RmSortableUtils.sort( resourceTypes ) )
                    {
                        // The index is the set's size before adding, so while each new variable is
                        // distinct the indices run 0, 1, 2 in creation order. Example: one stage
                        // needing types A and B, with resource R1 offering A and R2 offering A and
                        // B, gives R1/A at 0, R2/A at 1 and R2/B at 2.
                        final DecisionVariable decisionVariable = new DecisionVariable( resource, resourceType, item,
                                decisionVariables.size(), resourceGroup, stage );
                        decisionVariables.add( decisionVariable );
                        LOGGER.debug( "add decision variable: %s", decisionVariable );
                        // Only resources that gained a variable are recorded, so a pool member
                        // sharing no type with any stage is left out of the problem's resources.
                        allResources.add( resource );
                    }

                }

            }

        }

        final List<IWorkResource> resources = RmSortableUtils.sort( allResources );

        return new MaximizeWorkProblem( decisionVariables, items, resources, workSlot );
    }

}
