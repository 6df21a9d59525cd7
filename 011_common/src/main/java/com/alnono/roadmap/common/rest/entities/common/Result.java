/*
 * Wraps a response payload in one "result" element. The static from factories put a single object
 * into data, or an array into collection, and can tag either with a plan version; callers read it
 * back through the typed getData and getCollection. The conflict flag is set separately after
 * construction and reads as false while unset.
 */
package com.alnono.roadmap.common.rest.entities.common;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "result")
@XmlSeeAlso({ ModificationResult.class })
public class Result
{

    @XmlElement
    private Boolean planVersionConflict;

    @XmlElement
    private Long planVersion;

    @XmlElement
    // can be a boolean, an object or a collection.in getData it is possible to
    // specify the
    // interface that the returned object must implement.
    private Object data;

    @XmlElement
    private Object[] collection;

    // Private so that instances come only from the from factories.
    private Result()
    {

    }

    public static Result from(Object result)
    {
        Result retVal = new Result();
        retVal.data = result;
        return retVal;
    }

    public static Result from(Long planVersion, Object result)
    {
        Result retVal = new Result();
        retVal.data = result;
        retVal.planVersion = planVersion;
        return retVal;
    }

    // Java picks this overload for any Object[] argument, so from(5L, new String[]{"a"}) fills
    // collection and leaves data null, while a non-array object goes to from(Long, Object).
    public static Result from(Long planVersion, Object[] entities)
    {
        Result retVal = new Result();
        retVal.collection = entities;
        retVal.planVersion = planVersion;
        return retVal;
    }

    public static Result from(Object[] entities)
    {
        Result retVal = new Result();
        retVal.collection = entities;
        return retVal;
    }

    // Carries only the version; getData then returns null.
    public static Result from(Long planVersion)
    {
        Result retVal = new Result();
        retVal.data = null;
        retVal.planVersion = planVersion;
        return retVal;
    }

    // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the caller
    // assigns the result, not here.
    @SuppressWarnings( "unchecked" )
    public <TData> TData getData()
    {
        return (TData) data;
    }

    public <TData> TData getData(Class<TData> clazz)
    {
        if (data == null)
        {
            return null;
        }
        // Class.cast throws ClassCastException if data is not an instance of clazz.
        return clazz.cast(data);
    }

    public <TData> TData[] getCollection(Class<TData[]> clazz)
    {
        // A missing array and an empty array both come back as null, never as an empty array.
        if (collection == null || collection.length == 0)
        {
            return null;
        }

        // Copies into a new array of the requested array type, e.g. String[].class; an element not
        // assignable to that type throws ArrayStoreException.
        return Arrays.copyOf(collection, collection.length, clazz);
    }

    public Long getPlanVersion()
    {
        return planVersion;
    }

    public boolean hasPlanVersionConflict()
    {
        // An unset (null) flag counts as no conflict.
        return planVersionConflict != null && planVersionConflict;
    }

    public void setPlanVersionConflict(Boolean planConflict)
    {
        this.planVersionConflict = planConflict;
    }

}
