/*
 * Carries one work item of a dependency tree for REST serialization, holding its id, title, type
 * code, status, child count and a flag for whether the dependency is real. Trees are built by
 * creating nodes through the public constructor and attaching them with addChild. Because access
 * type is NONE, only the fields marked @XmlElement are written out, and the private no-argument
 * constructor lets JAXB create instances when reading.
 */
package com.alnono.roadmap.common.rest.entities.workitems.dependencies;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dependencies")
@XmlAccessorType(XmlAccessType.NONE)
public class RestDependencyWorkItem {

    @Deprecated // provided for REST serialization only
    private RestDependencyWorkItem() {
    }

    /**
     * Fills every field except children, which stays null until the first addChild call.
     */
    public RestDependencyWorkItem(String id, String title, Integer workItemType, Integer childCount, Boolean realDependency, Integer status) {
        this.id = id;
        this.title = title;
        this.workItemType = workItemType;
        this.childCount = childCount;
        this.realDependency = realDependency;
        this.status = status;
    }

    /**
     * Creates the list on the first call, so a leaf node keeps a null children list, not an empty
     * one. The childCount passed to the constructor is never adjusted here and can differ from the
     * number of children attached.
     */
    public void addChild(RestDependencyWorkItem child) {

        if (children == null) {
            children = Lists.newArrayList();
        }

        children.add(child);
    }

    @XmlElement
    private String title;

    @XmlElement
    private String id;

    @XmlElement
    private Boolean realDependency;

    @XmlElement
    private Integer workItemType;

    @XmlElement
    private Integer status;

    @XmlElement
    private Integer childCount;

    @XmlElement
    private List<RestDependencyWorkItem> children;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public Boolean getRealDependency() {
        return realDependency;
    }

    public Integer getChildCount() {
        return childCount;
    }

    /**
     * Returns null for a node that never received a child.
     */
    public List<RestDependencyWorkItem> getChildren() {
        return children;
    }

    public Integer getStatus() {
        return status;
    }
}
