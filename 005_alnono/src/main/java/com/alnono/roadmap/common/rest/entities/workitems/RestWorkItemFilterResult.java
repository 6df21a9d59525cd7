/*
 * Wraps the result of a filtered work-item query for XML output: the filter that was applied, the
 * matching items and a total count. The count is supplied by the caller and stored apart from the
 * array, not computed from its length.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemFilterResult {

    @XmlElement
    private RestWorkItemFilter filter;

    @XmlElement
    private List<RestWorkItem> workItems;

    @XmlElement
    private Long totalWorkItemCount;

    /**
     * Private no-argument constructor for JAXB reflection.
     */
    @Deprecated
    private RestWorkItemFilterResult() {
    }

    public RestWorkItemFilterResult(RestWorkItemFilter filter, RestWorkItem[] workItems, Long totalWorkItemCount) {
        this.filter = filter;
        // Copies the array into a new list; a null array throws here.
        this.workItems = Lists.newArrayList(workItems);
        this.totalWorkItemCount = totalWorkItemCount;
    }

    public RestWorkItemFilter getFilter() {
        return filter;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in later XML output.
     */
    public List<RestWorkItem> getWorkItems() {
        return workItems;
    }

    public Long getTotalWorkItemCount() {
        return totalWorkItemCount;
    }

}
