/*
 * Holds a mutable snapshot of a work item's link to an issue of the issue tracker. The constructor
 * is private, so initFromLink is the only way to build one: it copies all ten values of an
 * existing IExtensionLink, and the setters then replace the status, progress and work information
 * one by one. The id is the only final value; the other nine can be changed through their setters.
 */
package com.alnono.roadmap.common.data.entities.workitems;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;

/**
 * A work item's link as read from the store, which the issue tracker's status, progress and work
 * information can then be set on.
 */
public class WorkItemExtensionLink implements IWorkItemExtensionLink {

    /**
     * Final and set once in the constructor, so a link's identity never changes, unlike the other
     * fields.
     */
    private final String id;
    private Long version;
    private String extensionKey;
    private String extensionLink;
    private IExtendable extendable;
    private IStatusInfo statusInfo;
    /**
     * Set independently of fullProgress; writing one leaves the other untouched, and the same
     * holds for the two work info fields.
     */
    private IProgress selfProgress;
    private IProgress fullProgress;
    private IWorkInfo selfWorkInfo;
    private IWorkInfo fullWorkInfo;

    /**
     * Private so that instances come only from initFromLink, which supplies the id up front.
     */
    private WorkItemExtensionLink(String id) {
        this.id = id;
    }

    /**
     * Copies everything the given link holds.
     */
    public static WorkItemExtensionLink initFromLink(IExtensionLink link) {
        // Calls link.getId() first, so a null link throws NullPointerException before anything is
        // copied.
        WorkItemExtensionLink retVal = new WorkItemExtensionLink(link.getId());
        retVal.version = link.getVersion();
        retVal.extensionKey = link.getExtensionKey();
        retVal.extensionLink = link.getExtensionLink();
        // References are copied, not the objects they point to, so the extendable and the status,
        // progress and work info objects are shared with the source link.
        retVal.extendable = link.getExtendable();
        retVal.statusInfo = link.getStatusInfo();
        retVal.selfProgress = link.getSelfProgress();
        retVal.fullProgress = link.getFullProgress();
        retVal.selfWorkInfo = link.getSelfWorkInfo();
        retVal.fullWorkInfo = link.getFullWorkInfo();
        return retVal;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    public String getExtensionKey() {
        return extensionKey;
    }

    @Override
    public void setExtensionKey(String extensionKey) {
        this.extensionKey = extensionKey;
    }

    @Override
    public String getExtensionLink() {
        return extensionLink;
    }

    @Override
    public void setExtensionLink(String link) {
        this.extensionLink = link;
    }

    @Override
    public IExtendable getExtendable() {
        return extendable;
    }

    @Override
    public void setExtendable(IExtendable extendable) {
        this.extendable = extendable;
    }

    @Override
    public IStatusInfo getStatusInfo() {
        return statusInfo;
    }

    @Override
    public void setStatusInfo(IStatusInfo statusInfo) {
        this.statusInfo = statusInfo;
    }

    @Override
    public IProgress getSelfProgress() {
        return selfProgress;
    }

    @Override
    public void setSelfProgress(IProgress ownProgressInfo) {
        this.selfProgress = ownProgressInfo;
    }

    @Override
    public IProgress getFullProgress() {
        return fullProgress;
    }

    @Override
    public void setFullProgress(IProgress overallProgressInfo) {
        this.fullProgress = overallProgressInfo;
    }

    @Override
    public IWorkInfo getSelfWorkInfo() {
        return selfWorkInfo;
    }

    @Override
    public void setSelfWorkInfo(IWorkInfo ownWorkInfo) {
        this.selfWorkInfo = ownWorkInfo;
    }

    @Override
    public IWorkInfo getFullWorkInfo() {
        return fullWorkInfo;
    }

    @Override
    public void setFullWorkInfo(IWorkInfo overallWorkInfo) {
        this.fullWorkInfo = overallWorkInfo;
    }
}
