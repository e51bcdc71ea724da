/*
 * Owns ten pins laid out as a triangle, the twelve shared pin bitmaps, and the per-throw collision
 * and score logic. loadImage decodes the bitmaps and then lays the pins out, since spacing depends
 * on image width. For each throw, checkCollision or checkCollisionExpert runs once to fix each
 * standing pin's impact point and to wire which pins knock which. doCollide then tests ball
 * positions against those points and marks hit pins. doDraw updates and paints the pins, getScore
 * counts fallen pins, and resetCollisionCheck re-arms the one-time check.
 */
package com.ixvaro.bowling;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

public class PinSet
{
	private boolean collisionChecked_;
	private boolean collisionDetected_;
	private static final int NUM_PIN=10;
	private Pin pinArray[];	
	
	private int cx_;
	private int cy_;	
	
	/**
	 * Must match Pin.NUM_IMAGES, because Pin indexes this array with its image index.
	 */
	static final int NUM_PIN_IMAGES=12;
	private Bitmap imgArray_[];
	
	private int prevScore_;
	
	/**
	 * @param x
	 * @param y
	 */
	public PinSet(int x, int y)
	{
		cx_=x;
		cy_=y;
		pinArray= new Pin[NUM_PIN];
		for(int i=0;i<NUM_PIN;i++)
		{
			pinArray[i]= new Pin(i,this);
		}		
	}
	
	
	private void init()
	{
		for(int i=0;i<NUM_PIN;i++)
		{
			pinArray[i].init();
			// Model.COLUMN_SPACING is static and shared; it is recomputed after each pin's init.
			// Pin 0's radius is set from the first iteration onward. For width 480 and radius 20:
			// (144-80)/5 = 12, below the radius, so it becomes 23.
			if(Model.isWideScreen())
				Model.COLUMN_SPACING= (int) (Model.getBowlingScreenWidth()*0.3f-4* pinArray[0].getRadius())/5;
			else
				Model.COLUMN_SPACING= (int) (Model.getBowlingScreenWidth() *0.3f-4* pinArray[0].getRadius())/5;
			
			if(Model.COLUMN_SPACING<pinArray[0].getRadius())
				Model.COLUMN_SPACING=pinArray[0].getRadius()+3;
				
			// Pin numbers are 1-based, so array index i is pin i+1.
			setPinPosition(i+1);			
		}
		prevScore_=0;
		collisionChecked_=false;
		collisionDetected_=false;
	}
	
	
	public void loadImage(Resources res)
	{
		imgArray_= new Bitmap[NUM_PIN_IMAGES];
		
		// Image 0 sets every pin's radius and width.
		if(Model.isWideScreen())		
			imgArray_[0]=BitmapFactory.decodeResource(res, R.drawable.pin100);
		else
			imgArray_[0]=BitmapFactory.decodeResource(res, R.drawable.pin1);
		
		imgArray_[1]=BitmapFactory.decodeResource(res, R.drawable.pin2);
		imgArray_[2]=BitmapFactory.decodeResource(res, R.drawable.pin3);
		imgArray_[3]=BitmapFactory.decodeResource(res, R.drawable.pin4);
		imgArray_[4]=BitmapFactory.decodeResource(res, R.drawable.pin5);
		imgArray_[5]=BitmapFactory.decodeResource(res, R.drawable.pin6);
		imgArray_[6]=BitmapFactory.decodeResource(res, R.drawable.pin7);
		imgArray_[7]=BitmapFactory.decodeResource(res, R.drawable.pin8);
		imgArray_[8]=BitmapFactory.decodeResource(res, R.drawable.pin9);
		imgArray_[9]=BitmapFactory.decodeResource(res, R.drawable.pin10);
		imgArray_[10]=BitmapFactory.decodeResource(res, R.drawable.pin11);
		imgArray_[11]=BitmapFactory.decodeResource(res, R.drawable.pin12);		
		
		// Layout must follow loading because Pin.init reads image 0's width.
		init();
	}
	
	
	void setPinPosition(int pinNo)
	{
		
		// Pin 1 sits at (cx, cy). Each further row is one ROW_SPACING higher, with column offsets
		// ±1; -2, 0, +2; and -3, -1, +1, +3. Numbers outside 1-10 do nothing.
		switch (pinNo)
		{
		case 1:	
			pinArray[pinNo-1].setPosition(cx_, cy_);
		break;		
		case 2:	
			pinArray[pinNo-1].setPosition(cx_- Model.COLUMN_SPACING, cy_- Model.ROW_SPACING);
		break;
		case 3:	
			pinArray[pinNo-1].setPosition(cx_+ Model.COLUMN_SPACING, cy_- Model.ROW_SPACING);
		break;
		case 4:	
			pinArray[pinNo-1].setPosition(cx_- Model.COLUMN_SPACING *2, cy_- Model.ROW_SPACING *2);
		break;		
		case 5:	
			pinArray[pinNo-1].setPosition(cx_, cy_-Model.ROW_SPACING*2);
		break;
		case 6:	
			pinArray[pinNo-1].setPosition(cx_+Model.COLUMN_SPACING*2, cy_-Model.ROW_SPACING*2);
		break;
		case 7:	
			pinArray[pinNo-1].setPosition(cx_-Model.COLUMN_SPACING*3, cy_-Model.ROW_SPACING*3);
		break;
		case 8:	
			pinArray[pinNo-1].setPosition(cx_-Model.COLUMN_SPACING, cy_-Model.ROW_SPACING*3);
		break;
		case 9:	
			pinArray[pinNo-1].setPosition(cx_+Model.COLUMN_SPACING, cy_-Model.ROW_SPACING*3);
		break;
		case 10:	
			pinArray[pinNo-1].setPosition(cx_+Model.COLUMN_SPACING*3, cy_-Model.ROW_SPACING*3);
		break;
		}
	}
	
	
	void reset()
	{
		init();
	}
	
	
	   void checkCollision(Ball ball)
	   {
		   // Runs once per throw until resetCollisionCheck. Listeners are cleared only by
		   // Pin.reset or init, so re-running without a reset adds duplicates.
		   if(!collisionChecked_)
		   {
			  
		   collisionChecked_=true;		
		   
		   Point pt = new Point();
		   for(int i=0;i<NUM_PIN;i++)
		   {
			   if(pinArray[i].isVisible())
			   {
				   // pt goes in holding the pin centre, and whatever ball.getCollisionPoint leaves
				   // in it becomes the impact point. Reusing pt is fine because setCollisionPoint
				   // copies the values.
				   pinArray[i].getCenterPoint(pt);
				   pinArray[i].setBallRef(ball);
				   ball.getCollisionPoint(pt, pinArray[i].getRadius());
				   pinArray[i].setCollisionPoint(pt.x, pt.y);				
			   }
		   }	
		   
		   
		   boolean easyMode=true;
		   
		   int ballSpeed= ball.getSpeed();
		   			   
		   //easy
		   if(easyMode || ballSpeed>=9)
		   {
			   // Chain wiring: when pin index 1 is hit it pushes its state to 4 and 3, index 2 to
			   // 4 and 5, and index 4 to 7.
			   pinArray[1].addImpactListener(pinArray[4]);
			   pinArray[2].addImpactListener(pinArray[4]);
	   			   
			   pinArray[2].addImpactListener(pinArray[5]);
			   pinArray[1].addImpactListener(pinArray[3]);			   
			   pinArray[4].addImpactListener(pinArray[7]);
	   		  
			   if(!Model.isBigScreen())
			   {

			   // On smaller screens, a random value that is a multiple of 8 wires only one of the
			   // outer chains (5→9 or 3→6); otherwise both are wired.
			   if(Model.getRandomNumber(100)%8==0)
			   {
				   if(Model.getRandomNumber(100)%2==0)
				   {
					   pinArray[5].addImpactListener(pinArray[9]);				  
				   }
				   else
				   {
					   pinArray[3].addImpactListener(pinArray[6]);
				   }
			   }
			   else
			   {
				   pinArray[5].addImpactListener(pinArray[9]);
				   pinArray[3].addImpactListener(pinArray[6]);
			   }
			   
			   }
			   else
			   {
				   // Big screens always wire both outer chains and 4→8, plus either 4→9 or 4→6 by
				   // coin flip.
				   pinArray[5].addImpactListener(pinArray[9]);
				   pinArray[3].addImpactListener(pinArray[6]);	
				   pinArray[4].addImpactListener(pinArray[8]);
				   
				   if(Model.getRandomNumber(2)==0)
					   pinArray[4].addImpactListener(pinArray[9]);
				   else
					   pinArray[4].addImpactListener(pinArray[6]);
			   }
		   }
		   }
	   }
	   
	   
	   void checkCollisionExpert(Ball ball)
	   {
		   if(!collisionChecked_)
		   {
			  
		   collisionChecked_=true;		
		   
		   Point pt = new Point();
		   for(int i=0;i<NUM_PIN;i++)
		   {
			   if(pinArray[i].isVisible())
			   {
				   pinArray[i].getCenterPoint(pt);
				   pinArray[i].setBallRef(ball);
				   ball.getCollisionPoint(pt, pinArray[i].getRadius());
				   pinArray[i].setCollisionPoint(pt.x, pt.y);				
			   }
		   }	
		   
		   
		   boolean easyMode=true;
		   
		   int ballSpeed= ball.getSpeed();
		   			   
		   //easy
		   if(easyMode || ballSpeed>=9)
		   {
			   pinArray[1].addImpactListener(pinArray[4]);
			   pinArray[2].addImpactListener(pinArray[4]);
	   			   
			   pinArray[2].addImpactListener(pinArray[5]);
			   pinArray[1].addImpactListener(pinArray[3]);			   
			   pinArray[4].addImpactListener(pinArray[7]);
			   
			   
			   // Big screens: on a multiple of 3 both outer chains, else one by coin flip; 4→8
			   // always.
			   if(Model.isBigScreen())
			   {			   
				   if(Model.getRandomNumber(100)%3==0)
				   {
					   pinArray[5].addImpactListener(pinArray[9]);
					   pinArray[3].addImpactListener(pinArray[6]);
				   }
				   else
				   {
					   if(Model.getRandomNumber(100)%2==0)
						   pinArray[5].addImpactListener(pinArray[9]);
					   else
						   pinArray[3].addImpactListener(pinArray[6]);
				   }		   
				   pinArray[4].addImpactListener(pinArray[8]);
			   }
			   else
			   {
				   // Smaller screens get both outer chains unless the random value is a multiple
				   // of 3, in which case neither.
				   if(Model.getRandomNumber(100)%3!=0)
				   {					 
					   pinArray[5].addImpactListener(pinArray[9]);
					   pinArray[3].addImpactListener(pinArray[6]);	
				   }

			   }
		   }
		   else if(ballSpeed>=6 && ballSpeed<7)
		   {
			   //normal
			   pinArray[1].addImpactListener(pinArray[4]);
			   pinArray[2].addImpactListener(pinArray[4]);	   			   
			   pinArray[2].addImpactListener(pinArray[5]);
			   pinArray[1].addImpactListener(pinArray[3]);
			   
		   }
		   else if(ballSpeed>=4 && ballSpeed <6)
		   {
			   //hard
			   if(Model.getRandomNumber(100)%2==0)
			   {
				   pinArray[1].addImpactListener(pinArray[4]);
				   pinArray[2].addImpactListener(pinArray[4]);
			   }
		   }
		   
		   }
	   }
	
