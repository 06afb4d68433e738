import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Playback requests are queued and run in order on one worker thread; initSoundSettings and
 * initNextSound run on the caller's thread.
 */
public class SoundManager implements SoundPlayer, PlayerListener
{
	protected String[] sources;    	// sound resource names
	protected int[]    volumes;		// list of volume levels
	protected int[]    priorities;	// list of priority levels
	protected int[]    loopCounts;	// sound plays forever when the value is 0

	protected Player[] players;
	protected int      currentIndex;
	protected boolean  paused  = false;
	protected int      nextIndex = 0;

	/** enabled state of each sound */
	protected boolean[] enabledFlags;

	
	/**
	 * A volume of 0 disables a sound: its entry in the caller's own sources array is set to null
	 * and no player is created. Mixing 0 with -1 volumes is rejected. Every sound starts disabled
	 * until setSoundEnabled enables it.
	 */
	public void initSoundSettings (Object                 soundSources,
	                               /*@Nullable@*/ int[]   volumes,
	                               /*@Nullable@*/ int[]   priorities,
	                               /*@Nullable@*/ int[]   loopCounts,
	                               /*@Nullable@*/ int[] flags ) throws IllegalArgumentException
	{
		if (! (soundSources instanceof String[]))
			throw (new IllegalArgumentException("soundSource is not String array"));
		sources = (String[]) soundSources;
		this.volumes     = volumes;
		this.priorities  = priorities;
		this.loopCounts  = loopCounts;
		// lengths of arrays do not match
		if ((volumes    != null && sources.length != volumes.length)
		 || (priorities != null && sources.length != priorities.length)
		 || (loopCounts != null && sources.length != loopCounts.length))
			throw (new IllegalArgumentException("initSoundSettings: lengths of arrays do not match"));
		players = new Player[sources.length];
		enabledFlags = new boolean[ sources.length ];
		// -1 means there is no current sound.
		currentIndex = -1;
		boolean dynamicAssign = false;
		if (this.volumes != null)
		{
			int disabled = 0;
			for (int l = volumes.length - 1;  l >= 0;  --l)
			{
				if (volumes[l] == 0)
				{
					++disabled;
					sources[l] = null;     // no player is created for this sound
				}
				else if (volumes[l] == -1)
					dynamicAssign = true;
			}
			if (disabled > 0 && dynamicAssign)
				throw (new IllegalArgumentException("initSoundSettings: dynamic assignment not possible"));
		}
	}
	
	/**
	   Creates the player of the next sound source; the MIME type follows the file extension.
	*/
	public int initNextSound() throws Exception
	{
		// The index advances before any check, so a failing source is skipped on the next call.
		// Returns 1 for disabled sources too, and 0 once all are handled. A source name needs a
		// '.', otherwise substring throws.
		int l = nextIndex++;
		if (l >= sources.length)  return 0;
		String source = sources[ l ];
		if (source == null)  return 1;
		int    extStart = source.lastIndexOf('.');
		String ext      = source.substring( extStart ).toLowerCase();
		String type;
		if (ext.equals( ".mid" ))
		{
			type = "audio/midi";
		}
		else if (ext.equals( ".mmf" )  ||  ext.equals( ".spf" ))
		{
			type = "application/x-smaf-phrase";
		}
		else if (ext.equals( ".mp3" ))
		{
			type = "audio/mpeg";
		}
		else if (ext.equals( ".amr" ))
		{
			type = "audio/amr";
		}
		else if (ext.equals( ".wav" ))
		{
			type = "audio/wav";
		}
		else if (ext.equals( ".awb" ))
		{
			type = "audio/amr-wb";
		}
		else
			throw (new Exception( "initNextSound: Unsupported sound type: " + ext ));
		players[ l ] = Manager.createPlayer( getClass().getResourceAsStream( source ), type );
		
		if (loopCounts != null)
		{
			// Player takes -1 for endless looping; a count of 1 keeps the default single play.
			if (loopCounts[ l ] == 0)
				players[ l ].setLoopCount( -1 );
			else if (loopCounts[ l ] > 1)
				players[ l ].setLoopCount( loopCounts[l] );
		}
		// listen to sound end or stop, take action only when loop count == 1.
		if (loopCounts == null || loopCounts[l] == 1)
			players[l].addPlayerListener( this );
		return 1;
	}

	public void playerUpdate( Player player, String event, Object eventData )
	{
		try
		{
			// Only single-play sounds have this listener, so the end of media releases the player
			// and clears it as current.
			if (event == PlayerListener.END_OF_MEDIA)
			{
				player.deallocate();
				if (currentIndex != -1 && players[ currentIndex ] == player)
					currentIndex = -1;
			}
			else if (event == PlayerListener.DEVICE_UNAVAILABLE)
			{
				// Clears the current sound whichever player reported the event.
				if (player.getState() > Player.UNREALIZED)
				{
					player.deallocate();
					currentIndex = -1;
				}
			}
		}
		catch( Exception e ) {}
	}
	
