/*
 * Implements IStream as a JAXB stream element holding its releases and a separate later release.
 * Both are stored as RestRelease so they serialize, and any other IRelease passed to the setters
 * is wrapped through RestRelease's copy constructor. The plan has no @XmlElement and is kept in
 * memory only. The copy constructor copies the basic data, then routes releases and the later
 * release through those converting setters.
 */
package com.alnono.roadmap.common.rest.entities.releases;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * jersey/jaxb friendly http representation of a stream
 */
@XmlRootElement(name = "stream")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStream extends BaseRestRankableDescribable implements IStream {

	@XmlElement
	private String shortName;

	@XmlElement
	private String color;

	@XmlElement
	private List<RestRelease> releases;

	@XmlElement
	private RestRelease laterRelease;

	private IPlan plan;

	@Deprecated
	@SuppressWarnings("unused")
	private RestStream() {
		// do not use this
	}

	public RestStream(String id, String title, String description) {
		super(id, title, description);
	}

	public RestStream(IStream stream) {
		super(stream);
		plan = stream.getPlan();
		color = stream.getColor();
		shortName = stream.getShortName();
		// The source must return a non-null release list, since setReleases iterates over it.
		setReleases(stream.getReleases());
		// A null later release falls into the else branch of setLaterRelease and makes
		// RestRelease's copy constructor fail, so the source stream needs a later release.
		setLaterRelease(stream.getLaterRelease());
	}

	@Override
	public String getColor() {
		return color;
	}

	@Override
	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Override
	public IRelease getLaterRelease() {
		return laterRelease;
	}

	public void setLaterRelease(IRelease release) {
		// Instances that are already RestRelease are kept by reference; others are converted once,
		// so later changes to the source release do not reach the copy.
		if (release instanceof RestRelease) {
			this.laterRelease = (RestRelease) release;
		} else {
			this.laterRelease = new RestRelease(release);
		}

	}

	@Override
	public List<IRelease> getReleases() {
		// Returns a new list on every call, empty when none is set, so changes by callers do not
		// alter the stream, though the release objects themselves are shared.
		if (releases == null) {
			return Lists.newArrayList();
		}
		return Lists.<IRelease> newArrayList(releases);
	}

	public void addRelease(RestRelease release) {
		// Created on first use because the id constructor leaves the list null.
		if (releases == null) {
			releases = Lists.newArrayList();
		}
		releases.add(release);
	}

	public void setReleases(List<IRelease> releases) {
		// Replaces rather than appends: the previous list is discarded before the new releases are
		// converted and added in order.
		this.releases = Lists.newArrayList();
		for (IRelease release : releases) {
			if (release instanceof RestRelease) {
				this.releases.add((RestRelease) release);
			} else {
				this.releases.add(new RestRelease(release));
			}
		}
	}

	@Override
	public IPlan getPlan() {
		return plan;
	}

	@Override
	public void setPlan(IPlan plan) {
		this.plan = plan;
	}

	@Override
	public boolean isDynamicStartStream() {
		// The first release in list order decides: [no start date, start 5] gives true, [start 5,
		// no start date] gives false, and an empty or unset list gives false.
		if (releases != null && !releases.isEmpty()) {
			return !releases.get(0).getFixedStartDate().isPresent();
		}
		return false;
	}
}
