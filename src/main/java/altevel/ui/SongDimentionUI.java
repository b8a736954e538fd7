/*
 * Handles touch input for the song view: selecting and dragging rhythm circles, linking two
 * rhythms with a second finger, panning, pinch-zooming and rotating the camera, and a ring control
 * that creates a new rhythm. touch() runs first on every raw event and saves finger positions in
 * fp; the gesture listener then reads fp and shares the ring and drag flags with it.
 * setSelectedSong must be called before any touch, because the hit tests read the song's rhythm
 * map without a null check. draw() renders the ring, and a double tap on a circle zooms in and
 * later switches to rhythm mode on a background thread.
 */
package altevel.ui;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.concurrent.ConcurrentHashMap;

import processing.core.PApplet;

import altevel.core.Camera2d;
import altevel.core.ModeManager;
import altevel.core.SongDimentionActivity;
import altevel.core.Util;
import altevel.system.Circle;
import altevel.system.Rhythm;
import altevel.system.Song;

public class SongDimentionUI extends UIBase{

	//-- transition thread
	Thread t;

	// State Switching
	static  private  SongDimentionUI instance;

	/**
	 * Static, so every instance shares it; the hit tests in touch() and the listener iterate its
	 * rhythm map directly.
	 */
	static private Song targetSong = null;	//selected Song Object
	static private Rhythm touchedRhythm = null;		//touched Rhythm Object 
	/**
	 * Circle center saved at touch down; a drag adds the finger's world offset to it, e.g. center
	 * (100,50) moved by (+20,-10) becomes (120,40).
	 */
	static private float pCenterX = 0;
	static private float pCenterY = 0;
	
	//Two Finger Related
	boolean doubleFingerNotFirstTouch=false;
	/**
	 * Set by a long press or a confirmed tap on empty canvas; cleared by a down outside the ring,
	 * by the release that creates a rhythm, or by a tap on a circle.
	 */
	boolean bShowRingUI = false;
	private float fingerOffset = -123;
	/**
	 * Set when a release creates a rhythm from the ring, so the single-tap confirmation of that
	 * same tap clears it instead of reopening the ring.
	 */
	private boolean newRhythmCreated = false; 

	//Ring UI
	private float[] ringUICenter = new float[]{-123, -123};
	/**
	 * Half-width of the ring's grab band: with radius 60, a down between 10 and 110 world units
	 * from the center grabs the ring.
	 */
	private float ringUIRange = 50;
	private float ringUIAngle = 0;
	private float ringUIDistDefault = 60;
	/**
	 * Current ring radius; it is dragged by the finger, drawn at twice this as diameter and
	 * becomes the new circle's diameter on release.
	 */
	private float ringUIDist = ringUIDistDefault;
	




	
	/**
	 * Returns null until init() has run.
	 */
	public static SongDimentionUI getInstance(){
		return instance;
	}
	
	public static void init(){
		instance = new SongDimentionUI();
	}
	
	public SongDimentionUI(){
		super();
		p5 = SongDimentionActivity.getInstance();
	}
	

