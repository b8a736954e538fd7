/*
 * Static helpers for Processing sketches: polar coordinates of a touch around a center, wrapping
 * and comparing angles, converting between MIDI note numbers and frequencies, and drawing a
 * crosshair grid and the frame rate. Every method is static except getMouse3D, which reads the
 * zoom rate from the Camera2d singleton.
 */
package altevel.core;

import android.annotation.SuppressLint;
import android.util.Log;

import processing.core.PApplet;
import processing.core.PVector;

public class Util {

    public static final float PI2 = PApplet.TWO_PI;

    @SuppressLint("FloatMath")
    public static float[] getAngleAndRadius(float centerX, float centerY, float touchX, float touchY) {

        float ret[] = {-1.0f, -1.0f};

        // heading2D is the atan2 angle of the vector from center to touch, in the range -PI to PI.
        ret[0] = new PVector(touchX - centerX, touchY - centerY).heading2D();

        // The vector is reversed here, but the sign drops out once the parts are squared.
        float distX = centerX - touchX;
        float distY = centerY - touchY;
        ret[1] = (float) Math.sqrt(distX * distX + distY * distY);

        return ret;
    }

    public static void drawGrid(PApplet app) {

        final float padding = 100f;

        app.pushMatrix();

        // Shifts the origin left and up by half the display size, less half the padding, so the
        // first crosshair sits 50 px inside that corner.
        app.translate(-app.displayWidth / 2 + padding / 2, -app.displayHeight / 2 + padding / 2);

        // The grid is square and sized from the longer display side, so on a 1920x1080 display l
        // is 1820.
        float l = (app.displayWidth > app.displayHeight ? app.displayWidth : app.displayHeight) - padding;

        app.noFill();
        app.stroke(0xff0066ff);
        final int col = 21, row = 21;
        // The int cast snaps cells to whole pixels: 1820 / 21 = 86.67 becomes 86.
        float boxsize = (int) (l / col);
        float space = boxsize * 0.1f;
        float len = boxsize * 0.15f;

        float posx, posy;
        for (int j = 0; j < col; j++) {
            for (int i = 0; i < row; i++) {
                posx = boxsize * j;
                posy = boxsize * i;

                // Indices 0, 4, 8, 12, 16 and 20 in both directions get the heavy stroke, 36
                // crosshairs in all.
                if ((i % 4 == 0) && (j % 4 == 0)) {
                    app.strokeWeight(1.2f);
                } else {
                    app.strokeWeight(0.15f);
                }
                app.smooth();
                // Each crosshair is four arms that start `space` away from the point, leaving a
                // gap at its center.
                app.line(posx + space, posy, posx + space + len, posy);
                app.line(posx - space, posy, posx - space - len, posy);
                app.line(posx, posy + space, posx, posy + space + len);
                app.line(posx, posy - space, posx, posy - space - len);
            }
        }
        app.popMatrix();
    }

    public static void drawFps(PApplet app, float x, float y) {
        app.pushMatrix();
        app.stroke(0);
        app.fill(0);

        app.text(Float.toString(app.frameRate), x, y);
        app.popMatrix();

    }

    public static float note2Freq(int _noteNum) {

        // Equal temperament with note 69 at 440 Hz: note 81 gives 440 * 2^(12/12) = 880 Hz.
        return (float) (440.0 * Math.pow(2.0, (_noteNum - 69) / 12.0f));

    }

    public static int freq2Note(float _freq) {

        float concert_pitch = 440f;

        // Inverse of note2Freq, rounded to the nearest note: 450 Hz gives 12 * log2(1.0227) + 69 =
        // 69.39, so 69.
        float x = 12.0f * (float) log2(_freq / concert_pitch) + 69.0f;

        int n = Math.round(x);

        return n;
    }

    public static double log2(double num) {
        return Math.log(num) / Math.log(2);
    }

    public static int solfaToNoteNum(String doremi, int octave) {

        // A name not matched below leaves n at -1, so the result is one less than C of that
        // octave, the same as B one octave down.
        int n = -1;
        if ("C".equals(doremi) || "c".equals(doremi)) {
            n = 0;
        } else if ("C#".equals(doremi) || "c#".equals(doremi)) {
            n = 1;
        } else if ("D".equals(doremi) || "d".equals(doremi)) {
            n = 2;
        } else if ("D#".equals(doremi) || "d#".equals(doremi)) {
            n = 3;
        } else if ("E".equals(doremi) || "e".equals(doremi)) {
            n = 4;
        } else if ("F".equals(doremi) || "f".equals(doremi)) {
            n = 5;
        } else if ("F#".equals(doremi) || "f#".equals(doremi)) {
            n = 6;
        } else if ("G".equals(doremi) || "g".equals(doremi)) {
            n = 7;
        } else if ("G#".equals(doremi) || "g#".equals(doremi)) {
            n = 8;
        } else if ("A".equals(doremi) || "a".equals(doremi)) {
            n = 9;
        } else if ("A#".equals(doremi) || "a#".equals(doremi)) {
            n = 10;
        } else if ("B".equals(doremi) || "b".equals(doremi)) {
            n = 11;
        }
        // Octave 0 starts at note 0, so ("A", 4) gives 57 and ("A", 5) gives 69.
        return octave * 12 + n;

    }

    public static float normaizeAngle(float rad) {

        // Only one turn is added or removed: 3PI/2 becomes -PI/2, but 4PI becomes only 2PI.
        if (PApplet.PI < rad) {
            rad -= PI2;
        } else if (rad < -PApplet.PI) {
            rad += PI2;
        }
        return rad;
    }

    public static boolean midiRangeCheck(float _data) {
        // Half-open range: 127.9 passes and 128 fails.
        return 0.0 <= _data && _data < 128.0;
    }

    public float[] getMouse3D(int x, int y) {
        Log.e(this.getClass().getName(), "CHECK!! before use this func");
        float ret[] = new float[4];
        // Screen coordinates are scaled by the zoom rate, z is 0 and the fourth slot keeps its
        // default 0.
        float rate = Camera2d.getInstance().getZoomRate();
        ret[0] = x * rate;
        ret[1] = y * rate;
        ret[2] = 0.0f;
        return ret;
    }

    public static float getAngleDistance(float a1, float a2) {

        // With inputs within one turn of each other, the shorter way round is returned: 350° and
        // 10° give 340°, then 360° - 340° = 20°.
        float dist = Math.abs(a1 - a2);
        if (PApplet.PI < dist) {
            dist = PI2 - dist;
        }

        return dist;
    }

    public static float angleBetweenXAxis(float lx, float ly) {
        // Negating both y and the result gives the same angle as atan2(ly, lx): (0, 1) gives
        // -(-PI/2) = PI/2.
        float angle = (float) Math.atan2(-ly, lx);
        return (-1.0f * angle);
    }

    @SuppressLint("FloatMath")
    public static float[] rotatePoint(float x, float y, float angle) {

        // Rotates about the origin: (1, 0) by PI/2 gives about (0, 1).
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);

        float xy[] = {
                (float) (x * cos - y * sin),
                (float) (x * sin + y * cos)
        };

        return xy;
    }

}
