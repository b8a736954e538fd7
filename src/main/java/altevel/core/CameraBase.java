/*
 * Camera operations that the rest of the app relies on, implemented by Camera2d. In move, zoom and
 * moveZoom the timing arguments are animation lengths in milliseconds.
 */
package altevel.core;

public interface CameraBase {
	public void reset();
	public void setCamera();
	public float[] screenToWorld(float sx, float sy);
	public void move(float  x,float  y,int time_ms);
	public void zoom(float  zoomRate,int time_ms);
	public float getZoomRate();
	
	public void moveZoom(float  x, float  y, float  zoomRate,
			int move_time_ms, int zoom_time_ms);
}
