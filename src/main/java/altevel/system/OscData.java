/*
 * Plain record of one note's parameters. The frequency is derived once at construction from the
 * note number shifted by octave·12, and the copy constructor copies it along with the other
 * fields.
 */
package altevel.system;

import altevel.core.Util;

  // OSC ︓DATA
  public class OscData {
    
    public int noteNum;
    public float freq;
    public int velocity;
    public int pan;
    public int duration;
    public int octave;
    
    // constructor : basic
    public OscData(int _noteNum, int octave, int _duration, int _velocity, int _pan){
      
      // assign note
      this.noteNum = _noteNum;
      this.velocity = _velocity ;
      this.pan = _pan ;
      this.duration = _duration;
      this.octave = octave;
      // For example, note 9 at octave 4 passes 57. Later changes to noteNum or octave do not
      // update freq.
      this.freq = Util.note2Freq(_noteNum + octave * 12);   
    }
    
    public OscData(OscData other){
      this.noteNum = other.noteNum ;
      this.velocity = other.velocity ;
      this.pan = other.pan ;
      this.duration = other.duration ;
      this.freq = other.freq;
      this.octave = other.octave;
    }
  }
