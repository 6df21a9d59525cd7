/*
 * A release's link to a version, returned as releaseLink. The constructor sets only the extension
 * key and link. enrich then copies the version name and description and the project's id, key,
 * name and avatar from ReleaseExtensionLinkData. Those six fields stay null until enrich is
 * called, and null values are left out of the XML. The extendable, status, progress and work-info
 * members exist to satisfy IReleaseExtensionLink; they are plain holders and are never bound.
 */
package com.alnono.roadmap.common.rest.entities.releases.links;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.releases.IReleaseExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;
import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A release's link to a version, with the version's and its project's data once enriched.
 */
@XmlRootElement(name = "releaseLink")
@XmlAccessorType(XmlAccessType.NONE)
public class RestReleaseExtensionLinkResponse extends BaseRestEntity implements IReleaseExtensionLink {

    /**
     * Read and written through getExtensionKey and setExtensionKey.
     */
    @XmlElement
    private String key;

    /**
     * Read and written through getExtensionLink and setExtensionLink.
     */
    @XmlElement
    private String link;

    @XmlElement
    private String versionName;

    @XmlElement
    private String versionDescription;

    /**
     * Boxed, so it stays null until enrich copies it.
     */
    @XmlElement
    private Long projectId;

    @XmlElement
    private String projectKey;

    @XmlElement
    private String projectName;

    /**
     * Copied as given from the data; not built here.
     */
    @XmlElement
    private String projectAvatar;

    /**
     * Not XmlElements: a release link carries no status, progress or work information.
     */
    private IExtendable extendable;

    private IStatusInfo statusInfo;

    private IProgress selfProgress;

    private IProgress fullProgress;

    private IWorkInfo selfWorkInfo;

    private IWorkInfo fullWorkInfo;

    @SuppressWarnings("unused")
    @Deprecated
    private RestReleaseExtensionLinkResponse() {
        // for JAXB
    }

    /**
     * Every enrichment field starts as null.
     */
    public RestReleaseExtensionLinkResponse(String key, String link) {
        this.key = key;
        this.link = link;
    }

    /**
     * Overwrites all six fields on each call, including with nulls the data returns; data must be
     * non-null. Calling it twice keeps only the second data.
     */
    @Override
    public void enrich(ReleaseExtensionLinkData data) {
        this.versionName = data.getVersionName();
        this.versionDescription = data.getVersionDescription();
        this.projectId = data.getProjectId();
        this.projectKey = data.getProjectKey();
        this.projectName = data.getProjectName();
        this.projectAvatar = data.getProjectAvatar();
    }

    @Override
    public String getExtensionKey() {
        return key;
    }

    /**
     * Changes the key that is marshalled.
     */
    @Override
    public void setExtensionKey(String extensionKey) {
        this.key = extensionKey;
    }

    @Override
    public String getExtensionLink() {
        return link;
    }

    @Override
    public void setExtensionLink(String link) {
        this.link = link;
    }

    /**
     * Null before enrich.
     */
    public String getVersionName() {
        return versionName;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public Long getProjectId() {
        return projectId;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Null before enrich or when the data has no avatar.
     */
    public String getProjectAvatar() {
        return projectAvatar;
    }

    /**
     * Never marshalled, so it is lost in the REST reply.
     */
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

    /**
     * The parameter name differs from the field, but the value stored is the same.
     */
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
