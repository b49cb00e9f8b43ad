/*
 * Plays short raw sounds through one process-wide SoundPool, built on the first play call. The
 * first request for a resource only starts loading it and records the pool's id. The load-complete
 * listener then plays it, and later requests play the recorded id at once. release frees the pool
 * and forgets every id, so the next play builds a new pool and loads again. Both methods lock the
 * instance, so the pool and the map always change together.
 */
package core.game.base.audio;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/** Plays short raw sounds, loading each once and keeping it until release. */
public class SoundPlayer {
    private static final SoundPlayer instance = new SoundPlayer();

    public SoundPool pool;
    /** Raw resource id to the pool's sound id. */
    public final Map<Integer, Integer> sounds = new HashMap<>();

    public static SoundPlayer getInstance() {
        return instance;
    }

    public synchronized void play(Context context, int rawId) {
        if (pool == null) {
            pool = new SoundPool.Builder().setMaxStreams(4).build();
            // A sound is played as soon as its first load completes.
            pool.setOnLoadCompleteListener((loaded, soundId, status) -> {
                if (status == 0) loaded.play(soundId, 1, 1, 1, 0, 1);
            });
        }
        Integer soundId = sounds.get(rawId);
        if (soundId == null) {
            sounds.put(rawId, pool.load(context, rawId, 1));
        } else {
            pool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    public synchronized void release() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
        // The ids are cleared along with the pool because a sound id belongs to the pool that
        // loaded it.
        sounds.clear();
    }
}
