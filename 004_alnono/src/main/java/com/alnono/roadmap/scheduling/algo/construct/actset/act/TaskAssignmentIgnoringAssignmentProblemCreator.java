/*
 * Turns a group activity scheduling problem into a BoundAssignmentProblem for the assignment
 * solver, or returns absent when it cannot be solved at all. tryCreate first derives the work-slot
 * interval, then keeps only resources whose types overlap the overall demand, then builds one
 * StageTaskProblem per stage task plus one for the activity's own demand. These are packed into a
 * BoundActivitySchedulingProblem together with the product of their combination counts. A resource
 * restriction on a stage task only narrows which resources it may use; nothing else about the
 * stage task's assignment is enforced here.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.data.group.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IStageTask;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.BoundAssignmentProblem;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Set;

/**
 * creates assignment problems w/ assignment alternatives and resource bounds from @{link IGroupActivitySchedulingProblem}s, ignores stage task assignment requirements
 *
 */
class TaskAssignmentIgnoringAssignmentProblemCreator implements IBoundAssignmentProblemCreator {

    /**
     * Gives each kept resource its weight, computed from the problem's project statistics; because
     * this is instance state, createProblemResources is not static while the other helpers are.
     */
    private final IMutableResourceCostCalculator costCalculator;

    TaskAssignmentIgnoringAssignmentProblemCreator() {
        this(new MutableResourceCostCalculator());
    }

    TaskAssignmentIgnoringAssignmentProblemCreator(MutableResourceCostCalculator mutableResourceCostCalculator) {
        this.costCalculator = mutableResourceCostCalculator;
    }

    @Override
    public Optional<BoundAssignmentProblem> tryCreate(IGroupActivitySchedulingProblem problem, int timeLimit) {
        // The interval is checked first, so a problem with no work slots before the time limit
        // returns absent before any resource or stage-task work is done.
        Optional<IIntegerInterval> interval = problem.tryCreateSolutionInterval(timeLimit);
        if (!interval.isPresent()) {
            return Optional.absent();
        }

        // Later steps choose only from this set, so a resource whose types meet none of the demand
        // can never reach any stage task.
        Set<AssignmentResource> skillRelevantResources = createProblemResources(problem);

        // Absent here means some stage task was left with no usable resource, and the whole
        // problem is then rejected.
        Optional<List<StageTaskProblem>> stageTasks = createStageTaskProblems(problem, skillRelevantResources);
        if (!stageTasks.isPresent()) {
            return Optional.absent();
        }

        // Strict stage division of the resource group becomes the sync-start flag, and the
        // combination count is the product of the stage task counts computed below.
        BoundAssignmentProblem instance = new BoundActivitySchedulingProblem(interval.get(), //
                problem.getResourceGroup().isStrictStageDivision(), //
                stageTasks.get(), //
                problem.getOverallDemand(), //
                skillRelevantResources, //
                calculateCombinedCombinationCount(stageTasks.get()));

        return Optional.of(instance);
    }

    private static Optional<List<StageTaskProblem>> createStageTaskProblems(IGroupActivitySchedulingProblem problem, Set<AssignmentResource> skillRelevantResources) {
        List<StageTaskProblem> stageTasks = Lists.newArrayList();

        for (IStageTask subTask : problem.getStageTasks()) {

            // A stage task that names resource ids may only use those of the relevant resources
            // whose ids match, so an id outside the relevant set is simply dropped.
            Set<AssignmentResource> subTaskResources = filterAssignableSubTaskResources(skillRelevantResources, subTask);
            if (subTaskResources.isEmpty()) {
                return Optional.absent();
            }

            // Stage tasks pass 1 as the last argument, while the activity entry below passes the
            // problem's maximum resources per stage.
            stageTasks.add(new DefaultStageTaskProblem(subTask.getId(), subTask.getPositiveTypeAmounts(), subTaskResources, 1));
        }

        // The activity's own demand is appended after all stage tasks, and only when it has
        // positive type amounts; with no stage tasks and no such amounts the list is empty, and
        // the BoundActivitySchedulingProblem constructor then throws IllegalArgumentException.
        if (!problem.getActivity().getPositiveTypeAmounts().isEmpty()) {
            stageTasks.add(new DefaultStageTaskProblem(problem.getActivity().getId(), //
                    problem.getActivity().getPositiveTypeAmounts(), //
                    skillRelevantResources, //
                    problem.getMaxResources()));
        }

        return Optional.of(stageTasks);
    }

    private static Set<AssignmentResource> filterAssignableSubTaskResources(Set<AssignmentResource> resources, IStageTask subTask) {
        // Without resource ids the stage task receives the very same set instance as the activity,
        // not a filtered copy.
        if (!subTask.getResourceIds().isPresent()) {
            return resources;
        }

        return RmIdentifiableUtils.getElementsWithIds(subTask.getResourceIds().get(), resources);
    }

    /**
     * calculates suitable resources for the @{link IGroupActivitySchedulingProblem}s overall task demand, the activity needs and subtask needs
     *
     * @param problem {@link IGroupActivitySchedulingProblem}
     * @return resources for assignment problems
     */
    private Set<AssignmentResource> createProblemResources(IGroupActivitySchedulingProblem problem) {

        Set<AssignmentResource> assignmentResources = Sets.newHashSetWithExpectedSize(problem.getMutableResources().size());
        WorkSlotsDefinition workSlotsDefinition = problem.getResourceGroup();

        for (IMutableResource resource : problem.getMutableResources()) {

            // check relevance of resource
            Set<IResourceType> intersection = Sets.intersection(problem.getOverallDemand().keySet(), resource.getResourceTypes());
            // A resource is relevant when at least one of its types is a key of the overall
            // demand; for example, demand for types A and B keeps a resource of types B and C and
            // drops one of type C only.
            if (intersection.isEmpty()) {
                continue;
            }

            // The wrapper combines the resource group's work-slot definition, the resource and its
            // calculated weight into the solver's resource form.
            AssignmentResource mathResource = AssignmentResourceWrapper.createInstance(workSlotsDefinition, //
                    resource, //
                    costCalculator.calculateWeight(resource, problem.getProjectStatistics()));

            assignmentResources.add(mathResource);
        }

        return assignmentResources;
    }

    /**
     * pretty much the product of combination counts of all StageTaskProblems
     */
    private static long calculateCombinedCombinationCount(Iterable<StageTaskProblem> subProblems) {
        // Starting at 1 means an empty list yields 1; for example, stage tasks with counts 3 and 4
        // give 12.
        long product = 1;
        for (StageTaskProblem subProblem : subProblems) {
            product *= subProblem.getCombinationCount();
        }

        return product;
    }
}
