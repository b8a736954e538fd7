/*
 * Holds a closed Bezier curve drawn around a Rhythm's circle. Its anchor CoronaPoints are kept in
 * a sorted concurrent map keyed by normalized angle, so neighbours come from lower/higher entry
 * lookups that wrap around at the ends. The constructor seeds 16 evenly spaced anchors. Adding or
 * moving a point re-inserts it and resets the Bezier handles of the neighbours it touches. Both
 * draw methods rotate by dialAngle and join bezierVertex segments from each anchor to the next.
 * readPosition samples the same curve at any angle for synthesis, and the touch tests compare
 * screen points with the circle, the curve and the anchors.
 */
package altevel.system;

import android.util.Log;

import java.util.Map.Entry;
import java.util.concurrent.ConcurrentSkipListMap;

import processing.core.PApplet;

import altevel.core.SongDimentionActivity;
import altevel.core.Util;

public class Corona {

	/*************************************************************************/
	// static mebers
	/*************************************************************************/
	private static PApplet app; //　PApplet	パス

	/*************************************************************************/
	// public enum
	/*************************************************************************/
	public static enum CORONA_TYPE{
		NONE,
		V_CORONA, // ベロシティ
		F_CORONA, // 周波数
		P_CORONA	// パン
		
	}
	
	/*************************************************************************/
	// private members
	/*************************************************************************/
	private ConcurrentSkipListMap<Float, CoronaPoint> cPoints; // アンカーポイントを格納
	/**
	 * Set from the constructor argument; the seeded circle does not use it and always creates 16
	 * anchors.
	 */
	private int totalPoints = -1; // アンカーポイント総数
	/**
	 * 2π divided by totalPoints, e.g. 8 points give π/4. A zero count would give infinity.
	 */
	private float radianPerPoint = -1; // 時計のPコロナ間の角度
	private float dialAngle = -1; // 時計の中心からの角度

	private int color;
	private float alpha;

	private CoronaPoint selectedCoronaPoint = null;

	private CORONA_TYPE coronaType = CORONA_TYPE.NONE;
	private Rhythm parent = null;

	// Default data of CoronaPoint.
	float defaultData = 60.0f;
	/**
	 * Used in pixels both as the hit radius around an anchor and as the inset from the curve in
	 * the shape test.
	 */
	float touchRange = 10;// タッチ判定における幅
	
	/*************************************************************************/
	//
	// Constructor
	//
	/*************************************************************************/
	public Corona(Corona corona) {
	}

	// constructor
	public Corona(Rhythm _parent, int _totalPoints, int _color, CORONA_TYPE _coronaType) {
		
		// app is static, so each construction replaces the applet for every Corona instance.
		app = SongDimentionActivity.getInstance();
		
		// params
		this.parent = _parent;
		this.totalPoints = _totalPoints;
		this.radianPerPoint = 2 * (float) Math.PI / this.totalPoints;
		this.dialAngle = 0; // init

		// init anchor points.
		this.cPoints = new ConcurrentSkipListMap<Float, CoronaPoint>();
		// parent must already be assigned, because this call reads the circle's originalDiam.
		this.makeOriginalCircle(defaultData);
				
		// init
		this.color = _color;
		this.alpha = 0.7f;
		this.setCoronaType(_coronaType);
	}

	/*************************************************************************/
	//
	// ■methods
	//
	/*************************************************************************/

	// Drawing★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
	public void makeOriginalCircle(final float _data){
		
		// Anchors sit relative to half the original diameter, not the current one.
		float rad = parent.getCircle().originalDiam*0.5f;
		
		// 16個でアンカーポイントを作成
		int numPoints = 16; //1周取るためのアンカーポイント数
		for (int i = 0; i < numPoints; i++){
			// i·2π/16, e.g. i=4 gives π/2. After normalization the map sorts by key, so iteration
			// follows angle rather than i.
			float angle = 2*i*(float)Math.PI * (1.0f/numPoints);
			angle = Util.normaizeAngle(angle);
			CoronaPoint point = new CoronaPoint(angle, _data, rad);
			cPoints.put(angle, point);
		}
	
		// 出来たサークルから、ベジェ点をセットする。
		for (CoronaPoint point : cPoints.values()){
			
			// 角度で前後を判定
			float thisAngle = point.getAngle();
			// Handles are set only after all 16 anchors are in the map, so each lookup finds its
			// real neighbours and not a partly built ring.
			CoronaPoint prev=getPrevCoronaPoint(thisAngle);
			CoronaPoint next=getNextCoronaPoint(thisAngle);

			// セットする
			point.setBezierPoint(prev, next);
		}
	}
	
	
	
