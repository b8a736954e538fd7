package altevel.system;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import processing.core.PApplet;

/**
 * Holds rhythms in a concurrent map, so the scheduler thread can update them while the draw thread
 * iterates, adds and removes.
 */
public class Song {
	
	// id
	private static int songMasterId = -1;
	private int songId = -1;
	
	// rhythms
	private ConcurrentHashMap<Integer, Rhythm> rhythmMap;

	// thread stuff
	private ScheduledExecutorService scheduler;
	private final static int wateTime = 30; // milliseconds
	private ScheduledFuture<?> future;

	
	public Song(){
		rhythmMap = new ConcurrentHashMap<Integer, Rhythm>();
		scheduler = Executors.newScheduledThreadPool(1);

		// Taken from the static counter that addRhythm also advances, so no two songs share an id.
		songId = ++songMasterId;

		startTimer();
	}
	
	public void draw(PApplet app){
		for(Rhythm r: rhythmMap.values()){
			r.drawSongDim(app);
		}
	}
	
	// add Rhythm object which is same as original
	public int addRhythm(Rhythm original) {
		// The map key is the copy's rhythmId. The returned value is the counter before its
		// increment, not that key.
		Rhythm copy = new Rhythm(this, songMasterId, original);
		rhythmMap.put(copy.getRhythmId(), copy);
		return songMasterId++;
	}
	
	// add Rhythm object at the given position and return it
	public Rhythm addRhythm(float x, float y, float radius) {
		Rhythm r = new Rhythm(this, songMasterId, x, y, radius);
		// Keyed by the counter value before increment, which is also the songId passed to the
		// rhythm.
		rhythmMap.put(songMasterId, r);
		Log.i(getClass().getName(), "add Rhythm at x= "+x+", y= "+y);
		songMasterId++;
		return r;
	}

	private class Task implements Runnable{

		public void run() {
			for(Rhythm r: rhythmMap.values()){
				r.update();
			}
		}

	}

	// activate rhythm objects
	public void startTimer() {
		Task task = new Task();
		future = scheduler.scheduleAtFixedRate(
				task, 
				0, 
				wateTime, 
				TimeUnit.MILLISECONDS
		);
	}

	
	public void removeRhythm(int rhythmId) {
		rhythmMap.remove(rhythmId);
	}
	
	public void removeRhythmAll() {
		// ConcurrentHashMap allows removal during keySet iteration without
		// ConcurrentModificationException.
		for(Integer id: rhythmMap.keySet()){
			rhythmMap.remove(id);
		}
	}
	
	public void finalize(){
		for(Rhythm r: rhythmMap.values()){
			r.finalize();
		}
		rhythmMap.clear();
		
		// cancel(true) interrupts an update that is running. shutdown() then lets the single
		// thread end.
		future.cancel(true);
		scheduler.shutdown(); // shutdown the scheduler threads
	}
		
	/**** Setter Getter ******************************************************/
	public Rhythm getRhythm(int id){ return rhythmMap.get(id); }

	public int getSongId() {
		return songId;
	}

	public static int getSongMasterId() {
		return songMasterId;
	}

	public ConcurrentHashMap<Integer, Rhythm> getRhythmMap() {
		return rhythmMap;
	}

}
