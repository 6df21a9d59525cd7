/*
 * Snapshot of a release that stores its optional dates as nullable Longs and turns them back into
 * Optionals in the getters, so present and absent values survive the round trip unchanged.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;

class TransferableRelease implements SchedulingRelease {

    private String id;
    private String title;
    private Long fixedStartDate;
    private Long fixedEndDate;
    private Long deltaStartDate;
    private Boolean isLaterRelease;
    private boolean fixedDurationRelease;
    private Long sortOrder;

    TransferableRelease(SchedulingRelease release) {
        id = release.getId();
        title = release.getTitle();
        // orNull maps an absent date to null; getFixedStartDate, getFixedEndDate and
        // getDeltaStartDate then use fromNullable to give absent again.
        fixedStartDate = release.getFixedStartDate().orNull();
        fixedEndDate = release.getFixedEndDate().orNull();
        deltaStartDate = release.getDeltaStartDate().orNull();
        // The boxed flag is copied as it is, so a null from the source stays null here, unlike
        // fixedDurationRelease, which is a primitive.
        isLaterRelease = release.getIsLaterRelease();
        fixedDurationRelease = release.isFixedDurationRelease();
        sortOrder = release.getSortOrder();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Optional<Long> getFixedStartDate() {
        return Optional.fromNullable(fixedStartDate);
    }

    @Override
    public Optional<Long> getFixedEndDate() {
        return Optional.fromNullable(fixedEndDate);
    }

    @Override
    public Optional<Long> getDeltaStartDate() {
        return Optional.fromNullable(deltaStartDate);
    }

    @Override
    public Boolean getIsLaterRelease() {
        return isLaterRelease;
    }

    @Override
    public boolean isFixedDurationRelease() {
        return fixedDurationRelease;
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }
}
