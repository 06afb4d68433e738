/*
 * Tests SoundManager, which prepares sounds and then carries out play, stop, pause, enable and
 * release requests on a worker thread that reads a shared queue. Each test builds a manager, sends
 * requests, waits with settle until the worker has taken all of them, and then checks
 * currentIndex, the enabled flags and the players' states. Covered are the checks on settings,
 * priorities, enabled flags, pause and resume, loop counts, and a failing request.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundManagerTest
{
	/**
	 * Every sound that create builds plays this same resource.
	 */
	static final String MUSIC = "/music.mid";

	/** Waits, at most five seconds, until the worker has taken every request and waits for more. */
	static void settle( SoundManager sound ) throws InterruptedException
	{
		// 100 rounds of 50 ms make the five-second limit. On timeout the method returns without an
		// error, so the assertions that follow report the failure.
		for (int l = 0;  l < 100;  ++l)
		{
			// The count and the worker's state are read under the queue's lock so that they belong
			// together. WAITING with an empty queue means the worker is blocked waiting for the
			// next request.
			synchronized (sound.queue)
			{
				if (sound.queueCount == 0 && sound.worker.getState() == Thread.State.WAITING)
					return;
			}
			Thread.sleep( 50 );
		}
	}

	/**
	 * Builds count copies of MUSIC with the given priorities and loop counts; null leaves the
	 * defaults. It returns only after every sound is prepared.
	 */
	static SoundManager create( int count, int[] priorities, int[] loopCounts ) throws Exception
	{
		SoundManager sound = new SoundManager();
		String[] sources = new String[ count ];
		for (int l = 0;  l < count;  ++l)
			sources[l] = MUSIC;
		sound.initSoundSettings( sources, null, priorities, loopCounts, null );
		while (sound.initNextSound() != 0) {}
		return sound;
	}

	@Test
	public void refusesInvalidSettings()
	{
		SoundManager sound = new SoundManager();
		try
		{
			// The sources must be a String[]; a single String is refused.
			sound.initSoundSettings( MUSIC, null, null, null, null );
			fail( "not a String[]" );
		}
		catch (IllegalArgumentException e) { }
		try
		{
			// Two priorities for one source is a length mismatch.
			sound.initSoundSettings( new String[] { MUSIC }, null, new int[2], null, null );
			fail( "lengths do not match" );
		}
		catch (IllegalArgumentException e) { }
	}

	@Test
	public void preparesEachAudibleSoundAndRefusesUnsupportedTypes() throws Exception
	{
		SoundManager sound = new SoundManager();
		sound.initSoundSettings( new String[] { MUSIC, "/music.ogg" }, null, null, null, null );
		// initNextSound returns 1 after preparing the first sound, throws on the .ogg source, and
		// then reports 0.
		assertEquals( 1, sound.initNextSound() );
		assertNotNull( sound.players[0] );
		try
		{
			sound.initNextSound();
			fail( ".ogg is not supported" );
		}
		catch (Exception e) { }
		assertEquals( 0, sound.initNextSound() );
		sound = new SoundManager();
		// The sound with 0 in the second array is prepared without a player.
		sound.initSoundSettings( new String[] { MUSIC, MUSIC }, new int[] { 50, 0 }, null, null, null );
		while (sound.initNextSound() != 0) {}
		assertNotNull( sound.players[0] );
		assertNull( sound.players[1] );
	}

	@Test
	public void playsOnlyEnabledSounds() throws Exception
	{
		SoundManager sound = create( 2, null, new int[] { 1, 1 } );
		// Only sound 1 is enabled, so play(0) leaves no current sound.
		sound.setEnabled( true, new int[] { 1 } );
		sound.play( 0, false );
		settle( sound );
		assertEquals( -1, sound.currentIndex );
		assertTrue( sound.players[0].getState() != Player.STARTED );
		sound.play( 1, false );
		settle( sound );
		assertEquals( 1, sound.currentIndex );
		assertEquals( Player.STARTED, sound.players[1].getState() );
	}

	@Test
	public void lowerPriorityDoesNotReplaceHigher() throws Exception
	{
		// With priorities {1, 0, 2}, sound 1 cannot replace sound 0, but sound 2 can.
		SoundManager sound = create( 3, new int[] { 1, 0, 2 }, new int[] { 0, 0, 0 } );
		sound.setEnabled( true, null );
		sound.play( 0, false );
		sound.play( 1, false );
		settle( sound );
		assertEquals( 0, sound.currentIndex );
		sound.play( 2, false );
		settle( sound );
		assertEquals( 2, sound.currentIndex );
		assertEquals( Player.STARTED, sound.players[2].getState() );
	}

	@Test
	public void disablingStopsTheLoopingSoundAndEnablingStartsIt() throws Exception
	{
		SoundManager sound = create( 1, null, new int[] { 0 } );
		sound.setEnabled( true, null );
		sound.play( 0, false );
		// Disabling clears the flag and stops the player but keeps sound 0 current, so enabling it
		// again restarts it.
		sound.setEnabled( false, null );
		settle( sound );
		assertFalse( sound.enabledFlags[0] );
		assertEquals( 0, sound.currentIndex );
		assertTrue( sound.players[0].getState() != Player.STARTED );
		sound.setEnabled( true, new int[] { 0 } );
		settle( sound );
		assertEquals( Player.STARTED, sound.players[0].getState() );
	}

	@Test
	public void pausesAndResumesTheLoopingSound() throws Exception
	{
		SoundManager sound = create( 1, null, new int[] { 0 } );
		sound.setEnabled( true, null );
		sound.play( 0, false );
		// Pausing a looping sound keeps it current, and resume starts it again.
		sound.pause();
		settle( sound );
		assertEquals( 0, sound.currentIndex );
		assertTrue( sound.players[0].getState() != Player.STARTED );
		sound.resume();
		settle( sound );
		assertEquals( Player.STARTED, sound.players[0].getState() );
	}

	@Test
	public void pausesWithoutLoopCountsAndTakesRequestsAfterAFailedOne() throws Exception
	{
		// Without loop counts, each sound plays once, so pausing leaves no current sound.
		SoundManager sound = create( 2, null, null );
		sound.setEnabled( true, null );
		sound.play( 0, false );
		sound.pause();
		settle( sound );
		assertEquals( -1, sound.currentIndex );
		assertTrue( sound.players[0].getState() != Player.STARTED );
		sound.resume();
		// Index 2 does not exist; the worker must survive the failed request and still play sound
		// 1.
		sound.play( 2, false );  // no such sound
		sound.play( 1, false );
		settle( sound );
		assertTrue( sound.worker.isAlive() );
		assertEquals( 1, sound.currentIndex );
	}

	@Test
	public void stopAndReleaseLeaveNoCurrentSound() throws Exception
	{
		SoundManager sound = create( 1, null, new int[] { 0 } );
		sound.setEnabled( true, null );
		sound.play( 0, false );
		sound.stop( 0 );
		settle( sound );
		assertEquals( -1, sound.currentIndex );
		sound.play( 0, false );
		sound.release();
		settle( sound );
		assertEquals( -1, sound.currentIndex );
		sound.play( 0, false );
		sound.enqueue( 7, 0, 0, null );  // releaseAll
		settle( sound );
		assertEquals( -1, sound.currentIndex );
	}

	@Test
	public void setLoopCountZeroLoopsForever() throws Exception
	{
		SoundManager sound = create( 2, null, null );
		sound.setLoopCount( 0, 0 );
		// Default loop counts are 1 each, and only index 0 changes to 0.
		assertArrayEquals( new int[] { 0, 1 }, sound.loopCounts );
		sound.setEnabled( true, null );
		sound.play( 0, false );
		Thread.sleep( 3000 );  // longer than the music
		assertEquals( 0, sound.currentIndex );
		assertEquals( Player.STARTED, sound.players[0].getState() );
	}

	@Test
	public void soundPlayedToItsEndIsNoLongerCurrent() throws Exception
	{
		SoundManager sound = create( 1, null, new int[] { 1 } );
		sound.setEnabled( true, null );
		sound.play( 0, false );
		settle( sound );
		assertEquals( 0, sound.currentIndex );
		// Waits up to ten seconds for the single play to end.
		for (int l = 0;  l < 100 && sound.currentIndex != -1;  ++l)
			Thread.sleep( 100 );
		assertEquals( -1, sound.currentIndex );
	}
}
