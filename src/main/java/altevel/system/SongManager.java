package altevel.system;

import java.util.concurrent.ConcurrentHashMap;

import processing.core.PApplet;

import altevel.sound.WavetableSynth;

/**
 * Singleton. getInstance() returns null until init() has run.
 */
public class SongManager {
	// singleton: only here there are instance
	private static SongManager instance = null;

	// song
	private Song currentSong;
	private ConcurrentHashMap<Integer, Song> songMap;

	// for adjusting position of elements
	private static final int SPACERELATIONNUM = 2;
	
	public static void init(){
		instance = new SongManager();
	}

	public static SongManager getInstance(){
		return instance;
	}
	
	private SongManager(){
		songMap = new ConcurrentHashMap<Integer, Song>();
		// The first song starts its timer thread as soon as it is built.
		currentSong = addSong();
	}

	// add new song
	public Song addSong() {
		Song s = new Song();
		final int songId = s.getSongId();
		songMap.put(songId, s);
		return s;
	}

	// remove song
	public void removeSong() {
		
	}

	// this makes objects has their collective space by jitter-ish effect.
	public void changePosition(){
		ConcurrentHashMap<Integer, Rhythm> rm = currentSong.getRhythmMap();
		
		// SPACERELATIONNUM times, 2 rhythm judges the point and regulates each positions.
		for(int i=0; i < SPACERELATIONNUM; i++){
			for(Rhythm r1: rm.values()){

				float x1 = r1.getCircle().centerX;
				float y1 = r1.getCircle().centerY;
				float rad1 = r1.getCircle().diam * 0.5f;
				
				final float quickness = 0.04f; // how fast the elements try to become further
				// Circles count as close within 110% of their summed radii.
				final float radRange = 1.10f;
				
				for(Rhythm r2: rm.values()){
					
					if(r1 == r2) continue;
					
					float x2 = r2.getCircle().centerX;
					float y2 = r2.getCircle().centerY;
					float rad2 = r2.getCircle().diam * 0.5f;
					
					float distX = x2 - x1;
					float distY = y2 - y1;
					
					// check if these 2 rhythms are close enough
					float dist2 = (float)Math.pow(distX, 2) + (float)Math.pow(distY, 2); // that means pow no root.
					float radSum2 = (float)Math.pow((rad1+rad2)*radRange, 2);
					boolean bClose = dist2 <= radSum2;
					
					// if so, elements pull both self away to harmonize them
					if(bClose){
						// Each push moves both circles 4% of their offset. Centers 10 apart move
						// 0.4 each, and identical centers never separate.
						r1.getCircle().centerX -= distX * quickness;
						r1.getCircle().centerY -= distY * quickness;
						r2.getCircle().centerX += distX * quickness;
						r2.getCircle().centerY += distY * quickness;
					}
				}
			}

		}
	}
	
	public void drawSong(PApplet app){
		changePosition();
		currentSong.draw(app);
	}
	
	public Song getCurrentSong(){
		return currentSong;
	}

	/**
	 * Empties each song's rhythms but keeps the songs and their timer threads.
	 */
	public void killAll() {
		// End all rhythms;
		for(Song s: songMap.values()){
			s.removeRhythmAll();
		}
		
		WavetableSynth.killSynthAll(); 
	
	}



}
