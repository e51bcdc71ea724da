/*
 * Models the bowling ball: its position, its fling-derived velocity, a single bounce off the lane
 * sides, its per-row scale, and a rolling animation cycled through five bitmaps. A fling is turned
 * into speed and direction by setRollingParameters. After that, update is called each frame to run
 * move and advance the image index, and doDraw paints the result. x_ and y_ are the top-left of
 * the scaled image, so centre-based checks add the scaled radius. Rolling stop and the first pin
 * collision reach the listener set by setRollingListener, and lane geometry and scale come from
 * Model.
 */
package com.ixvaro.bowling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

public class Ball
{
    static final int NUM_IMAGES = 5;
    /**
     * After a fling the speed is clamped into MIN_SPEED..MAX_SPEED before Model's speed scale is
     * applied.
     */
    static final int MAX_SPEED = 12;
    static final int MIN_SPEED = 4;
    private static final int BALL_TOUCH_MARGIN = 20; //touch detection margin for ball
    
    /**
     * Top-left corner of the drawn image in view pixels; y decreases as the ball rolls up the
     * lane.
     */
    private float x_;
    private float y_;
    float vx_;  //velocity in x direction
    /**
     * Positive when moving up the screen, so move subtracts it from y_.
     */
    float vy_;  //velocity in y direction
    float scale_;
    int radius_;
    int radius2_;
    int speed_;
    double angleRad_;
    boolean touchInside_;
    boolean rolling_;
    /**
     * Set on the first side bounce so the ball bounces at most once per roll; cleared by
     * setInitialPosition.
     */
    boolean boundsHit_;
    boolean invisible_;
    /**
     * Makes onCollision fire only once per roll; cleared by setInitialPosition.
     */
    boolean mediaPlayed_;
    
    private PlayArea paRef_;
    Model modelRef_;
    
    int x0_, y0_;
    long touchStartTime_;
    
    private Bitmap imgArray_[];
    private Bitmap selectImg_; // ball image for highlighting selection
    private int curImageIndex_;
    Paint paint_;
    Paint dbgPaint_;
    
    FrameCounter fc_;
    RollingEventListener rollingListener_;
    private Rect ballRect_;
    Matrix mat_;
    
    public Ball(PlayArea pa, Model model)
    {
        paRef_ = pa;
        modelRef_ = model;
        selectImg_ = BitmapFactory.decodeResource(
            paRef_.getResources(), R.drawable.blank);
        
        //setup ball images
        imgArray_ = new Bitmap[NUM_IMAGES];
        imgArray_[0] = BitmapFactory.decodeResource(
            paRef_.getResources(), R.drawable.b1);
        // Rounds half the first frame's width to the nearest integer, e.g. width 61 gives 30.5 +
        // 0.5 = 31.
        radius_ = (int)(imgArray_[0].getWidth()/2.0f+0.5f);
        radius2_ = radius_ * radius_;
        ballRect_ = new Rect(0, 0, radius_*2, radius_*2);
        
        imgArray_[1] = BitmapFactory.decodeResource(
            paRef_.getResources(), R.drawable.b2);
        imgArray_[2] = BitmapFactory.decodeResource(
            paRef_.getResources(), R.drawable.b3);
        imgArray_[3] = BitmapFactory.decodeResource(
            paRef_.getResources(), R.drawable.b4);
        imgArray_[4] = BitmapFactory.decodeResource(
            paRef_.getResources(), R.drawable.b5);
        curImageIndex_ = 0;
        
        // Must run after ballRect_ exists, since setInitialPosition writes its edges, and after
        // modelRef_ is set, which it reads.
        setInitialPosition();
        touchInside_ = false;
        rolling_ = false;
        invisible_ = false;
        boundsHit_ = false;
        
        mat_ = new Matrix();
        paint_ = new Paint(Paint.FILTER_BITMAP_FLAG);
        
        fc_ = new FrameCounter();
        dbgPaint_ = new Paint();
        dbgPaint_.setStyle(Paint.Style.STROKE);
        dbgPaint_.setColor(Color.BLUE);
    }
    
    boolean isPointInside(int x, int y)
    {
        int radius = getRadius();
        
        // Box is the top-left corner plus the scaled diameter, widened by the margin on each side;
        // e.g. x_=100, y_=500, scaled radius 30 gives 80..180 by 480..580. It is kept in
        // ballRect_, which debugPrint draws.
        ballRect_.left = (int)x_ - BALL_TOUCH_MARGIN;
        ballRect_.top = (int)y_ - BALL_TOUCH_MARGIN;
        ballRect_.right = ballRect_.left + radius*2 + 2*BALL_TOUCH_MARGIN;
        ballRect_.bottom = ballRect_.top + radius*2 + 2*BALL_TOUCH_MARGIN;
        
        return ballRect_.contains(x,y);
    }
    
    boolean isInsideRect(Rect rect)
    {
        int radius = getRadius();
        // Counts the ball as inside when either its top-left corner or the bottom-right corner of
        // its scaled box lies in rect.
        return (rect.contains((int)x_, (int)y_)
                || rect.contains((int)x_ + radius*2, (int)(y_ + radius*2)));
    }
    
