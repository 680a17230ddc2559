package com.weldevo.churchorgan.Common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.weldevo.churchorgan.PianoConst;

/**
 * Sound engine: one sample per key (res/raw/key0 to key87), loaded into a SoundPool. A key's note
 * lasts while the key is held, so its stream is kept until stopPlay.
 */
public class PlaySound {
    /**
     * Known before the pool is made, because the splash may poll before loading starts.
     */
    public static int soundsCount = PianoConst.PIANOWHITEKEYSCOUNT + PianoConst.PIANOBLACKKEYSCOUNT;
    /**
     * Incremented by the pool's load callbacks and read by the splash while it polls, so it is
     * volatile for visibility between threads.
     */
    public static volatile int loadedSoundsCount = 0;

    private SoundPool m_SoundPool;
    private int[] m_nSoundIds = new int[soundsCount];
    private int[] m_nStreamIds = new int[soundsCount];

    public PlaySound(Context context) {
        // At most 10 streams sound at once.
        m_SoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        m_SoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> loadedSoundsCount++);

        for (int i = 0; i < soundsCount; ++i) {
            int resId = context.getResources().getIdentifier("key" + i, "raw", context.getPackageName());
            m_nSoundIds[i] = m_SoundPool.load(context, resId, 1);
        }
    }

    public boolean playSound(Context context, int keyId) {
        // Looped until the key is released.
        m_nStreamIds[keyId] = m_SoundPool.play(m_nSoundIds[keyId], 1f, 1f, 1, -1, 1f);
        // SoundPool.play returns 0 when nothing started.
        return m_nStreamIds[keyId] != 0;
    }

    /**
     * Silent and not looped; its stream id is not kept, so stopPlay never reaches it.
     */
    public boolean playMutedSound(int keyId) {
        return m_SoundPool.play(m_nSoundIds[keyId], 0f, 0f, 0, 0, 1f) != 0;
    }

    public void stopPlay(int keyId) {
        m_SoundPool.stop(m_nStreamIds[keyId]);
        // Cleared so the array holds only streams still sounding.
        m_nStreamIds[keyId] = 0;
    }

    public void release() {
        m_SoundPool.release();
    }
}
