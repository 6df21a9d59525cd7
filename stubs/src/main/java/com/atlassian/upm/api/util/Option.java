/*
 * Stand-in for the host's API (com.atlassian.upm.api.util.Option), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.upm.api.util;

import java.util.Collections;
import java.util.Iterator;

/** A value that may be absent. */
public abstract class Option<A> implements Iterable<A> {

    private static final Option<Object> NONE = new Option<Object>() {
        @Override
        public boolean isDefined() {
            return false;
        }

        @Override
        public Object get() {
            throw new java.util.NoSuchElementException("none");
        }
    };

    public static <A> Option<A> option(final A value) {
        return value == null ? Option.<A>none() : some(value);
    }

    public static <A> Option<A> some(final A value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        // Each value made here is a new anonymous instance with no equals override, so two options
        // holding equal values are unequal, unlike the UPM Option, which compares held values.
        return new Option<A>() {
            @Override
            public boolean isDefined() {
                return true;
            }

            @Override
            public A get() {
                return value;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none() {
        return (Option<A>) NONE;
    }

    public abstract boolean isDefined();

    public abstract A get();

    public boolean isEmpty() {
        return !isDefined();
    }

    @Override
    public Iterator<A> iterator() {
        return isDefined() ? Collections.singleton(get()).iterator() : Collections.<A>emptyIterator();
    }
}
