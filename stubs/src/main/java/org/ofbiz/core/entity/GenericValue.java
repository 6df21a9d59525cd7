/*
 * Stand-in for the host's API (org.ofbiz.core.entity.GenericValue), which no registry serves:
 * only the members the project calls.
 */
package org.ofbiz.core.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A row of the host's entity engine: named fields and, by relation name, related rows. */
public class GenericValue {

    private final String entityName;
    private final Map<String, Object> fields = new HashMap<String, Object>();
    private final Map<String, List<GenericValue>> related = new HashMap<String, List<GenericValue>>();

    public GenericValue(final String entityName, final Map<String, ?> fields) {
        this.entityName = entityName;
        this.fields.putAll(fields);
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(final String name) {
        return fields.get(name);
    }

    public String getString(final String name) {
        final Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(final String name) {
        final Object value = fields.get(name);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public void set(final String name, final Object value) {
        fields.put(name, value);
    }

    /**
     * Only rows given to addRelated come back, in a new list, empty for an unknown relation; the
     * entity engine reads related rows from the database instead.
     */
    public List<GenericValue> getRelated(final String relationName) throws GenericEntityException {
        final List<GenericValue> rows = related.get(relationName);
        return rows == null ? new ArrayList<GenericValue>() : new ArrayList<GenericValue>(rows);
    }

    public void addRelated(final String relationName, final GenericValue value) {
        List<GenericValue> rows = related.get(relationName);
        if (rows == null) {
            rows = new ArrayList<GenericValue>();
            related.put(relationName, rows);
        }
        rows.add(value);
    }
}
