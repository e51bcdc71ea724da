package com.ixvaro.bowling;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread{

    /**
     * This is 1/30 of a second, about 0.0333. With MINIMUM_FRAME_RATE at 15, MAX_CYCLES_PER_FRAME
     * below is (1/15)/(1/30) = 2.
     */
    static final double UPDATE_INTERVAL = 1/ (double)ViewThread.MAXIMUM_FRAME_RATE;
    static final int MINIMUM_FRAME_RATE	 = 15;
    static final int MAXIMUM_FRAME_RATE	 = 30;
    
    // the number of UPDATE_INTERVAALs that is allowed to pass before we 
    //need to skip rendering frames to catch up. this is 'seconds per frame'
    
    static final double MAX_CYCLES_PER_FRAME= 1 / (double)MINIMUM_FRAME_RATE/UPDATE_INTERVAL;

    // This calculation is used to track the number of UPDATE_INTERVAALs we 
    //owe to bring the simulation game logic up to real time.
    static double lastFrameTime = 0.0f;
    /**
     * These fields are static, so every ViewThread shares them. A thread started after the surface
     * is recreated measures from the last frame of the previous one.
     */
    static double cyclesLeftOver = 0.0f;
    double currentTime; // The current time in milliseconds.
    double updateIterations; // The number of times we need to update our game logic.
    private volatile boolean mRun = false;
    final int FRAMES_PER_SECOND = 40;
    /**
     * Target frame time: 1000 / 30, about 33.3 ms.
     */
    final float SKIP_TICKS = 1000 / (float)MAXIMUM_FRAME_RATE;


    private PlayArea pa_;

    private SurfaceHolder holder_;

    public ViewThread(PlayArea pa) {
        pa_ = pa;
        holder_ = pa_.getHolder();
    }

    public void setRunning(boolean run) {
        mRun = run;
    }

    @Override
    public void run() {
		try {
			// wait until the initialization of SurfaceView is done
			synchronized (pa_) { pa_.wait(3000L); }
			    
			// Cleared because the static value may hold a previous thread's remainder.
			cyclesLeftOver = 0;
	        while (mRun) {
	        	// current time in milliseconds
	        	currentTime = System.currentTimeMillis();
	        	// sleep for the rest of the frame time
	        	long sleepTime = (long)(SKIP_TICKS - (long)(currentTime - lastFrameTime));
	        	// The time is read before sleeping. For example, 10 ms since the last frame sleeps
	        	// 23 ms, but only the 10 ms enter the sum below. While lastFrameTime is still 0,
	        	// no sleep happens.
	        	if(sleepTime > 0)
	        		Thread.sleep(sleepTime);
	        	// The elapsed milliseconds are turned into seconds. The sum is capped at
	        	// MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL, about 0.0667, so each pass runs at most
	        	// two update() calls.
	        	updateIterations = ((currentTime - lastFrameTime) / 1000 + (cyclesLeftOver));
	        	//cap 
	        	if(updateIterations >  MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL){
	        		updateIterations = MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL;
	        	}
	        	// Only whole intervals are consumed. The remainder carries over to the next pass.
	        	while ( updateIterations >= UPDATE_INTERVAL){
	        		updateIterations -= UPDATE_INTERVAL;
	        		pa_.update();
	        	}
	       		cyclesLeftOver = updateIterations;
	        	lastFrameTime = currentTime;
	        	// lockCanvas() returns null when the surface is unavailable, and that pass then
	        	// draws nothing.
	        	Canvas canvas = holder_.lockCanvas();
	            if (canvas != null) {
	            	pa_.doDraw(canvas);
	                holder_.unlockCanvasAndPost(canvas);
	            }
	        }
        } catch (InterruptedException ie) {
			// An interruption ends the thread.
			ie.printStackTrace();
		} 
    }

}
