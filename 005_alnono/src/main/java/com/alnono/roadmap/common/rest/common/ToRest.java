package com.alnono.roadmap.common.rest.common;

import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Turns domain entities into their REST form: entities already in that form are kept; others go
 * through the REST class's constructor that takes the entity interface or, where it has none, have
 * each property of the interface copied into a new REST instance through its setters.
 */
public final class ToRest {

    private ToRest() {
    }

    public static <TRest extends TEntity, TEntity> List<TRest> transferList(Class<TRest> restClazz, Class<TEntity> entityClazz, List<? extends TEntity> entities) throws Exception {
        List<TRest> retVal = Lists.newArrayList();
        for (TEntity entity : entities) {
            retVal.add(transfer(restClazz, entityClazz, entity));
        }
        return retVal;
    }

    public static <TRest extends TEntity, TEntity> TRest transfer(Class<TRest> restClazz, Class<TEntity> entityClazz, TEntity entity) throws Exception {
        // An entity that already is in its REST form is handed on as it is.
        if (restClazz.isInstance(entity)) {
            return restClazz.cast(entity);
        }
        try {
            return restClazz.getConstructor(entityClazz).newInstance(entity);
        } catch (NoSuchMethodException e) {
            Constructor<TRest> constructor = restClazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            TRest retVal = constructor.newInstance();
            copyProperties(restClazz, entityClazz, entity, retVal);
            return retVal;
        }
    }

    private static <TEntity> void copyProperties(Class<?> restClazz, Class<TEntity> entityClazz, TEntity source, Object target) throws Exception {
        for (Method getter : entityClazz.getMethods()) {
            if (getter.getParameterTypes().length != 0 || Modifier.isStatic(getter.getModifiers())) {
                continue;
            }
            String name = getter.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2) {
                property = name.substring(2);
            } else {
                continue;
            }
            Method setter;
            try {
                setter = restClazz.getMethod("set" + property, getter.getReturnType());
            } catch (NoSuchMethodException e) {
                continue;
            }
            setter.invoke(target, getter.invoke(source));
        }
    }
}
