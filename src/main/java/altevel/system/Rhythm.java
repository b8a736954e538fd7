/*
 * Models one rotating circle of a sequencer. Its on-screen size is snapped to a whole number of
 * beats. An indicator angle then sweeps around it, reading a velocity sequence and a frequency
 * sequence (Corona objects) to drive a Tone. The owning Song calls update from a 30 ms scheduler
 * thread while drawing runs elsewhere, so the indicator, mute and wait flags are shared between
 * threads. The expected order is: construct, call quantizeCircleSize to set beatNum, then call
 * initSequenceSettings to build the coronas and tone and clear the stop flag. Rhythms can be
 * chained with makeConnection, and size and flash animations run through the tween engine via
 * getTweenValues and onTweenUpdated.
 */
package altevel.system;

import android.util.Log;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.Tweenable;
import aurelienribon.tweenengine.equations.Expo;
import aurelienribon.tweenengine.equations.Sine;

import processing.core.PApplet;

import altevel.core.ModeManager;
import altevel.core.SongDimentionActivity;
import altevel.core.TweenerHolder;
import altevel.core.Util;
import altevel.noUse.AngleLoop;
import altevel.sound.WavetableSynth;

public class Rhythm implements Tweenable{

	//--------------------------------------------------
	// const
	//--------------------------------------------------
	// note that:
	// 			1beat = 32 radius
	//          8steps = 1beat
	public final static int stepsPerBeat = 8;
	public final static int radiusPerBeat = 32;
	public final static float defaultSpeed = 0.25f; // Indicator's circular velocity equal to (defaultSpeed / beatNum)
	
	/**
	 * Tween type ids passed to Tween.to and switched on in getTweenValues and onTweenUpdated;
	 * MAKENOTE_ANIM_IN_LOOP_D shares the value 3 with the song-dimension id, so it lands in the
	 * same case.
	 */
	public final static int ZOOM_IN = 0;
	public final static int ZOOM_OUT = 1;
	public final static int MAKENOTE_ANIM_IN_SONG_D = 3;
	public final static int MAKENOTE_ANIM_IN_LOOP_D = 3;
	

	//--------------------------------------------------
	// member variables
	//--------------------------------------------------
	private static PApplet app;
	/**
	 * Static counter shared by every Rhythm; each constructor pre-increments it, so the first
	 * rhythm gets id 0 and ids are never reused.
	 */
	private static int rhythmMasterId = -1;
	private int rhythmId = -1;
	private int songId = -1;
	

	// vel/frq sequences
	private Corona velCorona; // velocity sequence(Corona)
	private Corona freqCorona; // frequency sequence(Corona)
	// current selected sequence
	private Corona selectedCorona;
	
	private Song song; // For referencing an upper class;
	
	private AngleLoop angleLoop;
	private Tone tone;
	private Circle circle;
	private int beatNum = -1;
	private int totalSteps = -1; // beatNum * 32
	private boolean bMute; // turn a object up and down;
	private float indicator; // by setting the angle within SongDimentionf,you can skip some steps.
	private int pastCheckedIndex = 0;
	private float rotSpeed;
	
	/**
	 * Holds the running note-flash tween so makeNoteAnimation can kill it before starting another.
	 */
	Tween tween = null;
	
	/**
	 * While true, update does nothing; the first constructor sets it and initSequenceSettings
	 * clears it.
	 */
	private boolean stop;
	
	public static final int QUANTIZE_CIRCLE_SIZE = 2;
	
	// for connection
	boolean bConnect = false;
	Rhythm nextR = null;
	boolean bWait = false; // if running, it shows its always turning.
	
	// for first setting. 
	public Rhythm(Song _song, int _songId, float _centerX, float _centerY, float _diam){
		initialize();
		app = SongDimentionActivity.getInstance();
		
		song = _song;
		setSongId(_songId);
		
		bMute = false;
		stop = true;
		
		circle.centerX = _centerX;
		circle.centerY = _centerY;
		circle.angle = 0.0f;
		circle.diam = _diam;
		circle.color = 0;
		
		indicator = 0.0f;
		
		rhythmId = ++rhythmMasterId;
	}
	