    boolean setRollingParameters(MotionEvent e1, MotionEvent e2,
        float velocityX, float velocityY)
    {
        boolean rolled = false;
        float dy = e2.getY() - e1.getY();
        float dx = e2.getX() - e1.getX();
        // Screen y grows downward, so dy is negated to make up positive; direction comes from the
        // drag displacement, not the fling velocity.
        angleRad_ = Math.atan2(-dy, dx); //angle in radians
        
        //get initial velocity components
        vx_ = velocityX/350.0f;
        // Fling velocities are divided by 350; e.g. 1400 and -2800 px/s give vx 4 and vy 8, speed
        // sqrt(80) ≈ 8.94, truncated to 8.
        vy_ = -velocityY/350.0f;
        float speed = (float)Math.sqrt(vx_*vx_ + vy_*vy_);
        
        speed_ = (int)speed;
        // A speed of 2.5 becomes 4 and 15 becomes 12.
        if (speed < Ball.MIN_SPEED) speed_ = MIN_SPEED;
        if (speed > Ball.MAX_SPEED) speed_ = MAX_SPEED;
        
        //get the final v components based on angle and speed
        vx_ = (float)(speed_*Math.cos(angleRad_) * Model.getSpeedScale());
        vy_ = (float)(speed_*Math.sin(angleRad_) * Model.getSpeedScale());
        
        //do a simple check here to see if a bound would be reached
        if (!stopMoving(y_ - vy_))
        {
            rolled = true;
            rollingListener_.onRollingStart();
            fc_.startFrameCount();
        }
        return rolled;
    }
    
    void move()
    {
        if (rolling_)
        {
            //use temp vars because positions could change below
            float tmpx = x_+vx_;
            float tmpy = y_-vy_;
            
            //do immediate bound checks on expected position
            if (stopMoving(tmpy))
            {
                rollingListener_.onRollingStop();
                rolling_ = false;
            }
            paRef_.checkCollision(this);
            // Once the top edge passes above the pin row the ball is hidden.
            if (y_ < modelRef_.getPinPositionY()) invisible_ = true;
            
            //bounce off the lane sides
            if (!boundsHit_ && tmpx < leftBound((int)y_)) {
                boundsHit_ = true;
                tmpx = x_-vx_;
                tmpy = y_+vy_;
                angleRad_ = Math.toRadians(modelRef_.getLeftSideAngle());
                vx_ = (float)(speed_*Math.cos(angleRad_));
                vy_ = (float)(speed_*Math.sin(angleRad_));
            }
            if (!boundsHit_ && tmpx > rightBound((int)y_)) {
                boundsHit_ = true;
                tmpx = x_-vx_;
                tmpy = y_+vy_;
                angleRad_ = Math.toRadians(modelRef_.getRightSideAngle());
                vx_ = (float)(speed_*Math.cos(angleRad_));
                vy_ = (float)(speed_*Math.sin(angleRad_));
            }
            
            //finalize x,y values
            x_ = tmpx;
            y_ = tmpy;
            
            // Scale follows the new row.
            scale_ = modelRef_.getScaleAt((int)y_);
            
            //do collision detection
            if (y_ <= modelRef_.getPinPositionY() + getRadius() + 40) {
                if (paRef_.doCollide(this,
                    (int)(x_ + getRadius()),
                    (int)(y_ + getRadius()))
                ) {
                    if (!mediaPlayed_) {
                        mediaPlayed_ = true;
                        rollingListener_.onCollision();
                    }
                }
            }
        }
    }
    
    boolean stopMoving(float y)
    {
        // Both limits are inclusive: at or above the top, or at or below the bottom, stops the
        // ball.
        return ((y <= upperBound()) || (y >= lowerBound()));
    }
    
    void doDraw(Canvas canvas)
    {
        fc_.count();
        
        // Scaling before translating puts the bitmap's top-left exactly at x_, y_ at any scale.
        mat_.reset();
        mat_.setScale(scale_, scale_);
        mat_.postTranslate(x_, y_);
        
        if (!invisible_) {
            // After releaseResources has cleared the bitmaps, these checks make drawing do nothing
            // instead of failing.
            if ((imgArray_ != null) && (imgArray_[curImageIndex_] != null))
                canvas.drawBitmap(imgArray_[curImageIndex_], mat_, paint_);
        }
        
        // The selection image is drawn over the ball while Model.ballPositionMode_ is on, even
        // when the ball is hidden.
        if (Model.ballPositionMode_ && (selectImg_ != null))
            canvas.drawBitmap(selectImg_, mat_, paint_);
    }
    
    void debugPrint(Canvas canvas)
    {
        canvas.drawText(Integer.toString(fc_.getFPS()), 10.0f, 10.0f, dbgPaint_);
        canvas.drawText(Float.toString(y_), 10.0f, 30.0f, dbgPaint_);
        canvas.drawText(Float.toString(speed_), 10.0f, 50.0f, dbgPaint_);
        canvas.drawText(Float.toString((float)angleRad_), 10.0f, 70.0f, dbgPaint_);
        
        //draw bounding rect
        canvas.drawRect(ballRect_, dbgPaint_);
    }
    
