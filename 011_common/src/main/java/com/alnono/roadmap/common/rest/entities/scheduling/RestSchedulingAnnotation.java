/*
 * Pairs a work item id with an annotation type string for XML output. With no getters, its values
 * are read only through serialization.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "annotation")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSchedulingAnnotation {

    @XmlElement
    private String workitemId;
    @XmlElement
    private String annotationType;

    /**
     * The XML binding framework uses this no-arg constructor, and being protected it is also open
     * to subclasses.
     */
    @Deprecated
    protected RestSchedulingAnnotation(){}

    public RestSchedulingAnnotation(String workitemId, String annotationType) {
        this.workitemId = workitemId;
        this.annotationType = annotationType;
    }
}
