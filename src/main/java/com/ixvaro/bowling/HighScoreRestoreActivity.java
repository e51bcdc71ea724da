/*
 * Lets a player view and restore a high score with a key derived from the score, the device's
 * ANDROID_ID and a fixed string. One button shows the key for the current high score passed in as
 * MaxScore. The other recomputes the key for the score the user typed and, when it matches the
 * typed key, returns that score; otherwise it returns -1, both under RETRIEVE_SCORE_CODE.
 */
package com.ixvaro.bowling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Activity for retrieving high score
 *
 */
public class HighScoreRestoreActivity extends Activity{
    public static final int RETRIEVE_SCORE_CODE = 30;

	private int currentHighScore_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve);
        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no MaxScore.
        currentHighScore_ = intent.getIntExtra("MaxScore", 0);
        TextView tv = (TextView)findViewById(R.id.current_score_key);
        tv.setText("Score: " + currentHighScore_);
	}
	public void btnRetrieveClicked(View v){
        String scoreStr = ((EditText)findViewById(R.id.scoreEdit)).getText().toString();
        String keyStr = ((EditText)findViewById(R.id.keyEdit)).getText().toString();
        String deviceId =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The same inputs are used as in btnShowRetrieveKeyClicked, so a key shown on this device
        // for a given score will match here.
        String resultStr = BaseUtil.getHighScoreKey(scoreStr, deviceId, "com.qspgames.bowling"+Model.APP_ID+"1000");

        // Prepare intent which is returned to the parent activity
        Intent intent = new Intent();
        // put the message to return as result in Intent
        if(resultStr.contentEquals(keyStr)){
            intent.putExtra("MaxScore", Integer.parseInt(scoreStr));
            setResult(RETRIEVE_SCORE_CODE, intent);
        }else{
            intent.putExtra("MaxScore", -1);
            setResult(RETRIEVE_SCORE_CODE, intent);
        }
        finish();

    }

    public void btnShowRetrieveKeyClicked(View v){
        String scoreStr = ""+currentHighScore_;
        String deviceId =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String resultStr = BaseUtil.getHighScoreKey(scoreStr, deviceId, "com.qspgames.bowling"+Model.APP_ID+"1000");
        TextView tv = (TextView)findViewById(R.id.current_score_key);
        tv.setText("Score:" + scoreStr + " Key:" + resultStr);

    }
}
