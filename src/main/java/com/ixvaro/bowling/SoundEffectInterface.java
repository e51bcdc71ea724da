/*
 * Sound operations the game calls: load, play either clip, stop and release, and mute control.
 */
package com.ixvaro.bowling;

import android.content.Context;

public interface SoundEffectInterface {
	public void init(Context context);
	public void playStrike1();
	public void playStrike2();
	public void stopAndrelease();
	public void setMute(boolean mute);
	public boolean getMute();
}