	/**
	   Play the sound and store its index as the current one.
	   
	   A sound already playing is only restarted when <code>once</code> is true.
	   A sound with a lower priority does not replace the sound currently playing.
	*/
	public void playSound( int soundIndex, boolean once )
	{
		// Requests while paused are dropped, not deferred.
		if (paused || players[ soundIndex ] == null)  return;
		try
		{
			if (currentIndex == soundIndex)
			{
				if (players[soundIndex].getState() == Player.STARTED)
				{
					// ignore start, until restart
					if (! once)  return;
					// sound restart: sound stop + start
					players[soundIndex].deallocate();
				}
				// start the sound
				if (enabledFlags[soundIndex])
					players[soundIndex].start();
				return;
			}
			// player currently exists
			if (currentIndex != -1)
			{
				// Priority is only checked while the current sound is playing; an equal or higher
				// priority replaces it.
				if (players[currentIndex].getState() == Player.STARTED
				 && priorities != null && priorities[soundIndex] < priorities[currentIndex])
					return;
				players[currentIndex].deallocate();
				currentIndex = -1;
			}
			if (enabledFlags[soundIndex])
			{
				players[soundIndex].start();
				currentIndex = soundIndex;
			}
			else if (loopCounts[soundIndex] == 0)  // sound not enabled, but looping
				currentIndex = soundIndex;
		}
		catch (MediaException e)   { players[soundIndex].deallocate();  }
		catch (Exception      e)   { }
	}
	
	/**
	   This sets the stored sound state, plays or stops the current sound,
	   depending on the enable state and loop count.
	*/
	public void setSoundEnabled( boolean enable, int[] soundIndices )
	{
		// just set the values
		if (soundIndices == null)
		{
			// Out-of-range indices and sounds without a player are ignored.
			for (int l = players.length - 1;  l >= 0;  --l)
				enabledFlags[ l ] = enable;
		}
		else
		{
			for (int l = soundIndices.length - 1;  l >= 0;  --l)
				if (soundIndices[l] >= 0 && soundIndices[l] < players.length && players[ soundIndices[l] ] != null)
					enabledFlags[ soundIndices[l] ] = enable;
		}
		// play current sound, when it is affected
		boolean processCurrent = false;
		// Only one of the two blocks runs for a given enable value, so processCurrent starts false
		// in each.
		if (enable && ! paused && currentIndex != -1)
		{
			if (soundIndices != null)
			{
				for (int l = soundIndices.length - 1;  l >= 0;  --l)
					if (soundIndices[l] == currentIndex)
					{
						processCurrent = true;
						break;
					}
			}
			else
				processCurrent = true;
			if (processCurrent)
				startCurrent();
		}
		// stop current sound, when it is affected
		if (! enable && currentIndex != -1)
		{
			if (soundIndices != null)
			{
				for (int l = soundIndices.length - 1;  l >= 0;  --l)
					if (soundIndices[l] == currentIndex)
					{
						processCurrent = true;
						break;
					}
			}
			else
				processCurrent = true;
			if (processCurrent)
				try
				{
					players[currentIndex].deallocate();
					// A looping sound stays current while disabled, so re-enabling it can restart
					// it.
					if (loopCounts == null || loopCounts[currentIndex] != 0)
						currentIndex = -1;
				}
				catch( Exception e ) { }
		}
	}
	
	/**
	   Stops the current sound when it loops forever, otherwise releases it.
	*/
	public void pauseCurrent()
	{
		paused = true;
		if (currentIndex == -1)  return;
		try
		{
			// An endless sound is only stopped and stays current for resumeCurrent; any other
			// sound is released.
			if (loopCounts != null && loopCounts[ currentIndex ] == 0)  players[ currentIndex ].stop();
			else
			{
				players[currentIndex].deallocate();
				currentIndex = -1;
			}
		}
		catch (Exception e) { }
	}
	
	public void resumeCurrent()
	{
		paused = false;
		if (currentIndex != -1 && enabledFlags[ currentIndex ])  startCurrent();
	}
	
	/**
	   Releases the current sound.
	*/
	public void releaseCurrent()
	{
		if (currentIndex != -1)
		{
			try
			{
				players[currentIndex].deallocate();
				currentIndex = -1;
			}
			catch( Exception e ) { }
		}
	}
	
	private void startCurrent()
	{
		try
		{
			// Only endlessly looping sounds are restarted; without loop counts the exception is
			// swallowed and nothing starts.
			if (loopCounts[ currentIndex ] != 0)  return;
			players[currentIndex].start();
		}
		catch (Exception e) { }
	}
	
	/**
	   Deallocates all players.
	*/
	public void releaseAll()
	{
		currentIndex = -1;
		for (int l = players.length - 1;  l >= 0;  --l)
			if (players[l] != null)
				try
				{
					players[l].deallocate();
				}
				catch( Exception e ) {}
		// Clears paused too, so play requests work again.
		paused = false;
	}
	
	public void onSoundLoop( int soundIndex )
	{
	}
	
	public void releaseSound( int soundIndex )
	{
		if (soundIndex < 0 || soundIndex >= players.length || players[ soundIndex ] == null)  return;
		try
		{
			players[ soundIndex ].deallocate();
			if (currentIndex == soundIndex)
				currentIndex = -1;
		}
		catch( Exception e ) {}
	}
	