	// Draw：SONG_DIMENTION
	public void drawCoronaInSongDimention() {
		app.pushMatrix();

		// Rotate to dial angle。
		app.rotate(dialAngle);
		
		// The path starts at the lowest-angle anchor, and the loop's last segment returns to it,
		// which closes the shape.
		CoronaPoint firstAnchor = cPoints.firstEntry().getValue();
		app.beginShape();
		app.vertex(firstAnchor.getX(), firstAnchor.getY());

    	// Draw as continuous Bezier curve
		for (Entry<Float, CoronaPoint> entry : cPoints.entrySet()) {

    		// get point key
    		float key=entry.getKey();
    		
			CoronaPoint cur = entry.getValue(); // current point
			Entry<Float, CoronaPoint> entryN = cPoints.higherEntry(key);
			if(entryN==null){
				// The highest-angle anchor wraps to the first one to close the ring.
				entryN=cPoints.firstEntry();// get first element
			}
			CoronaPoint nextPoint=entryN.getValue(); // next point 
			
			// Drawing of Bezier curve
			float px2 = nextPoint.getX();
			float py2 = nextPoint.getY();
			// Each segment uses the current anchor's outgoing handle (cx2/cy2) and the next
			// anchor's incoming handle (cx1/cy1).
			float cpx1 = cur.getCx2();
			float cpy1 = cur.getCy2();
			float cpx2 = nextPoint.getCx1();
			float cpy2 = nextPoint.getCy1();
			
			app.bezierVertex(cpx1, cpy1, cpx2, cpy2, px2, py2);
		}
				
		// Drawing of shape
		app.stroke(150);
		app.strokeWeight(1f);
		app.noFill();
		
		app.endShape();

		// Drawing of AnchorPoints
		app.fill(0);
		app.noStroke();
		for (Entry<Float, CoronaPoint> entry : cPoints.entrySet()){
				
			CoronaPoint point = entry.getValue();
			app.ellipse(point.getX(), point.getY(), 2.5f, 2.5f);
		}

		app.popMatrix();
	}
	
	// Draw：RHYTHM_DIMENTION
	public void drawCoronaInRhythmDimetion() {
		// The applet is read again, since a recreated activity replaces the one kept at construction.
		app = SongDimentionActivity.getInstance();
	
		// get boolean
		boolean sel = this==parent.getSelectedCorona();
		// Mute is checked first below, so a muted corona gets grey styling even when it is
		// selected.
		boolean mute=parent.isMute();

		app.pushMatrix();

		// Rotate。
		app.rotate(dialAngle);
		
		/*************************************************/
		// first anchor point.
		/*************************************************/
		CoronaPoint firstAnchor = cPoints.firstEntry().getValue();
		app.beginShape();
		app.vertex(firstAnchor.getX(), firstAnchor.getY());

    	// Draw as continuous Bezier curve
		for (Entry<Float, CoronaPoint> entry : cPoints.entrySet()){
			
    		// get point key
    		float key=entry.getKey();
    		
			CoronaPoint cur = entry.getValue();// current point
			
			Entry<Float, CoronaPoint> entryN = cPoints.higherEntry(key);
			if(entryN==null){
				entryN=cPoints.firstEntry();// get first element
			}
			CoronaPoint nextPoint=entryN.getValue(); // next point 
			
			// Drawing of Bezier curve
			float px2 = nextPoint.getX();
			float py2 = nextPoint.getY();
			float cpx1 = cur.getCx2();
			float cpy1 = cur.getCy2();
			float cpx2 = nextPoint.getCx1();
			float cpy2 = nextPoint.getCy1();
			
			app.bezierVertex(cpx1, cpy1, cpx2, cpy2, px2, py2);
		}

		/***************************/
		// Stroke and Fill
		/***************************/
	
		// muted
		if(mute){
			app.stroke(100);
			app.fill(100,100,100,10);
		}
		// not selected
		else if (!sel) {
			app.stroke(color);
			app.strokeWeight(1f);
			app.noFill();
		}else{
			// selected : corona shape
			app.stroke(color);
			app.strokeWeight(0.5f);
			// With the default alpha 0.7 the fill alpha is 24 + 0.63 = 24.63, which is a faint
			// tint.
			app.fill(color, 24+alpha*0.9f);
		}
				
		// end regular corona shape
		app.endShape();
		
		/*********************/
		// draw anchor points and the selected corona point.
		/*********************/
		if (sel) {
			app.fill(0);
			app.noStroke();
			for (Entry<Float, CoronaPoint> entry : cPoints.entrySet()) {

				CoronaPoint point = entry.getValue();
				
				// FillColor.
				if (mute) {
					// The black fill set above stays in place unless muted, in which case each
					// anchor takes the corona colour instead.
					app.fill(color);
				}
				app.ellipse(point.getX(), point.getY(), 2.5f, 2.5f);
			}
			
			// draw selected coronaPoint.
			if(selectedCoronaPoint != null)debugDrawCoronaPoint(selectedCoronaPoint);
		}
				
		app.popMatrix();
	}
	
