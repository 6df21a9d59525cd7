/*
 * Progress settings for linked issues in a progressConfiguration element. The object is built
 * either from the fields a plan configuration stores, through from(), or by JAXB from a client
 * body. It is then read through the ProgressConfiguration getters.
 */
package com.alnono.roadmap.common.rest.entities.progress;

import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * How the progress of linked issues is measured, as a plan configures it or a client sends it.
 */
@XmlRootElement(name = "progressConfiguration")
@XmlAccessorType(XmlAccessType.NONE)
public class RestProgressConfiguration implements ProgressConfiguration {

    @XmlElement
    private TrackerType trackerType;

    @XmlElement
    private String manualFieldName;

    @XmlElement
    private String storyPointSubTaskMode;

    /**
     * Primitive, so it is always written and is false when the client leaves it out.
     */
    @XmlElement
    private boolean completeIfResolved;

    @SuppressWarnings("unused")
    @Deprecated
    private RestProgressConfiguration() {
        // for JAXB
    }

    /**
     * Stores all four values as given; trackerType and the strings may be null.
     */
    public RestProgressConfiguration(TrackerType trackerType, String manualFieldName, String storyPointSubTaskMode, boolean completeIfResolved) {
        this.trackerType = trackerType;
        this.manualFieldName = manualFieldName;
        this.storyPointSubTaskMode = storyPointSubTaskMode;
        this.completeIfResolved = completeIfResolved;
    }

    /**
     * The progress settings of a plan configuration.
     */
    public static RestProgressConfiguration from(IPlanConfiguration configuration) {
        // Boolean.TRUE.equals maps a null stored flag to false, so the primitive field can take
        // it: null becomes false, TRUE becomes true and FALSE becomes false. The other three
        // values pass through unchanged.
        return new RestProgressConfiguration(configuration.getProgressTrackerType(), configuration.getProgFieldName(), configuration.getProgStrySubTaskMode(), Boolean.TRUE.equals(configuration.getProgCmpltIfRslvd()));
    }

    @Override
    public TrackerType getTrackerType() {
        return trackerType;
    }

    @Override
    public String getManualFieldName() {
        return manualFieldName;
    }

    @Override
    public String getStoryPointSubTaskMode() {
        return storyPointSubTaskMode;
    }

    @Override
    public boolean isCompleteIfResolved() {
        return completeIfResolved;
    }
}
