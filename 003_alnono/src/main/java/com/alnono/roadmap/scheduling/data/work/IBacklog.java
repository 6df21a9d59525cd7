package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Stores all data describing the work backlog of an organization. The backlog may contain fully structured data (i.e.
 * activity lists) or unstructured data (i.e. unstructured items) which may also be mixed.
 * 
 */
@Immutable
public interface IBacklog
{

    /**
     * Returns a definition of the work dependencies.
     * 
     * @return the work dependencies
     */
    IDependencyDefinition getDependencyDefinition();

    /**
     * Returns all violations of restrictions (negative numeric field values) that are detected on backlog creation.
     * 
     * @return the validation result
     */
    Set<IScheduleViolation> getViolations();

    /**
     * Returns all processing items regardless of their particular type.
     * 
     * @return the processing items
     */
    List<IProcessingItem> getProcessingItems();

    /**
     * Returns all unstructured work descriptions.
     * 
     * @return the unstructured work descriptions
     */
    List<IUnstructuredItem> getUnstructuredItems();

    /**
     * Returns all warnings that do not prevent the creation of a backlog but identify potentially unwanted backlog
     * states (e.g. missing identifiers). The warnings returned by this method are provided for potential inspection
     * only and can usually not be treated as errors detected by the user.
     * 
     * @return the warnings created upon backlog creation
     */
    Set<IScheduleWarning> getWarnings();

    /**
     * Returns a list of items for which the possible episodes of assigned time plans are restricted.
     * 
     * @return the items with strict episode restrictions
     */
    Set<IProcessingItem> getItemsWithStrictEpisodeAssignment();

}
