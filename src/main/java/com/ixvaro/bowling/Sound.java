/*
 * Plays two sound clips through MediaPlayer unless muted. After stopAndrelease, init must run
 * again before any clip can play.
 */
package com.ixvaro.bowling;

import android.content.Context;
import android.media.MediaPlayer;

public class Sound implements SoundEffectInterface {
    private MediaPlayer mp1_, mp2_;
    float volume_ = 8.0f;
    boolean mute_ = false;	
    
    Sound(Context context)
    {
    	init(context);
    }
    
    public void init(Context context) {
    	try{
    	   // MediaPlayer.create returns null when a clip cannot be prepared. On an exception both
    	   // fields are nulled, so the play methods skip playing.
    	   mp1_ = MediaPlayer.create(context, R.raw.strike1);
           mp2_ = MediaPlayer.create(context, R.raw.strike2); 	
    	}catch(Exception e){
    		mp1_ = null;
    		mp2_ = null;
    	}
    }
    
    @Override
    public void playStrike1()
    {
    	try{
	    	// Errors from a player in a bad state are swallowed, so a failing sound never stops
	    	// the game.
	    	if(!mute_ && mp1_ != null){
	   		mp1_.setVolume(volume_, volume_);
	        mp1_.start();
        }
    	}catch(Exception e){}
    }
    
    @Override
    public void playStrike2()
    {
    	try{
	    	if(!mute_ && mp2_ != null){
	    		mp2_.setVolume(volume_, volume_);
	    		mp2_.start();
	    	}
    	}catch(Exception e){}
    }
    
    @Override
    public void stopAndrelease()
    {
    	try{
	    	mp1_.stop();
	    	mp2_.stop();
	    	
	    	mp1_.release();
	    	mp2_.release();
    	}catch(Exception e){
    		
    	}
    }
    
    @Override
    public void setMute(boolean mute){
    	mute_ = mute;
    }
    
    @Override
    public boolean getMute(){
    	return mute_;
    }
}
