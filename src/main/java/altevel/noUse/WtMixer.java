/*
 * Audio engine built on the dsp classes: the constructor chains the main envelope into the DAC and
 * starts a background thread. That thread opens the DAC and ticks it until interrupted. connect
 * routes any generator into the main envelope, so everything connected is mixed through it, and
 * kill ends the loop. The singleton comes from init.
 */
package altevel.noUse;

import android.util.Log;

import as.adamsmith.etherealdialpad.dsp.Dac;
import as.adamsmith.etherealdialpad.dsp.ExpEnv;
import as.adamsmith.etherealdialpad.dsp.UGen;
import as.adamsmith.etherealdialpad.dsp.WtOsc;

import java.util.HashMap;

import altevel.system.Rhythm;

public class WtMixer implements Runnable {

    private static WtMixer instance;

    /**
     * Static and created only on the first construction, so later instances share the map.
     */
    private static HashMap<Rhythm, WtOsc> synthMap = null;

    private boolean run = true;

    private Dac dac = new Dac();
    WtOsc osc = new WtOsc();

    ExpEnv mainEnv = new ExpEnv();

    private Thread synthThread;

    public static void init() {
        instance = new WtMixer();
    }

    public static WtMixer getInstance() {
        return instance;
    }

    public WtMixer() {

        mainEnv.chuck(dac);
        mainEnv.setActive(true);
        mainEnv.setGain(1.0f);

        // The thread starts here and ticks the DAC while the rest of the constructor still runs.
        synthThread = new Thread(this, "WtMixerThread");
        synthThread.start();

        if (synthMap == null) {
            synthMap = new HashMap<Rhythm, WtOsc>();
        }
        Log.v(this.getClass().getName(), "create WtMixer");
    }

    public void connect(UGen gen) {
        gen.chuck(mainEnv);
    }

    @Override
    public void run() {
        while (run) {
            dac.open();
            // Raises this thread to audio priority once the DAC is open.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            // Ticks continuously until interrupted. If run is still true afterwards, the outer
            // loop closes and reopens the DAC.
            while (!Thread.currentThread().isInterrupted()) {
                dac.tick();
            }

            dac.close();
        }
    }

    public void kill() {
        // run is cleared before the interrupt so the outer loop closes the dac and ends.
        run = false;
        synthThread.interrupt();
        synthThread = null;
    }

}