	// for copying
	public Rhythm(Song _song, int _songId, Rhythm o){
		initialize();
		
		song = _song;
		setSongId(_songId);
		
		bMute = o.bMute;
		stop = o.stop;
		circle.angle = o.circle.angle;
		circle.diam = o.circle.diam;
		circle.originalDiam = o.circle.originalDiam;
		circle.centerX = o.circle.centerX;
		circle.centerY = o.circle.centerY;
		circle.color = o.circle.color;
		beatNum = o.beatNum;
		indicator = o.indicator;
		
		rhythmId = ++rhythmMasterId;
	}
	
	private void initialize(){
		circle = new Circle();
		rotSpeed = defaultSpeed;
	}

	// quantize circle size to some harmonics
	public void quantizeCircleSize(){
		// Snaps the drawn diameter to the nearest multiple of radiusPerBeat, rounding at the
		// half-way point. For diam 70: at i=0 the threshold is 48, which fails; at i=1 the
		// threshold is 80, which passes. The target is then 2*32*0.5 = 32 and beatNum becomes 2.
		// The target value is half of (i+1)*radiusPerBeat, and diam is tweened toward it over 500.
		for(int i=0; i < 7; i++){
			int threthold = (i+1)*radiusPerBeat+radiusPerBeat/2; // find stopper
			if(circle.diam < threthold){ // if smaller than stopper
				float r = (i+1) * radiusPerBeat * 0.5f; // take diameter.
				circle.originalDiam = r;
				Tween tween = Tween.to(this, QUANTIZE_CIRCLE_SIZE, 500, Sine.INOUT).target(r);
				TweenerHolder.add(tween.start());
				beatNum = i+1; // record which beat is selected with circle size
				return;
			}
		}
		// in case of its huge
		float r = (7+1) * radiusPerBeat * 0.5f;
		circle.originalDiam = r;
		Tween tween = Tween.to(this, QUANTIZE_CIRCLE_SIZE, 500, Sine.INOUT).target(r);
		TweenerHolder.add(tween.start());
		beatNum = 8; // record which beat is selected with circle size
	}

	// initialize settings as sequencer.
	public void initSequenceSettings(float _angle){

		// Precondition: beatNum must already be set by quantizeCircleSize; with beatNum 2 this
		// gives 64 steps and rotSpeed 0.125 radians per update, so larger circles turn
		// proportionally slower.
		totalSteps = beatNum * 32;
		
		rotSpeed = Rhythm.defaultSpeed / beatNum;
		
		// Uses the static app, which must have been set by an earlier first-form constructor or
		// getColorByAngle.
		int velColonaColor = app.color(255, 0, 0);
		int freqColonaColor = app.color(0, 255, 0);
		
		velCorona = new Corona(this, totalSteps, velColonaColor, Corona.CORONA_TYPE.V_CORONA);
		freqCorona = new Corona(this, totalSteps, freqColonaColor, Corona.CORONA_TYPE.F_CORONA);
		
		selectedCorona = velCorona;
		circle.angle = _angle;
		circle.color = Rhythm.getColorByAngle(_angle);

		WavetableSynth.TONE_TYPE toneType = angleToToneType(_angle);
		tone = new Tone(this, toneType, 100.0f);

		indicator = 0.0f;
		stop = false;
	}

	private WavetableSynth.TONE_TYPE angleToToneType(float angle) {
		// The angle is not normalized here, so an angle outside (-PI, PI] yields area -1 and
		// leaves the type null.
		int typeInt = getSeparateCircleArea(5.0f, angle);
		WavetableSynth.TONE_TYPE type = null;
		switch(typeInt){
		case 0:
			type = WavetableSynth.TONE_TYPE.SINE;
			break;
		case 1:
			type = WavetableSynth.TONE_TYPE.HARD_SINE_02;
			break;
		case 2:
			type = WavetableSynth.TONE_TYPE.HARD_SINE_7;
			break;
		case 3:
			type = WavetableSynth.TONE_TYPE.SAW;
			break;
		case 4:
			type = WavetableSynth.TONE_TYPE.NOISE;
			break;
		default:
			assert(false);
			break;
		}
		return type;
	}

	/**
	 * Splits (-PI, PI] into nArea equal slices and returns the slice index. With 5 slices each
	 * spans about 1.257 rad; angle 0 falls in slice 2, between -0.628 and 0.628. Exactly -PI and
	 * anything outside the range return -1.
	 */
	private static int getSeparateCircleArea(float nArea, float angle){
		// note: circleType starts with 0
		float toneNum = nArea; // how many different tones you want to enunciate?
		float aRange = PApplet.TWO_PI / toneNum; // angle range per area
		for(int i=0; i < toneNum; i++){
			float min = -PApplet.PI+i*aRange;
			float max = -PApplet.PI+(i+1)*aRange;
			if(min < angle && angle <= max) return i;
		}
		return -1;
	}

