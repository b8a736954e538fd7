/*
 * Loads one sound clip into a SoundPool when constructed and plays clips by string key. All state
 * is static, so init must run before play.
 */
package altevel.noUse;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import net.altevel.R;

public class MtbSamplePlayer {

    private static HashMap<String, Integer> idmap;
    private static MtbSamplePlayer instance;
    private static SoundPool sp;

    public static void init(Context context) {
        instance = new MtbSamplePlayer(context);
    }

    private MtbSamplePlayer(Context _context) {

        // Up to 5 streams can play at once on the music stream.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        int soundId = sp.load(_context, R.raw.puchi_003, 1);

        idmap = new HashMap<String, Integer>();
        // "test" is the only key registered.
        idmap.put("test", soundId);

    }

    public static void play(String key) {

        // A key with no entry returns null, and unboxing it to int throws NullPointerException.
        int id = idmap.get(key);
        // Full volume on both channels, priority 1, no loop, normal rate.
        sp.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public static MtbSamplePlayer getInstance() {

        return instance;
    }

    @Override
    public void finalize() {
        sp.release();
    }


}
