/*
 * Adds ranking data to the describable REST entity: a sort order that travels both ways, and
 * insertAfter and insertBefore ids that a client sends to place a new entity next to an existing
 * one. Under XmlAccessType.NONE only fields marked @XmlElement are bound, so orderRangeIdentifier
 * is neither read from nor written to the payload. The entity-based constructor copies the sort
 * order only when the source also implements ISortable.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A REST entity with a title, a description, details and a place in a ranked list.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class BaseRestRankableDescribable extends BaseRestDescribable implements ISortable, IRankable {

    @XmlElement
    private Long sortOrder;

    /**
     * No setter exists, so only unmarshalling or a subclass fills this; it stays null when the
     * client leaves it out.
     */
    @XmlElement
    protected String insertAfter;

    @XmlElement
    protected String insertBefore;

    /**
     * Not an XmlElement: the server sets the range a sort order counts in.
     */
    private String orderRangeIdentifier;

    protected BaseRestRankableDescribable() {
    }

    protected BaseRestRankableDescribable(String id) {
        super(id);
    }

    protected BaseRestRankableDescribable(String id, String title, String description) {
        super(id, title, description);
    }

    protected BaseRestRankableDescribable(IDescribable entity) {
        super(entity);
        // A describable that isn't sortable leaves sortOrder null, and the field is then left out
        // of the output.
        if (entity instanceof ISortable) {
            this.sortOrder = ((ISortable) entity).getSortOrder();
        }
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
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
    public String getInsertAfter() {
        return insertAfter;
    }

    @Override
    public String getInsertBefore() {
        return insertBefore;
    }
}
