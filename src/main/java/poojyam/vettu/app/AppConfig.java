/*
 * Holds the constant ad unit id for the end-of-game interstitial.
 */
package poojyam.vettu.app;

public class AppConfig {
    /** The interstitial shown at the end of a game. */
    public static final String adUnitId = "poojyam-vettu-game-over-interstitial";
}
