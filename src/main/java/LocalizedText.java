/*
 * Loads one locale's set of interface strings from a resource file and wraps four multi-line texts
 * to a pixel width. The constructor splits the locale into language and country and opens the most
 * specific resource it finds. It then reads a fixed sequence of UTF strings into the fields,
 * splitting the last seven at newlines. wrapAllTexts later passes each wrappedTexts slot through
 * wrapLines, which breaks lines at word and soft-hyphen boundaries for a given font. A read
 * failure is swallowed, so every field from the failing read onward stays null.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class LocalizedText
{
	/**
	 * wrapLines only produces lines when this is 0; any other value adds nothing for any input
	 * line.
	 */
	protected int   wrapMode  = 0;

	protected String language;
	protected String country;
	
	/**
	 * Flat pairs: each even index holds a code and the following odd index holds its display name.
	 */
	protected static final String[] LANGUAGE_NAMES =
	{
		"cs", "\u010Ce\u0161tina",
		"da", "Dansk",
		"de", "Deutsch",
		"en", "English",
		"es", "Espa\u00F1ol",
		"fr", "Fran\u00E7ais",
		"it", "Italiano",
		"nl", "Nederlands"
	};
	
	public static String getLanguageName( String language )
	{
		// Steps over the even indices only; an unknown code or null returns null, since
		// equals(null) is false.
		for (int i = LANGUAGE_NAMES.length - 2; i >= 0; i -= 2)
		{
			if (LANGUAGE_NAMES[i].equals( language ))
				return LANGUAGE_NAMES[i+1];
		}
		return null;
	}

	public String title;
	public String subtitle;
	public String author;
	public String version;

	public String header;
	public String label;
	public String hint;
	public String description;
	public String note;
	public String message;
	public String summary;
	public String footer;
	public String prompt;
	public String notice;
	public String error;
	public String caption;

	public String[] lines;
	public String[] tips;
	public String[] extras;

	public String warning;
	
	public String details;
	public String status;
	
	public String menuText;
	public String buttonText;
	public String helpText;
	public String extraText;
	
	/**
	 * Filled from the last four strings of the resource, then replaced by their wrapped form in
	 * wrapAllTexts.
	 */
	public String[][] wrappedTexts = new String[4][];
	
	private String[] splitLines( String text )
	{
		if (text == null)  return null;
		int lines = 1;
		// Counts newlines plus one, so "a\nb\n" yields three lines, the last one empty.
		for (int pos = -1;  (pos = text.indexOf( '\n', pos+1 )) != -1;  ++lines) {}
		String[] result = new String[ lines ];
		int start = 0;
		for (int i = 0;  i < lines - 1;  ++i)
		{
			int from = start;
			start = text.indexOf( '\n', start );
			result[ i ] = text.substring( from, start );
			++start;
		}
		result[ lines - 1 ] = text.substring( start );
		return result;
	}
	
	public LocalizedText( String locale )
	{
		if (locale != null)
		{
			// "de-at" gives language "de" and country "at"; with a second dash only the part after
			// it becomes the country. Without a dash the language keeps its case.
			int sep = locale.indexOf( '-' );
			if (sep != -1)
			{
				language = locale.substring( 0, sep ).toLowerCase();
				locale = locale.substring( sep + 1 );
				sep = locale.indexOf( '-' );
				if (sep == -1)
					country = locale.toLowerCase();
				else
					country = locale.substring( sep + 1 ).toLowerCase();
			}
			else
				language = locale;
		}

		InputStream     fin = null;
		DataInputStream in = null;
		// Falls back from language plus country to language alone, then to the default resource.
		if (country != null)
			fin = getClass().getResourceAsStream( "/local_" + language + "_" + country + ".dat" );
		if (fin == null && language != null)
			fin = getClass().getResourceAsStream( "/local_" + language + ".dat" );
		if (fin == null)
			fin = getClass().getResourceAsStream( "/local.dat" );
		// With no resource found, fin is null and the first readUTF throws, caught below, leaving
		// every field null.
		try
		{
			in = new DataInputStream( fin );
			// The read order must match the file layout exactly; error is read between hint and
			// description.
			title       = in.readUTF();
			subtitle    = in.readUTF();
			author      = in.readUTF();
			version     = in.readUTF();
			header      = in.readUTF();
			label       = in.readUTF();
			hint        = in.readUTF();
			error       = in.readUTF();
			description = in.readUTF();
			note        = in.readUTF();
			message     = in.readUTF();
			summary     = in.readUTF();
			footer      = in.readUTF();
			caption     = in.readUTF();
			prompt      = in.readUTF();
			notice      = in.readUTF();
			warning     = in.readUTF();
			details     = in.readUTF();
			status      = in.readUTF();
			menuText    = in.readUTF();
			buttonText  = in.readUTF();
			helpText    = in.readUTF();
			extraText   = in.readUTF();
			lines = splitLines( in.readUTF() );
			tips  = splitLines( in.readUTF() );
			extras  = splitLines( in.readUTF() );
			for (int i = 0;  i < wrappedTexts.length;  i++)
				wrappedTexts[i] = splitLines( in.readUTF() );
		}
		catch (Exception e) { }
		finally
		{
			try { if (in != null)  in.close(); if (fin != null)  fin.close(); } catch( Exception e ) { }
		}
	}	
	
	/**
	 * Input markers: a leading "%C%" is copied to every output line, each leading "%I%" becomes
	 * one indent space and narrows the width, and "%-%" is a soft hyphen break. Returns null when
	 * a single word is wider than the indented width.
	 */
	public String[] wrapLines( Font font, int maxWidth, String[] input )
	{
		Vector result = new Vector( input.length, 1 );
		StringBuffer line = new StringBuffer( "" );
		int hyphenWidth = font.charWidth( '-' );
		int spaceWidth  = font.charWidth( ' ' );
		int gapWidth    = spaceWidth;
		for (int l = 0;  l < input.length;  ++l)
		{
			String src = input[l];
			
			int from = 0;
			int max  = maxWidth;
			line.setLength( 0 );
			if (src.indexOf( "%C%" ) == 0)
			{
				from += "%C%".length();
				line.append( "%C%" );
			}
			for (;;)  // skip indent
			{
				int i = src.indexOf( "%I%", from );
				if (i != from)  break;
				from += "%I%".length();
				line.append( ' ' );
				max -= spaceWidth;
			}

			int curWidth  = max;
			int indent    = line.length();
			if (this.wrapMode == 0)
			{
			    boolean skipSpace = false;
			    // the previous word ended with a hyphen
			    boolean continued = false;
			    for (;;)
			    {
					if (skipSpace)
					{
						skipSpace = false;
						line.append( ' ' );
						curWidth -= gapWidth;
					}
					
					String word;
					boolean hyphen = false;
					int spacePos = src.indexOf( ' ', from );
					int hyphenPos = src.indexOf( "%-%", from );
					if (spacePos == -1 && hyphenPos == -1)
						word = src.substring( from );
					else
					{
						// A space followed by ':', '!' or '?' is kept inside the word, so the mark
						// never starts a new line.
						boolean punctuationFollows = (src.length() > spacePos+1 && ":!?".indexOf( src.charAt( spacePos+1 ) ) >= 0);
						if (hyphenPos != -1 && (spacePos == -1 || spacePos >= hyphenPos))
						{
							word = src.substring( from, hyphenPos ) + '-';
							hyphen = true;
						}
						else if (!punctuationFollows)
						{
							word = src.substring( from, spacePos   );
							skipSpace = true;
						}
						else
							word = src.substring( from, spacePos+2 );
					}
					int wordSize = font.stringWidth( word );
					// Breaks when the word does not strictly fit, restarting the line with only
					// the %C% prefix and indent spaces.
					if (curWidth <= wordSize)
					{
						if (wordSize > max)  return null;
						result.addElement( line.toString() );
						line.setLength( indent );
						curWidth = max;
					}
					else if (continued)
						line.setLength( line.length() - 1 );
				
					curWidth -= wordSize;
					line.append( word );
					continued = hyphen;

					if (spacePos == -1 && hyphenPos == -1)
						break;
					else if (continued)
					{
						// Gives back the hyphen's width in advance, since it is dropped when the
						// next word stays on this line.
						curWidth += hyphenWidth;
						// word.length() already counts the added '-', so this skips the word text
						// plus the three-character marker.
						from += word.length() + "%-%".length() - 1;
					}
					else if (skipSpace)
						from += word.length() + 1;
					else
						from += word.length();
			    }
			    result.addElement( line.toString() );
			}
					
		}
		String[] answer = new String[ result.size() ];
		result.copyInto( answer );
		return answer;
	}
	
	/**
	 * Calling this twice wraps already wrapped lines again.
	 */
	public void wrapAllTexts( Font font, int maxWidth )
	{
	    for (int l = wrappedTexts.length - 1;  l >= 0;  --l)
	    {
		    wrappedTexts[ l ] = wrapLines( font, maxWidth, wrappedTexts[ l ] );
		}
	}		

}
