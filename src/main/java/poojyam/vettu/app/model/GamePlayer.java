/*
 * Mutable record for one seat. GameState raises its score by one per closed box, and its online
 * flag starts true.
 */
package poojyam.vettu.app.model;

public class GamePlayer {
    public String id, name, symbol;
    public int color, avatar, score;
    /** False while an online player's connection is lost or after the player has left. */
    public boolean online = true;

    public GamePlayer(String id, String name, int color, String symbol, int avatar) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.symbol = symbol;
        this.avatar = avatar;
    }
}
