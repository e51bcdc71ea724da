/*
 * Runs one bowling game on a full-screen view: it sizes the shared Model from the display, places
 * a banner ad, and wires a ScoreView, a Player built on its frames, a Sound and the PlayArea
 * together. Messages posted to the Handler from getHandler() drive the flow: what 0 ends the game
 * and what 1 asks PlayArea for the next frame. In beginner mode, game over and the back key both
 * finish with a result for MainActivity carrying score, mute flag and goal. In challenge mode,
 * game over shows ChallengeDialogFragment, which moves Model.GOAL; on dismissal the activity keeps
 * the best total, relabels the goal and resets the play area.
 */
package com.ixvaro.bowling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

/**
 * Bowling app main activity
 *
 */
public class BowlingActivity extends FragmentActivity{
    final static int DO_EXIT = Menu.FIRST;
    final static int DO_PLAY = Menu.FIRST + 1;
    final static int DO_MUTE = Menu.FIRST + 2;
    final static int DO_HELP = Menu.FIRST + 3;
    final static int DO_SUBMIT = Menu.FIRST + 4;
    final static int DO_BEGINNER = Menu.FIRST + 5;
    final static int DO_EXPERT = Menu.FIRST + 6;
    /* Message codes */
    final static int LOAD_ADS = Menu.FIRST+2;
    
    /* Start activity result code*/
    final static int OPTION_ACTIVITY = Menu.FIRST+9;

    private PlayArea pa_;
    private Player player_;
    private ScoreView sv_;
    /**
     * Best total seen when a challenge dialog was dismissed; returnToOptions sends it when the
     * current total is 0.
     */
    private int lastScore_;
    private int titleBarHeight_;
    private SoundEffectInterface sound_;
    private TextView goalTextView_;

