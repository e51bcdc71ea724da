package com.ixvaro.bowling;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * Score sheet: one row of VISIBLE_FRAMES frame boxes with the frame numbers under them. It holds
 * the game's 12 frames, which Player scores; the row moves on once play passes its last box.
 */
public class ScoreView extends View {
	/** 6 boxes of 53 dp fill a 320 dp wide screen. */
	static final int VISIBLE_FRAMES = 6;
	private static final int NUM_FRAMES = 12;
	/** Frames 10 and 11 only hold the tenth frame's extra rolls, which its bonus already counts. */
	private static final int REGULAR_FRAMES = 10;

	static int width_, height_;

	private final Frame[] frames_ = new Frame[NUM_FRAMES];
	private volatile int firstVisible_;

	/** Message 0 redraws the sheet; the game thread sends it after each roll. */
	private final Handler handler_ = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				invalidate();
			}
		}
	};

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		width_ = Model.SCORE_FRAME_WIDTH;
		height_ = Model.applyDensity(Model.HEIGHT_DP);
		for (int i = 0; i < NUM_FRAMES; i++) {
			frames_[i] = new Frame(i);
		}
		updateScore(0);
	}

	Frame[] getFrames() {
		return frames_;
	}

	@Override
	public Handler getHandler() {
		return handler_;
	}

	/**
	 * Places the visible boxes so curFrame shows. Called from the game thread, so no view calls.
	 */
	void updateScore(int curFrame) {
		if (curFrame >= firstVisible_ + VISIBLE_FRAMES) {
			firstVisible_ = curFrame - VISIBLE_FRAMES + 1;
		}
		for (int i = 0; i < VISIBLE_FRAMES; i++) {
			frames_[firstVisible_ + i].setPosition(i);
		}
	}

	/** A new game: every frame empty and without a total, the row back at frame 1. */
	void clearFrames() {
		for (Frame frame : frames_) {
			frame.reset();
			frame.setScoreAvailable(false);
		}
		firstVisible_ = 0;
		updateScore(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(width_ * VISIBLE_FRAMES, widthMeasureSpec),
				resolveSize(height_ + height_ / 4 + 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int first = firstVisible_;
		int total = 0;
		for (int i = 0; i < first + VISIBLE_FRAMES; i++) {
			if (i < REGULAR_FRAMES && frames_[i].isScoreAvailable()) {
				total += frames_[i].getScore();
			}
			if (i >= first) {
				frames_[i].drawFrame(canvas);
				frames_[i].showScore(canvas);
				frames_[i].showTotalScore(canvas, total);
				frames_[i].showFrameNo(canvas, i + 1);
			}
		}
	}
}
