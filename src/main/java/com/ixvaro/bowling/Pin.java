/*
 * Models one bowling pin: where it stands, which row of the triangle it is in, its collision
 * state, its current animation frame and the matrix used to draw it. PinSet creates it, places it
 * and gives it an impact point and a ball. A hit or a neighbour sets the collision state through
 * setCollisionType. update then steps the image index and passes the state on to the registered
 * listener pins. doDraw moves and shrinks the pin from the ball's speed. init must run after the
 * images are loaded, because radius and width come from image 0.
 */
package com.ixvaro.bowling;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

public class Pin implements ImpactListener
{
	/**
	 * Must match PinSet.NUM_PIN_IMAGES; update uses NUM_IMAGES-9, that is index 3, as the early
	 * cut-off.
	 */
	static final int NUM_IMAGES=12;
	
	/**
	 * All collision codes, including the BALL_COLLISION ones below, share colliType_ and have
	 * distinct values. NONE means standing and END means gone and no longer drawn.
	 */
	static final int COLLISION_NONE=0;
	static final int COLLISION_FALL=4;
	static final int COLLISION_END=10;
	
	private int id_;
	FrameCounter fc_;
	int radius_;
	int impactSpeed_;
	
	private int x_;
	private int y_;
	private int rowNo_;
	private float scaleX_=1.0f;
	private float scaleY_=1.0f;
		
	private int colliType_;
	private int curImageIndex_;
	private int pinwidth_;	
	
	private int impactStrategy_[][]= new int[4][4];

	Ball ballRef_;
	
	static final int BALL_COLLISION_CENTER=1;
	static final int BALL_COLLISION_LEFT=2;
	static final int BALL_COLLISION_RIGHT=3;
	
	ImpactListener impactListeners_[];
	int numImpactListener_;

	private Matrix mat_;	
	PinSet pinsetRef_;
	
	private Point impactPt_;
	
	public Pin(int id,PinSet pset)
	{
		id_=id;
		y_=0;
		x_=0;
		
		// Ids 0, 1-2, 3-5 and 6-9 form triangle rows 0 to 3. An id outside 0-9 keeps row 0.
		if(id_==0)
			rowNo_=0;
		else if(id_>=1 && id_<=2)
			rowNo_=1;
		else if(id_>=3 && id_<=5)
			rowNo_=2;
		else if(id_>=6 && id_<=9)
			rowNo_=3;
		// Fixed room for ten listeners. An eleventh addImpactListener before reset or init throws
		// ArrayIndexOutOfBoundsException.
		impactListeners_= new ImpactListener[10];
		numImpactListener_=0;
		
		impactPt_= new Point();
		impactStrategy_[0][0]=1;
		impactStrategy_[0][1]=1;
		impactStrategy_[0][2]=8;
		impactStrategy_[0][3]=8;
	
		impactStrategy_[1][0]=1;
		impactStrategy_[1][1]=1;
		impactStrategy_[1][2]=7;
		impactStrategy_[1][3]=8;
	
		impactStrategy_[2][0]=1;
		impactStrategy_[2][1]=1;
		impactStrategy_[2][2]=4;
		impactStrategy_[2][3]=4;
	
		impactStrategy_[3][0]=1;
		impactStrategy_[3][1]=1;
		impactStrategy_[3][2]=4;
		impactStrategy_[3][3]=4;
		
		pinsetRef_=pset;
		ballRef_=null;
		
		mat_=new Matrix();
		fc_= new FrameCounter();
	}

	
	public void init()
	{
		if(pinsetRef_!=null)
		{
			if(pinsetRef_.getPinImageAt(0)!=null)
			{
				// If images are not loaded yet, radius and width stay 0, which makes setPosition
				// and getRadius degenerate.
				radius_= pinsetRef_.getPinImageAt(0).getWidth()/2;
				pinwidth_= pinsetRef_.getPinImageAt(0).getWidth();
			}
		}
		numImpactListener_=0;
		colliType_=COLLISION_NONE;
		curImageIndex_=0;
		fc_.startFrameCount();
		
		scaleY_=1.0f;
		scaleX_=1.0f;
	}
	
	public void releaseResources()
	{}
	
