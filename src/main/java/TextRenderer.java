/*
 * Keeps one name input in static state. startInput() must run before handleKey(), draw() or
 * getText(), and the text must hold at least one letter, since the cursor works on the last one.
 * MenuScreen passes key actions here first and draws the input below its items.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The name input of the menus flagged 0x20000: up/down change the letter under the cursor (the
// last one), right adds a letter, left removes the last one.
public class TextRenderer
{
	private static final int MAX_LENGTH = 7;

	private static String chars;
	private static StringBuffer text;
	private static int x, y;

	// chars: the letters to choose from, null for A-Z; x from the menu's centre
	public static void startInput( String chars, int x, int y, String text )
	{
		TextRenderer.chars = chars != null ? chars : "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		TextRenderer.x = x;
		TextRenderer.y = y;
		// Longer texts are cut to 7 letters.
		TextRenderer.text = new StringBuffer( text.length() > MAX_LENGTH ? text.substring( 0, MAX_LENGTH ) : text );
	}

	public static String getText()
	{
		return text.toString();
	}

	// Returns true when the key was the input's.
	public static boolean handleKey( int action )
	{
		int last = text.length() - 1;
		switch( action )
		{
			case Canvas.UP:
			case Canvas.DOWN:
				int count = chars.length();
				// Steps through chars with wrap-around: 'A' down gives index -1, and (-1 + 26) %
				// 26 picks 'Z'. A letter not found in chars counts as index -1.
				int index = chars.indexOf( text.charAt( last ) ) + ( action == Canvas.UP ? 1 : -1 );
				text.setCharAt( last, chars.charAt( ( index + count ) % count ) );
				return true;

			case Canvas.RIGHT:
				// New letters start as the first character; at 7 letters the key is still taken
				// but changes nothing.
				if( text.length() < MAX_LENGTH ) text.append( chars.charAt( 0 ) );
				return true;

			case Canvas.LEFT:
				// The first letter is never removed.
				if( last > 0 ) text.setLength( last );
				return true;
		}
		return false;
	}

	// Draws the input at x from centreX and y below top, the cursor under the last letter.
	public static void draw( Graphics g, int centreX, int top )
	{
		int left = centreX + x;
		int right = left + Utils.font( 3 ).stringWidth( getText() );
		int cursor = Utils.charWidth( 3, text.charAt( text.length() - 1 ) );

		g.setColor( 0 );
		g.setFont( Utils.font( 3 ) );
		g.drawString( getText(), left, top + y, Graphics.LEFT | Graphics.TOP );
		// A 2 px bar as wide as the last letter, just under the text line.
		g.fillRect( right - cursor, top + y + GMIDlet.lineHeight( 3 ), cursor, 2 );
	}
}
