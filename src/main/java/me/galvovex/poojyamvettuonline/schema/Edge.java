/*
 * Synchronized room state for one drawn line, holding its two dots' rows and columns as floats.
 */
package me.galvovex.poojyamvettuonline.schema;

import io.colyseus.serializer.schema.Schema;

/** A line drawn in an online room, from its top or left dot. */
public class Edge extends Schema {
    public float r1, c1, r2, c2;
}
