package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

/**
 * What happens to the parent's rank when its last child is deleted: the parent takes the given sort order in
 * the given order range.
 */
public class DeleteSortAction {

    private final String parentId;
    private final Long setTo;
    private final String orderRangeIdentifier;

    public DeleteSortAction(String parentId, Long setTo, String orderRangeIdentifier) {
        this.parentId = parentId;
        this.setTo = setTo;
        this.orderRangeIdentifier = orderRangeIdentifier;
    }

    public String getParentId() {
        return parentId;
    }

    public Long getSetTo() {
        return setTo;
    }

    public String getOrderRangeIdentifier() {
        return orderRangeIdentifier;
    }
}
