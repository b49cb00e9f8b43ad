/*
 * Replacement for the Colyseus Java client's schema base class (the client is not served here).
 * A state's public fields are its schema; the server sends the whole state as JSON and update
 * reports what changed to the callbacks.
 */
package io.colyseus.serializer.schema;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * In this stub, the server sends the whole state as JSON, and update copies every differing public
 * field by reflection, unlike the Colyseus schema serializer, which decodes binary patches
 * carrying only the changed fields.
 */
public class Schema {

    public interface OnChange {
        void onChange(List<Change> changes);
    }

    public transient OnChange onChange;

    /** Reports every field as changed. */
    public void triggerAll() {
        List<Change> changes = new ArrayList<>();
        for (Field field : fields()) changes.add(new Change(field.getName(), get(field, this), null));
        if (onChange != null) onChange.onChange(changes);
    }

    /** Takes the values of a freshly received state of the same type. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void update(Schema fresh) {
        List<Change> changes = new ArrayList<>();
        for (Field field : fields()) {
            Object value = get(field, this), freshValue = get(field, fresh);
            if (value instanceof MapSchema) {
                ((MapSchema) value).update((MapSchema) freshValue);
            } else if (!Objects.equals(value, freshValue)) {
                changes.add(new Change(field.getName(), freshValue, value));
                try {
                    field.set(this, freshValue);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (onChange != null && !changes.isEmpty()) onChange.onChange(changes);
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : getClass().getFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) fields.add(field);
        }
        return fields;
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
