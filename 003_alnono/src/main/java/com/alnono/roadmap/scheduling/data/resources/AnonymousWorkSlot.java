/*
 * A work slot with no id: tryGetId always returns absent, and toString prints the interval, index
 * and group id it gets from BaseWorkSlot.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Optional;

import javax.annotation.concurrent.Immutable;

@Immutable
public class AnonymousWorkSlot extends BaseWorkSlot {

    public AnonymousWorkSlot(String groupId, int start, int end, int index) {
        super(groupId, start, end, index);
    }

    @Override
    public Optional<String> tryGetId() {
        return Optional.absent();
    }

    @Override
    public String toString() {
        return "WorkSlot [interval=" + interval + ", index=" + index + ", groupId=" + groupId + "]";
    }

}
