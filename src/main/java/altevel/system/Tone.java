/*
 * A Tone belongs to one parent Rhythm, owns a WavetableSynth created for it, and keeps a Circle
 * whose centre sits at a polar offset (radius, angle) from the rhythm's circle. setWorldPos turns
 * that offset into world coordinates using the parent's centre and rotation. It runs at the end of
 * the constructor and has to be called again whenever the parent moves or turns. The draw methods
 * show the tone as a dot in the song view, a labelled circle in the rhythm view, and its wavetable
 * as a ring of 128 bars in the tone view. editSynth does the reverse of that ring: it maps a
 * touch's angle and distance back to one table entry and one amplitude.
 */
package altevel.system;

import android.annotation.SuppressLint;

import processing.core.PApplet;

import altevel.core.Util;
import altevel.sound.WavetableSynth;

/**
 * Celldimentionでのクラスその１　(song > Rhythm > Tone)
 */

public class Tone
{
    /**
     * Starting diameter of tCircle; the tone view's wave ring and editSynth's amplitude scale are
     * both derived from it.
     */
    private static final float defaultDiam = 15f;
    Thread stopThread;
    private Rhythm parentRhythm;                 // 親Rhythm
    private float angle ;               // 親Rhythmとの角度 (世界座標系
    private float radius;               // 親Rhythsの原点からの距離

    private WavetableSynth synth;       // synth(WavetableOscillator)

    // RhythmDimention用
    private Circle tCircle;         // RhythmDimention上での描画用円

    /**
     * The parent must be non-null, because setWorldPos reads the parent's circle before the
     * constructor returns.
     */
    public Tone(Rhythm _rhythm, WavetableSynth.TONE_TYPE _toneType, float _radius) {
        parentRhythm = _rhythm;
        synth = new WavetableSynth(this, _toneType);

        angle = 0f;
        radius = _radius;

        // RhythmDimention用
        tCircle = new Circle();
        tCircle.color = 0;
        tCircle.diam = defaultDiam;

        // This call comes last because it needs radius and tCircle to be assigned first.
        setWorldPos();
    }

    /**
     * 親の座標から正しい位置にCircleを設定する
     */
    @SuppressLint("FloatMath")
    public void setWorldPos() {
        float[] rPos = new float[]{
                parentRhythm.getCircle().centerX,parentRhythm.getCircle().centerY
        };

        // Example: parent centre (100, 50), radius 30 and total angle 0 give (130, 50); a total
        // angle of PI/2 gives (100, 80).
        tCircle.centerX = rPos[0] + radius*((float)Math.cos(angle + parentRhythm.getCircle().angle));
        tCircle.centerY = rPos[1] + radius*((float)Math.sin(angle + parentRhythm.getCircle().angle));
    }

    /**
     * velocity is used directly as the synth's gain.
     */
    public void update(float freq, float velocity) {
        synth.setFreq(freq);
        synth.setGain(velocity);
    }

    // ========================= DRAW ==========================

    private final float circleGraphDataRate = 0.5f;

    /**
     * Draws relative to the current origin, so the caller's transform sets where the rhythm centre
     * is. The dot lands 1 unit outside the parent's rim, at this tone's own angle.
     */
    public void drawToneInSongDim(PApplet app) {
        float diam = 4;

        app.pushMatrix();

        app.rotate(angle);

        app.fill(0);
        app.noStroke();
        app.translate(parentRhythm.getCircle().diam * 0.5f + 1f , 0);
        app.ellipse(0, 0, diam, diam);

        app.popMatrix();
    }

    // この描画で，Rhythm内での立ち位置での音を表現する
    public void drawToneInRhythmDim(PApplet app) {
        app.pushMatrix();

        // Uses tCircle's stored centre, which is only current if setWorldPos has run since the
        // parent last moved.
        app.translate(tCircle.centerX, tCircle.centerY );

        app.fill(0, 0, 200);
        app.noStroke();
        app.ellipse(0, 0, tCircle.diam, tCircle.diam);

        app.text("pos x: " + tCircle.centerX + ", y: " + tCircle.centerY, 0, 0);
        app.text("angle: " + angle, 0, 15);


        app.popMatrix();
    }

    // この描画で，Tone内の波形編集をする
    public void drawToneInToneDim(PApplet app) {
        // The editor is centred on the parent rhythm's centre, not on tCircle's world position.
        float diam = tCircle.diam;
        float[] wp = new float[]{parentRhythm.getCircle().centerX, parentRhythm.getCircle().centerY};
        float offsety = 0;


        app.noFill();
        app.stroke(100);
        app.strokeWeight(0.05f);
        app.line(parentRhythm.getCircle().centerX, parentRhythm.getCircle().centerY, wp[0], wp[1] - offsety);

        app.pushMatrix();


        app.translate(wp[0], wp[1] - offsety);

        app.pushMatrix();

            // Rotating by the combined angle puts table index 0 along the tone's direction;
            // editSynth measures touch angles from this same direction.
            app.rotate(angle+parentRhythm.getCircle().angle);

            // 円の中心線
            app.noFill();
            app.stroke(0);
            app.strokeWeight(0.1f);
            app.ellipse(0, 0, diam, diam);

            app.stroke(0);
            // A short tick on the rim at angle 0 marks where the table starts.
            app.line(0.45f * diam, 0, diam * 0.5f, 0);

            float[] wave = synth.getOscillator().getTable();
            drawCircleGraph(app, wave, diam * 0.5f);
        app.popMatrix();


        app.popMatrix();
    }

