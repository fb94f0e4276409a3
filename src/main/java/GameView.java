/*
 * Runs one round on its own thread. Each pass of run() waits while paused, calls step() under the
 * object's lock, asks the controller to repaint and sleeps 40 ms. draw() takes the same lock, so a
 * frame never shows a half-moved block list. load() resets the round and comes before start(),
 * which creates the thread once and later wakes it. pause() makes the next pass wait, dispose()
 * ends the thread, and a hit sets over, which stops the loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The game: blocks fall down the field in random columns, a little faster as the game goes on.
// The player moves along the bottom with left/right; every block that passes scores 10, a hit
// ends the game.
public class GameView implements Runnable
{
	public static Graphics graphics;

	// 0 while playing, 1 when a block hit the player
	public static int resultCode;

	private static final int COLUMNS = 8;
	private static final int FRAME_TIME = 40;

	private final int width  = GameController.screenWidth;
	private final int height = GameController.screenHeight;
	/**
	 * Blocks and the player are square cells an eighth of the width wide, e.g. 22 px on a 176 px
	 * screen.
	 */
	private final int cell   = width / COLUMNS;

	private Vector blocks = new Vector(); // int[] { x, y } of each falling block
	private int playerX, direction, score, frame;
	private boolean running, disposed;
	private volatile boolean over; // polled by the controller's game loop
	private Thread thread;

	public synchronized void load()
	{
		resultCode = 0;
		blocks.removeAllElements();
		playerX = ( width - cell ) / 2;
		direction = score = frame = 0;
		over = false;
	}

	// starts the game's thread, or resumes it
	public synchronized void start()
	{
		running = true;
		if( thread == null )
		{
			thread = new Thread( this );
			thread.start();
		}
		notifyAll();
	}

	public synchronized void pause()
	{
		running = false;
	}

	public synchronized void dispose()
	{
		disposed = true;
		notifyAll();
	}

	public boolean isOver()
	{
		return over;
	}

	public void keyPressed( int key )
	{
		int action = GameController.instance.getGameAction( key );
		if( action == Canvas.LEFT ) direction = -1;
		if( action == Canvas.RIGHT ) direction = 1;
	}

	public void keyReleased( int key )
	{
		int action = GameController.instance.getGameAction( key );
		if( action == Canvas.LEFT || action == Canvas.RIGHT ) direction = 0;
	}

	public void run()
	{
		while( !over )
		{
			synchronized( this )
			{
				while( !running && !disposed )
				{
					try { wait(); }
					catch( InterruptedException e ) { }
				}
				// A disposed game leaves the thread without setting over.
				if( disposed ) return;
				step();
			}
			// The repaint is asked for outside the lock so that draw() can take it.
			GameController.instance.repaintScreen();

			try { Thread.sleep( FRAME_TIME ); }
			catch( InterruptedException e ) { }
		}
	}

	private void step()
	{
		++frame;
		// Moves 4 px a frame, clamped so that the player stays fully inside the width.
		playerX = Math.max( 0, Math.min( width - cell, playerX + direction * 4 ) );

		// The speed rises by 1 px a frame per 200 points, e.g. 3 at score 0 and 5 at score 450.
		int speed = 3 + score / 200;
		// Every eighth frame a block appears in a random column, one cell above the top so that it
		// slides in.
		if( frame % 8 == 0 ) blocks.addElement( new int[] { GMIDlet.randomBits( 8 ) % COLUMNS * cell, -cell } );

		int playerY = height - cell / 2;
		// Walks backwards so that removing a block doesn't skip the next one.
		for( int i = blocks.size() - 1; i >= 0; --i )
		{
			int[] block = (int[]) blocks.elementAt( i );
			block[1] += speed;

			if( block[1] >= height )
			{
				blocks.removeElementAt( i );
				score += 10;
			}
			else if( block[1] + cell > playerY && block[0] < playerX + cell && block[0] + cell > playerX )
			{
				resultCode = 1;
				GameController.instance.insertScore( score, (byte) GameController.instance.selectedProfile, (byte) 0 );
				over = true;
				// Stops the step at the first hit, so the score is stored only once.
				return;
			}
		}
	}

	public synchronized void draw()
	{
		Graphics g = graphics;

		g.setColor( 0x000020 );
		g.fillRect( 0, 0, width, height );

		g.setColor( 0xE08020 );
		for( int i = 0; i < blocks.size(); ++i )
		{
			int[] block = (int[]) blocks.elementAt( i );
			g.fillRect( block[0] + 1, block[1], cell - 2, cell );
		}

		g.setColor( 0x40C0FF );
		g.fillRect( playerX, height - cell / 2, cell, cell / 2 );

		g.setColor( 0xFFFFFF );
		g.drawString( Integer.toString( score ), 2, 2, Graphics.LEFT | Graphics.TOP );
	}
}
