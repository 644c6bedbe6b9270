package com.lemon.play.majiang;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 牌桌与声音: the table style, the computer players' level, and the voices and sounds played
 * through SoundPool. The recordings are plain placeholder tones, res/raw/s<id>.wav.
 */
public class Game {

	/** -1 is the title screen; 0..6 pick the tables b0..b6. */
	public int tableStyle = -1;
	/** The computer players take a peng, kong or chi when a random draw falls below level / 10. */
	int level;
	SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
	SparseIntArray sounds = new SparseIntArray();

	public Game(Context context) {
		// Voices 1..34 name tiles 0..33, 35 吃, 36 碰, 37 杠, 38 胡, 77 a button, 79 a win; sound 80
		// is the tick of a new pick.
		for (int id = 1; id <= 80; id++) {
			int res = context.getResources().getIdentifier("s" + id, "raw", context.getPackageName());
			if (res != 0)
				sounds.put(id, soundPool.load(context, res, 1));
		}
	}

	public void chooseTable() {
		tableStyle = (int)(Math.random() * 7);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** Every seat speaks with the same voice. */
	public void playVoice(int seat, int id) {
		playSound(id);
	}

	public void playSound(int id) {
		if (sounds.indexOfKey(id) >= 0)
			soundPool.play(sounds.get(id), 1f, 1f, 0, 0, 1f);
	}
}
