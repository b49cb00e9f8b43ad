/*
 * Synchronized state for one seat in an online room: its name, letter, avatar number and whether
 * it is connected.
 */
package me.galvovex.poojyamvettuonline.schema;

import io.colyseus.serializer.schema.Schema;

public class Player extends Schema {
    /** The player's session id. */
    public String id;
    public String name, letter;
    public float avatar;
    public boolean isOnline;
}
