/*
 * Holds a resource group's work slot as a group id, an index, a restricted flag and one integer
 * interval built at construction. Start, end, length, contains and overlap are all answered by
 * that interval. Equality needs the same concrete class and compares the flag and the optional id
 * that tryGetId supplies, while the hash code covers group, index, interval and flag but not the
 * id.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import javax.annotation.concurrent.Immutable;

/**
 * A work slot of a resource group: the time steps from start to end (both included) with the
 * slot's index in its group and whether the slot is restricted. Two slots are equal when group,
 * index, interval and restriction are equal.
 */
@Immutable
public abstract class BaseWorkSlot implements IWorkSlot {

    protected final IIntegerInterval interval;
    protected final int index;
    protected final String groupId;
    protected final boolean restricted;

    /**
     * The null check lets equals call groupId.equals directly; the restricted flag is stored as
     * given and never changes afterwards.
     */
    protected BaseWorkSlot(String groupId, int start, int end, int index, boolean restricted) {
        Preconditions.checkNotNull(groupId, "group id must not be null");
        this.groupId = groupId;
        this.interval = new IntegerInterval(start, end);
        this.index = index;
        this.restricted = restricted;
    }

    @Override
    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getStart() {
        return interval.getStart();
    }

    @Override
    public int getEnd() {
        return interval.getEnd();
    }

    @Override
    public int getLength() {
        return interval.getLength();
    }

    @Override
    public boolean contains(int value) {
        return interval.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval workInterval) {
        return interval.getOverlappingInterval(workInterval);
    }

    @Override
    public int hashCode() {
        // Leaving the id out of the hash still keeps equal slots hashing alike; slots that differ
        // only by id share a hash code.
        return Objects.hashCode(groupId, index, interval, restricted);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because getClass is compared, two different subclasses never match, even when every
        // field is identical.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseWorkSlot other = (BaseWorkSlot) obj;
        // Slots that differ only in the restricted flag are unequal; absent ids match each other,
        // and present ids match on their values.
        return index == other.index && restricted == other.restricted && groupId.equals(other.groupId) && interval.equals(other.interval)
                && tryGetId().equals(other.tryGetId());
    }

    @Override
    public String toString() {
        return "WorkSlot [id=" + tryGetId().orNull() + ", interval=" + interval + ", index=" + index + ", groupId="
                + groupId + ", restricted=" + restricted + "]";
    }
}
