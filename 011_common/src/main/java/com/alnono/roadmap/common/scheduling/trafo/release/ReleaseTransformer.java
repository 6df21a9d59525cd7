/*
 * Converts a scheduling release into an episode whose dates are integer timesteps and day counts,
 * both obtained from the injected time transformer. The stream transformer passes each release
 * along with the whole release list. The release equal to that list's first element takes the
 * start rule in getFirstReleaseStart. All other releases map their fixed start, fixed end and
 * start delta directly. Absent dates stay null in the episode, except that the first release
 * always gets a start.
 */
package com.alnono.roadmap.common.scheduling.trafo.release;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.time.Episode;
import com.alnono.roadmap.scheduling.data.time.IEpisode;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
class ReleaseTransformer {

    private static final Log LOGGER = Log.with(ReleaseTransformer.class);

    private final ITimeTransformer timeTransformer;

    public ReleaseTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    /**
     * Always returns a present Optional. The list must be non-empty, since its first element
     * decides which path the release takes. Matching uses equals, so any release equal to the
     * first element also takes the first-release path.
     */
    public Optional<IEpisode> transform(SchedulingRelease release, List<? extends SchedulingRelease> appendedReleasesWithLater, String streamId) {
        Optional<IEpisode> result;
        if (appendedReleasesWithLater.get(0).equals(release)) {
            result = Optional.of(transformFirstRelease(release, streamId));
        } else {
            String id = release.getId();
            // Unlike the end date, a start before the zero instant maps to timestep 0 rather than
            // to null.
            Integer fixedStartInstant = transformInstant(release.getFixedStartDate()).orNull();
            Integer fixedEndInstant = transformEndTime(release.getFixedEndDate()).orNull();
            Integer deltaStartInDays = transformDuration(release.getDeltaStartDate()).orNull();
            String title = release.getTitle();
            IEpisode episode = new Episode(id, fixedStartInstant, fixedEndInstant, deltaStartInDays, title, streamId,
                    release.getIsLaterRelease());
            result = Optional.of(episode);
        }
        return result;
    }

    /**
     * End dates before the zero instant become absent instead of being clamped, so the episode
     * then has no fixed end.
     */
    private Optional<Integer> transformEndTime(Optional<Long> fixedEndDate) {
        if (!fixedEndDate.isPresent()) {
            return Optional.absent();
        } else {
            long instant = fixedEndDate.get();
            if (timeTransformer.isBeforeZeroInstant(instant)) {
                return Optional.absent();
            } else {
                return Optional.of(timeTransformer.getTimestep(instant));
            }
        }
    }

    /**
     * The delta goes to the time transformer's day conversion as is; no zero-instant check applies
     * to durations.
     */
    private Optional<Integer> transformDuration(Optional<Long> optionalDelta) {
        if (!optionalDelta.isPresent()) {
            return Optional.absent();
        } else {
            int gap = timeTransformer.getDurationInDays(optionalDelta.get());
            return Optional.of(gap);
        }
    }

    /**
     * A present instant always yields a present result: timestep 0 when the instant lies before
     * the zero instant, otherwise the transformer's timestep.
     */
    private Optional<Integer> transformInstant(Optional<Long> optionalInstant) {
        LOGGER.debug("transform optional instant: {}", optionalInstant);
        if (!optionalInstant.isPresent()) {
            LOGGER.debug("instant is absent");
            return Optional.absent();
        } else {
            int timeStep = 0;
            long longValue = optionalInstant.get();
            if (!timeTransformer.isBeforeZeroInstant(longValue)) {
                timeStep = timeTransformer.getTimestep(longValue);
            }
            LOGGER.debug("transformed to timestep: {}", timeStep);
            return Optional.of(timeStep);
        }
    }

    private IEpisode transformFirstRelease(SchedulingRelease release, String streamId) {
        Integer fixedStart = getFirstReleaseStart(release);
        Integer fixedEndInstant = transformEndTime(release.getFixedEndDate()).orNull();
        Integer deltaStart = transformDuration(release.getDeltaStartDate()).orNull();
        String title = release.getTitle();
        IEpisode result = new Episode(release.getId(), fixedStart, fixedEndInstant, deltaStart, title, streamId,
                release.getIsLaterRelease());
        return result;
    }

    /**
     * Picks the first release's start in three steps. The later release always gets 0. Otherwise
     * the fixed start's timestep is used when present. Failing that, the start delta is added to
     * the current time in milliseconds, and the sum is converted to a timestep, or clamped to 0
     * when it lies before the zero instant.
     */
    private Integer getFirstReleaseStart(SchedulingRelease release) {
        if (release.getIsLaterRelease()) {
            return 0;
        } else {
            Integer fixedStart = transformInstant(release.getFixedStartDate()).orNull();
            // Null here can only mean the fixed start date was absent, because transformInstant
            // returns a value for every present instant.
            if (fixedStart == null) {
                long now = System.currentTimeMillis();
                Optional<Long> delta = release.getDeltaStartDate();
                if (delta.isPresent()) {
                    now += delta.get();
                }
                if (!timeTransformer.isBeforeZeroInstant(now)) {
                    fixedStart = timeTransformer.getTimestep(now);
                } else {
                    fixedStart = 0;
                }
            }
            return fixedStart;
        }
    }

}
