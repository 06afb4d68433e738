/*
 * Tests LocalizedText: choosing texts by locale and falling back, naming languages, and wrapping
 * lines to a pixel width, including the %C%, %I% and %-% marks and the four wrapped texts. The
 * font is measured on the emulator's default J2SE device, which is installed once before any test
 * runs, so widths match those shown on screen.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

public class LocalizedTextTest
{
	/**
	 * Shared by every test and set once in setUpDevice, so the font measures the same in each
	 * test.
	 */
	static Font font;

	@BeforeClass
	public static void setUpDevice() throws Exception
	{
		// the emulator's default device, so that Font measures as it does in the phone window
		EmulatorContext context = new EmulatorContext()
		{
			FontManager   fontManager = new J2SEFontManager();
			DeviceDisplay display     = new J2SEDeviceDisplay( this );

			// The tests only measure text, so no display component or input method is supplied.
			public DisplayComponent getDisplayComponent()    { return null; }
			public InputMethod getDeviceInputMethod()         { return null; }
			public DeviceDisplay getDeviceDisplay()           { return display; }
			public FontManager getDeviceFontManager()         { return fontManager; }
			public InputStream getResourceAsStream( String n ) { return getClass().getResourceAsStream( n ); }
			public boolean platformRequest( String url )      { return false; }
		};
		// The device is installed before the font is fetched, so the default font comes from this
		// device.
		DeviceFactory.setDevice( DeviceImpl.create( context, LocalizedTextTest.class.getClassLoader(),
			DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class ) );
		font = Font.getDefaultFont();
	}

	@Test
	public void loadsTheTextsOfTheLocaleOrFallsBack()
	{
		LocalizedText text = new LocalizedText( null );
		assertEquals( "Program", text.title );
		assertArrayEquals( new String[] { "First line", "Second line", "Third line" }, text.lines );
		// A language with a region still finds its German texts; "fr" has none and falls back to
		// the default texts.
		assertEquals( "Programm", new LocalizedText( "de-DE" ).title );
		assertEquals( "Program", new LocalizedText( "fr" ).title );
	}

	@Test
	public void namesLanguages()
	{
		assertEquals( "Deutsch", LocalizedText.getLanguageName( "de" ) );
		// An unknown code gives null rather than an empty name.
		assertNull( LocalizedText.getLanguageName( "xx" ) );
	}

	@Test
	public void wrapsALongLineWithinTheWidth()
	{
		String src = "one two three four five six seven eight nine ten";
		String[] lines = new LocalizedText( null ).wrapLines( font, 60, new String[] { src } );
		// A width of 60 is too narrow for the whole sentence, so it must break at least once.
		assertTrue( lines.length > 1 );
		StringBuffer joined = new StringBuffer();
		for (int l = 0;  l < lines.length;  ++l)
		{
			// a line keeps the space after its last word
			assertTrue( lines[l], font.stringWidth( lines[l].trim() ) <= 60 );
			joined.append( lines[l] );
		}
		// The lines joined again equal the source, so wrapping drops no character and each break
		// space stays at the end of its line.
		assertEquals( src, joined.toString() );
	}

	@Test
	public void keepsCenterMarkAndIndentOnEveryLine()
	{
		String[] lines = new LocalizedText( null ).wrapLines( font, 60,
			new String[] { "%C%%I%one two three four five six" } );
		assertTrue( lines.length > 1 );
		for (int l = 0;  l < lines.length;  ++l)
			assertTrue( lines[l], lines[l].startsWith( "%C% " ) && lines[l].charAt( 4 ) != ' ' );
	}

	@Test
	public void joinsOrHyphenatesWordParts()
	{
		LocalizedText text = new LocalizedText( null );
		String[] src = { "Sound%-%player" };
		// %-% joins the two parts when the word fits. At the width of "Soundplay", "Soundplayer"
		// does not fit, so it breaks at the mark with a hyphen.
		assertArrayEquals( new String[] { "Soundplayer" }, text.wrapLines( font, 176, src ) );
		assertArrayEquals( new String[] { "Sound-", "player" },
			text.wrapLines( font, font.stringWidth( "Soundplay" ), src ) );
	}

	@Test
	public void refusesAWordWiderThanTheWidth()
	{
		// "Unbreakable" is wider than 20 pixels and has no break mark, so wrapLines returns null
		// rather than cutting the word.
		assertNull( new LocalizedText( null ).wrapLines( font, 20, new String[] { "Unbreakable" } ) );
	}

	@Test
	public void wrapsAllFourTexts()
	{
		LocalizedText text = new LocalizedText( null );
		// Records how many lines each text has before wrapping; at width 176 every text must end
		// up with more.
		int[] before = new int[4];
		for (int l = 0;  l < 4;  ++l)
			before[l] = text.wrappedTexts[l].length;
		text.wrapAllTexts( font, 176 );
		for (int l = 0;  l < 4;  ++l)
			assertTrue( "text " + l, text.wrappedTexts[l].length > before[l] );
	}
}
