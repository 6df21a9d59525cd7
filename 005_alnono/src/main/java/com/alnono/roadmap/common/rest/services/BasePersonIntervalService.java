/*
 * Generic base for REST services over person intervals. It supplies the update rules its
 * subclasses share: title, details, start date and end date are each copied when allowNull is set
 * or when the client sent that field. A subclass then only needs to supply transform and any
 * fields of its own.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.people.IPersonInterval;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;

/**
 * Context: rest
 * 
 * Base class for all REST APIs referencing {@link IPersonInterval}s
 */
public abstract class BasePersonIntervalService<TEntityInterface extends IPersonInterval, TRestEntity extends TEntityInterface> extends
        CommonOperationRestCommunicationLayer<TEntityInterface, TRestEntity> {

    /**
     * The raw Class parameters pass the REST class and the entity class to the common layer
     * without generic checks.
     */
    protected BasePersonIntervalService(Class restClazz, Class entityClazz) {
        super(restClazz, entityClazz);
    }

    @Override
    protected void update(TRestEntity source, TEntityInterface target, boolean allowNull) {
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }
        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }
        if (allowNull || source.getStartDate() != null) {
            Long val = source.getStartDate();
            // A date of -1 is stored as null, which clears it; an omitted date in a partial update
            // leaves the old value in place.
            if (val == null || val == -1) {
                val = null;
            }
            target.setStartDate(val);

        }
        if (allowNull || source.getEndDate() != null) {
            Long val = source.getEndDate();
            if (val == null || val == -1) {
                val = null;
            }
            target.setEndDate(val);
        }

    }

}
