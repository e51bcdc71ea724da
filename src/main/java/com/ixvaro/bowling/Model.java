/*
 * Holds the bowling game's shared layout and physics state, mostly in static fields.
 * setScreenAtrributes must run with the display metrics before the other code, because it stores
 * the metrics that applyDensity(float) and applyDensity(int) depend on. From those metrics it
 * derives the play-area size, spacing, perspective scales and pin row. Model instances then build
 * the alley geometry from those statics. setGameLevel and setBallSpeedScale change the size
 * limits, expert flag and speed factor read by the rest of the game.
 */
package com.ixvaro.bowling;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Random;

class Model {

	final static int BALL_POSX_MARGIN = 100;
				
	static int SCREEN_WIDTH, SCREEN_HEIGHT;
	
	private static int MAX_SCREEN_WIDTH_DP = 410;
	private static int MAX_SCREEN_HEIGHT_DP = 850;
	
	/**
	 * Pixel limits that setScreenAtrributes recomputes from the dp limits with the current
	 * density.
	 */
	private static int MAX_SCREEN_WIDTH = 410;
	private static int MAX_SCREEN_HEIGHT = 950;
	
	public static int APP_ID = 1;
	public static int AD_HEIGHT = 50;
	
	static int SCORE_FRAME_WIDTH = 53;
	static int HEIGHT_DP = 52;
	
	static int ROW_SPACING_DP = 6;
	
	static int ROW_SPACING; // set in setScreenAtrributes
	static int COLUMN_SPACING;

	
	static int PLAYAREA_PADDING = 0;
	
	private static float TOP_SCALE = 0.4F;
	private static float BOTTOM_SCALE = 1.2F;

	static boolean BLACKBERRY_PLAYBOOK = false;
	
	static final Random random_ = new Random();	
	static boolean ballPositionMode_ = false;
	static float density_ = 1.0F;
	
	static int alleyHeight_ = 170;
	private static int bowlingScreenWidth_ = 170, bowlingScreenHeight_ = 100;

	private static boolean expert_ = false;
	
	int sideWidth_ = 60;
	int llx_ = 0;
	int lly_ = bowlingScreenHeight_;
	int ulx_ = 0;
	int uly_ = 0;
	int uwidth_;
	int lwidth_;
	int ballPosXMargin_;
	private static int piny_; 
	
	/**
	 * Not final. MainActivity overwrites it from saved preferences.
	 */
	static int GOAL = 130;
	static final int LEFT_ANGLE = 64;
	static final int RIGHT_ANGLE = 108;
	
	/**
	 * With the default width of 170, sideWidth_ is 51 and uwidth_ is 119. The constructor also
	 * needs dispMet to be set for the ballPosXMargin_ conversion.
	 */
	Model() {
		sideWidth_ = (int)(bowlingScreenWidth_ * 0.30F);
		uwidth_ = bowlingScreenWidth_ - sideWidth_;
		lwidth_ = bowlingScreenWidth_;
		ballPosXMargin_ = Model.applyDensity(BALL_POSX_MARGIN);
	}

	int getBottomCenterX(boolean randomPick) {
		// With a width of 170, a random pick gives llx_ plus 42..126, so it stays inside the
		// middle half. Otherwise it returns the lower edge's exact center.
		return randomPick? llx_ + random_.nextInt(bowlingScreenWidth_/2) + bowlingScreenWidth_/4 : llx_ + lwidth_/2;
	}

	int getBottomCenterY() {
		return lly_;
	}
	
	int getPinPositionY() {
		return piny_;
	}
		
	float getScaleAt(int y) {
		// Scale grows linearly from TOP_SCALE at uly_ to BOTTOM_SCALE at lly_. For example,
		// lly_=100, uly_=0, y=50 gives 1.2-50*0.8/100=0.8. Positions at or below lly_ use
		// BOTTOM_SCALE.
		return y < lly_ ? BOTTOM_SCALE - (lly_ - y) * (BOTTOM_SCALE - TOP_SCALE) / (lly_ - uly_) : BOTTOM_SCALE;
	}
	
	static void setScreenAtrributes(DisplayMetrics dispMet) {
		Model.dispMet = dispMet;
		density_ = dispMet.density;
		SCREEN_WIDTH = dispMet.widthPixels;
		SCREEN_HEIGHT = dispMet.heightPixels;
		
		MAX_SCREEN_WIDTH = Model.applyDensity(MAX_SCREEN_WIDTH_DP, dispMet);
		MAX_SCREEN_HEIGHT = Model.applyDensity(MAX_SCREEN_HEIGHT_DP, dispMet); 
		
		if (SCREEN_HEIGHT <= Model.getMaxScreenHeight()) { 
			// The play height is the screen height, capped at the maximum, minus the title and ad
			// space in dp. At density 2 with a 1280 px screen, that is 1280-144-100=1036.
			bowlingScreenHeight_ = SCREEN_HEIGHT - Model.applyDensity(TITLE_BAR + 72, dispMet) - Model.applyDensity(AD_HEIGHT, dispMet) - PLAYAREA_PADDING;
		} else {
			bowlingScreenHeight_ = Model.getMaxScreenHeight() - Model.applyDensity(TITLE_BAR + 72, dispMet) - Model.applyDensity(AD_HEIGHT, dispMet) - PLAYAREA_PADDING;
		}
		bowlingScreenWidth_ = SCREEN_WIDTH;
		if (bowlingScreenWidth_ > Model.getMaxScreenWidth()) {
			bowlingScreenWidth_ = Model.getMaxScreenWidth();
		}		

		// The pixel width of one visible score frame.
		SCORE_FRAME_WIDTH = (bowlingScreenWidth_/(ScoreView.VISIBLE_FRAMES));
		
		if (isBigScreen()) {
			BOTTOM_SCALE = 1.2F;
			TOP_SCALE = 0.4F;
			ROW_SPACING = Model.applyDensity(ROW_SPACING_DP, dispMet);
			COLUMN_SPACING = (int)(Model.getBowlingScreenWidth() * 0.03F + 1.5);
		} else {
			ROW_SPACING = Model.applyDensity(ROW_SPACING_DP, dispMet);
			COLUMN_SPACING = (int)(Model.getBowlingScreenWidth() * 0.04F + 1.5);

			// Small-screen perspective: below 480 px only the bottom scale drops, to 1.0.
			// Otherwise the range narrows to 0.45..1.15.
			if (SCREEN_HEIGHT < 480) { 
				BOTTOM_SCALE = 1.0F;
			} else if (SCREEN_HEIGHT >= 480) {
				BOTTOM_SCALE = 1.15F;
				TOP_SCALE = 0.45F;
			}
		}
		// The pin row sits 13% down the play area. For a height of 1036 that is 134 px.
		piny_ =  (int)(bowlingScreenHeight_ * 0.13F);
	}
	
