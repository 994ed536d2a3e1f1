/*
 * Wraps MediaPlayer around an asset range, prepares it synchronously in the constructor, and
 * replays it loopCount times. Each completion with loopCount above 1 decrements it and seeks to 0,
 * and every finished seek starts playback, so with loopCount 3 the clip plays three times.
 */
package com.jalrorel.game.postalbabesmobile;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

final class SoundPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	
	public int loopCount = 1;
	
	public boolean prepared = false;

	public SoundPlayer(SoundManager caller,
			AssetFileDescriptor afd) throws IOException {
		super();

		setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		setOnSeekCompleteListener(this);
		setOnCompletionListener(this);
		setOnPreparedListener(this);
		prepare();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(loopCount > 1){
			--loopCount;
			mp.seekTo(0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		/*start playing*/
		mp.start();
	}

	@Override
	public void release() {
		/*release*/
		prepared = false;
		super.release();
	}

}
