package com.alnono.roadmap.common.data.persistence.ao.common;

import com.alnono.roadmap.common.data.entities.common.IDescribable;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.common.IVersionable;

/**
 * Copies the common entity values onto a database row.
 */
public final class TransformerUtils {

    private TransformerUtils() {
    }

    public static void transformVersionable(IVersionable source, IVersionable target) {
        target.setVersion(source.getVersion());
    }

    public static void transformDescribable(IDescribable source, IDescribable target) {
        transformVersionable(source, target);
        target.setTitle(source.getTitle());
        target.setDescription(source.getDescription());
        target.setDetails(source.getDetails());
    }

    /**
     * The rank is kept by the sorting SQL, so a source without sort order or range leaves the row's as they are.
     */
    public static void transformSortable(ISortable source, ISortable target) {
        if (source.getSortOrder() != null) {
            target.setSortOrder(source.getSortOrder());
        }
        if (source.getOrderRangeIdentifier() != null) {
            target.setOrderRangeIdentifier(source.getOrderRangeIdentifier());
        }
    }
}