	public void setLoopCount( int playerIndex, int loopCount )
	{
		if (playerIndex < 0 || playerIndex >= players.length || players[ playerIndex ] == null)  return;
		try
		{
			// Deallocated first, as Player rejects setLoopCount while started.
			players[ playerIndex ].deallocate();
			if (currentIndex == playerIndex)
				currentIndex = -1;
			if (loopCounts == null)
			{
				// without loop counts every sound plays once: create the array only when needed
				if (loopCount == 1)
					return;
				// Created on first need, with every other sound at the default count of 1.
				loopCounts = new int[ players.length ];
				for (int l = loopCounts.length - 1;  l >= 0;  --l)
					loopCounts[l] = 1;
			}
			if (loopCounts[playerIndex] == loopCount)  return;
			loopCounts[ playerIndex ] = loopCount;
			players[ playerIndex ].setLoopCount( loopCount == 0 ? -1 : loopCount );
			// Only single-play sounds get the listener; see playerUpdate.
			if (loopCount == 1)
				players[ playerIndex ].addPlayerListener( this );
			else
				players[ playerIndex ].removePlayerListener( this );
		}
		catch( Exception e ) {}
	}

	/**
	 * Both are read and changed only while holding the queue monitor.
	 */
	int queueHead  = 0;
	int queueCount = 0;
	
	// Ring buffer of requests, processed by the worker thread.
	protected QueueEntry[] queue; 
	
    private class QueueEntry
	{
		public int type; // action code, see the worker's switch
		public int value;
		public int flag;
		public Object payload;
	}
	public synchronized void enqueue( int type, int value, int flag, Object payload )
	{
		try
		{
			synchronized (queue)
			{
				// A full queue drops the request silently.
				if (queueCount == queue.length) return;
	
				// Slot after the last entry: head 6, count 3 and length 8 give slot 1.
				QueueEntry entry = queue[ (queueHead + queueCount) % queue.length ];
				++queueCount;
				entry.type    = type;
				entry.value  = value;
				entry.flag = flag;
				entry.payload = payload;
	
				// wake up worker if it was sleeping
				if (queueCount == 1)
					queue.notify();
			}
		}
		catch (Exception ex) {}
	}

	protected Thread worker = new Thread()
	{
			public void run()
			{
				// An exception escaping the loop, such as an interrupt during wait, ends the
				// worker; later requests then only fill the queue.
				try
				{
					for (;;)
					{
						QueueEntry entry = null;
						
						synchronized (queue)
						{
							// Re-checked after waking, since wait can return without a new entry.
							if (queueCount == 0)
								// wait until a request is queued
								queue.wait();
	
							if (queueCount > 0)
							{
								// enqueue fills slots in place, so the slot gets a fresh entry and
								// the taken one cannot be overwritten while it runs.
								entry = queue[ queueHead ];
								queue[ queueHead ] = new QueueEntry();  // the worker keeps the taken entry
								queueHead = (queueHead+1) % queue.length;
								--queueCount;
							}		
						}
	
						if (entry != null)
						{
							try
							{
								// Unknown codes are ignored; every action runs on this thread.
								switch (entry.type)
								{
									case 1:
										playSound( entry.value, entry.flag == 1 );
										break;
									case 2:
										onSoundLoop( entry.value );
										break;
									case 3:
										releaseSound( entry.value );
										break;
									case 4:
										setSoundEnabled( entry.value == 1, (int[]) entry.payload );
										break;
									case 5:
										pauseCurrent();
										break;
									case 6:
										resumeCurrent();
										break;
									case 7:
										releaseAll();
										break;
									case 8:
										releaseCurrent();
										break;
									case 9:
										setLoopCount( entry.value, entry.flag );
										break;
								}
							}
							catch (Exception ex) {}
						}
					}
				}
				catch (Exception ex) {}
			}
	};

	/**
	 * These only queue the request and return before it runs. stop releases that sound; release
	 * releases the current one.
	 */
	public void play( int soundIndex, boolean once )
	{
		enqueue( 1, soundIndex, once ? 1 : 0, null );
	}
	public void stop( int soundId )
	{
		enqueue( 3, soundId, 0, null );
	}
	public void setEnabled( boolean enable, int[] soundIndices )
	{
		enqueue( 4, enable ? 1 : 0, 0, soundIndices );
	}
	public void pause()
	{
		enqueue( 5, 0, 0, null );
	}
	public void resume()
	{
		enqueue( 6, 0, 0, null );
	}
	public void release()
	{
		enqueue( 8, 0, 0, null );
	}
		

	public SoundManager()
	{
		// The queue must exist before the worker starts, as the worker locks on it.
		queue = new QueueEntry[ 8 ];
		for (int l = 0; l < queue.length; ++l)
			queue[l] = new QueueEntry();
		queueHead  = 0;
		queueCount = 0;

		worker.start();
	}


	public int getVersion()
	{
		return 1;
	}
}