	// get different colors by dividing the circle up
	static public int getColorByAngle(float angle){
		int colorType;
		colorType = getSeparateCircleArea(5.0f, Util.normaizeAngle(angle));
		int c = 0;
		// Lazily fetches the app because this static method can run before any Rhythm has been
		// constructed.
		if(app == null) app = SongDimentionActivity.getInstance();
		switch(colorType){
		case 0:
			c = 0xFFFF9900; // orange
			break;
		case 1:
			c = 0xFFC9FF00; // yellow
			break;
		case 2:
			c = 0xFFFF00D7; // magenta
			break;
		case 3:
			c = 0xFF007DFF; // blue
			break;
		case 4:
			c = 0xFF333333;
			break;
		default:
			assert(false);
			break;
		}
		return c;
	}

	public void drawSongDim(PApplet app) {

		final float diam      = circle.diam;
		final float oDiam = circle.originalDiam;
		final float oRadius = oDiam * 0.5f;

		app.pushMatrix();
		app.translate(circle.centerX, circle.centerY);
		app.rotate(circle.angle);

		// big circle
		app.noFill();
		app.stroke(0);
		app.strokeWeight(1f);
		// Draws the live diameter, which tweens may be animating, and then the snapped size, so
		// the two rings show the quantize and flash animations against their resting size.
		app.ellipse(0, 0, diam, diam);
		
		// quantized circle
		app.stroke(0);
		app.strokeWeight(1f);
		app.ellipse(0, 0, oDiam, oDiam);
		
		if(bMute){
			app.pushMatrix();
				app.rotate(PApplet.PI / 4);
				app.line(oRadius, 0, -oRadius, 0);
				app.line(0, oRadius, 0, -oRadius);
			app.popMatrix();
		}

		// circumference
		app.fill(0.0f);
		app.stroke(0);
		// Rotating by the indicator places the playhead dot at angle 0 in this frame. Its size
		// grows with the circle: diam 64 gives 5.96. It sits just outside the outer ring, at
		// radius diam/2 + 1 + size.
		app.rotate(indicator);
		
		if(!bMute){
			app.noStroke();
			app.fill(circle.color);
			float size = 5.0f + 0.015f * diam;
			app.ellipse(diam*0.5f+1+size, 0f, size, size);
		}else{
			app.stroke(0);
			app.line(diam*0.5f-1, 0f, diam*0.5f+1, 0f);
		}

		app.popMatrix();
		
		// if the lines are connected display them
		if(bConnect){
			Circle circleN = nextR.getCircle();
			
			app.fill(0);
			app.stroke(255.0f, 0.0f, 0.0f);
			app.strokeWeight(1.0f);
			
			app.line(circle.centerX, circle.centerY, circleN.centerX, circleN.centerY);
		}
		
	}

	public void drawRhythmDim(PApplet app) {
		final float oDiam = circle.originalDiam;
		final float oRadius = oDiam * 0.5f;

		app.pushMatrix(); 
			app.translate(circle.centerX, circle.centerY);
			app.rotate(circle.angle);

			// Precondition: initSequenceSettings has run, since both coronas are dereferenced
			// without a null check.
			velCorona.drawCoronaInRhythmDimetion();
			freqCorona.drawCoronaInRhythmDimetion();

			// circle in the center
			app.noStroke();
			app.fill(0);
			app.ellipse(0f, 0f, 3f, 3f);
			
			app.noFill();
			app.stroke(0);
			app.strokeWeight(0.5f);
			app.ellipse(0f, 0f, oDiam*2, oDiam*2);
			app.ellipse(0f, 0f, oDiam, oDiam);
			
			if(bMute){
				app.pushMatrix();
					app.rotate(PApplet.PI / 4);
					app.line(oRadius, 0, -oRadius, 0);
					app.line(0, oRadius, 0, -oRadius);
				app.popMatrix();
			}

			// debug info
			final int x = -25;
			int y = -30;
			int h = 15;
			app.fill(0.0f);
			app.stroke(0);
			app.text("indicator: "+indicator, x, y); y += h;
			// The first two lines are drawn at y -30 and -15, then y is reset to 0 (h-15) for the
			// third line.
			app.text("angle: "+circle.angle, x, y); y = h-15;
			app.text("corona diamAngle: "+selectedCorona.getDialAngle(), x, y); 

			app.stroke(0);
			app.noFill();
			app.line(circle.originalDiam*0.5f-5, 0f, circle.originalDiam*0.5f, 0f); 
			// if current corona exists, display indicator on it 
			if(selectedCorona != null){
				// readPosition gives the x,y point on the selected corona at the current indicator
				// angle; the dot and spoke are gray when muted.
				float[] xy = selectedCorona.readPosition(indicator);

				if(!bMute){
					app.fill(0);
					app.noStroke();
					app.ellipse(xy[0], xy[1], 3f, 3f);

					app.stroke(0);
					app.strokeWeight(1.0f);
					app.line(0f, 0f, xy[0], xy[1]);
				}else{
					app.fill(100);
					app.noStroke();
					app.ellipse(xy[0], xy[1], 5f, 5f);
					
					app.stroke(100);
					app.strokeWeight(1.0f);
					app.line(0f, 0f, xy[0], xy[1]);
				}
			}

		app.popMatrix();
	}
	