	/**
	 * Always returns true; the gesture detector result is what UIController passes back.
	 */
	public boolean touch(MotionEvent e) {	
		this.saveTouch(e);
		Camera2d cam = Camera2d.getInstance();
		// World position of pointer 0, used by the hit tests and by the ring and drag branches
		// below.
		float[] twp1 = cam.screenToWorld(fp[0][0], fp[0][1]);	//get click position
		 
		switch (e.getAction()){
			case MotionEvent.ACTION_DOWN:
				//-- first
				bTouching = true;
				// Only a circle hit by this touch is the touched rhythm.
				touchedRhythm = null;
				// World-space anchor for dragging a circle.
				firstTouchX = twp1[0];
				firstTouchY = twp1[1];
				mouseMoveFirstCall = true;
				// Reset before the ring test, so the grab band is always measured at the default
				// radius.
				ringUIDist = ringUIDistDefault;
				//-- if clicked Area is RingUI
				if(this.bShowRingUI){
					float dist = PApplet.dist(this.ringUICenter[0], this.ringUICenter[1], twp1[0], twp1[1]);
					if(ringUIDist - ringUIRange < dist && dist < ringUIDist + ringUIRange){
						// Marks the gesture as not on canvas, so later moves adjust the ring
						// instead of panning.
						this.firstTouchOnCanvas = false;
						return true;
					}
				}
				this.bShowRingUI = false;
				//-- if clicked Area is on some Rhythm's circle
				ConcurrentHashMap<Integer, Rhythm> rm = targetSong.getRhythmMap();
				for(Rhythm r: rm.values()){
					Circle c = r.getCircle();
					float dist = PApplet.dist(c.centerX, c.centerY, twp1[0], twp1[1]);
					// Hit when within the radius; with overlapping circles the first one in map
					// iteration order wins.
					if(dist <= c.diam * 0.5){	//clicked on i th rhythm's circle
						touchedRhythm = r;
						pCenterX = c.centerX;
						pCenterY = c.centerY;
						firstTouchOnCanvas = false;
						return true;
					}
				}
				//-- another case, save touch point
				firstTouchOnCanvas = true;
				// Screen position and camera translation at the down; a one-finger pan adds the
				// screen offset to these.
				firstTouchXScr = fp[0][0];
				firstTouchYScr = fp[0][1];
				pCamX = cam.getTransX();
				pCamY = cam.getTransY();
				break;  
			// A second finger went down.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				float[] twp2 = cam.screenToWorld(fp[1][0], fp[1][1]);	//get click position
				// Only when the first finger holds a circle: a second finger on a different
				// circle links both rhythms in both directions, starts r and skips the pinch
				// setup.
				if(!firstTouchOnCanvas && touchedRhythm != null){
					ConcurrentHashMap<Integer, Rhythm> rhythmMap = this.targetSong.getRhythmMap();
					for(Rhythm r: rhythmMap.values()){
						if(r != touchedRhythm){
							Circle c = r.getCircle();
							float cx = c.centerX;
							float cy = c.centerY;
							float d = c.diam;
							float dist = PApplet.dist(cx, cy, twp2[0], twp2[1]);
							
							if(dist <= d * 0.5){	//if clicked on some circle
								r.makeConnection(touchedRhythm);
								touchedRhythm.makeConnection(r);
								r.start();
								return true;
							}
						}
					}
				}
				// The pinch anchors are set up only once per gesture; the flag is cleared on up,
				// on cancel, or when a tracked pointer disappears.
				if(!this.doubleFingerNotFirstTouch){	//start zoom, rotation if yet
					Log.v(this.getClass().getName(), "DOUBLE FINGER START");
					this.doubleFingerId1 = e.getPointerId(0);	//set up finger instance
					this.doubleFingerId2 = e.getPointerId(1);
					if(doubleFingerId1 != -1 && doubleFingerId2 != -1){	//only with valid finger instances
						twp1 = cam.screenToWorld(fp[0][0], fp[0][1]);
						twp2 = cam.screenToWorld(fp[1][0], fp[1][1]);
						this.doubleFingerNotFirstTouch = true;
						// Finger midpoint in world coordinates (pivot) and in screen coordinates
						// (translation anchor).
						this.doubleFingerFirstCenterX = (twp1[0] + twp2[0] ) * 0.5f; 
						this.doubleFingerFirstCenterY = (twp1[1] + twp2[1] ) * 0.5f;
						this.doubleFingerFirstCenterXscr = (e.getX(0) + e.getX(1) ) * 0.5f;
						this.doubleFingerFirstCenterYscr = (e.getY(0) + e.getY(1) ) * 0.5f;
						cam.startPivot(this.doubleFingerFirstCenterX, this.doubleFingerFirstCenterY);
						pCamX = cam.getTransX();
						pCamY = cam.getTransY();
						// Starting finger distance; the zoom is scaled by the current distance
						// divided by this.
						this.doubleFingerFirstDistScr = PApplet.dist(fp[0][0], fp[0][1], fp[1][0], fp[1][1]);
						this.zoomRateP = cam.getZoomRate();
						// Angle of the vector from finger 0 to the midpoint; later moves rotate
						// the camera by the change of this angle.
						float lx = this.doubleFingerFirstCenterXscr - fp[0][0];
						float ly = this.doubleFingerFirstCenterYscr - fp[0][1];
						this.doubleFingerFirstRadian = Util.angleBetweenXAxis(lx, ly);
						this.pCamRadian = cam.getRadian();
					}
				}
				//-- continue with the move handling
			case MotionEvent.ACTION_MOVE:
				bTouching = true;
				//-- second: two finger zoom / rotation / translation, or one finger drag
					if(e.getPointerCount() >= 2){
					//-- make sure finger instance is not invalid
					int index1 = e.findPointerIndex(doubleFingerId1);
					int index2 = e.findPointerIndex(doubleFingerId2);
					// If either recorded pointer id is gone, or no pinch was set up (the fingers
					// linked two rhythms), the gesture resets and is set up again on the next
					// second-finger down.
					if(index1 == -1 || index2 == -1 || !this.doubleFingerNotFirstTouch){
						this.doubleFingerNotFirstTouch =false;
						break;
					}
					
					float[] tw1 = cam.screenToWorld(fp[0][0], fp[0][1]);
					float[] tw2 = cam.screenToWorld(fp[1][0], fp[1][1]);
					float dbcx = (fp[0][0] + fp[1][0]) * 0.5f; //dbcx: double finger center x (current) 
					float dbcy = (fp[0][1] + fp[1][1]) * 0.5f; //dbcy: double finger center y (current)
					
					//- Zoom
					float dist = PApplet.dist(fp[0][0], fp[0][1], fp[1][0], fp[1][1]);
					float sensivity = 0.1f;
					// A 10% dead zone: with a start distance of 200, zoom changes only below 180
					// or above 220; at 250 the rate becomes zoomRateP times 1.25, always relative
					// to the rate at pinch start.
					if(dist < (1-sensivity)*this.doubleFingerFirstDistScr || (1+sensivity)*this.doubleFingerFirstDistScr < dist){
						float e1 = dist/this.doubleFingerFirstDistScr;
						float zr = this.zoomRateP * e1 ;
						cam.setZoomRate(zr);
					}
					//- rotation
					float lx = dbcx - fp[0][0];
					float ly = dbcy - fp[0][1];
					float radian = Util.angleBetweenXAxis(lx, ly);
					float dRad = radian - this.doubleFingerFirstRadian; 
					// Rotation is the start camera angle plus the change of the finger angle, so
					// it does not accumulate across moves.
					cam.setRadian(this.pCamRadian + dRad);
					//- translation by center
					float centerDistScrX = dbcx - this.doubleFingerFirstCenterXscr;
					float centerDistScrY = dbcy - this.doubleFingerFirstCenterYscr;
					float transX = pCamX + centerDistScrX;
					float transY = pCamY + centerDistScrY;
					// The camera translation follows the screen movement of the finger midpoint
					// from its starting point.
					cam.setTransXY(transX, transY);
				}else if(!this.doubleFingerNotFirstTouch){	//single finger drag
					if(this.firstTouchOnCanvas){
						float distScrX = fp[0][0] - this.firstTouchXScr;
						float distScrY = fp[0][1] - this.firstTouchYScr;
						float transX = pCamX + distScrX;
						float transY = pCamY + distScrY;
						cam.setTransXY(transX, transY);
					}else{
						if(this.bShowRingUI){
							// Ring angle and radius follow the finger relative to the ring center.
							this.ringUIAngle = Util.angleBetweenXAxis(twp1[0] - ringUICenter[0], twp1[1] - ringUICenter[1]);
							this.ringUIAngle = Util.normaizeAngle(ringUIAngle);
							this.ringUIDist = PApplet.dist(ringUICenter[0], ringUICenter[1], twp1[0], twp1[1]);
						}else{
							float distX = twp1[0] - firstTouchX;
							float distY = twp1[1] - firstTouchY;
							// Relies on touchedRhythm having been set by the circle hit test at
							// the down.
							Circle c = touchedRhythm.getCircle();
							c.centerX = pCenterX + distX;
							c.centerY = pCenterY + distY;
						}
					}
				}
			
				break;
			case MotionEvent.ACTION_UP:
				bTouching = false;
				//-- third
				if(this.bShowRingUI){
					this.mouseMoveFirstCall = false;
					this.bShowRingUI = false;
					// The new rhythm is placed at the ring center; its diameter is then replaced
					// by twice the ring radius, e.g. a release 80 units away gives 160 before
					// quantizeCircleSize.
					Rhythm rhythm = this.targetSong.addRhythm(ringUICenter[0], ringUICenter[1], 50f);
					// The angle is taken again from the release point rather than from the last
					// move.
					ringUIAngle = Util.angleBetweenXAxis(twp1[0] - ringUICenter[0], twp1[1] - ringUICenter[1]);
					ringUIAngle = Util.normaizeAngle(ringUIAngle);
					rhythm.getCircle().diam = ringUIDist*2f;	
					rhythm.quantizeCircleSize();
					rhythm.initSequenceSettings(ringUIAngle);
					newRhythmCreated = true;
				}
				if(this.doubleFingerNotFirstTouch){
					this.doubleFingerNotFirstTouch = false;
				}
				break;          
			case MotionEvent.ACTION_CANCEL:
				// Cancel ends drag and pinch state but leaves the ring as it is.
				bTouching = false;
				this.firstTouchOnCanvas = false;
				mouseMoveFirstCall = false;
				this.doubleFingerNotFirstTouch = false;
				break;   
		}
		return true;
	}
	
