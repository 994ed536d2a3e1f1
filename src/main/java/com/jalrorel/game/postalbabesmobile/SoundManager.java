/*
 * Loads one player per clip name from the app's assets and controls the players by index, with
 * soundEnabled as a global on or off switch. loadClip tries each file extension in order and keeps
 * the first asset that opens. Clips that fail to load stay null and are skipped by play, release
 * and pauseAll. play acts only on a prepared clip that is not playing: it sets the loop mode,
 * seeks to the start and returns the index, or -1.
 */
package com.jalrorel.game.postalbabesmobile;

import android.content.res.AssetFileDescriptor;

public final class SoundManager {

    public SoundPlayer[] clips;

    public static int maxChannels = 4;

    /**
     * Tried in this order, so an .ogg asset wins over an .mp3 or .mid with the same name.
     */
    private static String[] extensions = new String[] { ".ogg", ".mp3", ".mid", };

    public static boolean soundEnabled = false;

    private SoundManager(String[] clipPaths) {
        clips = new SoundPlayer[clipPaths.length];

        for (int i = 0; i < clipPaths.length; i++) {
            // A clip with no asset under any of the extensions becomes null.
            clips[i] = loadClip(clipPaths[i]);
        }
        AppCtrl.context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
    }

    public SoundManager(String[] clipPaths, int maxPlayers, boolean resample0) {
        this(clipPaths);
    }

    private SoundPlayer loadClip(String path) {
        AssetFileDescriptor res = null;
        for (int i = 0; i < extensions.length; i++) {
            // Example: the name "/music" is tried as "/music.ogg", then "/music.mp3", then
            // "/music.mid".
            String actual = path + extensions[i];
            try {
                res = AppCtrl.getResourceAsAssetFileDescriptor(actual);
                if (res != null)
                    return new SoundPlayer(this, res);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public final int play(int clipIdx, int loops) {
        // Returns -1 when sound is off or the clip did not load. A clip that is already playing is
        // left as it is, and its index is returned.
        if (!soundEnabled || clips[clipIdx] == null) {
            return -1;
        } else if (clips[clipIdx].isPlaying()) {
        } else {
            try {
                if (clips[clipIdx].prepared) {
                    clips[clipIdx].loopCount = loops;
                    // A loop count of -1 means endless looping.
                    clips[clipIdx].setLooping(loops == -1);
                    clips[clipIdx].seekTo(0);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return clipIdx;
    }

    /** release all clips */
    public final void release() {
        if (clips != null) {
            for (int i = 0; i < clips.length; i++) {
                if (clips[i] == null)
                    continue;
                clips[i].release();
                clips[i] = null;
            }

            // After release the array is null, so a second call does nothing.
            clips = null;
        }
    }

    public final void pauseAll() {
        for (int i = 0; i < clips.length; i++) {
            if (clips[i] != null) {
                if (clips[i].isPlaying())
                    clips[i].pause();
            }
        }
    }
}
