package com.alnono.roadmap.common.rest.entities.people;

import com.alnono.roadmap.common.data.entities.people.ISprint;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.rest.entities.common.BaseRestEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A sprint of a team: its start and end date.
 */
@XmlRootElement(name = "sprint")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSprint extends BaseRestEntity implements ISprint {

    @XmlElement
    private Long startDate;

    @XmlElement
    private Long endDate;

    /**
     * Not an XmlElement, so the team is never serialized.
     */
    private ITeam team;

    /**
     * Not an XmlElement: the server sets the range the sprint is ordered in.
     */
    private String orderRangeIdentifier;

    /**
     * Not an XmlElement: the rank within the team, which the list order shows.
     */
    private Long sortOrder;

    @SuppressWarnings("unused")
    @Deprecated
    private RestSprint() {
        // for JAXB
    }

    public RestSprint(ISprint sprint) {
        super(sprint);
        this.startDate = sprint.getStartDate();
        this.endDate = sprint.getEndDate();
        this.team = sprint.getTeam();
        this.orderRangeIdentifier = sprint.getOrderRangeIdentifier();
        this.sortOrder = sprint.getSortOrder();
    }

    @Override
    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    @Override
    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    @Override
    public ITeam getTeam() {
        return team;
    }

    @Override
    public void setTeam(ITeam team) {
        this.team = team;
    }

    @Override
    public String getOrderRangeIdentifier() {
        return orderRangeIdentifier;
    }

    @Override
    public void setOrderRangeIdentifier(String orderRangeIdentifier) {
        this.orderRangeIdentifier = orderRangeIdentifier;
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }
}
