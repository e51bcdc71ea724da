/*
 * Holds one bowling frame's two rolls, its running score and where it is drawn on the score sheet.
 * addScore records rolls, storing a strike or spare as a negative marker instead of a pin count,
 * and sets scoreAvailable_ only for an open frame. Strike and spare bonuses are added later
 * through updateScore and setScoreAvailable. setPosition must run before any draw call, since
 * drawFrame, showScore, showTotalScore and showFrameNo all read the rectangles it computes.
 */
package com.ixvaro.bowling;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Frame class representing one frame in bowling
 *
 */
class Frame {
	/**
	 * The negative markers can never clash with a pin count, which is always 0 to 10.
	 */
	final static int BALL_ROLLED_STRIKE = -2;
	final static int BALL_ROLLED_SPARE = -3;
    final static int BALL_NOT_ROLLED = -1;
	private final static int TEXT_SIZE = 16;
    int frameId_ = 0;
	int[] balls_;
	int curBall_;
	private Rect outerRect_;
	private Rect innerRect_;
	private Rect frameNoRect_;
	private boolean scoreAvailable_;
	private Paint paint_;
	private int textSize_;
	private int score_;

	Frame(int frameId) {
        frameId_ = frameId;
		balls_ = new int[2];
		balls_[0] = BALL_NOT_ROLLED;
		balls_[1] = BALL_NOT_ROLLED;
		curBall_ = 0;
		outerRect_ = new Rect();
		innerRect_ = new Rect();
		frameNoRect_ = new Rect();
		scoreAvailable_ = false;
		score_ = 0;
        textSize_ = Model.applyDensity(TEXT_SIZE);
        paint_ = new Paint();
		paint_.setColor(Color.WHITE);
        paint_.setStyle(Paint.Style.STROKE);
        paint_.setAntiAlias(true);
        paint_.setTextSize(textSize_);
        paint_.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * A roll is only taken while the current slot is still unrolled, and curBall_ only moves from
	 * 0 to 1, so rolls after the second are dropped. For example 6 then 4 stores 6 and a spare
	 * marker with score_ 10 and no score shown, while 3 then 5 stores both counts, score_ 8, and
	 * marks the score available.
	 */
	public void addScore(int score) {
		/* If ball not rolled */
		if(balls_[curBall_] == BALL_NOT_ROLLED) {
			/*  If first ball.the check for strike */
			if(curBall_ == 0) {
				if(score == 10) {
					balls_[curBall_] = BALL_ROLLED_STRIKE;
				}
				else {
					balls_[curBall_] = score;
				}
				// A strike or spare leaves scoreAvailable_ false because its total still waits for
				// bonus rolls.
				score_ = score;
				curBall_++;
			}			
			else if(curBall_ == 1) {
				if(balls_[0] + score == 10) {
					balls_[curBall_] = BALL_ROLLED_SPARE;
				}
				else {
					balls_[curBall_] = score;
					scoreAvailable_ = true;
				}
				score_ += score;
			}
		}
	}
	
	/**
	 * A strike finishes the frame after one ball; otherwise both slots must hold a roll.
	 */
	boolean isComplete() {
		if(balls_[0] == BALL_ROLLED_STRIKE ||
		   (balls_[0] != BALL_NOT_ROLLED &&
	        balls_[1] != BALL_NOT_ROLLED) ) 
			return true;
		return false;
	}
	
	public  boolean isStrikeHit() {
		if(balls_[0] == BALL_ROLLED_STRIKE)
			return true;		
		return false;
	}
	
	public  boolean isSpareHit() {
		if(balls_[1] == BALL_ROLLED_SPARE)
			return true;
		return false;
	}
	
	void drawFrame(Canvas canvas) {
		canvas.drawRect(outerRect_, paint_);
	    canvas.drawRect(innerRect_, paint_);
	    canvas.drawRect(frameNoRect_, paint_);
	}
	
	/**
	 * Frames sit side by side in cells of ScoreView.width_: with a width of 40, position 2 spans x
	 * 80 to 120, the second-ball box is its right half from 100 in the top half, and the frame
	 * number strip lies below from height_ to 1.25 times height_.
	 */
	void setPosition(int posNo) {
		// Main outer rectangle
	    outerRect_.left = ScoreView.width_ * posNo;
	    outerRect_.top = 2;
	    outerRect_.right = ScoreView.width_ * posNo + ScoreView.width_;
	    outerRect_.bottom = ScoreView.height_;
	    
	    // Inner rectangle
	    innerRect_.left = outerRect_.left + ScoreView.width_ / 2;
	    innerRect_.top = 2;
	    innerRect_.right = outerRect_.right;	                
	    innerRect_.bottom = ScoreView.height_ / 2;
	    
	    // Frame No rectangle
	    frameNoRect_.left = ScoreView.width_ * posNo;
	    frameNoRect_.top = ScoreView.height_;
	    frameNoRect_.right = outerRect_.right;
	    frameNoRect_.bottom = ScoreView.height_ + ScoreView.height_ / 4; 
	}
	
	void showScore(Canvas canvas) {
		/* Show first ball rolled */
		if(balls_[0] != BALL_NOT_ROLLED) {
			String scoreStr;
			if(balls_[0] == BALL_ROLLED_STRIKE)
				scoreStr = "X";
			else
				scoreStr = Integer.toString(balls_[0]);
			canvas.drawText(scoreStr, outerRect_.centerX() - outerRect_.width() / 4,
			                outerRect_.centerY() - textSize_ / 2, paint_);
			
			/* Show second ball rolled */
			if(balls_[1] != BALL_NOT_ROLLED) {
				if(balls_[1] == BALL_ROLLED_SPARE)
					scoreStr = "/";
				else
					scoreStr = Integer.toString(balls_[1]);
				canvas.drawText(scoreStr, innerRect_.centerX(),
		                innerRect_.bottom - textSize_ / 2, paint_);			
			}
		}
	}
	
	/* 
	 *  Method to show total score
	 */
	void showTotalScore(Canvas canvas, int score) {
		// The bold typeface is set only for this text and put back afterwards because paint_ is
		// shared with the other draw calls.
		if(scoreAvailable_) {
	        paint_.setTypeface(Typeface.DEFAULT_BOLD);
		    canvas.drawText(Integer.toString(score), outerRect_.centerX() - outerRect_.width() / 4,
		               outerRect_.bottom - textSize_ / 2, paint_);
		    paint_.setTypeface(Typeface.DEFAULT);
		}
	}
	
	/* 
	 *  Method to show current frame no
	 */
	void showFrameNo(Canvas canvas, int frameNo) {
	    canvas.drawText(Integer.toString(frameNo), frameNoRect_.centerX(),
	               frameNoRect_.bottom, paint_);
	}
	
	/*  Reset score */
	void reset() {
		// Only the roll slots and ball index are cleared; score_ and scoreAvailable_ keep their
		// values.
		balls_[0] = BALL_NOT_ROLLED;
		balls_[1] = BALL_NOT_ROLLED;
		curBall_ = 0;
	}
	/*  Get score of a frame */
	int getScore() {
		return score_;
	}
    /*  Add given score for the frame */
	void updateScore(int score) {
		score_ += score;
	}
	boolean isScoreAvailable() {
		return scoreAvailable_;
	}
	void setScoreAvailable(boolean scoreAvail) {
		scoreAvailable_ = scoreAvail;
	}
}
