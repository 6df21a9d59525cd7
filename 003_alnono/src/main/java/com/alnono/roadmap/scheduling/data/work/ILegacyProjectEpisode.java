package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.List;

/**
 * Adds a deprecated getter for work packages to the common episode interface.
 * 
 */
@Deprecated
public interface ILegacyProjectEpisode extends IEpisode
{

    /**
     * Returns the work packages assigned to this episode.
     * 
     * @return the work packages assigned to this episode
     */
    @Deprecated
    List<IProcessingItem> getAssignedWorkPackages();

}
