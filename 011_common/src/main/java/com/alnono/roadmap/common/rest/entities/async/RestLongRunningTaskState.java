/*
 * The public constructor sets both fields once, and there are no setters, so a state object never
 * changes after a poll response is built. The private no-argument constructor exists only so JAXB
 * can create instances.
 */
package com.alnono.roadmap.common.rest.entities.async;

import com.alnono.roadmap.common.rest.utils.async.LongRunningService;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A task's state and the progress it reports (null once it has finished).
 */
@XmlRootElement(name = "taskState")
@XmlAccessorType(XmlAccessType.NONE)
public class RestLongRunningTaskState {

    @XmlElement
    private LongRunningService.State state;

    /**
     * The field is typed Object, so the form of the progress depends on the task that reports it.
     */
    @XmlElement
    private Object progress;

    @SuppressWarnings("unused")
    @Deprecated
    private RestLongRunningTaskState() {
        // for JAXB
    }

    public RestLongRunningTaskState(LongRunningService.State state, Object progress) {
        this.state = state;
        this.progress = progress;
    }

    public LongRunningService.State getState() {
        return state;
    }

    public Object getProgress() {
        return progress;
    }
}