    /**
     * Runs on the main thread, so the game-over dialog and frame advance are safe to touch views
     * from; any other what value is ignored.
     */
    final private Handler handler_ = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showGameOverDialog();
            }
            else if (msg.what == 1) {
                pa_.readyForNextFrame();
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        getWindow().setAttributes(wl);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.option);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Tall screens (at least 950 px) get extra play-area padding; the ad height is 50 either
        // way.
        if(metrics.heightPixels >= 950){
            Model.PLAYAREA_PADDING = 40;
            Model.AD_HEIGHT = 50;
        }else{
            Model.AD_HEIGHT = 50;
        }

        Model.setScreenAtrributes(getResources().getDisplayMetrics());

        setContentView(R.layout.main);
        RelativeLayout adFrame = (RelativeLayout) findViewById(R.id.adPlaceHolder);

        MMSDK.initialize(this);
        loadMMediaAd(adFrame);

        goalTextView_ = (TextView)findViewById(R.id.scoreGoal);

        if(goalTextView_ !=null && !Model.isChallenge()) {
            goalTextView_.setText(getString(R.string.beginner));
        }else{
            goalTextView_.setText(getString(R.string.expert) + ":" + Model.GOAL);
        }

        /* Check if sound is muted */
        Intent in = getIntent();
        // The mute state comes from the launching intent and defaults to unmuted; Sound is only
        // changed when its own state differs.
        boolean isMute = in.getBooleanExtra("IsMute", false);

        /* Initialize sound */
        sound_ = new Sound(this);

        if(sound_.getMute() != isMute)
            sound_.setMute(isMute);
        
        sv_ = (ScoreView)findViewById(R.id.ScoreView);
        // Player scores into the same Frame objects that ScoreView draws, so a roll shows up on
        // the score sheet without copying.
        player_ = new Player(sv_.getFrames());

        pa_ = (PlayArea)findViewById(R.id.PlayArea);
        pa_.setUp(this, player_, sv_, sound_);

        ViewTreeObserver vto = pa_.getViewTreeObserver();
        // Fires after every layout pass; it stores the play area's measured height in Model and
        // wakes any thread waiting on pa_'s monitor for that height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Model.setAlleyHeight(pa_.getHeight());
                synchronized(pa_){ pa_.notify(); }
            }
        });

        //My app rator
        MyAppRater.APP_TITLE = getResources().getString(R.string.app_name);//App Name
        MyAppRater.APP_PNAME = "com.qspgames.bowling";//Package Name
        MyAppRater.DAYS_UNTIL_PROMPT = 2;//Min number of days
        MyAppRater.LAUNCHES_UNTIL_PROMPT = 10;//Min number of launches
        MyAppRater.app_launched(this);
    }

    int getTitleBarHeight() {
        return titleBarHeight_;
    }
    
    public Handler getHandler() {
    	return handler_;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// Releases play-area resources before the activity is torn down. Once sound_ is null,
    	// returnToOptions leaves out the "IsMute" extra.
    	pa_.releaseResources();    	
    	sound_ = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back is consumed here so the result intent is always set before finishing; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToOptions();
            isHandled = true;
        }
        else{
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    private void returnToOptions() {
        int score = player_.getTotalScore();
        Intent intent = new Intent(BowlingActivity.this, MainActivity.class);
        // After a challenge dialog the player's total can be 0, so the best recorded total is sent
        // instead of a zero score.
        intent.putExtra("TotalScore", (score == 0) ? lastScore_ : score);
        if(sound_ != null)
            intent.putExtra("IsMute", sound_.getMute());
        intent.putExtra("Goal", Model.GOAL);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showGameOverDialog() {
        if(Model.isChallenge())
            showChallengerOverDialog();
        else
            returnToOptions();
    }

    /**
     * Converts a width in dp to pixels before comparing; for example at density 2.0, 728 dp
     * becomes 1456 px and fits only if the screen is at least 1456 px wide.
     */
    protected boolean canFit(final int adWidth) {
        final int adWidthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        return !(metrics.widthPixels < adWidthPx);
    }
    private final static int IAB_LEADERBOARD_WIDTH = 728;
    private final static int IAB_LEADERBOARD_HEIGHT = 90;
    private final static int MED_BANNER_WIDTH = 480;
    private final static int MED_BANNER_HEIGHT = 60;
    private final static int BANNER_AD_WIDTH = 320;
    private final static int BANNER_AD_HEIGHT = 50;


    /**
     * Picks the largest ad that fits the screen width: 728x90, else 480x60, else the 320x50
     * default; sizes are in dp.
     */
    private  void loadMMediaAd(RelativeLayout adFrame){
        int adWidth = BANNER_AD_WIDTH;
        int adHeight = BANNER_AD_HEIGHT;

        if (canFit(IAB_LEADERBOARD_WIDTH))
        {
            adWidth = IAB_LEADERBOARD_WIDTH;
            adHeight = IAB_LEADERBOARD_HEIGHT;
        }
        else if (canFit(MED_BANNER_WIDTH))
        {
            adWidth = MED_BANNER_WIDTH;
            adHeight = MED_BANNER_HEIGHT;
        }

        MMAdView adView = new MMAdView(this);
        adView.setApid("YOUR_MMEDIA_APID");
        adView.setWidth(adWidth); //Width of the ad.
        adView.setHeight(adHeight); //Height of the ad.

        // Convert the width and height from DP to pixels.
        // This is to ensure proper scaling across devices.
        int scaledWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
        // The ad view gets its size in dp while the layout parameters need pixels, hence both
        // conversions.
        int scaledHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(adParams);
        // The ad is pinned to the top centre of the placeholder frame and requested only after it
        // is attached and given an id.
        adFrame.addView(adView);
        MMRequest request = new MMRequest();
        adView.setMMRequest(request);
        adView.setId(MMSDK.getDefaultAdId());
        adView.getAd();

    }

    private void showChallengerOverDialog(){
        ChallengeDialogFragment newFragment = new ChallengeDialogFragment(player_);
        newFragment.show(getSupportFragmentManager(), "challengedialog");
    }
    public static class ChallengeDialogFragment extends DialogFragment{
        private Player player_ = null;
        private String msg_;

        public ChallengeDialogFragment(){
        }

        /**
         * Needs the live Player so onCreateDialog can read the finished game's total; the
         * no-argument constructor leaves it null.
         */
        public ChallengeDialogFragment(Player player){
            player_ = player;
        }

        private void setNextChallenge(){
            // Moves the goal halfway toward the score just made, with integer division: a total of
            // 151 against a goal of 120 gives (151 + 120) / 2 = 135.
            Model.GOAL = (player_.getTotalScore()+Model.GOAL)/2;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            TextView challengeView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.challenge_msg, null);
            String msg = "";
            // Rebuilt after the activity was recreated: the old game is gone, so the saved message
            // is shown again and the goal is not moved twice.
            if(savedInstanceState != null)
                msg = savedInstanceState.getString("msg");
            else if(player_.getTotalScore() > Model.GOAL)
                msg += "You have WON.";
            else if(player_.getTotalScore() < Model.GOAL)
                msg += "You have LOST.";
            else
                msg += "It is TIE.";

            if(savedInstanceState == null){
                setNextChallenge();
                msg +="Next challenge is " + Model.GOAL + ".";
            }
            // Kept so onSaveInstanceState can store the exact text shown, including the next goal.
            msg_ = msg;
            challengeView.setText(msg);
            builder.setView(challengeView);
            builder.setMessage(getString(R.string.gameover))
                    .setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ((BowlingActivity)getActivity()).onDialogDismissed();
                        }
                    });
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState){
            super.onSaveInstanceState(outState);
            outState.putString("msg", msg_);
        }

        @Override
        public void onDismiss(DialogInterface dialog){
            super.onDismiss(dialog);
            // The old dialog's dismissal after a recreate comes when the fragment has no activity.
            if(getActivity() != null)
                ((BowlingActivity)getActivity()).onDialogDismissed();
        }
    }

    /**
     * The best total is kept as a running maximum before the play area reset starts the next game
     * against the new goal.
     */
    final void onDialogDismissed() {
        if(lastScore_ < player_.getTotalScore())
            lastScore_ = player_.getTotalScore();
        goalTextView_.setText(getString(R.string.expert) + ":" + Model.GOAL);
        pa_.reset();
    }
}
