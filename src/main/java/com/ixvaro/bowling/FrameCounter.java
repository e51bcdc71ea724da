package com.ixvaro.bowling;

/**
 * Utility class for caculating frame counts
 *
 */
public class FrameCounter {
	long startTime_;
	int frameCount_ = 0;
	
	boolean countFrames_ = false;
	
	void count() {
    	if (countFrames_) {
    		frameCount_++;
    	}
    }
	
	void startFrameCount() {
    	countFrames_ = true;
    	startTime_ = System.currentTimeMillis();
    	frameCount_ = 0;    	
    }
	
	void stopFrameCount() {
    	countFrames_ = false;    	   	
    }
	
	int getFrameCount() {
    	return frameCount_;
    }
	
	 /** Returns the estimated frame rate (total frame count divided by
     * total elapsed time).
     * @return The estimated FPS.
     */
    int getFPS() {
    	int fps =  frameCount_;
	    long t = System.currentTimeMillis() - startTime_;
	    if (t != 0) {
	    	fps = (int)(frameCount_ * 1000 / t);
	    }
	    return fps;
    }
}
