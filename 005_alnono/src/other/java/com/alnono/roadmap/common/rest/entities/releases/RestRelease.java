/*
 * Implements IRelease as a JAXB release element. Dates, primary version and the later flag are
 * serialized, while the stream and work items have no @XmlElement and stay in memory only. The
 * copy constructor unwraps the Optional dates of any IRelease into nullable Longs, and the getters
 * wrap them back with Optional.fromNullable, so null and absent map onto each other. RestStream
 * uses that copy constructor to convert releases it receives.
 */
package com.alnono.roadmap.common.rest.entities.releases;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * jersey/jaxb friendly http representation of a release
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

	/**
	 * Package-private unlike the other fields, but still serialized under the element name
	 * isLater.
	 */
	@XmlElement
	Boolean isLater;

	private IStream stream;

	private List<IWorkItem> workItems;

	@Deprecated
	@SuppressWarnings("unused")
	private RestRelease() {
		// do not use this
	}

	/**
	 * Stream, work items and the later flag stay null with this constructor.
	 */
	public RestRelease(String id, String title, String description, Long fixedEndDate, Long fixedStartDate,
			Long deltaStartDate, String primaryVersion) {
		// The parent constructor takes id, title and description; the remaining values are stored
		// as given, including nulls.
		super(id, title, description);
		this.fixedStartDate = fixedStartDate;
		this.fixedEndDate = fixedEndDate;
		this.deltaStartDate = deltaStartDate;
		this.primaryVersion = primaryVersion;
	}

	public RestRelease(IRelease release) {
		super(release);
		fixedEndDate = release.getFixedEndDate().orNull();
		fixedStartDate = release.getFixedStartDate().orNull();
		deltaStartDate = release.getDeltaStartDate().orNull();
		primaryVersion = release.getPrimaryVersion();
		// Keeps the references returned by the source's getters, so stream and work items are
		// shared with the source rather than rebuilt.
		stream = release.getStream();
		workItems = release.getWorkItems();
		isLater = release.getIsLaterRelease();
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
		fixedEndDate = date;
	}

	@Override
	public Optional<Long> getFixedStartDate() {
		return Optional.fromNullable(fixedStartDate);
	}

	@Override
	public void setFixedStartDate(Long date) {
		fixedStartDate = date;
	}

	@Override
	public Optional<Long> getDeltaStartDate() {
		return Optional.fromNullable(deltaStartDate);
	}

	@Override
	public void setDeltaStartDate(Long delta) {
		deltaStartDate = delta;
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

	/**
	 * Overload for a primitive value; autoboxing stores it, so a flag set through this method is
	 * never null.
	 */
	public void setIsLaterRelease(boolean isLater) {
		this.isLater = isLater;
	}

	@Override
	public boolean isFixedDurationRelease() {
		// Only the end date decides this: a release with an end date and no start date still
		// counts as fixed-duration, and one with a start date but no end date does not.
		return fixedEndDate != null;
	}

}
