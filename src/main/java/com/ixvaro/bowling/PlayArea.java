package com.ixvaro.bowling;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Game surface. The lane background is split into NUM_IMAGE_PARTS horizontal strips, each with its
 * own scaled bitmap, destination rect and dirty flag. ViewThread calls update() and doDraw().
 */
public class PlayArea extends SurfaceView implements SurfaceHolder.Callback{

	private static int NUM_IMAGE_PARTS = 3;
	private ViewThread thread_;
	private Paint paint_;
	private Model model_;
	private Ball ball_;
	private Rect dstRect_[];
	private Rect clipRect_;
	private Bitmap[] mBitmap_;
	private boolean[] dirtyFlags_;
	private Player playerRef_;
	private BowlingActivity playActRef_;
	private ScoreView svRef_;
	private SoundEffectInterface soundRef_;
	private PinSet pinset_;
	private GestureDetector gestureDetector_;
    private boolean flingDetected_;

	public PlayArea(Context context) {
		super(context);
		init();
	}
	public PlayArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public PlayArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init(){
		dirtyFlags_ = new boolean[NUM_IMAGE_PARTS];
		dstRect_ = new Rect[NUM_IMAGE_PARTS];
		// This is integer division. A height of 800 gives strips of 266 covering rows 0 to 797, so
		// up to NUM_IMAGE_PARTS - 1 bottom rows belong to no strip.
		int partHeight = Model.getBowlingScreenHeight() / NUM_IMAGE_PARTS;
		for(int i=0;i<NUM_IMAGE_PARTS;i++) {
			dirtyFlags_[i] = false;
	     	dstRect_[i] = new Rect(0,					i * partHeight,
			                       Model.getBowlingScreenWidth(),		(i+1) * partHeight);
		}
		// Must come after the rect loop, since each bitmap is scaled to its strip's size.
		loadResorces(getResources());
		model_ = new Model();
		ball_ = new Ball(this, model_);
		ball_.setRollingListener(rollingEventListener_);
		// The pin set is placed using model_, so model_ has to exist first.
		pinset_ = new PinSet(model_.getBottomCenterX(false), model_.getPinPositionY());
		pinset_.loadImage(getResources());
		getHolder().addCallback(this);
		thread_ = new ViewThread(this);
		gestureDetector_ = new GestureDetector(getContext(), new BallGestureDetector());
		gestureDetector_.setIsLongpressEnabled(true);
		flingDetected_ = false;
		paint_ = new Paint();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			paint_.setFilterBitmap(true);
		}
		clipRect_ = new Rect(dstRect_[0]);
		// Pins are clipped to the top strip minus its top tenth. A 266-pixel strip loses 26 rows
		// (266 * 10 / 100).
		clipRect_.top += (clipRect_.height() * 10/100);
		
		// NOTE: This notifies the play area thread that this surface view is 
		//initialized, that way it will not start drawing until this view finishes its
		// initialization, otherwise it may cause a NULL ptr exception.
		
