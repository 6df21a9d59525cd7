package com.alnono.roadmap.common.data.entities.releases;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.plans.IPlan;

import java.util.List;
import java.util.Set;

/**
 * A stream is a collection of releases with the same logical target (e.g. galaxy release) but with different work items
 * associated to the stream (e.g. based on capability moving across product lines / teams). The priority of the stream
 * is defined by its priority and the priority is applied across all releases. One release remains special: the so
 * called later release.
 */
public interface IStream extends ISortable, IDescribable {

    /**
     * Name, short name and hex color for the default stream; the color uses the same "#rrggbb"
     * form as getColor().
     */
    String DEFAULT_STREAM_NAME = "Default Stream";
    String DEFAULT_STREAM_SHORT = "D";
    String DEFAULT_STREAM_COLOR = "#3b7fc4";

    String getColor();

    void setColor(String streamColor);

    String getShortName();

    void setShortName(String shortName);

    /**
     * The one special release named in the type comment, kept apart from the priority-ordered
     * getReleases().
     */
    IRelease getLaterRelease();

    /**
     * Priority ordered list of {@link IRelease}
     *
     * @return the releases list
     */
    List<IRelease> getReleases();

    /**
     * Teams which deliver work to this stream
     *
     * @return the deliverTeams
     */
    Set<String> getTeams();

    IPlan getPlan();

    void setPlan(IPlan plan);

    boolean isDynamicStartStream();
}
