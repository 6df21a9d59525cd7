/*
 * Records elapsed wall-clock milliseconds under an id. The duration is computed once, in create,
 * so the reported value never changes afterwards.
 */
package com.alnono.roadmap.common.stats;

import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

@Immutable
class RuntimeMsMetric implements MonitorMetric<Long> {

    private final String id;
    private final long duration;


    private RuntimeMsMetric(String id, long duration) {
        this.id = id;
        this.duration = duration;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Long getValue() {
        return duration;
    }

    @Override
    public Unit getUnit() {
        return Unit.Ms;
    }

    /**
     * startMs is expected from System.currentTimeMillis; for example, a start of 1000 and a now of
     * 1250 give 250. A null id fails at once with a NullPointerException.
     */
    static RuntimeMsMetric create(String id, long startMs) {
        return new RuntimeMsMetric(Preconditions.checkNotNull(id), System.currentTimeMillis() - startMs);
    }
}
