/*
 * Builds one audio voice per Tone: a WtOsc filled with the waveform picked by TONE_TYPE feeds an
 * ExpEnv, which feeds a Dac, and a dedicated thread ticks the Dac in a loop. Each new synth
 * registers itself in a static map keyed by its Tone, so killSynthAll can reach every registered
 * voice. A later synth for the same Tone replaces the earlier map entry. The gain and frequency
 * setters act directly on the envelope and oscillator while the audio thread keeps running.
 */
package altevel.sound;

import android.util.Log;

import as.adamsmith.etherealdialpad.dsp.Dac;
import as.adamsmith.etherealdialpad.dsp.ExpEnv;
import as.adamsmith.etherealdialpad.dsp.WtOsc;

import java.util.Collection;
import java.util.HashMap;

import altevel.system.Tone;

/*************************************************************/
// 波形テーブル合成
/*************************************************************/
public class WavetableSynth implements Runnable
{
	/***************************************/
	// enum
	/***************************************/
	public enum TONE_TYPE{
		NONE,
		SINE,
		HARD_SINE_02,
		HARD_SINE_3,
		HARD_SINE_7,
		SAW,
		NOISE
	}
	
	/***************************************/
	// members
	/***************************************/
	private WtOsc oscillator;// 波形データ

	/***************************************/
	// static
	/***************************************/
	private static HashMap<Tone, WavetableSynth> synthMap=null;

	/***************************************/
	// package
	/***************************************/
	Dac ugDac;		// dac
	ExpEnv env;	// Generator : env
	Thread synthThread;
	Thread durationThread;
	
	boolean run=true;
	
	
	
	/***************************************/
	//
	// constructor
	//
	/***************************************/
	public WavetableSynth(Tone tone, TONE_TYPE _toneType){
		
		ugDac = new Dac();
		
		// create : env	
		env = new ExpEnv();
		env.setActive(true);
		env.setGain(1.0f);
		// The envelope is chained into the dac first, and the oscillator is chained into the
		// envelope further down, giving osc → env → dac.
		env.chuck(ugDac);

		
		
		oscillator = new WtOsc();
		
		// create : oscillator
		switch (_toneType) {
		case SINE:
			oscillator.fillWithSin();
			break;
		case HARD_SINE_02:
			oscillator.fillWithHardSin(0.5f);
			break;
		
		case HARD_SINE_3:
			oscillator.fillWithHardSin(3f);
			break;
			
		case HARD_SINE_7:
			oscillator.fillWithHardSin(7f);
			break;
		case SAW:
			oscillator.fillWithSaw();
			break;
		case NOISE:
			oscillator.fillWithNoise();
			break;
		default:
			// NONE ends up here. The assert only fires when assertions are enabled; otherwise the
			// oscillator is connected with no fill call at all.
			assert false;
			break;
		}
		connectToEnv(oscillator);

		// start an audio thread.
		synthThread = new Thread(this, "synthThread");
		// The thread is started only after the whole chain is connected, so its first tick already
		// sees the complete graph.
		synthThread.start();

		// static
		if (synthMap==null)synthMap=new HashMap<Tone, WavetableSynth>(); 
		synthMap.put(tone, this);

		Log.v(getClass().getName(), "createWaveTableSynth");
	}

	/***************************************/
	//
	//audio thread.
	//
	/***************************************/
	public void run() {
		// After each interrupt, the outer loop closes the dac and, while run is still true, opens
		// it again.
		while (run) {
			// loop.
			ugDac.open();
			
			// boost audio thread priority
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			// process
			while (!synthThread.isInterrupted()) {
				ugDac.tick();
			}
			ugDac.close();
		}
	}

	// スレッドを殺す
	public void kill() {
		// run must be cleared before the interrupt. Otherwise the outer loop would keep reopening
		// and closing the dac, because the interrupt flag stays set.
		this.run = false;
		this.synthThread.interrupt();
	}
	
	/**
	 * Stops every synth in the map but leaves the entries in place.
	 */
	public static void killSynthAll(){
		
		if (synthMap != null) {
			Collection<WavetableSynth> collection = synthMap.values();
			for (WavetableSynth ws : collection) {
				ws.kill();
			}
		}
	
	}
	/***************************************/
	//
	// connect to relative ExpEnv
	//
	/***************************************/
	public void connectToEnv(WtOsc osc){
		
		osc.chuck(env);
		
	}
	
	
	/***************************************/
	// getter
	/***************************************/
	public float getGain() {
		return this.env.getGain();
	}

	public float getFreq() {
		return this.oscillator.getFreq();
	}

	// setter
	public void setGain(float gain) {
		this.env.setGain(gain);
	}

	public void setFreq(float freq) {
		this.oscillator.setFreq(freq);
	}

	public WtOsc getOscillator() {
		return oscillator;
	}
}
