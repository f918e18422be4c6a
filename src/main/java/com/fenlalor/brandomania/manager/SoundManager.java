/*
 * Plays the game's short sound effects through one SoundPool held by a lazily created singleton.
 * The private constructor loads eight MP3 samples from the assets "sounds" folder and keeps each
 * returned sample id. getInstance must run once before any sound is heard, because every static
 * play method does nothing while the instance is null. Each play method also asks GameManager
 * whether sound is enabled before playing.
 */
package com.fenlalor.brandomania.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class SoundManager {
    private static SoundManager instance;
    SoundPool soundPool;
    MediaPlayer mediaPlayer;
    /**
     * Sample ids returned by SoundPool.load; each play method passes its id back to the same pool.
     */
    int buttonSoundId = 0,
    	wrongSoundId = 0,
    	almostSoundId = 0,
    	correctSoundId = 0,
    	hintSoundId = 0,
    	bombSoundId = 0,
    	gamefinishedSoundId = 0,
    	purchaseSoundId = 0,
    	shuffleSoundId = 0;
    private Context context;
    
    private SoundManager(Context c) {
    	context = c;
        // Up to 16 samples can sound at once on the music stream; the last argument is the
        // sample-rate converter quality.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        mediaPlayer = new MediaPlayer();
        
        try {
			// SoundPool.load returns right away and decodes in the background, so a play call made
			// just after construction may stay silent.
			AssetFileDescriptor descriptor = context.getAssets().openFd("sounds/keyboard.mp3");
			buttonSoundId = soundPool.load(descriptor, 1);
			
			descriptor = context.getAssets().openFd("sounds/wrong.mp3");
			wrongSoundId = soundPool.load(descriptor, 1);

			descriptor = context.getAssets().openFd("sounds/almost.mp3");
			almostSoundId = soundPool.load(descriptor, 1);

			descriptor = context.getAssets().openFd("sounds/correct.mp3");
			correctSoundId = soundPool.load(descriptor, 1);
			
			descriptor = context.getAssets().openFd("sounds/hint.mp3");
			hintSoundId = soundPool.load(descriptor, 1);
			
			descriptor = context.getAssets().openFd("sounds/bomb.mp3");
			bombSoundId = soundPool.load(descriptor, 1);
			
			descriptor = context.getAssets().openFd("sounds/purchase.mp3");
			purchaseSoundId = soundPool.load(descriptor, 1);
			
			descriptor = context.getAssets().openFd("sounds/shuffle.mp3");
			shuffleSoundId = soundPool.load(descriptor, 1);
			
		} catch (IOException e) {
			// A missing asset aborts construction, so getInstance throws and instance stays null.
			throw new RuntimeException(e);
		}
    }
    
    /**
     * Synchronized so two threads cannot build two pools; only the first Context passed is kept,
     * and later ones are ignored.
     */
    public synchronized static SoundManager getInstance(Context c) {
        if (instance == null) {
        	instance = new SoundManager(c);
        }
        return instance;
    }

    public static void playShuffleSound() {
        // Arguments are sample id, left and right volume, priority 0, loop 0 (play once) and rate
        // 1 (normal speed).
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	instance.soundPool.play(instance.shuffleSoundId, 1, 1, 0, 0, 1);
        }    	
    }

    public static void playPurchaseSound() {
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	instance.soundPool.play(instance.purchaseSoundId, 1, 1, 0, 0, 1);
        }    	
    }

	public static void playButtonSound() {
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	instance.soundPool.play(instance.buttonSoundId, 1, 1, 0, 0, 1);
        }
    }

    public static void playBombSound() {
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	instance.soundPool.play(instance.bombSoundId, 1, 1, 0, 0, 1);
        }    	
    }

    public static void playWrongAnswerSound() {
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	// Unlike the other sounds, this one is played with volume arguments of 4 instead of 1.
        	instance.soundPool.play(instance.wrongSoundId, 4, 4, 0, 0, 1);
        }
    }

    public static void playAlmostCorrectAnswerSound() {
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	instance.soundPool.play(instance.almostSoundId, 1, 1, 0, 0, 1);
        }
    }

    public static void playCorrectAnswerSound() {
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	instance.soundPool.play(instance.correctSoundId, 2, 2, 0, 0, 1);
        }
    }

    public static void playHintSound() {
        if (instance!=null && GameManager.getGameManager(instance.context).isSoundEnabled()) {
        	instance.soundPool.play(instance.hintSoundId, 1, 1, 0, 0, 1);
        }
    }
}
