/*
 * Turns a list of entity-interface objects into a typed array of REST entities, reusing any
 * element that already is of the REST type and building the others through a public constructor
 * found by reflection.
 */
package com.alnono.roadmap.common.rest.common;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Convenience methods for all the mapping that needs to be done in rest.
 * 
 *
 */
public class CommonServiceUtils {

    public static <TRestEntity, TEntityInterface> TRestEntity[] transferList(Class<TRestEntity> restClazz,
                                                                         Class<TEntityInterface> entityClazz,
                                                                         List<TEntityInterface> list) {

	    return transferList(restClazz, entityClazz, list, null);
    }

    public static <TRestEntity, TEntityInterface> TRestEntity[] transferList(Class<TRestEntity> restClazz,
                                                                             Class<TEntityInterface> entityClazz,
                                                                             List<TEntityInterface> list, Object additionalParameter) {
		@SuppressWarnings("unchecked")
		TRestEntity[] retVal = (TRestEntity[]) Array.newInstance(restClazz, list.size());
        try {
			int i = 0;
			for (TEntityInterface item : list) {
				if (restClazz.isInstance(item)) {
					retVal[i] = (TRestEntity) item;
				} else if (additionalParameter != null) {
                    // getConstructor needs an exact match, so the REST class must declare
                    // parameters of exactly entityClazz and the parameter's runtime class, e.g.
                    // ArrayList rather than List.
                    retVal[i] = restClazz.getConstructor(entityClazz, additionalParameter.getClass()).newInstance(item, additionalParameter);
                } else {
                    retVal[i] = restClazz.getConstructor(entityClazz).newInstance(item);
                }
				i++;
			}
		} catch (NoSuchMethodException ex) {
			throw new RuntimeException("Missing Rest-from-entity-interface constructor.", ex);
		} catch (Exception ex) {
			throw new RuntimeException("Failed to init Rest-from-entity-interface.", ex);
		}
		return retVal;
	}

}
