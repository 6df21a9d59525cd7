/*
 * Wraps a REST response payload, either a single object or an array, together with an optional
 * plan version and a conflict flag. Instances come only from the static from factories, and the
 * conflict flag is set afterwards through its setter.
 */
package com.alnono.roadmap.common.rest.entities.common;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This common result wrapper adds some additional attributes / data to REST
 * results. Especially:
 * 
 * <ul>
 * <li>A (generically) typed payload.</li>
 * <li>An optional plan version number (post operation).</li>
 * <li>An optional flag indicating a plan version conflict (request with wrong
 * plan version number).</li>
 * </ul>
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class Result {
    @XmlElement
    private Boolean planVersionConflict;

    @XmlElement
    private Long planVersion;

    @XmlElement
    private Object data;

    @XmlElement
    private Object[] collection;

    /**
     * Private, so every instance comes from a factory; none of them sets both data and collection.
     */
    private Result() {
        // intentionally left empty
    }

    public static Result from(final Object result) {
        Result retVal = new Result();
        retVal.data = result;

        return retVal;
    }

    public static Result from(final Long planVersion, final Object result) {
        Result retVal = new Result();
        retVal.data = result;
        retVal.planVersion = planVersion;

        return retVal;
    }

    public static Result from(final Long planVersion, final Object[] entities) {
        Result retVal = new Result();
        retVal.collection = entities;
        retVal.planVersion = planVersion;

        return retVal;
    }

    public static Result from(final Object[] entities) {
        Result retVal = new Result();
        retVal.collection = entities;

        return retVal;
    }

    /**
     * With a Long argument, Java picks this overload over from(Object), so from(5L) sets
     * planVersion to 5 and leaves data null; a Long payload must be passed as Object to land in
     * data.
     */
    public static Result from(final Long planVersion) {
        Result retVal = new Result();
        retVal.data = null;
        retVal.planVersion = planVersion;

        return retVal;
    }

    @SuppressWarnings("unchecked")
    public <TData> TData getData() {
        return (TData) data;
    }

    /**
     * Returns null when there is no data; otherwise clazz.cast throws ClassCastException if data
     * is not of that type.
     */
    public <TData> TData getData(final Class<TData> clazz) {
        if (data == null) {
            return null;
        }

        return clazz.cast(data);
    }

    /**
     * Null and empty both give null. Otherwise it copies into a new array of the requested type,
     * so for {"a", "b"} with String[].class the result is a new String[2], and an element that
     * does not fit the type raises ArrayStoreException.
     */
    public <TData> TData[] getCollection(final Class<TData[]> clazz) {
        if (collection == null || collection.length == 0) {
            return null;
        }

        return Arrays.copyOf(collection, collection.length, clazz);
    }

    public Long getPlanVersion() {
        return planVersion;
    }

    /**
     * A null flag, which is what the factories leave, counts as no conflict.
     */
    public boolean hasPlanVersionConflict() {
        return planVersionConflict != null && planVersionConflict;
    }

    public void setPlanVersionConflict(final Boolean planConflict) {
        this.planVersionConflict = planConflict;
    }
}
