/*
 * Mirrors a stream for REST transfer, converting its releases and its later release into
 * RestRelease objects so that the whole tree serializes as XML. The copying constructor reads the
 * source stream and also asks the persistence layer for the restricted team ids, which is why it
 * can throw SQLException. The plan is held but not annotated, so it is never serialized. The
 * release and team getters return an empty collection rather than null when nothing is set.
 */
package com.alnono.roadmap.common.rest.entities.releases;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A DTO representing {@link IStream Stream elements}.
 *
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

    /**
     * Not annotated, so it is kept for callers but left out of XML output.
     */
    private IPlan plan;
    @XmlElement
    private Set<String> teams;

    @Deprecated
    private RestStream() {
    }

    public RestStream(String id, String title, String description) {
        super(id, title, description);
    }

    public RestStream(IStream stream, PortfolioStreamPersistence streamPersistence) throws SQLException {
        super(stream);
        this.plan = stream.getPlan();
        this.color = stream.getColor();
        this.shortName = stream.getShortName();
        // setReleases iterates the list it is given, so the source stream must return a non-null
        // release list here.
        setReleases(stream.getReleases());
        setLaterRelease(stream.getLaterRelease());
        this.teams = streamPersistence.getRestrictedTeamIds(stream.getId());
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

    /**
     * An existing RestRelease is reused as is and shared with the caller; any other implementation
     * is copied field by field through RestRelease(IRelease).
     */
    public void setLaterRelease(IRelease release) {
        if (release instanceof RestRelease) {
            laterRelease = (RestRelease) release;
        } else {
            laterRelease = new RestRelease(release);
        }
    }

    @Override
    public List<IRelease> getReleases() {
        // Unset releases yield a fresh empty list; otherwise a new list is returned, so adding or
        // removing on it leaves this stream unchanged, though the release objects are shared.
        if (releases == null) {
            return Lists.newArrayList();
        }
        return Lists.<IRelease>newArrayList(releases);
    }

    @Override
    public Set<String> getTeams() {
        // A null teams field yields a new empty set, while a non-null set is returned directly, so
        // changes made by callers reach this object.
        return Optional.fromNullable(teams).or(Sets.<String>newHashSet());
    }

    public void setTeams(Set<String> teams) {
        this.teams = teams;
    }

    public void addRelease(RestRelease release) {
        if (releases == null) {
            this.releases = Lists.newArrayList();
        }
        this.releases.add(release);
    }

    /**
     * Replaces any earlier releases instead of appending. Source order is preserved, and
     * isDynamicStartStream relies on that order.
     */
    public void setReleases(List<IRelease> releases) {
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
        // Only the first release in list order decides: if it has no fixed start date, the stream
        // starts dynamically. An unset or empty list gives false.
        if (this.releases != null && !this.releases.isEmpty()) {
            return !this.releases.get(0).getFixedStartDate().isPresent();
        }

        return false;
    }
}
