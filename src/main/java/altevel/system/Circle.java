package altevel.system;

public class Circle {
	public float diam ;// 直径
	public float originalDiam; //元々の直径
	public float angle; // 時計の中心からの角度
	public float centerX; // 中心座標X
	public float centerY; // 中心座標Y
	
	public int color; // 線の色

	/**
	 * Current diameter relative to the original, e.g. 60 / 40 = 1.5. An originalDiam of zero
	 * yields Infinity or NaN.
	 */
	public float getDiamRate(){
		return this.diam / this.originalDiam;
	}
	
}