	public void toggleMute(){
		setMute(!bMute);
	}

	public void stop() {

	}
	
	public void reverse(){
		
	}
	
	public void checkNote() {

	}
	
	public void moveTo(){
		
	}
	
	public void resize(){
		
	}
	
	public void sendPingToNextLoop(){
		
	}
	
	public void registerScheduler(){
		
	}
	
	public void finalize(){
		// angleLoop is never assigned in this class
		if(angleLoop != null){
			angleLoop.finalize();
		}
	}

	public void update() {
		if(!stop){
			// While waiting, the indicator is frozen, but the tone is still fed; mute then forces
			// velocity to 0.
			if(bWait == false){
				indicator += rotSpeed;
				if(bConnect){ // if nextR exists
					// Once a connected rhythm's indicator passes PI, playback is handed to nextR.
					// The early return skips normalization and this tick's tone update. The
					// started rhythm begins at 0, so it plays half a turn; later ones start at -PI
					// and play a full turn.
					if(PApplet.PI < indicator){
						// if the indicator goes above PI then pass the turn to the next rhythm
						goNext();
						return;
					}
				}
				indicator = Util.normaizeAngle(indicator);
			}

			// velCorona, freqCorona and tone are created together in initSequenceSettings, so this
			// one check guards all three.
			if(velCorona != null){
				float velocity;
				// velocity is mute
				if(bMute == true){
					velocity = 0.0f;
				}else{					
					velocity = velCorona.readPositionRate(indicator);
				}

				// Negative readings are clamped to 0, but readings above 1 only cap the alpha; the
				// value itself passes through unclamped.
				if(velocity < 0.0f){
					velocity = 0.0f;
					velCorona.setAlpha(0.0f);
				}else if(1.0f < velocity){
					velCorona.setAlpha(250.0f);
				}else{
					velCorona.setAlpha(velocity*250.0f);
				}
				
				float frate = freqCorona.readPositionRate(indicator);
				if(frate < 0.0f){
					frate = 0.0f;
					freqCorona.setAlpha(0.0f);
				}else if(1.0f < frate){
					freqCorona.setAlpha(250.0f);
				}else{
					freqCorona.setAlpha(frate*250.0f);
				}
				
				final float minFreq = 20.0f;
				final float maxFreq = 200.0f;
				// Maps rate 0..1 linearly to 20..220; for example, rate 0.5 gives 120.
				float freq = maxFreq*frate + minFreq;
				
				tone.update(freq, velocity);
			}
		}
	}

	public void makeNoteAnimation(){
		// at least, on either DimentionMode or SeqDimention, this must be cool animation
		ModeManager.APP_MODE mode = ModeManager.getAppMode();
		if(mode == ModeManager.APP_MODE.SONG_DIMENTION){
			if(tween != null){
				tween.kill();
				tween = null;
			}
			
			// Saves the resting color before overwriting it so the tween can fade back to it. The
			// circle jumps to 1.5 times its diameter and a fixed flash color, then eases to
			// originalDiam over 50 with Expo.OUT.
			final int color = circle.color;
			final float diam = circle.diam;
			
			circle.color = 12345;
			circle.diam = diam * 1.5f;
			tween = Tween.to(this, MAKENOTE_ANIM_IN_SONG_D, 50, Expo.OUT).target(circle.originalDiam, color);
			TweenerHolder.add(tween.start());
		}else if(mode == ModeManager.APP_MODE.RHYTHM_DIMENTION){
		}
	}