	static float applyDensity(float scaleWithDensity) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleWithDensity, dispMet);
	}
	
	static int applyDensity(int scaleWithDensity) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 50 dp at density
		// 1.5 gives 75.
		return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleWithDensity, dispMet) + 0.5F);
	}
	
	static int applyDensity(int scaleWithDensity, DisplayMetrics dm) {
		return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleWithDensity, dm) + 0.5F);
	}
	
	int getSideWidthAt(int y) {
		int eligibleHeight = (int)(alleyHeight_ * 0.70F);	
		// Width shrinks linearly from sideWidth_ at y=0 to 0 at 70% of the alley height. With an
		// alley height of 170 that point is y=119, and beyond it the value goes negative.
		return (int)(1.0F * sideWidth_ * (eligibleHeight - y)/eligibleHeight);
	}

	int getLeftSideAngle() {
		return LEFT_ANGLE;
	}

	int getRightSideAngle() {
		return RIGHT_ANGLE;
	}
	
	static void setAlleyHeight(int height) {		
		alleyHeight_ = height;
	}
	
	static int getRandomNumber(int rand) {
		return random_.nextInt(rand);
	}
	
	static int getScreenWidth() {
		return SCREEN_WIDTH;
	}
	
	static int getBowlingScreenWidth() {
		return bowlingScreenWidth_;
	}
	
	static int getBowlingScreenHeight() {
		return bowlingScreenHeight_;
	}

	static float getBottomScale() {
		return BOTTOM_SCALE;
	}
	
	private static int getMaxScreenHeight() {
		return MAX_SCREEN_HEIGHT;
	}
	
	private static int getMaxScreenWidth() {
		return MAX_SCREEN_WIDTH;
	}
	
	static boolean isWideScreen() {
		return SCREEN_WIDTH > 500;
	}
	
	static boolean isBigScreen() {
		return SCREEN_HEIGHT >= 800;
	}
	
	static boolean isLargeScreen() {
		return SCREEN_HEIGHT > 1000;
	}
	
	static boolean isSmallScreen() {
		return SCREEN_HEIGHT < 480;
	}	
	
	
	private static float BALL_SPEED_SCALE = 1.0F; 
	
	public static float getSpeedScale() { 
		// On big screens the factor is a flat 0.4 times the chosen speed. Otherwise it scales with
		// play height, so speed 2 with a height of 600 and a maximum of 850 gives about 0.85.
		return isBigScreen() ? 0.4F * BALL_SPEED_SCALE : BALL_SPEED_SCALE * 0.6F * bowlingScreenHeight_ / Model.getMaxScreenHeight();
	}
	
	public static float getPinSpeedY(float scaleY) {
		// Pin speed is capped at 3. Smaller values, including negatives, pass through.
		return scaleY > 3 ? 3 : scaleY;
	}
	
	public static float getPinSpeedX(float scaleX) {
		return scaleX > 3 ? 3 : scaleX;
	}
	
	public static void setBallSpeedScale(int speedScale) {
		// Values outside 1..5 leave the previous scale unchanged.
		switch (speedScale) {
		case 1: //slowest
			Model.BALL_SPEED_SCALE = 0.33333334F;
			break;
		case 2: //slow
			Model.BALL_SPEED_SCALE = 0.5F;
			break;
		case 3: //medium
			Model.BALL_SPEED_SCALE = 1.0F;
			break;
		case 4: //fast
			Model.BALL_SPEED_SCALE = 2.0F;
			break;
		case 5: //faaast
			Model.BALL_SPEED_SCALE = 3.0F;
			break;		
		}
	}
	
	public static boolean isAndroid22AndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	public static boolean isAndroid21AndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
	}
	
	private static int TITLE_BAR = 0;
	
	/**
	 * Any level other than 1 counts as expert. Both levels reset the dp limits and the raw pixel
	 * limits, and setScreenAtrributes converts the limits with density on its next call.
	 */
	public static void setGameLevel(int level) {
		if (level == 1) {
			expert_ = false;
			MAX_SCREEN_WIDTH_DP = 410;
			MAX_SCREEN_HEIGHT_DP = 850;
			
			MAX_SCREEN_WIDTH = 410;
			MAX_SCREEN_HEIGHT = 850;		
		} else {
			MAX_SCREEN_WIDTH_DP = 430;
			MAX_SCREEN_HEIGHT_DP = 850;
			
			MAX_SCREEN_WIDTH = 430;
			MAX_SCREEN_HEIGHT = 850;
			expert_ = true;
		}
	}
	
	public static boolean isChallenge() {
		return expert_;
	}
	
	private static DisplayMetrics dispMet = null;
}
