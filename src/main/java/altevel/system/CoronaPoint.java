/*
 * Represents one anchor of the corona curve: an angle, a data value, its pixel position and two
 * cubic Bezier handles. The position comes either from angle plus data (set) or from pixel x,y
 * (setFromXY), which derives the angle and clamps data to 0..127. setBezierPoint records the
 * neighbours and lays both handles along the prev-to-next chord, scaled by the angular gaps, so
 * Corona can later refresh neighbours through getPrev/getNext.
 */
package altevel.system;

import static processing.core.PConstants.PI;

import processing.core.PApplet;
import processing.core.PVector;

import altevel.core.Util;

/*************************************************************/
//
//  CoronaPoint : Constructed with 1 dimentional data + Bezier points.
//
/*************************************************************/
public class CoronaPoint {
	static final float controlPointRange = PI / 9; // ベジェ点がある角度範囲
	
	private float angle; // angle	
	private float data; // 1 dimentional data
	
	private float x; // pixel x
	private float y; // pixel y
	
	private float cx1; // control pixel x1
	private float cy1; // control pixel y1
	private float cx2; // control pixel x2
	private float cy2; // control pixel y2
		

	private CoronaPoint prev;
	private CoronaPoint next;
	
	public CoronaPoint(float _angle, float _data, float _radius) {
		
		this.set(_angle, _data, _radius);
	}
	
	private void set(float _angle, float _data, float _radius){
		this.angle = Util.normaizeAngle(_angle);
		this.data = _data;
		
		// dist = radius·(1 + data/127). Data 0 sits on the radius and 127 at twice it; radius 50
		// with data 60 gives about 73.6.
		float dist = _radius + (data / 127.0f) * _radius ;
		this.x = (float)Math.cos(this.angle) * dist;
		this.y = (float)Math.sin(this.angle) * dist;
	}
	
	
	public void setFromXY(float _x, float _y, float _radius) {
		
		// set
		this.x = _x;
		this.y = _y;
		
		PVector axisX=new PVector(1,0,0);
		PVector point=new PVector(x, y, 0);
		
		// angleBetween is unsigned (0..π), so the sign is restored from y, giving −π..π.
		this.angle = PVector.angleBetween(axisX, point);

		if(y<0)this.angle=-this.angle;
		
		// set data from distance to origin
		float temp = (PApplet.dist(0,0,x,y)/_radius - 1);
		// This is the inverse of set: distance 75 with radius 50 gives 0.5·127 = 63.5.
		this.data = 127 * temp;
		
		//　in range or not
		if (data < 0) data = 0;
		else if (127 < data) data = 127;
	}
	
	public void setBezierPoint(CoronaPoint _prev, CoronaPoint _next) {

		// もらったオブジェクトの値を記録しておく
		this.prev = _prev;
		this.next = _next;

		// Both neighbours must be non-null.
		float nextA = this.next.getAngle();
		float prevA = this.prev.getAngle();
		
		// 隣り合うアンカーの角度を保存しておく
		//   (次のアンカーの角度)-this
		//   this-(前のアンカー角度)
		float betweenN = nextA - this.angle;// 次のアンカーとの角度差
		float betweenP = this.angle - prevA;// 前のアンカーとの角度差
		
		// 0°（360°）を超えて計算されるパターンをサポート
		if (nextA < 0 && 0 < this.angle) {
			// This handles a gap that crosses ±π. With this at 3.0 and next at −3.0, the raw
			// difference −6.0 becomes 2π−6 ≈ 0.283.
			betweenN = PI + nextA + (PI - this.angle);
		} else if (this.angle < 0 && 0 < prevA) {
			betweenP = PI + this.angle + (PI - prevA);
		}

		// 前ポイントから次ポイントへの移動ベクトル (x,y)
		float dx = this.next.x - this.prev.x;
		float dy = this.next.y - this.prev.y;
		
		
		// ベジェ点のアンカーからの移動ベクトルを算出
		final float dxn = dx * betweenN / PI;
		final float dyn = dy * betweenN / PI;
		final float dxp = dx * betweenP / PI;
		final float dyp = dy * betweenP / PI;
		final float rate = 1.0f;

		// ベジェ点をセット
		this.cx2 = this.x + dxn * rate;
		this.cy2 = this.y + dyn * rate;
		
		this.cx1 = this.x - dxp * rate;
		this.cy1 = this.y - dyp * rate;
	}

	public float getAngle() {
		return angle;
	}


	public void setAngle(float angle) {
		this.angle = angle;
	}


	public float getData() {
		return data;
	}


	public void setData(float data) {
		this.data = data;
	}


	public float getX() {
		return x;
	}


	public void setX(float x) {
		this.x = x;
	}


	public float getY() {
		return y;
	}


	public void setY(float y) {
		this.y = y;
	}


	public float getCx1() {
		return cx1;
	}

	public void setCx1(float cx1) {
		this.cx1 = cx1;
	}


	public float getCy1() {
		return cy1;
	}


	public void setCy1(float cy1) {
		this.cy1 = cy1;
	}


	public float getCx2() {
		return cx2;
	}

	public void setCx2(float cx2) {
		this.cx2 = cx2;
	}

	public float getCy2() {
		return cy2;
	}

	public void setCy2(float cy2) {
		this.cy2 = cy2;
	}

	public CoronaPoint getPrev() {
		return prev;
	}
	
	public CoronaPoint getNext() {
		return next;
	}
	
	// ダイアル角度とangleで回転させた座標
	public float[] getRotatedXY(float angle, Corona c){
		// Rotates by the corona's dial angle plus the given angle.
		return Util.rotatePoint(this.x, this.y, c.getDialAngle() + angle);
	}	

}
