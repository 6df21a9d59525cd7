/*
 * Reports how much of a work item's estimate has been used, both against current and original
 * figures, and can nest the progress of parent items for XML output. The ratios are computed on
 * demand from the stored sums and are not serialized.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "progress")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemProgress {

    @XmlElement
    private String id;
    @XmlElement
    private Long timeSpent;
    @XmlElement
    private Long estimateSum;
    @XmlElement
    private Long originalTimeSpent;
    @XmlElement
    private Long originalEstimateSum;

    /**
     * Package-private and created lazily by addParent, so it stays null, and getParents returns
     * null, until a parent is added.
     */
    @XmlElement
    List<RestWorkItemProgress> parents;

    /**
     * Falls back separately for each operand: a missing original sum uses estimateSum and a
     * missing original time uses timeSpent. Example: originalEstimateSum null, estimateSum 200,
     * originalTimeSpent 50 gives 50 / 200 = 0.25. Returns null if either value is still missing; a
     * zero sum gives Infinity or NaN from double division.
     */
    public Double getOriginalPercentage() {
        Long sum = originalEstimateSum;
        if (sum == null) {
            sum = estimateSum;
        }

        Long spent = originalTimeSpent;
        if (spent == null) {
            spent = timeSpent;
        }

        if ((spent != null) && (sum != null)) {
            return ((double) spent) / sum.longValue();
        } else {
            return null;
        }
    }

    public Long getOriginalTimeSpent() {
        return originalTimeSpent;
    }

    public void setOriginalTimeSpent(Long originalTimeSpent) {
        this.originalTimeSpent = originalTimeSpent;
    }

    /**
     * Uses no fallback, so timeSpent and estimateSum must both be set, as both are unboxed.
     * Example: 30 spent of 120 gives 0.25, a ratio rather than a percent.
     */
    public Double getPercentage() {
        return ((double) timeSpent) / estimateSum.longValue();
    }

    public Long getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(Long timeSpent) {
        this.timeSpent = timeSpent;
    }

    public List<RestWorkItemProgress> getParents() {
        return parents;
    }

    public void addParent(RestWorkItemProgress parent) {
        if (parents == null) {
            parents = Lists.newArrayList();
        }
        parents.add(parent);
    }

    /**
     * id has a setter but no getter in this class; it is written to XML only.
     */
    public void setId(String id) {
        this.id = id;
    }

    public Long getEstimateSum() {
        return estimateSum;
    }

    public void setEstimateSum(Long estimateSum) {
        this.estimateSum = estimateSum;
    }

    public Long getOriginalEstimateSum() {
        return originalEstimateSum;
    }

    public void setOriginalEstimateSum(Long originalEstimateSum) {
        this.originalEstimateSum = originalEstimateSum;
    }
}
