package com.alnono.roadmap.common.rest.entities.workitems.links;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItemExtensionLink;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A work item's link to an issue, with the status, progress and time spent where known.
 */
@XmlRootElement(name = "workItemLink")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemExtensionLinkResponse extends BaseRestEntity implements IWorkItemExtensionLink {

    @XmlElement
    private String key;

    @XmlElement
    private String link;

    @XmlElement
    private RestStatusInfo status;

    @XmlElement
    private RestProgress fullProgress;

    @XmlElement
    private RestProgress selfProgress;

    @XmlElement
    private RestWorkInfo fullWorkInfo;

    @XmlElement
    private RestWorkInfo selfWorkInfo;

    /**
     * Not an XmlElement, so the linked entity is never serialized.
     */
    private IExtendable extendable;

    @SuppressWarnings("unused")
    @Deprecated
    private RestWorkItemExtensionLinkResponse() {
        // for JAXB
    }

    /**
     * Status, progress and work info stay null until they are set.
     */
    public RestWorkItemExtensionLinkResponse(String key, String link) {
        this.key = key;
        this.link = link;
    }

    /**
     * Copies the link with whatever status, progress and work info it carries. Those must be in
     * their REST form, as the setters below require.
     */
    public RestWorkItemExtensionLinkResponse(IExtensionLink link) {
        super(link);
        this.key = link.getExtensionKey();
        this.link = link.getExtensionLink();
        this.extendable = link.getExtendable();
        setStatusInfo(link.getStatusInfo());
        setSelfProgress(link.getSelfProgress());
        setFullProgress(link.getFullProgress());
        setSelfWorkInfo(link.getSelfWorkInfo());
        setFullWorkInfo(link.getFullWorkInfo());
    }

    @Override
    public String getExtensionKey() {
        return key;
    }

    @Override
    public void setExtensionKey(String key) {
        this.key = key;
    }

    @Override
    public String getExtensionLink() {
        return link;
    }

    @Override
    public void setExtensionLink(String link) {
        this.link = link;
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
        return status;
    }

    /**
     * Only RestStatusInfo is accepted; the progress and work info setters below likewise take only
     * their REST types.
     */
    @Override
    public void setStatusInfo(IStatusInfo statusInfo) {
        this.status = (RestStatusInfo) statusInfo;
    }

    @Override
    public IProgress getSelfProgress() {
        return selfProgress;
    }

    @Override
    public void setSelfProgress(IProgress progress) {
        this.selfProgress = (RestProgress) progress;
    }

    @Override
    public IProgress getFullProgress() {
        return fullProgress;
    }

    @Override
    public void setFullProgress(IProgress progress) {
        this.fullProgress = (RestProgress) progress;
    }

    @Override
    public IWorkInfo getSelfWorkInfo() {
        return selfWorkInfo;
    }

    @Override
    public void setSelfWorkInfo(IWorkInfo workInformation) {
        this.selfWorkInfo = (RestWorkInfo) workInformation;
    }

    @Override
    public IWorkInfo getFullWorkInfo() {
        return fullWorkInfo;
    }

    @Override
    public void setFullWorkInfo(IWorkInfo workInformation) {
        this.fullWorkInfo = (RestWorkInfo) workInformation;
    }
}
