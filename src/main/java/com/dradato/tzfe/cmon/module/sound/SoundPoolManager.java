/*
 * initialize builds one shared SoundPool and loads the three clips, and each play method plays its
 * stored id once. Everything is static, so a single pool serves the whole process.
 */
package com.dradato.tzfe.cmon.module.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.dradato.tzfe.R;
import com.dradato.tzfe.cmon.Config;
import com.dradato.tzfe.cmon.module.storage.PreferenceManager;

/**
 * The game's sound effects. They play only while the SOUND_EFFECT preference is "ON".
 */
public class SoundPoolManager {

    private static SoundPool soundPool;
    private static int moveSoundId;
    private static int winSoundId;
    private static int loseSoundId;

    public synchronized static void initialize(Context context) {
        // Only the first call builds the pool; later calls, with any context, do nothing. At most
        // three effects sound at once.
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
            moveSoundId = soundPool.load(context, R.raw.move, 1);
            winSoundId = soundPool.load(context, R.raw.win, 1);
            loseSoundId = soundPool.load(context, R.raw.lose, 1);
        }
    }

    public static void playMove() {
        play(moveSoundId);
    }

    public static void playWin() {
        play(winSoundId);
    }

    public static void playLose() {
        play(loseSoundId);
    }

    private static void play(int soundId) {
        // Before initialize nothing plays, and a missing preference fails the equals check, so
        // sound stays off.
        if (soundPool != null && "ON".equals(PreferenceManager.getStringValue(Config.SOUND_EFFECT))) {
            // Full volume on both channels, priority 1, no loop, normal speed.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
