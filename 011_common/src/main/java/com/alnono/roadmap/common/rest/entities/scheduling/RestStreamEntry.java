/*
 * Builds the REST form of a scheduling stream. The function from createFromFunction turns each
 * stream into an entry that lists the stream's releases, followed by its later release if there is
 * one. For each release, createReleaseEntry looks up the calculated interval in the plan solution.
 * The function holds on to that solution, so one function serves every stream of the same
 * solution.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;

import java.util.List;

import org.joda.time.Interval;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A stream of the solution with its releases.
 */
@XmlRootElement(name = "stream")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStreamEntry {

    @XmlElement
    private String id;

    @XmlElement
    private List<RestReleaseEntry> releases;

    /**
     * JAXB constructor. It leaves id and releases null.
     */
    @Deprecated
    private RestStreamEntry() {
    }

    public RestStreamEntry(String id, List<RestReleaseEntry> releases) {
        this.id = id;
        this.releases = releases;
    }

    public String getId() {
        return id;
    }

    public List<RestReleaseEntry> getReleases() {
        return releases;
    }

    /**
     * A stream entry holds its releases in order, then its later release, each with the interval
     * the solution calculated for it.
     */
    public static Function<SchedulingStream, RestStreamEntry> createFromFunction(final IPlanSolution planSolution) {
        // Returns a Guava Function so callers can map a whole collection of streams with it. Apart
        // from the function's own code, it keeps only planSolution.
        return new Function<SchedulingStream, RestStreamEntry>() {
            @Override
            public RestStreamEntry apply(SchedulingStream stream) {
                List<RestReleaseEntry> releases = Lists.newArrayList();
                for (SchedulingRelease release : stream.getReleases()) {
                    releases.add(createReleaseEntry(release.getId(), planSolution));
                }
                // A stream without a later release yields only its ordinary releases. When there
                // is a later release, it is always the last entry in the list.
                if (stream.getLaterRelease() != null) {
                    releases.add(createReleaseEntry(stream.getLaterRelease().getId(), planSolution));
                }
                return new RestStreamEntry(stream.getId(), releases);
            }
        };
    }

    private static RestReleaseEntry createReleaseEntry(String releaseId, IPlanSolution planSolution) {
        // For example, an interval from 1000 to 5000 millis gives RestSolutionInterval(1000,
        // 5000), while an absent Optional gives an entry whose interval is null.
        Optional<Interval> interval = planSolution.getReleaseInterval(releaseId);
        RestSolutionInterval calculatedInterval = interval.isPresent()
                ? new RestSolutionInterval(interval.get().getStartMillis(), interval.get().getEndMillis()) : null;
        return new RestReleaseEntry(releaseId, calculatedInterval);
    }
}
