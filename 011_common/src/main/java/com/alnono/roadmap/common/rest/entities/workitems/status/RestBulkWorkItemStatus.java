/*
 * Carries one status code shared by a list of work item entries for bulk REST transfer.
 * getStatusMap expands the shared code into one RestWorkItemStatus per entry. Because getIds
 * copies the entries straight into a List<RestVersionedId>, each entry type must be a
 * RestVersionedId.
 */
package com.alnono.roadmap.common.rest.entities.workitems.status;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "workItemStatus")
@XmlAccessorType(XmlAccessType.NONE)
public class RestBulkWorkItemStatus {

    @Deprecated // provided for REST serialization only
    private RestBulkWorkItemStatus() {
    }

    public RestBulkWorkItemStatus(Integer status, List<RestBulkWorkItemStatusEntry> items) {
        this.status = status;
        this.items = items;
    }

    @XmlElement
    private Integer status;

    @XmlElement
    private List<RestBulkWorkItemStatusEntry> items;

    public Integer getStatus() {
        return status;
    }

    public List<RestBulkWorkItemStatusEntry> getItems() {
        return items;
    }

    /**
     * Returns a new list, so changes to it do not affect items. Both this method and getStatusMap
     * require items to be non-null.
     */
    public List<RestVersionedId> getIds() {
        return Lists.newArrayList(items);
    }

    /**
     * Each entry gets its own status object carrying the shared code plus that entry's team and
     * stream assignments. Entries with the same id overwrite earlier ones, so two entries with id
     * "7" leave only the second one's assignments in the map.
     */
    public Map<String, RestWorkItemStatus> getStatusMap() {
        Map<String, RestWorkItemStatus> retVal = Maps.newHashMap();
        for (RestBulkWorkItemStatusEntry entry : items) {
            RestWorkItemStatus status = new RestWorkItemStatus(this.status);
            status.setTeamResourceAssignment(entry.getTeamResourceAssignment());
            status.setStreamReleaseAssignment(entry.getStreamReleaseAssignment());
            retVal.put(entry.getId(), status);
        }
        return retVal;
    }
}
