/*
 * Builds the two texts shown by the help screens, once, in the constructor. One is an about block
 * headed by the application name and version, read from the MIDlet's application properties. The
 * other is a fixed instructions text covering the goal, the clue colours and the key and touch
 * controls. Callers read both package-visible fields directly after construction, as the pause
 * menu does with the instructions.
 */
package game.themagiccircle;

public final class HelpText
{
	String aboutText;
	String instructionsText;
	
	public HelpText()
	{
		// Name and version come from the descriptor attributes. getAppProperty returns null for a
		// missing attribute, and StringBuffer then appends the text "null".
		aboutText = new StringBuffer()
		.append(GameMID.instance.getAppProperty("MIDlet-Name"))
		.append(" v")
		.append(GameMID.instance.getAppProperty("MIDlet-Version"))
		.append("\n")
		.append("Copyright, 2012\n")
		.append("Mobile Application\n")
		.append("Example Studio\n")
		.append("www.studio.example\n")
		.append("All rights reserved.\n")
		.append("For feedback:\n")
		.append("feedback@studio.example").toString();
	    
	    // "\n\n" separates paragraphs and a single "\n" forces a line break, which the scrolling
	    // text view keeps when it wraps this string.
	    instructionsText = "A mind bending game of wit, logic and deduction to " +
	    		"break the Magic Circle code! Arrive at the right seatings of " +
	    		"the Elements on the Magic Circle to unlock a precious stone. " +
	    		"Collect them all! Establish and beat your own best times!\n\n" +
	    		"Instructions:\n" +
	    		"Select the level to play \uFFFDC Easy, Medium, Difficult or Mixed.\n" +
	    		"In the game, select and place the Elements on the Circle." +
	    		" Then press the right function key " +
	    		"(with a \uFFFD\uFFFDtick\uFFFD\uFFFD icon) for clues to the correctness of " +
	    		"the positions. Clues appear at center of the Circle:\n" +
	    		"- a green ball indicates a correct Element has been " +
	    		"placed in a correct position on the Circle;\n" +
	    		"- a red ball indicates a correct Element has been " +
	    		"placed in a wrong position on the Circle.\n" +
	    		"Try various combinations of placements of the Elements, and " +
	    		"along with the clues at each turn, deduce and derive the " +
	    		"right seatings of the Elements! " +
	    		"Enjoy the mental workout and challenge!\n\n" +
	    		"Controls:\n" +
	    		"Up(2) and Down(8) keys to cycle through the positions on " +
	    		"the Circle; Left(4), Right(6) keys to cycle through the " +
	    		"Elements; Fire button to make the selection. " +
	    		"For touch phones, just drag and drop the Elements onto " +
	    		"the positions on the Circle. After placing the Elements on " +
	    		"Circle, press right function key (with a \uFFFD\uFFFDtick\uFFFD\uFFFD icon) " +
	    		"for clues to the correctness of the positions.\n";
	}
}
