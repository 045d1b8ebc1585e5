/*
 * Wraps an AudioEntity as a Playable: the path comes from the entity and the duration is reported
 * as 0.
 */
package com.ralberen.common.entity;

import com.ralberen.common.media.audio.Playable;

public class AudioPlayable implements Playable{
	private AudioEntity message;
	public AudioEntity getMessage() {
		return message;
	}
	
	public AudioPlayable(AudioEntity playableMessage) {
		message=playableMessage;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public String getPath() {
		return message.getPath();
	}

	@Override
	public boolean isAudioEqual(Playable audio) {
		// A null argument, or any argument that is not an AudioPlayable, gives false; otherwise
		// the two wrapped entities decide equality.
		if(AudioPlayable.class.isInstance(audio)){
			return message.isTheSame(((AudioPlayable)audio).getMessage());
		}
		return false;
		
	}

}
