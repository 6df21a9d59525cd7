/*
 * Carries a release between the domain interface and the REST layer as an XML-bound object, built
 * either from explicit values or by copying any IRelease. Because the accessor type is NONE, only
 * fields marked XmlElement are serialized, so the stream and work items copied from the source
 * stay in memory but never reach the output. The getters wrap the nullable Long dates in Optional.
 * Extension links live in a list that is created on the first add and is handed to callers only as
 * an unmodifiable copy.
 */
package com.alnono.roadmap.common.rest.entities.releases;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinkResponse;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A DTO representing {@link IRelease release elements}.
 *
 */
@XmlRootElement(name = "release")
@XmlAccessorType(XmlAccessType.NONE)
public class RestRelease extends BaseRestRankableDescribable implements IRelease {

    @XmlElement
    private Long fixedEndDate;
    @XmlElement
    private Long fixedStartDate;
    @XmlElement
    private Long deltaStartDate;
    @XmlElement
    private String primaryVersion;
    @XmlElement
    private Boolean isLater;
    @XmlElement
    private List<RestReleaseExtensionLinkResponse> links;

    /**
     * Neither this field nor workItems is annotated, so both are left out of XML; they are set
     * only by the copying constructor or by setStream.
     */
    private IStream stream;
    private List<IWorkItem> workItems;

    /**
     * The XML binding framework uses this no-arg constructor when it creates instances during
     * unmarshalling.
     */
    @Deprecated
    private RestRelease() {
    }

    /**
     * This constructor leaves stream, workItems, isLater and links null, so getWorkItems and
     * getIsLaterRelease return null for such an instance.
     */
    public RestRelease(String id, String title, String description, Long fixedEndDate, Long fixedStartDate,
                       Long deltaStartDate, String primaryVersion) {
        super(id, title, description);
        this.fixedStartDate = fixedStartDate;
        this.fixedEndDate = fixedEndDate;
        this.deltaStartDate = deltaStartDate;
        this.primaryVersion = primaryVersion;
    }

    public RestRelease(IRelease release) {
        super(release);
        // orNull turns an absent date into null, and the getters below rebuild the Optional with
        // fromNullable, so absent stays absent across the copy.
        this.fixedEndDate = release.getFixedEndDate().orNull();
        this.fixedStartDate = release.getFixedStartDate().orNull();
        this.deltaStartDate = release.getDeltaStartDate().orNull();
        this.primaryVersion = release.getPrimaryVersion();
        this.stream = release.getStream();
        this.workItems = release.getWorkItems();
        this.isLater = release.getIsLaterRelease();
    }

    @Override
    public String getPrimaryVersion() {
        return primaryVersion;
    }

    @Override
    public void setPrimaryVersion(String version) {
        this.primaryVersion = version;
    }

    @Override
    public Optional<Long> getFixedEndDate() {
        return Optional.fromNullable(fixedEndDate);
    }

    @Override
    public void setFixedEndDate(Long date) {
        this.fixedEndDate = date;
    }

    @Override
    public Optional<Long> getFixedStartDate() {
        return Optional.fromNullable(fixedStartDate);
    }

    @Override
    public void setFixedStartDate(Long date) {
        this.fixedStartDate = date;
    }

    @Override
    public Optional<Long> getDeltaStartDate() {
        return Optional.fromNullable(deltaStartDate);
    }

    @Override
    public void setDeltaStartDate(Long delta) {
        this.deltaStartDate = delta;
    }

    @Override
    public List<IWorkItem> getWorkItems() {
        return workItems;
    }

    @Override
    public IStream getStream() {
        return stream;
    }

    @Override
    public void setStream(IStream stream) {
        this.stream = stream;
    }

    @Override
    public Boolean getIsLaterRelease() {
        return isLater;
    }

    @Override
    public void setIsLaterRelease(Boolean isLater) {
        this.isLater = isLater;
    }

    public void setIsLaterRelease(boolean isLater) {
        this.isLater = isLater;
    }

    @Override
    public boolean isFixedDurationRelease() {
        // Only the end date decides this: a release with start 100 and no end date returns false,
        // while one with only an end date returns true.
        return fixedEndDate != null;
    }

    @Override
    public List<IExtensionLink> getExtensionLinks() {
        if (links != null) {
            // Copying into a new list before wrapping means callers can neither change the
            // internal list nor see links added later; with no links they get an empty list rather
            // than null.
            return Collections.unmodifiableList(Lists.<IExtensionLink>newArrayList(links));
        }
        return Collections.unmodifiableList(Lists.<IExtensionLink>newArrayList());
    }

    @Override
    public void removeExtensionLink(IExtensionLink link) {
        if (links != null) {
            // Removal matches by equals on the stored list and does nothing if no link was ever
            // added.
            links.remove(link);
        }

    }

    /**
     * The list is created on the first call, and only this method adds links, taking the response
     * type, while removal accepts any IExtensionLink.
     */
    public void addExtensionLink(RestReleaseExtensionLinkResponse link) {
        if (links == null) {
            links = Lists.newArrayList();
        }
        links.add(link);
    }
}
