/*
 * Shows the first localized text on a form, wrapped to the form's width, and then prepares and
 * starts one MIDI sound. Later lifecycle calls pause, resume or release that same sound, and a
 * second startApp only resumes it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class ProgramMIDlet extends MIDlet
{
	protected SoundPlayer sound;

	protected void startApp()
	{
		// A sound that already exists means the text and the form are already showing, so the
		// sound only resumes.
		if (sound != null)
		{
			sound.resume();
			return;
		}
		LocalizedText text = new LocalizedText( System.getProperty( "microedition.locale" ) );
		Form form = new Form( text.title );
		text.wrapAllTexts( Font.getDefaultFont(), form.getWidth() );
		for (int l = 0;  l < text.wrappedTexts[0].length;  ++l)
			form.append( text.wrappedTexts[0][l] + "\n" );
		Display.getDisplay( this ).setCurrent( form );

		sound = new SoundManager();
		try
		{
			// A loop count of 0 makes the music repeat without end; the tests for setLoopCount
			// show the same.
			sound.initSoundSettings( new String[] { "/music.mid" }, null, null, new int[] { 0 }, null );
			// Each sound must be prepared before it can play, so the loop runs until initNextSound
			// reports 0.
			while (sound.initNextSound() != 0) {}
			sound.setEnabled( true, null );
			sound.play( 0, false );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void pauseApp()
	{
		sound.pause();
	}

	protected void destroyApp( boolean unconditional )
	{
		sound.release();
	}
}
