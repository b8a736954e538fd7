/*
 * In tone mode, each move converts the finger to world coordinates and passes the angle and radius
 * of that point around the parent rhythm's circle center to the selected tone's editSynth. Downs,
 * ups, cancels and all gesture callbacks do nothing except return true. setTargetTone must be
 * called before a move arrives, and init and createGD before UIController routes events here.
 */
package altevel.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import altevel.core.Camera2d;
import altevel.core.SongDimentionActivity;
import altevel.core.Util;
import altevel.system.Circle;
import altevel.system.Tone;

public class ToneDimentionUI extends UIBase{

	
	// State Switching
	static  private  ToneDimentionUI instance;
	
	/**
	 * Static and shared; a move dereferences it without a null check.
	 */
	static private Tone targetTone = null;	//selected Tone Object
	/**
	 * touchPos and ar are replaced by new arrays on each move; toneCenter is reused and
	 * overwritten.
	 */
	private float[] touchPos;
	private float[] toneCenter;
	private float[] ar;
	
	public static ToneDimentionUI getInstance(){
		return instance;
	}
	
	public static void init(){
		instance = new ToneDimentionUI();
	}
	

	public ToneDimentionUI(){
		super();
		p5 = SongDimentionActivity.getInstance();
		touchPos = new float[2];
		toneCenter = new float[2];
		ar = new float[2];
	}
	

	
	public boolean touch(MotionEvent e) {
		this.saveTouch(e);
		
		switch (e.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;  
			case MotionEvent.ACTION_MOVE:
				// Uses pointer index 0 only.
				touchPos = Camera2d.getInstance().screenToWorld(e.getX(), e.getY());
				Circle c = targetTone.getParentRythm().getCircle();
				toneCenter[0] = c.centerX;
				toneCenter[1] = c.centerY;

				// Both values are measured from the parent rhythm's circle center, so edits depend
				// on where the finger is relative to that circle.
				ar = Util.getAngleAndRadius(toneCenter[0], toneCenter[1], touchPos[0], touchPos[1]);
			
				targetTone.editSynth(ar[0], ar[1]);
				break;
			case MotionEvent.ACTION_UP:
				break;          
			case MotionEvent.ACTION_CANCEL:
				break;          
		}
		return true;
	}
	
	public static Tone getTargetTone() {
		return targetTone;
	}
	public static void setTargetTone(Tone _targetTone) {
		targetTone = _targetTone;
	}

	/**
	 * Must run before events arrive, since UIController calls getGd().onTouchEvent.
	 */
	public void createGD(Context c) {
		gd = new GestureDetector(c, simpleOnGestureListener);
		
	}

	
	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener
    = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			return;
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
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

   };
    

}