		synchronized(this){notify();}
	}

	/**
	 * Needs setUp() first, because every reference used here comes from it.
	 */
	void reset(){
		svRef_.clearFrames();
		svRef_.getHandler().sendEmptyMessage(0);
		playerRef_.clearScore();
		pinset_.reset();
	}
	/**
	 * Call this before the surface is created, because surfaceCreated() uses soundRef_ without a
	 * null check.
	 */
	void setUp(BowlingActivity playAct, Player player, ScoreView sv, SoundEffectInterface sound){
		playActRef_ = playAct;
		svRef_ = sv;
		playerRef_ = player;
		soundRef_ = sound;
	}
	public void loadResorces(Resources resources) {
		mBitmap_ = new Bitmap[NUM_IMAGE_PARTS];
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ground1);
		mBitmap_[0] = Bitmap.createScaledBitmap(bitmap, 
				                                dstRect_[0].width(), 
				                                dstRect_[0].height(),
				                                true);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ground2);
		mBitmap_[1] = Bitmap.createScaledBitmap(bitmap, 
						                        dstRect_[1].width(),
						                        dstRect_[1].height(),
						                        true); 
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ground3);
		mBitmap_[2] = Bitmap.createScaledBitmap(bitmap,
						                        dstRect_[2].width(),
						                        dstRect_[2].height(),
						                        true); 
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	public void surfaceCreated(SurfaceHolder holder) {
		//restart our view thread if its not already running
		if (!thread_.isAlive()){
			// A Java thread cannot be started twice, so a new ViewThread replaces one that has
			// finished or was never started.
			thread_ = new ViewThread(this);
			thread_.setRunning(true);
			thread_.start();
		}
		soundRef_.init(playActRef_);
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		//stop our thread
		if (thread_.isAlive()){
			// The loop is told to exit and woken from its wait or sleep; a frame in progress
			// finishes before the surface goes.
			thread_.setRunning(false);
			thread_.interrupt();
			try { thread_.join(); } catch (InterruptedException e) { }
		}
		if(soundRef_ != null){
			soundRef_.stopAndrelease();
		}
	}

	/**
	 * There are two modes. Normally, touches feed the gesture detector, which can start a roll.
	 * After a long press, touches instead move the ball sideways until the finger lifts. Returns
	 * false for events nothing consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// check fling
		if (!Model.ballPositionMode_)
		{
			//The gesture events are consumed better if all the events subsequently
			// pass through this.
			if(gestureDetector_.onTouchEvent(event))
			{
				// Rolling starts only once per detected fling and never while the ball is already
				// rolling. The flag is cleared so later events do not restart it.
				if (!ball_.isRolling() && flingDetected_){
					ball_.startRolling();
					flingDetected_ = false;
				}
				return true;
			}
		}
		else
		{
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(Model.ballPositionMode_){
					// check whether ball position is with in the bounds of the screen or not
					if(event.getX() >= ball_.getRadius() && event.getX() <= Model.getBowlingScreenWidth() - ball_.getRadius())
					{
						ball_.setPositionX(event.getX());
					}
				}
				// Lifting the finger always leaves positioning mode, even if the last X was out of
				// range and the ball did not move.
				Model.ballPositionMode_ = false;
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(Model.ballPositionMode_){
					if(event.getX() >= ball_.getRadius() && event.getX() <= Model.getBowlingScreenWidth() - ball_.getRadius())
					{
						ball_.setPositionX(event.getX());
					}
				}
			}
		}
		return false;
	}

	/**
	 * Flags are only ever set to true. A strip is skipped until update() first marks it, and is
	 * redrawn every frame after that.
	 */
	void doDraw(Canvas canvas) {
	    for(int i=0;i<NUM_IMAGE_PARTS;i++) {
	        if(dirtyFlags_[i]) {
	            if(mBitmap_ != null && mBitmap_[i] != null){
	                canvas.drawBitmap(mBitmap_[i], dstRect_[i].left, dstRect_[i].top, null);
	            }
	        }
	    }
		// The clip is saved and restored so it limits only the pins. The ball, drawn last, can
		// cover the whole view and appears above the pins.
		canvas.save();
		canvas.clipRect(clipRect_);
		pinset_.doDraw(canvas);
		canvas.restore();
		ball_.doDraw(canvas);
	}

	/**
	 * While the ball is idle every strip is marked. While it rolls, only the strips it overlaps
	 * are marked.
	 */
	void update() {
        ball_.update();
		for(int i=0;i<NUM_IMAGE_PARTS;i++) {
	        if(!ball_.isRolling() || ball_.isInsideRect(dstRect_[i])) {
	            dirtyFlags_[i] = true;
	        }
		}
	}

	boolean doCollide(Ball ball, int x, int y){
		return pinset_.doCollide(ball,x,y);
	}
	
	void checkCollision(Ball ball){
		// Challenge mode uses the expert collision rules.
		if(Model.isChallenge())
			pinset_.checkCollisionExpert(ball);
		else
			pinset_.checkCollision(ball);
	}

	void resetCollisionCheck(){
		pinset_.resetCollisionCheck();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    setMeasuredDimension(measureWidth(widthMeasureSpec),
	            measureHeight(heightMeasureSpec));
	}
	/**
	 * EXACTLY wins. Otherwise the model width is used, capped by AT_MOST; UNSPECIFIED gets the
	 * full model width.
	 */
	private int measureWidth(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	        result = specSize;
	    } else {
	        // Use the bowling screen width
	        result = Model.getBowlingScreenWidth();
	        if (specMode == MeasureSpec.AT_MOST) {
	            // Respect AT_MOST value if that was what is called for by
	            // measureSpec
	            result = Math.min(result, specSize);
	        }
	    }
	    return result;
	}
	/**
	 * Same rules as measureWidth(), using the model height.
	 */
	private int measureHeight(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.EXACTLY) {
	        // We were told how big to be
	        result = specSize;
	    } else {
	        // Use the bowling screen height
	        result = Model.getBowlingScreenHeight();
	        if (specMode == MeasureSpec.AT_MOST) {
	            // Respect AT_MOST value if that was what is called for by
	            // measureSpec
	            result = Math.min(result, specSize);
	        }
	    }
	    return result;
	}

	/**
	 * A class to get fling parameters
	 *
	 */
    private class BallGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum upward travel in pixels. The swipe must end more than 5 pixels above where it
         * started.
         */
        private static final int SWIPE_MIN_DISTANCE = 5;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception while reading the events is treated as no fling.
            try {
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
                    // Only a ball at rest counts, and only if the swipe began on it. Adding 0.5
                    // rounds non-negative coordinates to the nearest pixel, e.g. 10.6 to 11.
                    if(ball_.getSpeed() == 0 && 
                    		ball_.isPointInside((int)(e1.getX() + 0.5f), (int)(e1.getY() + 0.5f)))
                    {
                    	ball_.setRollingParameters(e1, e2, velocityX, velocityY);
                    	flingDetected_ = true;
                        return true;
                    }
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
 
        //need to implement onDown() by true otherwise, above code will not work.
        @Override
        public boolean onDown(MotionEvent e) {
            return true; 
        }

        //this is called when ball is hold for long, position can be changed
        @Override
        public void onLongPress(MotionEvent e) {
        	// Positioning is refused while the ball still has speed.
        	if(ball_.getSpeed() == 0){
        		Model.ballPositionMode_ = true;
        	}
        }
    }
    
	/**
	 * Called between rolls. Pins are restored only after a complete frame, so a second roll faces
	 * the pins left standing.
	 */
	void readyForNextFrame(){
		//reset the pins once the frame is complete
		if(playerRef_.isFrameComplete() == true){
			pinset_.reset();
		}
		ball_.setInitialPosition();
		resetCollisionCheck();
		// check if the games is finished.
		if(playerRef_.isCurrentGameOver()){
			playActRef_.getHandler().sendEmptyMessage(0);
		}
	}
	
	RollingEventListener rollingEventListener_ = new RollingEventListener(){

		@Override
		public void onRollingStart() {
 	       soundRef_.playStrike1();
		}

		@Override
		public void onRollingStop() {
	      	// Order matters here. The pin count is added first because addScore() can advance the
	      	// frame that updateScore() then redraws.
	      	ball_.stopRolling();
        	playerRef_.addScore(pinset_.getScore());
        	svRef_.updateScore(playerRef_.getCurrentFrame());
        	svRef_.getHandler().sendEmptyMessage(0);
        	// Message 1 is delayed by 1500 ms, so the result stays on screen before the activity
        	// handles it.
        	playActRef_.getHandler().sendEmptyMessageDelayed(1,1500);
		}

		@Override
		public void onCollision() {
			soundRef_.playStrike2();
		}
    	
    };
    
    /**
     * Bitmaps are dropped so doDraw() skips the background. soundRef_ becomes null, which
     * surfaceDestroyed() checks for.
     */
    public void releaseResources(){
    	for(int i=0;i<NUM_IMAGE_PARTS;i++) {
    		mBitmap_[i] = null;
    	}
    	mBitmap_ = null;
    	ball_.releaseResources();
    	pinset_.releaseResources();
    	soundRef_.stopAndrelease();
    	soundRef_ = null;
    }
}
