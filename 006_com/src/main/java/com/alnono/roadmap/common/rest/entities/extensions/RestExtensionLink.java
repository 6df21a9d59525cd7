/*
 * Carries one extension link over REST as a key and a link value, plus optional status, progress
 * and work info that are bound as XML elements. With XmlAccessType.NONE only the fields marked
 * @XmlElement are bound, so the extendable owner is kept in memory but never written out. The
 * setters that take interface types cast them to the Rest classes, so passing any other
 * implementation than RestStatusInfo, RestProgress or RestWorkInfo fails with a
 * ClassCastException, while null simply clears the field.
 */
package com.alnono.roadmap.common.rest.entities.extensions;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "extensionLink")
@XmlAccessorType(XmlAccessType.NONE)
public class RestExtensionLink extends BaseRestEntity implements IExtensionLink {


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
     * Not annotated, so it is left out of the XML; only the copying constructor and setExtendable
     * set it.
     */
    private IExtendable extendable;

    @Deprecated
    private RestExtensionLink() { // needed by object mapper

    }

    public RestExtensionLink(String id) {
        super(id);
    }

    /**
     * Uses the implicit no-argument super constructor, so no id is passed on; createEnrichedLink
     * builds its response links this way.
     */
    public RestExtensionLink(String key, String link) {
        this.key = key;
        this.link = link;
    }

    /**
     * Copies the id, key, link value and owner from any IExtensionLink; status, progress and work
     * info are not copied and stay null.
     */
    public RestExtensionLink(IExtensionLink link) {
        super(link.getId(), null);
        this.key = link.getExtensionKey();
        this.link = link.getExtensionLink();
        this.extendable = link.getExtendable();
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
     * Same value as getStatusInfo, but typed as RestStatusInfo so callers need no cast.
     */
    public RestStatusInfo getRestStatusInfo() {
        return status;
    }

    @Override
    public void setStatusInfo(IStatusInfo statusInfo) {
        // A null argument clears the status; any type other than RestStatusInfo fails the cast.
        this.status = (RestStatusInfo) statusInfo;
    }

    /**
     * Returns selfProgress, the same value as getSelfProgress, not fullProgress.
     */
    public RestProgress getProgress() {
        return selfProgress;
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

    @Override
    public void setSelfProgress(IProgress progress) {
        this.selfProgress = (RestProgress) progress;
    }


    @Override
    public IProgress getSelfProgress() {
        return selfProgress;
    }


    @Override
    public IProgress getFullProgress() {
        return fullProgress;
    }
}
