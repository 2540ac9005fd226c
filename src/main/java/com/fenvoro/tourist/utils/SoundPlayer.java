/*
 * Plays a raw sound resource once by loading it into a SoundPool; playback starts from the
 * load-complete listener on a single-thread executor. The volume is the music stream's current
 * level divided by its maximum, measured once when the player is built. The Context is held
 * weakly, and release frees the pool and shuts the executor down.
 */
package com.fenvoro.tourist.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类说明：每次用法示例：
 * 1、先new 出来一个对象
 * 2、调用playSingleSound();
 * 3、退出页面前执行release()
 */

public class SoundPlayer{

    /**
     * At most two streams from this pool play at the same time.
     */
    private final int MAX_STREAMS = 2;



    private SoundPool mSoundPool;

    /**
     * Lies between 0 and 1. For example, a current volume of 6 out of 15 gives 0.4 for both
     * channels.
     */
    private float volumnRatio;

    private WeakReference<Context> mContext;

    /**
     * A single worker thread runs plays in submission order; release() shuts it down.
     */
    private ThreadPoolExecutor controlSoundExecutor =
            new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public SoundPlayer(Context context) {
        mContext = new WeakReference<>(context);
        initSoundPool();
    }

    private void initSoundPool() {

        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        // mContext.get() is read right after the constructor stored it, while the caller still
        // holds the Context.
        AudioManager am = (AudioManager) mContext.get().getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumnRatio = audioCurrentVolumn / audioMaxVolumn;


        // 加载完成后立即播放
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool sp, final int soundID, int status) {
                // Status 0 marks a successful load; sounds from any other status are not played.
                if(status==0){
                    controlSoundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Priority 1, loop 0 plays the sound once, and rate 1 is normal speed.
                            sp.play(soundID, volumnRatio, volumnRatio, 1, 0, 1);
                        }
                    });
                }
            }
        });
    }


    /**
     * 只支持单个音乐播放
     * @param resId 音频资源id
     * @param period 未使用
     * @param loop 未使用
     */
    public void playSingleSound(int resId, long period, boolean loop) {

        if (mContext.get() != null) {
            // Each call loads the resource again and gets a new sound ID, and playback starts only
            // from the load-complete listener. Nothing plays if the Context has been collected.
            mSoundPool.load(mContext.get(), resId, 1);
        }
    }


    public void release() {

        // After this, the pool field is null and the executor accepts no new tasks.
        if(mSoundPool!=null){
            mSoundPool.release();
        }
        mSoundPool = null;
        controlSoundExecutor.shutdown();
    }

}
