/**
   <p><b>Sound player interface.</b></p>
*/

public interface SoundPlayer
{
	/**
	   Return the interface version level of this implementation.
	   
	   @return The version number, currently 1.
	*/
	public int  getVersion();
	
	/**
	   Pass the list of sound names and related values to the sound player implementation.
	   
	   <p>This method is called before <code>play()</code> can be used.</p>
	   
	   @param soundSources The list of sounds to be played.
	                      This is a <code>String[]</code> currently.
	               
	   @param volumes     Optional volume levels for the sounds defined by the <code>soundSources</code>.
	               
	   @param priorities  Optional priorities for the sounds defined by the <code>soundSources</code> array.
	               A sound with a lower priority does not replace a sound already playing.
	               
	   @param loopCount   Optional loop counts; a sound with a loop count of 0 loops forever.
	              
	   @param flags       Unused
	               
	   @throws IllegalArgumentException when the lengths of any of the non-null arrays do not match.
	*/
	public void initSoundSettings( Object soundSources, int[] volumes, int[] priorities, int[] loopCount, int[] flags ) throws IllegalArgumentException;
	
	/**
	   Prepare the next sound from the <code>soundSources</code> parameter of
	   <code>initSoundSettings()</code> for playing.
	   
	   @return <ul>
	           <li>1 - next sound handled.
	           </li>
	           <li>0 - all sounds have been handled.
	           </li>
	           </ul>
	*/
	public int  initNextSound() throws Exception;

	/**
	   Play a sound specified by the soundIndex argument. 
	       
	   @param soundIndex Sound file identifier.
	   @param once       Set to true to restart the sound when it is already playing.
	*/
	public void play( int soundIndex, boolean once );

    /**
       Release a sound specified by the soundId argument. 
          
       @param soundId Sound identifier.
    */
    public void stop( int soundId );
	
	/**
	   Enable or disable the sounds specified by <code>soundIndices</code>.
	   
	   @param enable       Enable or disable the sounds, depending on this argument.
	   @param soundIndices Array of sound file identifiers, see <code>play()</code>;
	                       all sounds when null.
	   
	   @throws IllegalArgumentException when the arguments are not valid.
	*/
	public void setEnabled( boolean enable, int[] soundIndices ) throws IllegalArgumentException;

	/**
	 * Pause playback: a sound looping forever is stopped and kept for resume, any other current
	 * sound is released, and play requests are ignored until resume.
	 */
	public void pause();
	
	/**
	 * Resume playback: the current sound restarts only when it loops forever and is enabled.
	 */
	public void resume();
	
	/**
	 * Release the current sound; other prepared sounds keep their players.
	 */
	public void release();
}