	public void debugDrawCoronaPoint(CoronaPoint c){
		
		boolean mute=parent.isMute();
		// Muted points are drawn in the corona colour and others in black, the opposite of the
		// shape's grey-when-muted styling.
		int color = (mute)? this.color: app.color(0);
		
		float px = c.getX();
		float py = c.getY();
		// cpx1/cpy1 is the outgoing handle and cpx2/cpy2 the incoming one, matching how the
		// segment drawing pairs them.
		float cpx1 = c.getCx2();
		float cpy1 = c.getCy2();
		float cpx2 = c.getCx1();
		float cpy2 = c.getCy1();
		
		// Drawing of control points.
		app.strokeWeight(0.6f);
		app.fill(color);
		app.noStroke();
		app.ellipse(cpx1, cpy1, 3, 3);
		app.ellipse(cpx2, cpy2, 3, 3);

		// Drawing of lines for control.
		app.noFill();
		app.stroke(color);
		app.line(px, py, cpx1, cpy1);
		app.line(px, py, cpx2, cpy2);

		// Drawing of anchor point.
		app.fill(color);
		app.stroke(color);
		app.ellipse(px, py, 3, 3);
	}
	
	public void debugDrawCoronaPointAll(){
		for (Entry<Float, CoronaPoint> entry : cPoints.entrySet()){
			debugDrawCoronaPoint(entry.getValue());
		}
	}
	// debug
	@Override
	public void finalize() {
	}

	/*************************************************************************/
	//
	// ■functions
	//
	/*************************************************************************/
	public void printArray() {
		Log.i("tset", "Print CoronaPoint KeyArray");
		for (Entry<Float, CoronaPoint> entry : cPoints.entrySet()){
			final float key=entry.getKey();
			Log.i("tset", "CoronaPoint: " + "key= " + key);			
		}
			
		Log.i("tset", "Print End");
	}

	/**
	 * lowerEntry is strict, so an anchor at exactly _angle is skipped and the previous one is
	 * returned. Below the lowest key, the lookup wraps to the last anchor.
	 */
	private CoronaPoint getPrevCoronaPoint(final float _angle){

		// get 最も近いアンカーポイント
		Entry<Float, CoronaPoint> entry = cPoints.lowerEntry(_angle);
		
		CoronaPoint prev;
		if(entry==null){
			prev=cPoints.lastEntry().getValue();
		}else{
			prev=entry.getValue();
		}
		
		// The angles match only when the wrap lands back on the queried anchor, which happens when
		// it is the only one in the map.
		if(prev!=null)if(_angle==prev.getAngle()){
			Log.e("error", "Can not get PREV value, return same corona point");
		}
		
		return prev;
	}

	private CoronaPoint getNextCoronaPoint(final float _angle){
		
		// get 最も近いアンカーポイント
		Entry<Float, CoronaPoint> entry = cPoints.higherEntry(_angle);
		
		CoronaPoint next;
		if(entry==null){
			// Above the highest key, the lookup wraps to the first anchor.
			next=cPoints.firstEntry().getValue();
		}else{
			next=entry.getValue();
		}
		
		if(next!=null)if(_angle==next.getAngle()){
			Log.e("error", "Can not get NEXT value, return same corona point");
		}
		return next;
	}
	
