/*
 * Lays out, draws and drives one menu page. onShow() makes the page the active one and calls
 * layout(), which gives each item its y, wraps type 2 texts and moves the selection onto a
 * selectable item. draw() then clips to the area between the title and the soft keys and shifts
 * the items by titleX and the scroll. handleKey() turns soft keys, the name input of flag 0x20000,
 * up/down, fire and left/right into selection moves or run(), which hands actions to listener and
 * opens targets through the shared controller.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A menu page: a title, items laid out from top and drawn at titleX, and two soft keys.
public class MenuScreen
{
	public static GameController controller;
	public static MenuScreen     activeMenu;

	public int contentWidth, height, top, viewHeight, titleX;
	public int alignment = Graphics.HCENTER | Graphics.TOP;
	public int flags;

	public MenuItem leftKey, rightKey;
	public GameController listener;

	public Vector items = new Vector();
	public int selected;

	private int title;
	private int scroll;
	private int bottom; // where the laid out items end

	public MenuScreen( int width, int height, int selected, int title )
	{
		contentWidth  = width;
		this.height   = height;
		this.selected = selected;
		this.title    = title;

		titleX = width >> 1;
		// With no title the items start 4 px down; otherwise they start below the title line plus
		// 6 px.
		top = title < 0 ? 4 : GMIDlet.lineHeight( 3 ) + 6;
		// The view leaves room at the bottom for the soft key line: height 208 and line height 20
		// give top 26 and viewHeight 158.
		viewHeight = height - top - GMIDlet.lineHeight( 3 ) - 4;
	}

	private MenuItem add( MenuItem item )
	{
		items.addElement( item );
		return item;
	}

	public MenuItem addLine( int type, int label, MenuScreen target )
	{
		return add( new MenuItem( type, label, target ) );
	}

	public MenuItem addImage( int type, Image image )
	{
		return add( new MenuItem( type, null, image ) );
	}

	public void addItem( MenuItem item, int action )
	{
		item.action = action;
		add( item );
	}

	public void addText( int type, String text )
	{
		add( new MenuItem( type, -1, text ) );
	}

	// a text and an empty line after it
	public void addParagraph( int type, String text )
	{
		addText( type, text );
		addText( 1, "" );
	}

	private MenuItem item( int index )
	{
		return (MenuItem) items.elementAt( index );
	}

	private MenuItem selectedItem()
	{
		return selected >= 0 && selected < items.size() ? item( selected ) : null;
	}

	public void onShow()
	{
		activeMenu = this;
		// the language may have changed since the last layout
		layout();
	}

	public void layout()
	{
		int y = top;
		for( int i = 0; i < items.size(); ++i )
		{
			MenuItem item = item( i );
			item.y = y;
			item.lines = item.type == 2 ? wrap( item.getText(), Utils.font( item.style ), contentWidth ) : null;
			// Items are 2 px apart.
			y += item.getHeight() + 2;
		}
		bottom = y;

		// the selection starts on the first selectable item from the one given
		if( selected >= 0 )
		{
			while( selected < items.size() && !item( selected ).isSelectable() ) ++selected;
			// If no item from selected onwards is selectable, the page has no selection.
			if( selected == items.size() ) selected = -1;
		}
		scrollToSelection();
	}

	/**
	 * Greedy word wrap: words join the line until the joined width exceeds width, then the line is
	 * closed, so "aa bb cc" where two words fit gives "aa bb" and "cc". A word wider than width
	 * gets a line of its own, and an empty text gives one empty line.
	 */
	private static String[] wrap( String text, Font font, int width )
	{
		Vector lines = new Vector();
		String line = "";
		for( int start = 0; start < text.length(); )
		{
			int end = text.indexOf( ' ', start );
			if( end < 0 ) end = text.length();

			String word = text.substring( start, end );
			String joined = line.length() == 0 ? word : line + " " + word;
			// An empty line always takes the next word, so a long word never leaves a line empty.
			if( line.length() > 0 && font.stringWidth( joined ) > width )
			{
				lines.addElement( line );
				line = word;
			}
			else line = joined;

			// Skips the space; after the last word, start passes the length and ends the loop.
			start = end + 1;
		}
		lines.addElement( line );

		String[] result = new String[ lines.size() ];
		lines.copyInto( result );
		return result;
	}

	// keeps the selected item inside viewHeight
	private void scrollToSelection()
	{
		MenuItem item = selectedItem();
		if( item == null ) return;

		// Scrolls down just far enough for the item's bottom to meet the view's bottom.
		if( item.y + item.getHeight() - scroll > top + viewHeight ) scroll = item.y + item.getHeight() - top - viewHeight;
		// This check comes second, so an item taller than the view is shown from its top.
		if( item.y - scroll < top ) scroll = item.y - top;
	}

	public void draw( Graphics g )
	{
		int width = GameController.screenWidth;

		g.setColor( 0 );
		// The title is drawn before the clip and translation, so it never scrolls.
		if( title >= 0 ) drawText( g, GameController.strings[ title ], 3, width >> 1, 2, Graphics.HCENTER | Graphics.TOP );

		g.setClip( 0, top, width, viewHeight );
		g.translate( titleX, -scroll );
		for( int i = 0; i < items.size(); ++i )
		{
			MenuItem item = item( i );
			if( listener != null ) listener.drawMenuHighlight( g, alignment, this, item, i == selected );

			// Flag 0x10000 keeps the selected item black instead of red.
			g.setColor( i == selected && ( flags & 0x10000 ) == 0 ? 0xC00000 : 0 );
			if( item.image != null ) g.drawImage( item.image, 0, item.y, alignment );
			else
			{
				String[] lines = item.lines != null ? item.lines : new String[] { item.getText() };
				for( int j = 0; j < lines.length; ++j ) drawText( g, lines[j], item.style, 0, item.y + j * GMIDlet.lineHeight( item.style ), alignment );
			}
		}
		g.translate( -titleX, scroll );
		// Restores a full-screen clip so that the soft keys below the view can be drawn.
		g.setClip( 0, 0, width, height );

		// The name input is placed just below the last laid-out item.
		if( ( flags & 0x20000 ) != 0 ) TextRenderer.draw( g, titleX, bottom );

		g.setColor( 0 );
		drawSoftKey( g, leftKey, 2, Graphics.LEFT | Graphics.BOTTOM );
		drawSoftKey( g, rightKey, width - 2, Graphics.RIGHT | Graphics.BOTTOM );
	}

	private void drawSoftKey( Graphics g, MenuItem key, int x, int anchor )
	{
		if( key == null ) return;

		if( key.image != null ) g.drawImage( key.image, x, height - 2, anchor );
		else drawText( g, key.getText(), 3, x, height - 2, anchor );
	}

	private static void drawText( Graphics g, String text, int style, int x, int y, int anchor )
	{
		g.setFont( Utils.font( style ) );
		g.drawString( text, x, y, anchor );
	}

	public void handleKey( int key )
	{
		// Raw codes -6 and -7 are the soft keys; they are checked before getGameAction() maps the
		// key.
		if( key == -6 || key == -7 )
		{
			MenuItem softKey = key == -6 ? leftKey : rightKey;
			// a soft key with neither action nor target runs the selected item
			if( softKey != null && softKey.action == 0 && softKey.target == null ) softKey = selectedItem();
			run( softKey );
			return;
		}

		int action = controller.getGameAction( key );
		// The input takes up, down, left and right; fire still reaches the menu.
		if( ( flags & 0x20000 ) != 0 && TextRenderer.handleKey( action ) ) return;

		MenuItem item = selectedItem();
		if( action == Canvas.UP || action == Canvas.DOWN ) moveSelection( action == Canvas.UP ? -1 : 1 );
		else if( action == Canvas.FIRE ) run( item );
		else if( ( action == Canvas.LEFT || action == Canvas.RIGHT ) && item != null && item.labels != null )
		{
			int count = item.labels.length;
			// Cycles the choice: left adds count - 1, so with 3 labels value 0 goes to 2. run()
			// then lets the listener see the new value.
			item.value = ( item.value + ( action == Canvas.LEFT ? count - 1 : 1 ) ) % count;
			run( item );
		}
	}

	/**
	 * Wraps past either end and tries each item at most once; with no selectable item the
	 * selection stays where it is.
	 */
	private void moveSelection( int direction )
	{
		int count = items.size();
		int next = selected;
		for( int i = 0; i < count; ++i )
		{
			next = ( next + direction + count ) % count;
			if( item( next ).isSelectable() )
			{
				selected = next;
				break;
			}
		}
		scrollToSelection();
	}

	// Type 3 items run their action and then open their target; other items run their action
	// when they have one, else open their target.
	private void run( MenuItem item )
	{
		if( item == null ) return;

		if( listener != null && ( item.type == 3 || item.action != 0 ) ) listener.handleMenuItem( item, this );
		if( item.target != null && ( item.type == 3 || item.action == 0 ) ) controller.showMenu( item.target );
	}
}
