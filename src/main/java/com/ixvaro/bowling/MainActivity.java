/*
 * Runs the bowling app's options screen. Its buttons route through doAction, which starts the
 * game, exits, submits a score or shows help. Results that come back in onActivityResult update
 * the score counters, which are kept in SharedPreferences. Those values are saved by saveScore on
 * pause or after a result and reloaded in onResume. A GoogleApiClient for Play Games connects in
 * onStart and disconnects in onStop, and a failed connection can start a sign-in resolution that
 * reports back through onActivityResult with REQUEST_RESOLVE_ERROR.
 */
package com.ixvaro.bowling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

public class MainActivity extends FragmentActivity 
                      implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Speed 1..5 maps to spinner positions 0..4. The default of 4 selects the fifth-from-last...
	 * rather, position 3.
	 */
	static final int DEFAULT_BALL_SPEED = 4;
	static final int HELP_DIALOG = 1; 
	
    private GoogleApiClient gApiClient;

	/**
	 * The last total returned by the game is stored separately for level 1 (totalScore_) and level
	 * 2 (totalScoreLevel2_). highestScore_ is one value shared by both levels.
	 */
	private int totalScore_;
	private int totalScoreLevel2_;
    
    private int highestScore_;
    /**
     * Counts games that ended at 300. It is sent to the game and to the restore screen, and can be
     * replaced by a restored value.
     */
    private int fullScore_;
    private int ballSpeed_;
    private int goal_;
    private boolean isMute_;    
    private WebView quiWebview_;
    
    //Dialogs
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Set while a sign-in resolution or error dialog is showing, so onConnectionFailed does not
     * start a second one.
     */
    private boolean mResolvingError = false;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
	private MMInterstitial interstitial;
	private MMRequest request;
    
	private static final String LEVEL1_LEADERBOARD = "YOUR_LEADERBOARD_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView so the first layout pass is already
        // fullscreen.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; //for full screen
        attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; //for full screen              
        getWindow().setAttributes(attrs);

        // requestWindowFeature must run before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.option);
		
		quiWebview_ = (WebView)findViewById(R.id.qui_adview);
		quiWebview_.setWebViewClient(new MyWebViewClient());       	        

		Spinner speedSpinner = (Spinner)findViewById(R.id.speedSpinner);
		
		// Track the selected ball speed
		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 becomes speed 1 (slowest), and position 4 becomes speed 5.
				// Model.setBallSpeedScale reads this value when a game starts.
				ballSpeed_ = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				ballSpeed_ = DEFAULT_BALL_SPEED;
			}			
		});			

		speedSpinner.setSelection(ballSpeed_-1);
		// Model.GOAL replaces this value in onResume from the saved "Goal" preference.
		goal_ = Model.GOAL;		
        // The interstitial is created only from Froyo up, so later code checks interstitial for
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    		interstitial = new MMInterstitial(this);
    		request = new MMRequest();
    		interstitial.setMMRequest(request);
    		interstitial.setApid("YOUR_AD_UNIT_ID");
        }
        Button leadBtn = (Button)findViewById(R.id.leaderboard_btn);
        if (leadBtn != null && !BaseUtil.isAndroid3AndAbove()) {
        	// INVISIBLE hides the button but keeps its space in the layout.
        	leadBtn.setVisibility(View.INVISIBLE);
        }
        
        // The client is only built here. onStart connects it, and callbacks arrive at this
        // activity's ConnectionCallbacks and OnConnectionFailedListener methods.
        gApiClient = new GoogleApiClient.Builder(this)
	        .addApi(Games.API)
	        .addScope(Games.SCOPE_GAMES)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .build();        
    }

	public void onRestoreClicked(View v) {
		retrieveHighestScore();
	}
	
    private void retrieveHighestScore() {
		// The current full-score count goes out as "MaxScore". The reply comes back in
		// onActivityResult under RETRIEVE_SCORE_CODE.
		Intent intent = new Intent(this, HighScoreRestoreActivity.class);
		intent.putExtra("MaxScore", fullScore_);
		startActivityForResult(intent, HighScoreRestoreActivity.RETRIEVE_SCORE_CODE);
	}

	public void onExitClicked(View v) {
		doAction(BowlingActivity.DO_EXIT);
	}

	public void onSoundClicked(View v) {
		// Only flips the flag. It takes effect when doAction passes it to the next game.
		isMute_ = !isMute_;
	}

	
	public void onSubmitClicked(View v) {
		doAction(BowlingActivity.DO_SUBMIT);
	}
	
	public void onPlayClicked(View v) {
		doAction(BowlingActivity.DO_PLAY);
	}
	
	public void onHelpClicked(View v) {
		doAction(BowlingActivity.DO_HELP);
	}		
	
	public void onLeaderboardClicked(View v) {
		 if (gApiClient.isConnected()) {
	        // Request code 111 has no branch of its own in onActivityResult. A result without data
	        // falls into the sign-in branch there.
	        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gApiClient, LEVEL1_LEADERBOARD),
	                111);
	    } else {
	        Toast.makeText(this, "Could not sign into Google play services",
	                Toast.LENGTH_SHORT).show();
	    }  
	}

	public void onLevel1Clicked(View v) {
		// The level is set before the game starts, so Model's size limits and isChallenge already
		// reflect it when doAction launches the game.
		Model.setGameLevel(1);
		updateSpeedSpinner();
		doAction(BowlingActivity.DO_PLAY);
	}
	
	public void onLevel2Clicked(View v) {
		Model.setGameLevel(2);
		updateSpeedSpinner();
		doAction(BowlingActivity.DO_PLAY);
	}	
	
    @Override
    protected void onStart() {
        super.onStart();
        gApiClient.connect();
    }
    
    @Override
    protected void onStop() {
    	// Disconnecting before super.onStop mirrors connecting after super.onStart.
    	gApiClient.disconnect();
    	super.onStop();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the preferences current before onResume reads them back.
		saveScore();
	}

	@Override
	protected void onResume() {
		super.onResume();			 
			
		// These reads overwrite the in-memory fields, so saveScore must have run first (in
		// onPause) for changes to survive.
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		//retrieve values
		highestScore_ = prefs.getInt("HighestScore", 0);
		// 0 means no speed was saved yet; updateSpeedSpinner turns it into DEFAULT_BALL_SPEED before
		// it is used as a spinner index.
		ballSpeed_ = prefs.getInt("BallSpeed", 0);
		fullScore_ = prefs.getInt("FullScore", 0);
		goal_ = prefs.getInt("Goal", Model.GOAL);
		// The saved goal is pushed into Model's static GOAL, so the game picks it up.
		Model.GOAL = goal_;
		updateSpeedSpinner();
		loadInHouseAd(quiWebview_);
	}
			
	@Override
	protected void onDestroy() {        
		super.onDestroy();	
   }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results with data for any code other than REQUEST_RESOLVE_ERROR are handled here.
		// Everything else goes to the sign-in branch below.
		if (data != null && requestCode != REQUEST_RESOLVE_ERROR) {
			// OPTION_ACTIVITY is the game started in doAction, which returns TotalScore, Goal and
			// IsMute.
			if (requestCode == BowlingActivity.OPTION_ACTIVITY) {
				// getRandomNumber(2) is expected to give 0 or 1, so the ad is fetched only on a 0.
				// That is about one return in two. The ad is displayed once its request completes.
				if (interstitial != null && BaseUtil.getRandomNumber(2)%2 == 0) {
					interstitial.fetch();
					interstitial.setListener(new RequestListener.RequestListenerImpl()
			    		{
			    		    @Override
			    		    public void requestCompleted(MMAd ad) {
								interstitial.display();
			    			}	    			        
			    		});
				}
				
				if (Model.isChallenge()) {
					totalScoreLevel2_ = data.getIntExtra("TotalScore", 0);
					// A total of exactly 300 counts as a full score and raises fullScore_ by one.
					if (totalScoreLevel2_ == 300) {
						fullScore_++;
						submitFullScore();
					}
					if (totalScoreLevel2_ > highestScore_) {
						highestScore_ = totalScoreLevel2_;
					}					
				} else {
					totalScore_ = data.getIntExtra("TotalScore", 0);
					if (totalScore_ == 300) {
						fullScore_++;
						submitScore();
					}
					if (totalScore_ > highestScore_) {
						highestScore_ = totalScore_;
					}					
				}
				// The goal is read before saveScore, so the new goal is what gets persisted.
				goal_ = data.getIntExtra("Goal", Model.GOAL);	
				saveScore();

				submitScore();

				// The game's final mute state replaces this screen's state for the next game.
				isMute_ = data.getBooleanExtra("IsMute", false);
				updateSpeedSpinner();
			} else if (requestCode == HighScoreRestoreActivity.RETRIEVE_SCORE_CODE) {
				int fullScore = data.getIntExtra("MaxScore", 0);
				// A negative MaxScore is treated as failure and leaves fullScore_ untouched. Zero
				// is accepted.
				if (fullScore >= 0) {
					fullScore_ = fullScore;
					saveScore();
					Toast.makeText(this, "Score retrieve successful!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "Score retrieve failed!", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			 // The return from a sign-in resolution, or any result without data, ends the
			 // resolution; on RESULT_OK the client connects again.
			 mResolvingError = false;
			 // Only a successful resolution retries the connection. Otherwise the client stays
			 // disconnected until the next onStart.
			 if (resultCode == RESULT_OK) {
				 gApiClient.connect();				 
			 }
		} 
	} 	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean processed = true;
		// Back behaves like the Exit button. Returning true keeps the system from handling the key
		// as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	doAction(BowlingActivity.DO_EXIT);
	    } else {
	    	processed = super.onKeyDown(keyCode, event);
	    }
		return processed;
	}	
	
	
	/**
	 * Action codes: DO_EXIT, DO_HELP, DO_SUBMIT, and DO_BEGINNER and DO_EXPERT set the level. Any
	 * other code, including DO_PLAY, starts a new game.
	 */
	private void doAction(int act) {
		if (act == BowlingActivity.DO_EXIT) {
			// Only the level-1 total is checked here, because submitScore sends totalScore_ only.
			if (totalScore_ == 300) {
				submitScore();
			}
			finish();
		} else if (act == BowlingActivity.DO_SUBMIT) {
			if (!Model.isChallenge()) {
				submitScore();
			} else {
				submitScore();
			}
		} else if (act == BowlingActivity.DO_HELP) {
			showHelpDialog();
		} else if (act == BowlingActivity.DO_BEGINNER) {
			Model.setGameLevel(1);
		} else if (act == BowlingActivity.DO_EXPERT) {
			Model.setGameLevel(2);
		} else {
			// The game receives mute state and full-score count as extras. Speed goes through
			// Model's static scale instead.
			Intent intent = new Intent(this, BowlingActivity.class);
			intent.putExtra("IsMute", isMute_); 		
			intent.putExtra("FullScoreCount", fullScore_);
			Model.setBallSpeedScale(ballSpeed_);
			startActivityForResult(intent, BowlingActivity.OPTION_ACTIVITY);
		}		
	}
	
	/**
	 * Every link in the ad view goes to an external ACTION_VIEW intent. Returning true stops the
	 * WebView from loading the link itself.
	 */
	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
        }
	}
	
	private void saveScore() {
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("HighestScore", highestScore_);
		if (Model.isChallenge()) {
			// "TotalScore" holds only the current level's total, chosen by Model.isChallenge at
			// save time.
			editor.putInt("TotalScore", totalScoreLevel2_);
		} else {
			editor.putInt("TotalScore", totalScore_);
		}
		editor.putInt("BallSpeed", ballSpeed_);
		editor.putInt("FullScore", fullScore_);
		editor.putInt("Goal", goal_);
 		// commit writes synchronously, so the values are on disk before onPause returns.
 		editor.commit();
	}
	
	
	private void updateSpeedSpinner() {
		Spinner speedSpinner = (Spinner)findViewById(R.id.speedSpinner);
		// A speed of 0 means none was saved. It becomes 4, which selects spinner index 3.
		if (ballSpeed_ == 0) {ballSpeed_ = DEFAULT_BALL_SPEED;}
		speedSpinner.setSelection(ballSpeed_-1);
	}
	
	private void loadInHouseAd(WebView webview) {
		// The in-house ad is skipped when Model.BLACKBERRY_PLAYBOOK is set.
		if (!Model.BLACKBERRY_PLAYBOOK) {
			AdUtil.loadInHouseAd(webview, 1);
		}
	}
	
	private void submitFullScore() {
	}
	
	public void submitScore() {
	    // Only the level-1 total goes to the leaderboard, and only while the client is connected.
	    // Otherwise the call does nothing.
	    if (gApiClient.isConnected() && !Model.isChallenge()) {
	        Games.Leaderboards.submitScore(gApiClient, LEVEL1_LEADERBOARD, totalScore_);
	    }
	}

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {
	    // Create a fragment for the error dialog
	    ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
	    // Pass the error that should be displayed
	    Bundle args = new Bundle();
	    // Passing the code in arguments lets the fragment rebuild its dialog after a configuration
	    // change.
	    args.putInt(DIALOG_ERROR, errorCode);
	    dialogFragment.setArguments(args);
	    dialogFragment.show(getSupportFragmentManager(), "errordialog");
	}

	/* Called from ErrorDialogFragment when the dialog is dismissed. */
	public void onDialogDismissed() {
		mResolvingError = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Toast.makeText(this, "Failed to sign into google play services", Toast.LENGTH_SHORT).show();
	    if (!mResolvingError) {
	        if (connectionResult.hasResolution()) {
	            try {
	                // The flag is set before the resolution starts. The resolution's result clears
	                // it in onActivityResult.
	                mResolvingError = true;
	                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
	            } catch (IntentSender.SendIntentException e) {
	                // There was an error with the resolution intent. Try again.
	            	gApiClient.connect();
	            }
	        } else {
	            // Show dialog using GooglePlayServicesUtil.getErrorDialog()
	            showErrorDialog(connectionResult.getErrorCode());
	            // The flag stays set until the error dialog is dismissed and onDialogDismissed
	            // clears it.
	            mResolvingError = true;
	        }
	    }
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Only shows a toast. Leaderboard calls check isConnected themselves.
		Toast.makeText(this, "Signed into google play services", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}	    
	
 // The error dialog fragment
 	public static class ErrorDialogFragment extends DialogFragment {
 	  
 	    /**
 	     * The framework needs a public no-argument constructor to recreate the fragment.
 	     */
 	    public ErrorDialogFragment() { }   

 	    @Override
 	    public Dialog onCreateDialog(Bundle savedInstanceState) {
 	        // Get the error code and retrieve the appropriate dialog
 	        int errorCode = getArguments().getInt(DIALOG_ERROR);
 	        // The Play services dialog uses REQUEST_RESOLVE_ERROR, so any result it starts lands
 	        // in onActivityResult's sign-in branch.
 	        return GooglePlayServicesUtil.getErrorDialog(errorCode,
 	                this.getActivity(), REQUEST_RESOLVE_ERROR);
 	    }

 	    @Override
 	    public void onDismiss(DialogInterface dialog) {
 	        super.onDismiss(dialog);
 	        // The old dialog's dismissal after a recreate comes when the fragment has no activity.
 	        if (getActivity() != null)
 	            ((MainActivity) getActivity()).onDialogDismissed();
 	    }
 	} 
 	
	public void onHelpDialogDismissed() {
	}
	
	 // The help dialog fragment
    public static class HelpDialogFragment extends DialogFragment {
		public static HelpDialogFragment newInstance() {
		        HelpDialogFragment dialogFragment = new HelpDialogFragment();
		        return dialogFragment;
		}
 	    @Override
 	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog cannot be cancelled by tapping outside or pressing back. Exit finishes
			// the whole activity, and Back only closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setMessage(getString(R.string.help_txt))
			.setCancelable(false)
			.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getActivity().finish();
				}
			})
			.setNegativeButton("Back", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.create();
 	        return dialog;
 	    }

 	    @Override
 	    public void onDismiss(DialogInterface dialog) {
 	        super.onDismiss(dialog);
 	        if (getActivity() != null)
 	            ((MainActivity) getActivity()).onHelpDialogDismissed();
 	    }
     } 
	    
	public void showHelpDialog() {
         // DialogFragment.show() will take care of adding the fragment
         // in a transaction.

         // Create and show the dialog.
         DialogFragment newFragment = HelpDialogFragment.newInstance();
         // show adds the fragment in its own transaction under the tag "dialog".
         newFragment.show(getSupportFragmentManager(), "dialog");
     }    	
}
