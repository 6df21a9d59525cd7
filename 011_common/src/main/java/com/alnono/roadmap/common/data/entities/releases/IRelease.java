package com.alnono.roadmap.common.data.entities.releases;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;

/**
 * A release of an IStream. The three optional dates below are the user inputs that make
 * isFixedDurationRelease() true; without any of them the planner places the release itself.
 */
public interface IRelease extends ISortable, IDescribable, IExtendable {

    String getPrimaryVersion();

    void setPrimaryVersion(String primaryVersion);

    /**
     * End date that was given by the user. Set by user as the date when this release ends for the user
     * (will impact the auto planning)
     *
     * @return user set end date of release
     */
    Optional<Long> getFixedEndDate();

    /**
     * Set by user when stream is in fixed start date mode
     *
     * @param fixedEndDate Date to set
     */
    void setFixedEndDate(Long fixedEndDate);

    /**
     * Set by user. Marks if the release should unconditionally start from the given date.
     *
     * @return Date to start from in milliseconds. Optional
     */
    Optional<Long> getFixedStartDate();

    /**
     * Set by user. Marks if the release should unconditionally start from the given date.
     *
     * @param fixedStartDate Date to set
     */
    void setFixedStartDate(Long fixedStartDate);

    /**
     * Set by the user when the start date is determined as offset from the previous release end date
     *
     * @return Set by user as Offset in milliseconds.
     */
    Optional<Long> getDeltaStartDate();

    /**
     * Set by user when the start date is determined as offset from previous release end date
     *
     * @param deltaStartDate Offset in milliseconds
     */
    void setDeltaStartDate(Long deltaStartDate);

    /**
     * {@link IWorkItem} that belongs to this release
     *
     * @return list of workItems
     */
    List<IWorkItem> getWorkItems();

    /**
     * {@link IStream} of this release
     *
     * @return the stream
     */
    IStream getStream();

    /**
     * Sets the stream returned by getStream(); the release is listed in that stream's
     * getReleases().
     */
    void setStream(IStream stream);

    /**
     * Boxed Boolean, so callers must handle null as well as true and false.
     */
    Boolean getIsLaterRelease();

    void setIsLaterRelease(Boolean isLaterRelease);

    /**
     * Returns whether this is a fixed duration release or not. Fixed duration release means that the user made some
     * input for the duration of this release. This can be either a fixed end date, a fixed start date or a delta start
     * duration.
     */
    boolean isFixedDurationRelease();

}
