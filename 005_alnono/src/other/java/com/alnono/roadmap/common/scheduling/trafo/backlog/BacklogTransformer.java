/*
 * Turns a plan's work items into a scheduling backlog. transformBacklog filters and sorts the
 * estimated items, builds their assignment restrictions, and computes and checks a work demand for
 * each item. It then adds cycle violations, plus dependency violations for items with a violating
 * transitive prerequisite. Items with a valid demand and no violation become processing items
 * whose priorities rise in sorted order and whose release time is raised by their parent and
 * prerequisites. The dependency definition built over them supplies the warnings, and everything
 * is packed into a Backlog. Collaborators are injected, or default implementations are built
 * around an ITimeTransformer.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;
import com.alnono.roadmap.common.scheduling.trafo.TransformationUtils;
import com.alnono.roadmap.common.scheduling.trafo.teams.ITeamTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.CyclicDependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.DependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class BacklogTransformer {
    private static final Logger LOGGER = LoggerFactory.getLogger(BacklogTransformer.class);

    private final PriorizedWorkItemsProvider workItemsFilter;
    private final WorkDemandCalculator workDemandCalculator;
    private final IViolationDetector violationDetector;
    private final IWorkItemTransformer workItemTransformer; 
    private final DependencyDefinitionTransformer dependencyTransformer;
    private final IAssignmentRestrictionTransformer assignmentRestrictionTransformer;
    
    public BacklogTransformer(PriorizedWorkItemsProvider workItemsFilter,
            WorkDemandCalculator workDemandCalculator,
            IViolationDetector violationDetector,
            IWorkItemTransformer workItemTransformer,
            DependencyDefinitionTransformer dependencyTransformer,
            IAssignmentRestrictionTransformer assignmentRestrictionTransformer) {
        super();
        this.workItemsFilter = workItemsFilter;
        this.workDemandCalculator = workDemandCalculator;
        this.violationDetector = violationDetector;
        this.workItemTransformer = workItemTransformer;
        this.dependencyTransformer = dependencyTransformer;
        this.assignmentRestrictionTransformer = assignmentRestrictionTransformer;
    }
  
    /**
     * Wires the default collaborators; of these, only the work item transformer uses the time
     * transformer.
     */
    public BacklogTransformer(ITimeTransformer timeTransformer) {
        this(new PriorizedWorkItemsProvider(), new WorkDemandCalculator(),new ViolationDetector(), 
                new WorkItemTransformer(timeTransformer),new DependencyDefinitionTransformer(), new AssignmentRestrictionTransformer());
    }

    

    public IBacklog transformBacklog(IPlan plan, ITeamTransformationResult teamTransformationResult,
            ITimePlan timePlan, IProcessingDefinition processingDefinition) throws NoEstimatedWorkItemsDefinedException {
        LOGGER.debug("transform work items: {}", Joiner.on(",").join(plan.getWorkItems()));
        // generate mapping between work item and scheduling transformed work
        // package
        List<IProcessingItem> allProcessingItems = Lists.newArrayList();
        Collection<IWorkItem> allWorkItems = plan.getWorkItems();
       
        // The order of this list decides the priority numbers that are handed out in the final
        // loop.
        List<IWorkItem> sortedAndEstimatedItems = workItemsFilter.getValidSortedWorkItems(allWorkItems);
        if (sortedAndEstimatedItems.isEmpty()){
            LOGGER.warn("no estimated work items available");
            throw new NoEstimatedWorkItemsDefinedException();
        }
        
        Map<IWorkItem, Optional<IAssignmentRestriction>> assignmentRestrictionMap = assignmentRestrictionTransformer.createAssignmentRestrictions(sortedAndEstimatedItems, teamTransformationResult);
       
        
        Set<IScheduleViolation> scheduleViolations = Sets.newHashSet();
        // The counter is incremented only when an item is actually transformed, so kept items get
        // dense priorities 0, 1, 2 and so on in sorted order.
        int priority = 0;
        List<IProcessingStage> processingStages = processingDefinition.getProcessingStages();
        int maxResourcesPerStage = processingDefinition.getMaxResourcesPerStage();
        Map<IWorkItem,IAggregatedWorkPackage> validWorkMapping = Maps.newHashMap();
        for (IWorkItem workItem : sortedAndEstimatedItems) {
            Optional<IAggregatedWorkPackage> workDemand = workDemandCalculator.tryCreateWorkDemand(workItem,processingStages,plan.getPlanConfiguration().getPlanningUnit());
            // An item dropped here is neither valid nor violating, so it produces no violation,
            // and items that depend on it are not flagged by the dependency check.
            if (!workDemand.isPresent()){
                LOGGER.debug("no valid work demand for work item: {}",workItem);
                continue;//will be dropped silently!
            }
                        
            Optional<IAssignmentRestriction>  assignment = assignmentRestrictionMap.get(workItem);
            Optional<IScheduleViolation> scheduleViolation = violationDetector.tryFindViolation(workDemand.get(), workItem,assignment,teamTransformationResult,maxResourcesPerStage);
            if (scheduleViolation.isPresent()) {
                LOGGER.info("found violation for work item {}: {}",workItem,scheduleViolation);
                scheduleViolations.add(scheduleViolation.get());              
            } else {
                validWorkMapping.put(workItem, workDemand.get());
            }
        }
        
        // Computed over all work items, not only the estimated ones, so cycles and prerequisites
        // that pass through unestimated items are also seen.
        Map<IWorkItem, Set<IWorkItem>> transitivePrerequisitesMap = TransformationUtils.calculateTransitivePrerequisites(Sets.newHashSet(allWorkItems),allWorkItems);
     
        Set<IWorkItem> getItemsWithCyclicDependencies = getCyclics(transitivePrerequisitesMap);
        Set<IScheduleViolation> cycleViolations = createCycleViolations(getItemsWithCyclicDependencies);
        // Cycle violations are added before the dependency check so that items depending on a
        // cycle member are flagged as well.
        scheduleViolations.addAll(cycleViolations);
        // Only valid items are checked. An item inside a cycle has its cycle partners, or itself,
        // among its own prerequisites, so it also receives a dependency violation.
        Set<IScheduleViolation> dependencyViolations = createDependencyViolations(scheduleViolations,transitivePrerequisitesMap,validWorkMapping.keySet());
        scheduleViolations.addAll(dependencyViolations);
  
        
        HashBiMap<IProcessingItem, IWorkItem> itemMap = HashBiMap.create(sortedAndEstimatedItems.size());
        for (IWorkItem workItem : sortedAndEstimatedItems) {
            // Matching is by id; the cycle and dependency violations built here carry the work
            // item's id.
            if (isViolating(workItem, scheduleViolations) || !validWorkMapping.containsKey(workItem)){
                continue;
            }
            // Calls get() on the Optional, which throws when it is absent, so every item that
            // reaches this point needs a present restriction in the map.
            IAssignmentRestriction assignmentRestriction = assignmentRestrictionMap.get(workItem).get();
            Set<IWorkItem> transitivePrerequisites = transitivePrerequisitesMap.get(workItem);
            long transitiveReleaseTime = getTransitiveReleaseTime(workItem, transitivePrerequisites);
            IProcessingItem transformed = workItemTransformer.transform(workItem, priority++,transitiveReleaseTime,assignmentRestriction,validWorkMapping.get(workItem) );
            allProcessingItems.add(transformed);
            itemMap.put(transformed, workItem);
        }
        IDependencyDefinition dependencyDefinition = dependencyTransformer.createDependencyDefinition(itemMap,allWorkItems,timePlan);
        Set<IScheduleWarning> scheduleWarnings = dependencyDefinition.getWarnings();
        
        IBacklog backlog = new Backlog(dependencyDefinition,scheduleViolations,scheduleWarnings,allProcessingItems);
        return backlog;
    }


    /**
     * Missing earliest starts count as 0. For example, an item with no start whose parent has 100
     * and whose prerequisites have 50 and 200 gets 200. If the item's own start is 30, the parent
     * is ignored and the result is max(30, 50, 200) = 200. Only the direct parent is consulted,
     * never a grandparent.
     */
    private long getTransitiveReleaseTime(IWorkItem workItem, Set<IWorkItem> transitivePrerequisites) {
        long maxReleaseTime = workItem.getEarliestStart().or(0l);
        
        IWorkItem parent = workItem.getParent();
        //only consider parent if workItem has no earliest start configured
        if (parent!=null && !workItem.getEarliestStart().isPresent()){
            maxReleaseTime = Math.max(maxReleaseTime, parent.getEarliestStart().or(0l));
        }
        
        for (IWorkItem prerequisite : transitivePrerequisites){
            maxReleaseTime = Math.max(maxReleaseTime, prerequisite.getEarliestStart().or(0l));
        }
        return maxReleaseTime;
    }


    /**
     * Any violation carrying the item's id marks it as violating, whatever the kind of violation.
     */
    private boolean isViolating(IWorkItem workItem, Set<IScheduleViolation> scheduleViolations) {
        Set<String> violationIds = RmIdentifiableUtils.getIds(scheduleViolations);
        if (violationIds.contains(workItem.getId())){
            return true;
        }
        return false;
    }


    /**
     * One pass is enough because the prerequisite sets are transitive: if C needs B and B needs a
     * violating A, then A is already in C's set. transitivePrerequisites must hold an entry for
     * every item, otherwise extractIds receives null.
     */
    private Set<IScheduleViolation> createDependencyViolations(Set<IScheduleViolation> scheduleViolations,  Map<IWorkItem, Set<IWorkItem>> transitivePrerequisites, Set<IWorkItem> items) {
        Set<IScheduleViolation> dependencyViolations = Sets.newHashSet();
        Set<String> violationIds = RmIdentifiableUtils.getIds(scheduleViolations);
        for (IWorkItem item : items){
            Set<IWorkItem> prerequisites = transitivePrerequisites.get(item);
            Set<String> prereqIds = extractIds(prerequisites);
            if (!Sets.intersection(violationIds, prereqIds).isEmpty()){
                //has a violating prerequisite
                IScheduleViolation scheduleViolation = new DependencyViolation(item.getId());
                dependencyViolations.add(scheduleViolation);               
            }
        }
        return dependencyViolations;
    }


    private Set<String> extractIds(Set<IWorkItem> prerequisites) {
        Set<String> ids = Sets.newHashSet();
        for (IWorkItem item : prerequisites){
            ids.add(item.getId());
        }
        return ids;
    }


    /**
     * Each item in a cycle gets its own CyclicDependencyViolation.
     */
    private Set<IScheduleViolation> createCycleViolations(Set<IWorkItem> items) {
        Set<IScheduleViolation> scheduleViolations = Sets.newHashSet();
        for (IWorkItem item : items){
            IScheduleViolation scheduleViolation = new CyclicDependencyViolation(item.getId());
            scheduleViolations.add(scheduleViolation);
        }
        return scheduleViolations;
    }


    /**
     * Compares every unordered pair once, since j starts at i + 1. For example, if A's set
     * contains B and B's set contains A, both are marked.
     */
    private Set<IWorkItem> getCyclics( Map<IWorkItem, Set<IWorkItem>> transitivePrerequisites) {
        //we operate on a transitive prerequisites set
        //then, if A depends on B, we get B as a transitive prerequisites
        //and if B at some point depends on A, A will also be in the transitive prerequisites set of B
        // the symmetric relationship is checked (see if)        
        Set<IWorkItem> cyclicItems = Sets.newHashSet();
        ArrayList<Entry<IWorkItem, Set<IWorkItem>>> entryList = Lists.newArrayList(transitivePrerequisites.entrySet());
        for (int i=0 ; i<entryList.size() ; i++){
            Entry<IWorkItem, Set<IWorkItem>> entry1 = entryList.get(i);
            IWorkItem item1 = entry1.getKey();
            
            //is this a self cycle ?
            if (entry1.getValue().contains(item1)){
                cyclicItems.add(item1);
            }
            
            //check with all other nodes
            if (i==entryList.size()-1){
                break;
            }
            for (int j=i+1; j<entryList.size() ; j++){
                Entry<IWorkItem, Set<IWorkItem>> entry2 = entryList.get(j);
                
                if (entry1.getValue().contains(entry2.getKey()) && entry2.getValue().contains(entry1.getKey())) {
                    cyclicItems.add(entry1.getKey());
                    cyclicItems.add(entry2.getKey());
                }
            }
        }
        return cyclicItems;
    }

  

}
