/*
 * Synchronized state of an online room, named by MainActivity as the room's state type when it
 * joins; both maps start empty and are filled by the room.
 */
package me.galvovex.poojyamvettuonline.schema;

import io.colyseus.serializer.schema.MapSchema;
import io.colyseus.serializer.schema.Schema;

/** An online room's state: the dot grid's size, the players by session id and the drawn edges. */
public class Grid extends Schema {
    public float rows, columns;
    public MapSchema<Player> players = new MapSchema<>();
    public MapSchema<Edge> edges = new MapSchema<>();
}