	/**
	 * Returns how many values were written into returnValues; the flash writes two, with the int
	 * color carried as a float and cast back in onTweenUpdated.
	 */
	public int getTweenValues(int tweenType, float[] returnValues) {
		int ret = 1;
		switch(tweenType){
		case ZOOM_IN:
			returnValues[0] = circle.diam;
			break;
		case ZOOM_OUT:
			returnValues[0] = circle.diam;
			break;
		case QUANTIZE_CIRCLE_SIZE:
			returnValues[0] = circle.diam;
			break;
		case MAKENOTE_ANIM_IN_SONG_D:
			ret = 2;
			returnValues[0] = circle.diam;
			returnValues[1] = circle.color;
			break;
		
		default:
			assert(false);
			ret = 0;
		}
		return ret;
	}

	
	public void onTweenUpdated(int tweenType, float[] newValues) {
		switch(tweenType){
		case ZOOM_IN:
			circle.diam = newValues[0];
			break;
		case ZOOM_OUT:
			circle.diam = newValues[0];
			break;
		case QUANTIZE_CIRCLE_SIZE:
			circle.diam = newValues[0];
			break;
		case MAKENOTE_ANIM_IN_SONG_D:
			circle.diam = newValues[0];
			circle.color = (int)newValues[1];
			break;
		
		default:
			assert(false);
		}
	}

	public void setSelectedCoronaType(Corona.CORONA_TYPE t) {
		switch(t){
		case V_CORONA:
			selectedCorona = velCorona;
			break;
		case F_CORONA:
			selectedCorona = freqCorona;
			break;
		// P_CORONA leaves the current selection unchanged; the log line dereferences
		// selectedCorona, so initSequenceSettings must have run first.
		case P_CORONA:
			break;
		}
		Log.i("Rhythm.java", "select Corona, type: "+selectedCorona.getCoronaType());
	}
	
	private int angle2Step(float angle){
		// Maps an angle in (-PI, PI] to a step index in 0..totalSteps; with 64 steps, angle 0
		// gives p 0.5 and step 32.
		float p = (angle + PApplet.PI) / PApplet.TWO_PI;
		return (int)(totalSteps*p);
	}

	/***** Setter Getter ******************************************************/
	public int getRhythmId(){ return rhythmId; };

	public int getColor() {
		return circle.color;
	}
	
	public int getSongId() {
		return songId;
	}
	
	public float getIndicator(){ return indicator; }
	
	public Circle getCircle() {
		return circle;
	}

	public Corona getSelectedCorona() {
		return selectedCorona;
	}
	
	public Corona getVelCorona() {
		return velCorona;
	}
	
	public Corona getFreqCorona() {
		return freqCorona;
	}
	
	public Tone getTone(){
		return tone;
	}

	public boolean isMute() {
		return bMute;
	}

	public boolean isWait(){
		return bWait;
	}
	
	public void setRhythmId(int rhythmId) {
		this.rhythmId = rhythmId;
	}
	
	public void setSongId(int songId) {
		this.songId = songId;
	}
	
	public void setIndicator(float _indicator){
		indicator = _indicator;
	}

	public void setCircle(Circle c) {
		circle = c;
	}
	
	public void setMute(boolean b){
		bMute    = b;
	}
	
	public void setWait(boolean bWait) {
		this.bWait = bWait;
	}
	
	public void kill() {
	}
	
	
	/**
	 * Puts this rhythm into a muted wait until start is called on it or a predecessor's goNext
	 * wakes it.
	 */
	public void makeConnection(Rhythm next) {
		nextR = next;
		bConnect = true;
		bWait = true;
		setMute(true);
	}

	private void goNext() {
		// Parks this rhythm muted, then restarts nextR from -PI; nextR passes control on only if
		// it has its own connection.
		bWait = true;
		bMute = true;
		nextR.setIndicator(-PApplet.PI);
		nextR.setWait(false);
		nextR.setMute(false);
	}

	public void start() {
		bWait = false;
		bMute = false;
	}

	
}
