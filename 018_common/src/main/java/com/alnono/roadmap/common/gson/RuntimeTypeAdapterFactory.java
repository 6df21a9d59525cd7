/*
 * Registers classes under their simple names and builds, for the exact base class only, a Gson
 * adapter that writes or reads that label. Registration fills two mirrored maps. create then
 * resolves one delegate adapter per registered class from the Gson instance. The returned adapter
 * picks a delegate by the label when reading and by the value's runtime class when writing. The
 * delegate tables are built when create runs, so classes registered afterwards are not in them.
 */
package com.alnono.roadmap.common.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes values declared as a base type with a "type" field naming their class (its simple
 * name), and reads them back as that class. The base type itself is known under its own simple
 * name; every subtype must be registered.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    /**
     * On write this key always comes first; on read it may sit anywhere in the object, because the
     * whole object is parsed before it is looked up.
     */
    private static final String TYPE_FIELD = "type";

    /**
     * create compares raw types for equality, so a field declared as a subtype gets no label at
     * all.
     */
    private final Class<?> baseType;
    /**
     * The two maps are always filled together, so each label maps to one class and back; insertion
     * order sets the order in which create builds delegates.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<String, Class<?>>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<Class<?>, String>();

    private RuntimeTypeAdapterFactory(Class<?> baseType) {
        this.baseType = baseType;
        // The base class's own entry lets a plain base instance round-trip; it also makes
        // registerSubtype refuse any subtype whose simple name equals the base's.
        labelToSubtype.put(baseType.getSimpleName(), baseType);
        subtypeToLabel.put(baseType, baseType.getSimpleName());
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType) {
        if (baseType == null) {
            throw new NullPointerException("base type must not be null");
        }
        return new RuntimeTypeAdapterFactory<T>(baseType);
    }

    /**
     * Registers a subtype under its simple name. A label or type registered twice is refused.
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type) {
        String label = type.getSimpleName();
        // Labels are simple names, so com.a.Circle and com.b.Circle both map to "Circle" and the
        // second registration is refused.
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique: " + type.getName());
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Returning null lets Gson fall through to the next factory.
        if (type.getRawType() != baseType) {
            return null;
        }

        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<String, TypeAdapter<?>>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<Class<?>, TypeAdapter<?>>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // Passing this factory skips it during the lookup, so the base type's entry gets
            // Gson's ordinary adapter instead of this one again.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement jsonElement = Streams.parse(in);
                if (jsonElement.isJsonNull()) {
                    return null;
                }
                // Removing the label keeps it out of the delegate's input. getAsJsonObject throws
                // if the value is an array or a primitive.
                JsonElement labelJsonElement = jsonElement.getAsJsonObject().remove(TYPE_FIELD);
                if (labelJsonElement == null) {
                    throw new JsonParseException("cannot deserialize " + baseType
                            + " because it does not define a field named " + TYPE_FIELD);
                }
                // A numeric label is read as its text, and the lookup is exact and case-sensitive.
                String label = labelJsonElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named " + label
                            + "; did you forget to register a subtype?");
                }
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                Class<?> srcType = value.getClass();
                // Only the exact runtime class is looked up, so an unregistered subclass of a
                // registered class fails below.
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                // The delegate's output must be a JSON object, or getAsJsonObject throws.
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                if (jsonObject.has(TYPE_FIELD)) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + " because it already defines a field named " + TYPE_FIELD);
                }
                // A fresh object puts the label first, e.g. a Circle with radius 2 becomes
                // {"type":"Circle","radius":2}, with the other fields in the delegate's order.
                JsonObject clone = new JsonObject();
                clone.add(TYPE_FIELD, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                    clone.add(e.getKey(), e.getValue());
                }
                Streams.write(clone, out);
            }
        }.nullSafe();
    }
}
