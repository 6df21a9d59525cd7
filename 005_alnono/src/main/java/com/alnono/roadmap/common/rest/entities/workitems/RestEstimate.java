/*
 * Marshals an estimate's value, currency, target type, target id and its replanning and original
 * flags as JAXB elements. The linked work item stays in memory only, because it has no annotation.
 * The class implements IEstimate with plain getters and setters. The copy constructor takes every
 * marshalled field from another IEstimate, after BaseRestEntity has taken its own part of the
 * source.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An estimate value: the total of a work item, or its share for one skill or stage.
 */
@XmlRootElement(name = "estimate")
@XmlAccessorType(XmlAccessType.NONE)
public class RestEstimate extends BaseRestEntity implements IEstimate {

    /**
     * The field is named estimate, but its element is "value", so requests and responses carry the
     * number under value.
     */
    @XmlElement(name = "value")
    private Double estimate;

    @XmlElement
    private Integer currency;

    @XmlElement
    private String targetType;

    @XmlElement
    private Integer targetId;

    @XmlElement
    private Boolean replanning;

    @XmlElement
    private Boolean original;

    /**
     * Never marshalled, so it is null on any instance that JAXB builds. The short constructors and
     * the copy constructor never set it; only setWorkItem does.
     */
    private IWorkItem workItem;

    @Deprecated
    @SuppressWarnings("unused")
    private RestEstimate() {
        // needed for JAXB
    }

    public RestEstimate(Double estimate) {
        this.estimate = estimate;
    }

    /**
     * targetType stays null here unless setTargetType is called later, so this estimate names a
     * target id without a type.
     */
    public RestEstimate(Integer targetId, Double estimate) {
        this.targetId = targetId;
        this.estimate = estimate;
    }

    public RestEstimate(IEstimate source) {
        super(source);
        this.estimate = source.getEstimate();
        this.currency = source.getCurrency();
        this.targetType = source.getTargetType();
        this.targetId = source.getTargetId();
        this.replanning = source.getReplanning();
        this.original = source.getOriginal();
    }

    @Override
    public Double getEstimate() {
        return estimate;
    }

    @Override
    public void setEstimate(Double estimate) {
        this.estimate = estimate;
    }

    @Override
    public Integer getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    @Override
    public String getTargetType() {
        return targetType;
    }

    @Override
    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    @Override
    public Integer getTargetId() {
        return targetId;
    }

    @Override
    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    @Override
    public Boolean getReplanning() {
        return replanning;
    }

    @Override
    public void setReplanning(Boolean replanning) {
        this.replanning = replanning;
    }

    @Override
    public Boolean getOriginal() {
        return original;
    }

    @Override
    public void setOriginal(Boolean original) {
        this.original = original;
    }

    @Override
    public IWorkItem getWorkItem() {
        return workItem;
    }

    @Override
    public void setWorkItem(IWorkItem workItem) {
        this.workItem = workItem;
    }
}
