/*
 * Base class for the mode UIs. It holds the shared drawing applet, a gesture detector per
 * instance, the saved finger positions fp, and the pan and pinch anchors that subclasses fill in
 * and read. saveTouch refreshes fp from each event, and drawUIGuide draws markers for the saved
 * fingers while a touch is active. The first-touch fields and p5 are static, so all UI instances
 * share them.
 */
package altevel.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import processing.core.PApplet;

import altevel.core.Camera2d;

public class UIBase {

	//--- Static var
	final static float errorFloat = -99999;
	final static int fn = 5;				//max number of fingers in UI
	protected static PApplet p5;
		
	protected static float firstTouchX = 0f;
	protected static float firstTouchY = 0f;
	protected static float firstTouchXScr = 0f;
	protected static float firstTouchYScr = 0f;
	protected GestureDetector gd;
	protected boolean mouseMoveFirstCall;
	protected boolean bTouching = false;
	protected boolean firstTouchOnCanvas = true;
	protected int doubleFingerId1 = -1;
	protected int doubleFingerId2 = -1;
	protected float doubleFingerFirstCenterX = -100;
	protected float doubleFingerFirstCenterY = -100;
	protected float doubleFingerFirstCenterXscr = -100;	//double finger initial position of touch
	protected float doubleFingerFirstCenterYscr = -100;	//double finger initial position of touch
	protected float doubleFingerFirstRadian = 0;
	protected float pCamX = -100;
	protected float pCamY = -100;
	protected float pCamRadian = 0;
	protected float doubleFingerFirstDistScr = -123;
	protected float zoomRateP = -1;

	//-- MultipleTouch
	protected float[][] fp;
	
	public UIBase(){
		fp = new float[fn][2];
		for(int i=0; i< fn; i++){
			fp[i][0] = 0f;
			fp[i][1] = 0f;
		}
	}


    //-- utility
   
    protected void saveTouch(MotionEvent e){
    	int n = e.getPointerCount();
    	
    	// Extra fingers are dropped: with 7 pointers only the first 5 are stored.
    	if(this.fn < n){
    		n = fn;
    	}
    	
    	// Clears every slot first, so a gesture with fewer fingers leaves no stale positions.
    	for(int i=0; i< fn; i++){	//invalidate previous cache value and refresh
			fp[i][0] = errorFloat;
			fp[i][1] = errorFloat;
		}

    	for(int i=0; i< n; i++){
    		fp[i][0] = e.getX(i);	//screen coordinate
    		fp[i][1] = e.getY(i);
    	}
    	
    }

	
	//-- MultiTouch
	public GestureDetector getGd() {
		return gd;
	}
	public void setGd(GestureDetector _gd) {
		this.gd = _gd;
	}

	public void drawUIGuide(){
		
    	if(!this.bTouching)
    		return;
    	
    	float zoomRate= Camera2d.getInstance().getZoomRate();
    	// Divides by zoom so the marker keeps the same size on screen, e.g. 10 world units at zoom
    	// 2.
    	float circleDiam = 20f / zoomRate;
    	
    	//-- draw guide
		p5.strokeWeight(0.3f);
		p5.fill(50);
		p5.noStroke();
		p5.pushMatrix();
		
        
    	//single Touch Guide
        int n = 0;
    	for(int i=0; i<fn; i++){
    		float sx = fp[i][0];
    		float sy = fp[i][1];
    		// Slots are filled in order, so the first marked slot ends the list.
    		if(sx == errorFloat || sy == errorFloat)
    			break;
    		n++;
    		float[] wp = Camera2d.getInstance().screenToWorld(sx, sy);
    		p5.ellipse(wp[0], wp[1], circleDiam, circleDiam);
			p5.text("canvas: x=" + wp[0]
					+ ", y=" + wp[1],
					wp[0] + 25, wp[1] + 15);
    	}

        //double finger 
		if(2 <= n){
			float[] p1 = Camera2d.getInstance().screenToWorld(fp[0][0], fp[0][1]);
			float[] p2 = Camera2d.getInstance().screenToWorld(fp[1][0], fp[1][1]);
	        float x = (p1[0] + p2[0] ) * 0.5f;
	        float y = (p1[1] + p2[1] ) * 0.5f;
	        float d = PApplet.dist(p1[0], p1[1], p2[0], p2[1]);	//double finger distance in Cam Coordinate
			p5.noFill();
			p5.stroke(0);
			p5.ellipse(x, y, d, d);
		}

		p5.popMatrix();
    }
	
}
