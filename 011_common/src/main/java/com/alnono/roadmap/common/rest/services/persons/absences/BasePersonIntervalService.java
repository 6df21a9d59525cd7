/*
 * Base class for JSON REST services over person interval entities, supplying the field copy that
 * the inherited operations use. Details, title, start date and end date move from the REST object
 * onto the stored entity. When allowNull is true every field is copied, nulls included, which
 * makes a full replace. Otherwise only non-null fields are copied, which makes a partial update.
 */
package com.alnono.roadmap.common.rest.services.persons.absences;

import com.alnono.roadmap.common.data.entities.people.IPersonInterval;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public abstract class BasePersonIntervalService<TEntityInterface extends IPersonInterval, TRestEntity extends TEntityInterface>
        extends BaseOperationsService<TEntityInterface, TRestEntity> {
    // restClazz is a raw Class and is passed to the base constructor unchanged.
    protected BasePersonIntervalService(Class restClazz, IEntityPersistence<TEntityInterface> persistence, SecuredInvocationHandlerFactory handlerFactory) {
        super(restClazz, persistence, handlerFactory);
    }

    @Override
    protected Response update(TRestEntity source,
            TEntityInterface target,
            boolean allowNull) {
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }

        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }

        // A date of -1 means "clear": with allowNull false it passes the non-null check and is
        // stored as null. A null date is skipped entirely, so -1 is the only way to clear a date
        // in a partial update.
        if (allowNull || source.getStartDate() != null) {
            Long val = source.getStartDate();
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

        // Always returns null, because no field is rejected here.
        return null;
    }
}