	// コロナの位置を指定分移動させる。
	public void moveCoronaPoint(CoronaPoint cp, float lx, float ly){

		// 移動前の角度を保存
		float pAngle=cp.getAngle();

		// 新しい位置
		cp.setFromXY(lx, ly, parent.getCircle().originalDiam*0.5f);

		// 新しい角度
		float ang=cp.getAngle();

		// コロナマップ削除
		cPoints.remove(pAngle);
		// The former neighbours, whose handles must be set again if the point passes one of them.
		CoronaPoint pPrev = getPrevCoronaPoint(pAngle);
		// The old key was removed just above, so these lookups give the anchors that surrounded
		// the point before the move and not the point itself.
		CoronaPoint pNext = getNextCoronaPoint(pAngle);
		
		// コロナマップ追加
		cPoints.put(ang, cp);
		
		// POINT: Gets referenced corona.
		CoronaPoint prev = getPrevCoronaPoint(ang);
		// If the new angle equals another anchor's key, the put above replaced that anchor, and
		// these are its neighbours.
		CoronaPoint next = getNextCoronaPoint(ang);
	
		// セットする
		cp.setBezierPoint(prev, next);
		
		// 参照先のコロナもセットし直す。
		prev.setBezierPoint(prev.getPrev(), cp);
		// The neighbours' cached prev/next links are reused for their far sides.
		next.setBezierPoint(cp, next.getNext());
		// The former neighbours are rebuilt from map lookups. If the point moved past one of them,
		// that anchor would otherwise keep a handle aimed at cp.
		pPrev.setBezierPoint(getPrevCoronaPoint(pPrev.getAngle()), getNextCoronaPoint(pPrev.getAngle()));
		pNext.setBezierPoint(getPrevCoronaPoint(pNext.getAngle()), getNextCoronaPoint(pNext.getAngle()));
	}
	
	// コロナ点を追加
	public void addCoronaPoint(float _angle, int _data){

		// New points use the same half-original-diameter radius as the seeded circle.
		float rad = parent.getCircle().originalDiam*0.5f;
		
		// 新しい角度
		float angle = Util.normaizeAngle(_angle);
		
		// POINT: Gets referenced corona.
		CoronaPoint prev = getPrevCoronaPoint(angle);
		// The neighbours are found before the insert, so they are the two anchors straddling the
		// new angle.
		CoronaPoint next = getNextCoronaPoint(angle);
	
		// 新しくコロナポイントを生成
		CoronaPoint newPoint = new CoronaPoint(angle, _data, rad);

		// コロナショルダー追加
		cPoints.put(angle, newPoint);

		// セットする
		newPoint.setBezierPoint(prev, next);

		// 隣のコロナ点もセットし直す
		prev.setBezierPoint(prev.getPrev(), newPoint);
		// Only the two straddling anchors are refreshed, using their cached far-side links.
		next.setBezierPoint(newPoint, next.getNext());
	}
	
	
	/***********************************************/
	//* READ functions for SYTHESIS. *//
	/***********************************************/

	// Read XY raw data of corona curve shape.
	public float[] readPosition(float _angle) {
		
		// X,Yの配列準備
		float xy[] = { 0, 0 };

		// 位相を時計の中心から見た角度として変換
		final float angle = Util.normaizeAngle(_angle-dialAngle);
		
		// Subtracting dialAngle maps the query into the unrotated frame where the anchors are
		// stored. The result is rotated back at the end.
		CoronaPoint prev = getPrevCoronaPoint(angle);
		CoronaPoint next = getNextCoronaPoint(angle);
		
		final float pAngle = prev.getAngle();
		final float nAngle = next.getAngle();
		
		// angle distance 2
		final float t = Util.getAngleDistance(angle, pAngle) / Util.getAngleDistance(nAngle, pAngle);
		
		// anchor points as 2D arrays
		float []anchor1={prev.getX(),prev.getY()};
		float []anchor2={next.getX(), next.getY()};
		// control points as 2D arrays
		float []control1={prev.getCx2(), prev.getCy2()};
		float []control2={next.getCx1(), next.getCy1()};
			
		// t is the cubic's parameter rather than an arc-length fraction, so the sampled point only
		// approximately tracks the angle.
		xy[0] = app.bezierPoint(anchor1[0], control1[0], control2[0], anchor2[0], t);
		xy[1] = app.bezierPoint(anchor1[1], control1[1], control2[1], anchor2[1], t);

		// Rotate to dial angle
		return Util.rotatePoint(xy[0], xy[1], dialAngle);
	}
	
