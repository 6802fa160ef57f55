/*
 * Drives the in-game pause menu: a cursor over five entries moved with the up/down keys, and a
 * select key that acts on the entry under the cursor. Select resumes the game, restarts the board,
 * opens the main menu's music or help screen, or quits the stage. Time spent paused is added up
 * through startTime and elapsedTime. Music volume follows the main menu's selection in steps of
 * 25.
 */
package game.themagiccircle;

import javax.microedition.lcdui.Image;

public final class PauseMenu 
{
	GameData owner;
	AlchemyBoard board;
	byte stage;
	byte state;	
	Image frameImage;
	String[] menuLabels;
	int selection;
	boolean chosen;
	private boolean active;
	private long elapsedTime;
	long startTime;
	MusicPlayer music;
	
	int offsetY;

	public PauseMenu(GameData owner, byte stage)
	{
		offsetY = 20;
		active = false;
		state = 1;
		selection = 0;
		startTime = 0L;
		// The order of the labels fixes the meaning of selection values 0 to 4 in handleKey.
		menuLabels = (new String[] {
				"connnuer","reconnnuer", "musque", "aide", "quitter"
		});
		chosen = false;
		this.owner = owner;
		this.stage = stage;
		board = new AlchemyBoard(this); 
		// This overwrites the state set earlier, so a new menu starts in state 7.
		state = 7;
	}
	
	final void quitStage()
	{
		//stop the music
		music.setVolume(0);
		GameMID.screen.subState = 10;
		GameMID.screen.mode = 12;
	}
	
	/**
	 * Key codes are keypad digit characters (50 up, 56 down, 53 select) plus negative game and
	 * soft key codes; left, right and unknown keys do nothing.
	 */
	public final void handleKey(int arrowkey)
	{
		switch(arrowkey)
		{
		default:
			break;
		case 54: // '6'
		case 52: // '4'
		case -4:
		case -3:
			break;

		case 50: // '2'
		case -1:
			// Selection wraps around: up from entry 0 lands on entry 4, and down from 4 returns to
			// 0.
			selection--;
			if(selection < 0){
				selection = menuLabels.length - 1;
				}
			break;

		case 56: // '8'
		case -2:
			selection++;
			if(selection > menuLabels.length - 1){
				selection = 0;
				}
			break;
		case -6:
			// soft key always acts on the first entry
			selection = 0;
			// falls through
		case 53: // '5'
		case -5:
			switch(selection)
			{
			default:
				break;

			case 0: // '\0'
				if(GameScreen.menu.selection != 0)
				{
					if(music!=null)
					{
					music = new MusicPlayer("/alchemistmid.mid");
					music.setVolume(0);
					}
					// Volume is the main menu's music selection times 25, so selections 1 to 4
					// give levels 25 to 100.
					music.setVolume(GameScreen.menu.selection*25);
				}
				if(board != null && board.paused)
				{
					board.paused = false;
				} else
				{
					state = 0;
					// Resuming adds this pause's length to elapsedTime; e.g. startTime 10000 and a
					// resume at 14500 adds 4500 ms.
					elapsedTime += System.currentTimeMillis() - startTime;
				}
				break;
			case 1: // '\001'
				if(GameScreen.menu.selection != 0)
				{
					if(music!=null)
					{
						music = new MusicPlayer("/alchemistmid.mid");
						music.setVolume(0);
					}
					music.setVolume(GameScreen.menu.selection*25);
				}
				if(board != null && board.paused)
					board.reset();
				break;	
			case 2: // '\002'
				chosen = true;
				// Copies the current music choice into savedSelection before handing control to
				// the main menu in state 3.
				GameScreen.menu.savedSelection = GameScreen.menu.selection;
				GameScreen.menu.loadImages(4);
				GameMID.screen.mode = 0;
				GameScreen.menu.state = 3;
				break;

			case 3: // '\003'
				chosen = true;
					HelpText helpText = new HelpText();
					// The help text fills the menu panel, inset by half the border width at the
					// left and top, with the full border width taken off its width and height.
					GameScreen.menu.overlay = new ScrollText(helpText.instructionsText, (GameScreen.menu.originX + (Settings.borderSize >> 1)),
							GameScreen.menu.originY + (Settings.borderSize >> 1),
							GameScreen.menu.panelWidth - Settings.borderSize,
							GameScreen.menu.panelHeight - Settings.borderSize,
							MenuScreen.font);
				GameMID.screen.mode = 0;
				GameScreen.menu.state = 4;
				break;

			case 4: // '\004'
				quitStage();
				break;
			}
			break;
		}
	}
}
