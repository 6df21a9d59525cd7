/*
 * Carries a work item status for XML output: status name, icon URL, category key and colour,
 * time-spent figures and a list of worklogs. Instances come either from the full constructor or
 * from from(StatusData), which copies the status fields and leaves every time value null. Worklogs
 * are appended afterwards through addWorklog.
 */
package com.alnono.roadmap.common.rest.entities.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.data.entities.workitems.IStatusInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "status")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStatusInfo implements IStatusInfo {

    private String statusId;
    @XmlElement
    private String status;
    @XmlElement
    private String iconUrl;
    @XmlElement
    private Long timeSpent;
    @XmlElement
    private Long timeSpentTotal;
    @XmlElement
    private List<RestWorklog> worklogs;
    @XmlElement
    private String key;
    @XmlElement
    private String color;
    private boolean done;
    private Long timeSpentBetweenReplannings;

    /**
     * Private no-argument constructor for JAXB; unlike the full constructor it sets no fields, not
     * even the worklog list.
     */
    @Deprecated
    private RestStatusInfo() {

    }

    /**
     * Parameters map onto differently named fields: statusName to status, categoryKey to key,
     * categoryColor to color and timeSpentSinceLastReplanning to timeSpent.
     */
    public RestStatusInfo(String statusId, String statusName, String iconUrl, String categoryKey, String categoryColor,
                          Long timeSpentSinceLastReplanning, Long timeSpentTotal, Long timeSpentBetweenReplannings) {
        this.statusId = statusId;
        status = statusName;
        this.iconUrl = iconUrl;
        key = categoryKey;
        color = categoryColor;
        timeSpent = timeSpentSinceLastReplanning;
        this.timeSpentTotal = timeSpentTotal;
        this.timeSpentBetweenReplannings = timeSpentBetweenReplannings;

        // Starts with an empty worklog list so addWorklog can append straight away.
        worklogs = Lists.newArrayList();
    }

    /**
     * The status of a linked issue as the issue tracker reports it; no time spent is known yet.
     */
    public static RestStatusInfo from(StatusData statusData) {
        // An absent category key or colour becomes null through orNull, and all three time values
        // are passed as null.
        RestStatusInfo retVal = new RestStatusInfo(statusData.getId(), statusData.getName(), statusData.getIconUrl(),
                statusData.getCategoryKey().orNull(), statusData.getCategoryColor().orNull(), null, null, null);
        // done is not a constructor parameter, so it is copied separately here.
        retVal.setDone(statusData.isDone());
        return retVal;
    }

    /**
     * Appends with no duplicate check; each call adds another entry.
     */
    public void addWorklog(RestWorklog worklog) {
        worklogs.add(worklog);
    }

    @Override
    public String getStatusId() {
        return statusId;
    }

    @Override
    public String getStatusName() {
        return status;
    }

    @Override
    public String getStatusIconUrl() {
        return iconUrl;
    }

    @Override
    public String getStatusCategory() {
        return key;
    }

    @Override
    public String getStatusCategoryColor() {
        return color;
    }

    @Override
    public Long getTimeSpent() {
        return timeSpent;
    }

    /**
     * The only way to change done after construction; the constructor leaves it false.
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public Long getTimeSpentTotal() {
        return timeSpentTotal;
    }

    @Override
    public Long getTimeSpentBetweenReplannings() {
        return timeSpentBetweenReplannings;
    }
}
