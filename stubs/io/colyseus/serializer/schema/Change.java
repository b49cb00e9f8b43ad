/* Replacement for the Colyseus Java client's state change record (the client is not served here). */
package io.colyseus.serializer.schema;

public class Change {
    public final String field;
    public final Object value, previousValue;

    public Change(String field, Object value, Object previousValue) {
        this.field = field;
        this.value = value;
        this.previousValue = previousValue;
    }

    @Override public String toString() {
        return field + ": " + previousValue + " -> " + value;
    }
}
