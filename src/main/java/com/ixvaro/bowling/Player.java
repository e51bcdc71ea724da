/*
 * Keeps one player's game over twelve frames: ten regular frames and two that hold only the tenth
 * frame's extra rolls. Each roll is written to the current frame, then added as a bonus to earlier
 * spares or strikes. After that, addScore decides whether the game has ended.
 */
package com.ixvaro.bowling;

public class Player {
	private Frame[] frames_;
	int curFrame_;
    private boolean isGameOver_;
	public Player(Frame[] frames){
		frames_ = frames;
		//initialize the new game
		curFrame_ = 0;
		isGameOver_ = false;
	}

	/**
	 * The frame index advances first, and only once the current frame is complete. Rolls made
	 * after game over are ignored.
	 */
	public void addScore(int pins){
		if(false == isGameOver_){
			getNextFrame();
			if(curFrame_ < 12){
				frames_[curFrame_].addScore(pins);
				updatePreviousScores(pins);
			}
			// An open tenth frame (index 9) ends the game with no extra rolls.
			if(curFrame_ == 9 && frames_[curFrame_].isComplete() && frames_[curFrame_].getScore() < 10){
				isGameOver_ = true;
			}
			else if(curFrame_ == 10){
				if(frames_[9].isSpareHit()){
					isGameOver_ = true;
				}else{
				  if(frames_[9].isStrikeHit()){
					if(frames_[10].isComplete() && !frames_[10].isStrikeHit()){
						isGameOver_ = true;
					}
				   }
				}
			}
			else if(curFrame_ == 11){
				isGameOver_ = true;
			}
		}
	}
    
    public void clearScore(){
    	curFrame_ = 0;
		isGameOver_ = false;
    }
    
    private void getNextFrame(){
    	// The index stops at 11, so any later rolls keep landing in the last frame.
    	if(curFrame_+1 < 12){
        	if(frames_[curFrame_].isComplete()){
    			curFrame_ += 1;
    		}
    	}
    }
    
    public int getCurrentFrame() {
		return curFrame_;
	}

	public boolean isFrameComplete(){
    	return frames_[curFrame_].isComplete();
    }
    
    public boolean isCurrentGameOver(){
    	return isGameOver_;
    }
    
    /**
     * A spare takes only the next roll. A strike keeps taking rolls until the current frame
     * completes without a strike, and a strike two frames back takes its second bonus here. For
     * example, strike, strike, then 7 adds 7 to both strikes.
     */
    private void updatePreviousScores(int score){
    	int prevFrame;
    	if(curFrame_ - 1 >= 0){
    		prevFrame = curFrame_  - 1;
    		if(frames_[prevFrame].isSpareHit()){
    			if(frames_[curFrame_].isComplete() == false
    			   ||(frames_[curFrame_].isComplete() == true 
    			      && frames_[curFrame_].isStrikeHit()))
    			{
    				frames_[prevFrame].updateScore(score);
    				frames_[prevFrame].setScoreAvailable(true);
    			}
    		}else if(frames_[prevFrame].isStrikeHit()){
    			frames_[prevFrame].updateScore(score);
    			if(frames_[curFrame_].isComplete()
    			   && !frames_[curFrame_].isStrikeHit())
    			{
    				frames_[prevFrame].setScoreAvailable(true);
    			}else{
    				if(curFrame_ - 2 >= 0 && frames_[prevFrame - 1].isStrikeHit()){
    					frames_[prevFrame - 1].updateScore(score);
        				frames_[prevFrame - 1].setScoreAvailable(true);
    				}
    			}
    		}
    	}
    }

	int getTotalScore() {
		int totalScore = 0;
		// Frames 10 and 11 only hold the tenth frame's extra rolls, which its bonus already counts.
		for(int i=0;i<10;++i){
			if(frames_[i].isScoreAvailable()){
				totalScore += frames_[i].getScore();
			}
		}
		return totalScore;
	}
}