	// Read RATE data of corona curve shape.
	public float readPositionRate(float _angle) {
		
		// READ X,Y position from angle.
		float xy[]=readPosition(_angle);
		
		// calculate distance from center.
		final float data=(float)Math.sqrt( xy[0]*xy[0] + xy[1]*xy[1] );
		
		// This uses the current diameter while the anchors use the original one. With diam 200 and
		// a point at distance 150, the rate is (150−100)/100 = 0.5. Points inside the circle give
		// negative rates.
		final float radius = parent.getCircle().diam * 0.5f;
		final float rate =  ( data - radius ) / radius ;

		return rate;
	}
	
	/*************************************************************/
	//* GET functions
	/*************************************************************/
	public int getNumAnchorPoints() {
		return cPoints.size();
	}
	/*************************************************************/
	//* Touch判定
	/*************************************************************/
	// コロナ点を中心として、半径を超えたかを返す
	public boolean testTouchCircle(final float twx, final float twy, 
							float centerx, float centery) {

		float distT2C = PApplet.dist(twx, twy, centerx, centery);
		float radius=parent.getCircle().diam * 0.5f;
		
		// Strictly inside the current radius.
		return (distT2C < radius);
	}

	//	タッチした地点が本体の上かを決定
	public boolean testTouchCoronaShape(final float gx, final float gy, 
										final float centerx, final float centery){
		
		// タッチ位置を角度に変換(0~2*PI)
		float distT2C=PApplet.dist(gx,gy, centerx, centery);
		float angle=Util.angleBetweenXAxis(gx-centerx,gy-centery);
		
		// READ point as Bezier curve
		float[] pos=this.readPosition(angle-parent.getCircle().angle);
		float anchorDist=PApplet.dist(pos[0], pos[1], 0, 0);
		
		// if touched in shape or not.
		return (distT2C < anchorDist-touchRange);
	}
	
	// タッチした地点が, コロナ点か。
	public CoronaPoint testTouchCoronaPoint(final float gx, final float gy, 
											final float centerx, final float centery) {

		// コロナ点リスト探索
		for (Entry<Float, CoronaPoint> entry : cPoints.entrySet()) {
		
			CoronaPoint cp = entry.getValue();
			
			// Anchors are rotated by dialAngle plus the circle's angle, then offset by the centre,
			// to compare in touch coordinates.
			float []temp=cp.getRotatedXY(parent.getCircle().angle,this);
			float cpx = temp[0];
			float cpy = temp[1];
			
			float distT2CP = PApplet.dist(gx, gy, cpx+centerx, cpy+centery);
			
			// 通常
			if (distT2CP < touchRange) {
				// The first anchor in angle order within range wins, even if a later one is
				// closer.
				return cp;
			}
		}

		return null;
	}
	
	/*************************************************************/
	//* SETGET
	/*************************************************************/

	public CORONA_TYPE getCoronaType() {
		return coronaType;
	}


	public void setCoronaType(CORONA_TYPE coronaType) {
		this.coronaType = coronaType;
	}

	public int getColor() {
		return color;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/* GET、SET selectedCoronaPoint */
	public CoronaPoint getSelectedCoronaPoint() {
		return selectedCoronaPoint;
	}

	public void setSelectedCoronaPoint(CoronaPoint selectedCoronaPoint) {
		this.selectedCoronaPoint = selectedCoronaPoint;
	}

	public float getDialAngle() {
		return dialAngle;
	}

	public void setDialAngle(float dialAngle) {
		this.dialAngle = dialAngle;
		// Logs every change.
		Log.i(this.getClass().getName(), "dialAngle= "+ dialAngle);
	}
	
	
}