	void doDraw(Canvas canvas)
	{		
		// Ticks once per draw; update increments the image index when this count is a multiple of
		// 6.
		fc_.count();
		mat_.reset();

		if(colliType_!=Pin.COLLISION_END)
		{
			if(colliType_==COLLISION_NONE)
			{
				scaleY_=1.0f;
				scaleX_=1.0f;
				
				mat_.setScale(scaleX_, scaleY_);				
				mat_.postTranslate(x_, y_);		
			}
			else
			{
				mat_.setScale(scaleX_, scaleY_);				
				if(ballRef_!=null)
				{
				switch (colliType_)
				{
				case Pin.COLLISION_FALL:
					{					
						// A falling pin moves down the screen (y grows), while hit codes subtract
						// from y.
						y_+=Model.getPinSpeedY(ballRef_.getSpeedY())*0.4f;
					}
					break;
				case Pin.BALL_COLLISION_CENTER:
					y_-=Model.getPinSpeedY(ballRef_.getSpeedY())*0.9f;					
					// Shrinks compound on every frame: after 10 frames scaleY is 0.98^10 ≈ 0.82.
					scaleY_*=0.98f;
					break;
				case Pin.BALL_COLLISION_LEFT:
					switch (rowNo_)
					{
					case 0:
					case 1:
					{
						y_-=Model.getPinSpeedY(ballRef_.getSpeedY())*0.8f;
						x_-=Model.getPinSpeedX(ballRef_.getSpeedX())*0.8f ;						
					}
					break;
					case 2:
					case 3:
						{
							y_-=Model.getPinSpeedY(ballRef_.getSpeedY())*0.75f;
							x_-=Model.getPinSpeedX(ballRef_.getSpeedX())*0.6f;							
						}
					break;						
					}
					scaleX_*=0.99f;
					scaleY_*=0.98f;			
					break;
				case Pin.BALL_COLLISION_RIGHT:
					switch (rowNo_)
					{
					case 0:
					case 1:
					{
						y_-=Model.getPinSpeedY(ballRef_.getSpeedY())*0.8f;
						x_-=Model.getPinSpeedX(ballRef_.getSpeedX());
					
					}
					break;
					case 2:
					case 3:
						{
							y_-=Model.getPinSpeedY(ballRef_.getSpeedY())*0.75f;
							x_-=Model.getPinSpeedX(ballRef_.getSpeedX())*0.9f;							
						}
					break;						
					}
					
					scaleX_*=0.99f ;
					scaleY_*=0.98f ;
					
					break;
				}
				}
				// Once hit, the pin is drawn 10 pixels below its stored y.
				mat_.postTranslate(x_, y_+10);
			}
			
			if(pinsetRef_.getPinImageAt(curImageIndex_)!=null)
			{				
				canvas.drawBitmap(pinsetRef_.getPinImageAt(curImageIndex_), mat_, null);
			}
		}
	
	}
	
	void update()
	{			
		if(colliType_!=COLLISION_NONE)
		{
			// Index goes 0→1→2 at frames divisible by 6, switching to FALL at 2; reaching 4 ends
			// the pin.
			if(curImageIndex_<4)
			{
				// Each frame pushes the current code (hit code, later FALL) to listeners, so
				// neighbours animate the same way and chain on through their own update.
				for(int i=0;i<numImpactListener_;i++)
					impactListeners_[i].setCollisionType(colliType_);
				
				// Back-row pins (ids 6-9) and id 4 end at image 3 instead of 4.
				if(curImageIndex_>=NUM_IMAGES-9 && (id_>5 || id_== 4))
				{
					colliType_=COLLISION_END;
					return;
				}
				
				if(fc_.getFrameCount()%6==0)		
				{
					curImageIndex_++;
				}
				
				if(curImageIndex_>=2 && colliType_!=COLLISION_END)
						colliType_=COLLISION_FALL;					
			}
			else
				colliType_=COLLISION_END;
		}
	}
	
	void setPosition(int x, int y)
	{
		// x is the pin centre; x_ stores the left edge. With width 40 and scale 1, x=100 gives
		// x_=80, and getCenterPoint returns 100 again.
		x_=x-(int) (scaleX_*pinwidth_)/2;
		y_=y;
	}
	
	void getCenterPoint(Point pt)
	{
		pt.x=x_+ (int) (scaleX_*pinwidth_)/2;
		pt.y=y_;
	}
	
	boolean isVisible()
	{
		// Only standing pins count for collision tests.
		return (colliType_==COLLISION_NONE);
	}
	
	int getRadius()
	{
		return (int) (radius_ *scaleX_);
	}
	
	Point getCollisionPoint()
	{
		return impactPt_;
	}
	
	void setCollisionPoint(int x,int y)
	{
		impactPt_.x=x;
		impactPt_.y=y;
	}
	
	
	int getImpactAngle()
	{
		int angle;
		
		Point pt= new Point();
		getCenterPoint(pt);
		
		// Zero horizontal offset is treated as straight on (90°, so the result is 0) whatever the
		// vertical offset.
		if(impactPt_.x-pt.x!=0)
			angle= (int) Math.toDegrees(Math.atan2(impactPt_.y-pt.y, impactPt_.x-pt.x));
		else
			angle=90;
		
		// Converts to an angle from vertical: an offset of (+10,+10) gives atan2 45°, so the
		// result is 45; a point directly left gives 180°, so the result is -90.
		return (90-angle);
	}
	
	
	void reset()
	{
		// Clears state and listeners only; position, scale and frame counter stay until init.
		curImageIndex_=0;
		numImpactListener_=0;
		colliType_ =COLLISION_NONE;
		
	}
	
	void addImpactListener(ImpactListener imactHandler)
	{
		impactListeners_[numImpactListener_++]=imactHandler;
	}


	@Override
	public void setCollisionType(int collisionType) {
		colliType_=collisionType;
	}


	@Override
	public void setImpactSpeed(int speed) {
		
	}


	@Override
	public int getImpactSpeed() {		
		return 0;
	}


	public void setBallRef(Ball ball)
	{
		ballRef_=ball;
	}
	
	public int getCollisionType()
	{
		return colliType_;
	}
	
}