	boolean doCollide(Ball ball, int bx, int by)
	{
		for(int i=0;i<NUM_PIN;i++)
		{
		   if(pinArray[i].isVisible())
		   {
			   Point pt = pinArray[i].getCollisionPoint();
			
				// A hit needs the ball within 15 pixels vertically and 3 horizontally of the
				// impact point. A hit pin stops being visible, so it is not hit again.
				if(Math.abs(pt.y-by)<=15 && Math.abs(pt.x-bx)<=3)
				{	
					int angle= pinArray[i].getImpactAngle();
					// With an impact angle of 45 the pin gets RIGHT, with -30 LEFT, and between -9
					// and 9 CENTER.
					if(angle>=10)				
						pinArray[i].setCollisionType(Pin.BALL_COLLISION_RIGHT);	
					else if(angle<=-10)
						pinArray[i].setCollisionType(Pin.BALL_COLLISION_LEFT);
					else
						pinArray[i].setCollisionType(Pin.BALL_COLLISION_CENTER);
					
					if(collisionDetected_==false)
						collisionDetected_=true;				
				}
		   }
		}
	
		// The flag stays true until resetCollisionCheck, so later calls return true even without a
		// new hit.
		return collisionDetected_;
	}
	
	
	void doDraw(Canvas canvas)
	{
		
		// Back row first. update runs before the type is read, so a pin hit this frame is drawn in
		// the pass that matches its new state.
		for(int i=NUM_PIN-1; i>=0;i--)
		{	
			pinArray[i].update();	
			if(pinArray[i].getCollisionType()!=Pin.COLLISION_NONE)
				pinArray[i].doDraw(canvas);
		}
		
		
		// Standing pins are drawn last so they sit on top of moving ones.
		for(int i=NUM_PIN-1; i>=0;i--)
		{			
			if(pinArray[i].getCollisionType()==Pin.COLLISION_NONE)
				pinArray[i].doDraw(canvas);
		}
	}
	
	/**
	 * @return int
	 */
	int getScore()
	{
		// Returns the count minus the previous return value. With 7 down, the first call gives 7;
		// with 10 down, the next gives 10-7 = 3 and stores 3.
		int sc=-prevScore_;
		
		for(int i=0;i<NUM_PIN;i++)
		{
			if(pinArray[i].getCollisionType()!=Pin.COLLISION_NONE)
				sc++;
		}
				
		prevScore_ =sc;
		return sc;
	}
	
	
	void resetCollisionCheck()
	{
		collisionChecked_=false;
		collisionDetected_=false;
	}
	
	
	public void releaseResources()
	{
		for(int i=0;i<NUM_PIN;i++)
			pinArray[i].releaseResources();
		
		
		// After this, getPinImageAt returns null and Pin.doDraw skips drawing.
		for(int i=0;i<NUM_PIN_IMAGES;i++)		
			imgArray_[i]=null;
		
	}
	
	Bitmap getPinImageAt(int index)
	{
		// Before loadImage there is no array, so every index yields null; otherwise index must be
		// 0-11.
		if(imgArray_!=null)
			return imgArray_[index];
		else
			return null;
	}

	
}