	public static Song getSelectedSong() {
		return targetSong;
	}
	public static void setSelectedSong(Song selectedSong) {
		targetSong = selectedSong;
	}
		
	//-- TRANSITION
	public void transition(Rhythm r, int time_ms){
		// ------------ Runnable Block -----------------
		Runnable runnable = new Runnable(){
		    // Runs on its own thread: it waits, then sets the target rhythm and switches the app
		    // mode from that thread.
		    public void run(){
		       try {
		          Thread.sleep(time_ms);    // Pause
		          	RhythmDimentionUI.setupTargetRhythm(r);
		          	ModeManager.setAppMode(ModeManager.APP_MODE.RHYTHM_DIMENTION);
		            // The field is cleared once the switch is done; an interrupted sleep skips the
		            // switch.
		            t = null;
		        } catch (InterruptedException e) {
		           e.printStackTrace();
		        }
		    }
		 };
		 // ------------  End of Runnable Block  -----------------------------
		 t = new Thread(runnable);
		 // Each call starts a new thread and overwrites t.
		 t.start();
	}


	/**
	 * Must run before the first touch, since UIController calls getGd().onTouchEvent on every
	 * event.
	 */
	public void createGD(Context c) {
		gd = new GestureDetector(c, simpleOnGestureListener);
		
	}

	
	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener
    = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Uses the event's own position rather than fp.
			Log.v(this.getClass().getName(), "onDoubleTap");
			Camera2d cam = Camera2d.getInstance();
			float[] wp = cam.screenToWorld(e.getX(), e.getY());
			float wx = wp[0];
			float wy = wp[1];
			ConcurrentHashMap<Integer, Rhythm> rm = targetSong.getRhythmMap();
			for(Rhythm r: rm.values()){
				Circle c = r.getCircle();
				float dist = PApplet.dist(c.centerX, c.centerY, wx, wy);
				if(dist <= c.diam*0.5){
					// before zoom up
					int time_ms = 400;
					// Zooms to 2x on the tapped circle with 400 ms passed for both timing
					// arguments; the 600 ms transition delay below exceeds it.
					cam.moveZoom(c.centerX, c.centerY, 2.0f, time_ms, time_ms);
					
					transition(r, 600);
					Log.v(this.getClass().getName(), "onDoubleTap transition");
					break;
				}
			}
			
			
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			
			// Returning true marks the down as handled, and UIController returns that result.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {

			Camera2d cam = Camera2d.getInstance();
			// Reads fp, which holds the position saved by touch() from the latest event.
			float[] twp1 = cam.screenToWorld(fp[0][0], fp[0][1]);
			ConcurrentHashMap<Integer, Rhythm> rm = targetSong.getRhythmMap();
			for(Rhythm r: rm.values()){
				Circle c = r.getCircle();
				float cx = c.centerX;
				float cy = c.centerY;
				float diam = c.diam;
				float dist = PApplet.dist(cx, cy, twp1[0], twp1[1]);
				if(dist <= diam * 0.5){
					return;	//if clicked on some rhythm UI, do nothing
				}
			}
			ringUICenter[0] = twp1[0];
			ringUICenter[1] = twp1[1];
			bShowRingUI = true;
			// Stops canvas panning for the rest of this gesture, so the following moves resize and
			// turn the new ring.
			firstTouchOnCanvas = false;
			ringUIDist = 50f;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// The confirmation comes after the double-tap timeout; fp then holds the position
			// saved from the most recent event, normally the tap's release.
			float[] twp1 = Camera2d.getInstance().screenToWorld(fp[0][0], fp[0][1]);
			float tw1x = twp1[0];
			float tw1y = twp1[1];
			ConcurrentHashMap<Integer, Rhythm> rm = targetSong.getRhythmMap();
			for(Rhythm r: rm.values()){
				Circle c = r.getCircle();
				float cx = c.centerX;
				float cy = c.centerY;
				float diam = c.diam;
				float dist = PApplet.dist(cx, cy, tw1x, tw1y);
				if(dist <= diam * 0.5){
					// A tap on a circle toggles its mute and hides the ring.
					r.toggleMute();	//if clicked on some rhythm UI, do not show circle
					bShowRingUI = false;
					return true;	
				}
			}
			
			
			// A tap that just created a rhythm only clears the flag; any other tap on empty canvas
			// opens the ring there.
			if(newRhythmCreated){
				newRhythmCreated = false;
			}else{
				ringUICenter[0] = twp1[0];
				ringUICenter[1] = twp1[1];
				bShowRingUI = true;
			}
			
			
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

    };
    

    
	public void draw(){

		if(bShowRingUI){
			//draw RING UI Here!
			float rd = this.ringUIDist * 2;
			int c = Rhythm.getColorByAngle(this.ringUIAngle);
			p5.noFill();
			// Five arcs of 72 degrees each, starting at -PI, each shortened by 5% of its width at
			// both ends; e.g. angle 0 lies in arc i=2 (-PI/5 to PI/5), which is drawn thick in the
			// angle's color.
			for(int i=0; i< 5; i++){
				float wid = PApplet.TWO_PI/5;
				float start = i * (wid) - PApplet.PI;
				float space = 0.05f * wid;
				if(start < ringUIAngle && ringUIAngle < start + wid ){
					p5.stroke(c);
					p5.strokeWeight(3.4f);
				}else{
					p5.stroke(100);
					p5.strokeWeight(1.6f);
				}
				p5.arc(ringUICenter[0], ringUICenter[1], rd, rd, start+space, (start + wid)-space);
			}
			p5.fill(c);
			p5.noStroke();
			// A dot at the ring center filled with the same color.
			p5.ellipse(ringUICenter[0], ringUICenter[1], 10, 10);
		}
		
		
	}

}