    int getRadius()
    {
        // Truncated scaled radius; e.g. radius_ 31 at scale 0.5 gives 15.
        return (int)(radius_ * scale_);
    }
    
    void update()
    {
        if (speed_ > 0) move();
        
        //set current image index based on the speed
        int rotationSpeed;
        // Frames between image changes: speed 4 advances every 6th frame, 8 every 2nd, 9 every
        // frame, and 10 to 12 every 4th.
        if (speed_ >= 10) rotationSpeed = 4;
        else rotationSpeed = 10-speed_;
        
        if (rolling_ && (fc_.getFrameCount() % rotationSpeed) == 0)
            curImageIndex_ = ++curImageIndex_ % NUM_IMAGES;
    }
    
    /**
     * Projects the ball forward from its current position in tenth-of-velocity steps until it
     * meets the circle of pinRadius around pt or reaches the upper bound. pt is both input (pin
     * centre) and output (ball centre at impact); with no impact it becomes (0, 0). The radius is
     * rescaled at each step's row, and the ball itself does not move.
     */
    void getCollisionPoint(Point pt, int pinRadius)
    {
        //starting ball position
        float cx = x_;
        float cy = y_;
        
        int xImpact = 0, yImpact = 0;
        
        while (cy > upperBound()) {
            float radius = radius_*modelRef_.getScaleAt((int)cy);
            float dist = (float)Math.sqrt(
                (cx - pt.x + radius)*(cx - pt.x + radius) +
                (cy - pt.y + radius)*(cy - pt.y + radius));
            if (dist <= pinRadius + radius) {
                //collided, set to the collision position
                xImpact = (int)(cx + radius);
                yImpact = (int)(cy + radius);
                break;
            } else {
                cx += vx_ * 0.1f;
                cy -= vy_ * 0.1f;
            }
        }
        pt.x = xImpact;
        pt.y = yImpact;
    }
    
    public int getSpeed()
    {
        return speed_;
    }
    
    /*
     * provides the upper bound coordinate
     */
    private int upperBound()
    {
        return modelRef_.uly_;
    }
    
    private int lowerBound()
    {
        // Lowest allowed top edge: a ball diameter above lly_, less a density-scaled gap of 30, 15
        // or 10 by screen size.
        if (Model.isBigScreen()) {
            return modelRef_.lly_ - radius_*2 - Model.applyDensity(30);
        } else if (!Model.isSmallScreen()) {
            return modelRef_.lly_ - radius_*2 - Model.applyDensity(15);
        } else {
            return modelRef_.lly_ - radius_*2 - Model.applyDensity(10);
        }
    }
    
    int leftBound(int y)
    {
        return modelRef_.getSideWidthAt(y);
    }
    
    int rightBound(int y)
    {
        // The scaled diameter is subtracted because x_ is the left edge, keeping the right edge
        // inside the lane.
        return modelRef_.lwidth_-modelRef_.getSideWidthAt(y)
            - (int)(radius_*2.0f*modelRef_.getScaleAt(y));
    }
    
    void setInitialPosition()
    {
        // Starts from Model's bottom centre and shifts left by the scaled radius so the ball is
        // centred on it.
        x_ = modelRef_.getBottomCenterX(true);
        y_ = lowerBound();
        scale_ = modelRef_.getScaleAt((int)y_);
        x_ -= scale_*radius_;
        
        speed_ = 0;
        vx_ = 0.0f; vy_ = 0.0f;
        mediaPlayed_ = false;
        
        invisible_ = false;
        boundsHit_ = false;
        // Also clears the global position mode, so a reset leaves selection mode.
        Model.ballPositionMode_ = false;
        
        // Refreshes the touch box for the new position, as isPointInside does later.
        ballRect_.left = (int)x_ - BALL_TOUCH_MARGIN;
        ballRect_.top = (int)y_ - BALL_TOUCH_MARGIN;
        ballRect_.right = ballRect_.left + (int)(scale_*2.0f*radius_)
        + 2*BALL_TOUCH_MARGIN;
        ballRect_.bottom = ballRect_.top + (int)(scale_*2.0f*radius_)
            + 2*BALL_TOUCH_MARGIN;
    }
    
    void setRollingListener(RollingEventListener rollingListener)
    {
        rollingListener_ = rollingListener;
    }
    
    void startRolling()
    {
        rolling_ = true;
    }
    
    void stopRolling()
    {
        rolling_ = false;
    }
    
    boolean isRolling()
    {
        return rolling_;
    }
    
    void setPositionX(float x)
    {
        // x is taken as the ball centre and converted to a left edge using the scale at the lane's
        // bottom row lly_.
        x_ = x - modelRef_.getScaleAt(modelRef_.lly_)*radius_;
    }
    
    public void releaseResources() {
        // Only the references are cleared; doDraw then draws nothing.
        selectImg_ = null;
        for (int i = 0; i < NUM_IMAGES; ++i) {
            imgArray_[i] = null;
        }
    }
    
    public float getSpeedX() {
        return vx_;
    }
    
    public float getSpeedY() {
        return vy_;
    }
}