    /**
     * Needs at least 128 samples. Each bar rises from the baseline, upward for positive values
     * because y grows downward. Example: width 64 gives dx 0.5, and a sample of 1 reaches
     * height/2.
     */
    public void drawLinearGraph(PApplet app, float[] wave, float width, float height) {
        app.pushMatrix();

        // 大枠
        app.stroke(0);
        app.strokeWeight(0.05f);
        app.noFill();
        app.line(0, 0, width, 0);

        // 波形
        float dx = width / 128;

        app.strokeWeight(0.05f);
        app.stroke(0, 0, 255);
        for( int i=0 ; i<128 ; i++) {
            app.line(i*dx, 0, i*dx, -wave[i] * height * 0.5f);
        }

        app.popMatrix();
    }

    // 波形を円で表現
    public void drawCircleGraph(PApplet app, float[] wave, float radius) {
        // Bars start on the ring at radius and reach up to radius/2 inward or outward. The two
        // extra circles at radius ± lineLength mark the limits for samples of -1 and 1.
        float lineLength = radius * 0.5f;
        // The spacing comes from wave.length but the loop always draws 128 bars; with a 128-entry
        // table, bar i sits at angle i·2π/128.
        float anglePerData = PApplet.TWO_PI / wave.length;
        float diam = radius * 2;

        app.pushMatrix();

            app.stroke(0);
            app.strokeWeight(0.02f);
            app.noFill();
            app.ellipse(0, 0, diam, diam);


            // 大枠
            app.stroke(0);
            app.ellipse(0, 0, (radius-lineLength)*2, (radius-lineLength)*2);
            app.ellipse(0, 0, (radius+lineLength)*2, (radius+lineLength)*2);

            // 波形
            app.strokeWeight(diam * PApplet.PI / 128 * 0.7f);
            app.stroke(parentRhythm.getCircle().color);
            for( int i=0 ; i<128 ; i++) {
                app.pushMatrix();
                app.rotate(i*anglePerData);
                app.line(radius, 0, radius + wave[i] * lineLength, 0);
                app.popMatrix();
            }

        app.popMatrix();
    }

    //===============================================================

    public float getRadius() { return radius; }
    public float getAngle() { return angle; }
    public Circle getCircle() { return tCircle; }
    public Rhythm getParentRythm() { return parentRhythm; }
    public float getFreq() { return synth.getFreq(); };
    public float getGain() { return synth.getGain(); };

    /**
     *  タッチした際の座標から，今の描画座標系を用いて
     *  波のカーブ形状を変化させる
     */
    public void editSynth(float tangle, float tradius) {
        /*
         * angle
         */
        float rhythmAngle = parentRhythm.getCircle().angle;
        float toneAngle = this.angle;
        float totalAngle = rhythmAngle + toneAngle;
        // Gives the touch angle in the tone's rotated frame, the same frame drawToneInToneDim uses
        // for the ring.
        float normAngle = Util.normaizeAngle(tangle - totalAngle);

        // Adding half a turn and then 64 entries cancels out, so normAngle 0 gives 128 and wraps
        // to 0. PI/2 gives 96 + 64 = 160, which wraps to 32. -PI/2 gives 32 + 64 = 96. Each result
        // matches the bar drawn at that angle.
        int tableIndex = ((int)((0.5f * PApplet.TWO_PI + normAngle) / PApplet.TWO_PI * 128) + 64);
        if(128 <= tableIndex) {
            tableIndex -= 128;
        }

        /*
         *  radius
         */
        float len = tradius - tCircle.diam * 0.5f;
        float maxlen = tCircle.diam * 0.5f * 0.5f;
        if(maxlen < len) {
            len = maxlen;
        }
        else if(len < -maxlen) {
            len = -maxlen;
        }

        // Example: with diam 15 the ring is at 7.5 and maxlen is 3.75. A tradius of 9.375 gives
        // len 1.875, so data is 0.5. Clamping keeps data within -1..1.
        float data = len / maxlen;

        synth.getOscillator().editTabel(tableIndex, data);
    }

    // for ToneDimention
    void setVelocity(float v) {
        synth.setGain(v);
    }
    void setFreq(float f) {
        synth.setFreq(f);
    }

}
