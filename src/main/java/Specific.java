/*
 * Fixes the screen layout, key codes, fonts, sprite-sheet coordinates and all player-facing text
 * for a full-screen canvas. The constructor derives positions such as the face, text and tool-menu
 * locations from the canvas width and height. Those dimensions come from field initializers, which
 * run right after super(). status_msg combines the pet's age with the saved/total counts to build
 * a rank and award summary. The static constants are compile-time values, so the constructor can
 * use them before their declarations.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;

abstract class Specific
	extends FullCanvas {

	/**
	 * Negative key codes reported by the handset for its soft keys; they are compared against raw
	 * key codes, not game actions.
	 */
	protected final static int SOFTKEY1 = -6;
	protected final static int SOFTKEY2 = -7;
	protected final static int SOFTKEY3 = -5;

	protected final static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Read once at construction; a later change in canvas size is not reflected in these or in any
	 * position derived from them.
	 */
	protected final int width = this.getWidth();
	protected final int height = this.getHeight();
	protected final int pagemargin = 2;

	protected final int fontheight = font.getHeight();
	protected final int gadgy;
	protected final int textx;
	protected final int edge;

	//need width and height before we start
	Specific() {
		super();
		// On a 176×208 screen: basey = 5×208/6 − 5 = 173 − 5 = 168; gadgy = max(min(138, 168) − 39
		// − 4, 0) = 95; toolx = 155; divide = 153.
		basey = (5 * height / 6) - 5;
		// Clamped at zero so that on very short screens the face top never goes above the screen's
		// top edge.
		gadgy = Math.max(Math.min(2 * height / 3, basey) - faceh - facel, 0);
		// Leaves room for one line of text plus a 6-pixel gap at the bottom of the screen.
		texty = height - (fontheight + 6);
		textx = 2;
		toolx = width - 21;
		divide = toolx - 2;
		edge = 0;
		// The key names come from the device, so this text differs between handsets.
		keyhelp = "   Hi! Use " + getKeyName(getKeyCode(UP)) + " & " + getKeyName(getKeyCode(DOWN)) + " to scroll the menu, and " + getKeyName(getKeyCode(FIRE)) + " to pick the highlighted option. I'll tell you what they are as you move through.";
	}

	//positions for the image build
	protected final int basey;
	protected final int texty;
	protected final int toolx;
	protected final int divide;

	//tool menu dimensions
	protected final static int
		toolw = 20;
	protected final static int toolh = 20;
	protected final static int tooll = 12; //border
	//face location
	protected final static int facew = 57;
	protected final static int faceh = 39;
	/**
	 * Together with faceh, this is subtracted from the base height when the constructor places
	 * gadgy.
	 */
	protected final static int facel = 4; //space above face (border)
	//close dialog box
	protected final static int closew = 63;
	protected final static int closeh = 53;
	//center of foot for animation
	protected final static int footl = 28;
	protected final static int footr = 29;
	protected final static int footh = 18;
	protected final static int foota = 14;
	//timer / animation settings
	protected final static int animsq = 64;
	protected final static byte[] colours = {0}; //0 = transparent, 1 = Color_BLACK
	//positions for the image build
	protected final static int[][]
		specxy = {
		{200, 57, 54, 9, 7}, //BOX CROP
		{114, 0, 39, 38}, //EXPRESSION
		{88, 29, 20, 20}, //HAPPINESS LABEL
		{87, 0, 27, 29}, //POOP
		{201, 0, 19, 40}, //BUBBLES
		{220, 0, 35, 56}, //CLOSE IN TEXT EXPRESSION
		{0, 0, 22, 57, 8}, //CLOSE IN TEXT ICON
		{153, 0, 48, 29}, //BLANK
		{30, 40, 58, 26}, //YOUR GAME IS OVER...
		{30, 0, 57, 40, 25}, //ICE BOX TOP/SIDE LEFT
	};
	protected final static String frzanim = "/ice.png";
	//alerts and dialogs etc.
	protected final static String thePet = "the Gadgie";
	protected final static String sayHello =
		"Say hello to your new Gadgie. Good luck!"
		;
	protected final String keyhelp;
	protected final static String oops = "Oops!";
	protected final static String hallfame = "Hall of Fame";
	/**
	 * Not final, so the entries can be replaced at run time.
	 */
	protected static String[] tooltip = {
		"Exit",
		"EMOTION GAUGE",
		"ACTIONS",
		"HUNGRINESS",
		"CLEANLINESS",
		"LONELINESS",
		"INFORMATION",
		"Feed *",
		"Clean *",
		"Pet *",
		"Tickle *",
		"Give * a gift",
		"Send * skateboarding",
		"Play pingpong with *",
		"Compliment *",
		"Insult *",
		"Poke *",
		"Blast * with rock music",
		"Give * a cold shower",
		"Drop a weight on *",
		"QUIT GAME",
		"Hall of Fame",
						   };
	protected final static String[]
		h_msgs = {
		"Stop now! Enough already",
		"Go away! I'm stuffed",
		"Thanks but I couldn't eat another thing",
		"Mmm, that tastes good",
		"Wouldn't say no to a quick snack",
		"Hey! Belly thinks the throat's been cut",
		"Look, I need food now! Feed me",
		"If I don't get some food soon I'm going to start eating my feet",
		"A bit of fluff, some dust, anything! I'm fading away here"}, c_msgs = {
		"Stop with the vacuum! It's getting annoying",
		"Really, I couldn't be any cleaner",
		"Looking good",
		"Okay, I think I'm clean enough now",
		"I'm so clean I shine",
		"I'm clean. Nothing to see here",
		"Look what I did",
		"Hey! It's getting smelly in here",
		"It's horrible! I keep stepping in it! Clean me now",
		"Please do something! It's getting to me now and I feel sick"}, l_msgs =
		{
		"Right! I've had enough now! Go away and pester someone else",
		"I love you so much but this is almost too much",
		"You really know how to show a Gadgie a good time",
		"This is great fun! Keep it up",
		"I'm okay as I am thanks",
		"Excuse me! Bored Gadgie here",
		"Play with me now! I want to play",
		"Oi! There's a Gadgie in here with nothing to do",
		"Poor me! What have I done? Why does no one like me?"} ,
		endgame = {
		"Well done! Your Gadgie has reached maturity! Thanks for your help but there is still more work to be done!",
		"Your Gadgie has died from starvation. Better luck next time!",
		"Your Gadgie has died of a mystery illness linked to poor hygiene. Better luck next time!",
		"Your Gadgie was neglected and has died, cold and alone. Better luck next time!",
		"Your Gadgie has exploded with negative emotion! Better luck next time!",
		"Your Gadgie has exploded with positive emotion! Better luck next time!"} , rank =
		{
		"Novice",
		"Enthusiast",
		"Fanatic",
		"Devotee",
		"Keeper",
		"Warden",
		"Custodian",
		"Aficionado",
		"Champion",
		"Supremo"} , events =
		{
		"20 I think it's my birthday today!",
		"5  The weather's great here! How is it on your side of the screen?",
		"5  Look! I'm having a good hair day!",
		"5  I'm feeling good and looking fine - oh yes!",
		"10 I got a letter from a friend this morning.",
		"10 I may already have won big with Digested Readers.",
		"10 I'd just like to say, I think you're a doing a great job!",
		"10 Good news! I've heard the Gadgie population is increasing!",
		"10 Today's a public holiday for Gadgies. I'm just going to kick back and do nothing.",
		"10 I'm feeling so saucy today!",
		"20 My brother reached maturity today!",
		"20 What about this? My sister had a baby!",
		"20 Today's the day the Great Gadgie was born.",
		"5  I could be wrong but are you looking as good as me today?",
		"20 I've been voted one of the 100 Sexiest Gadgies",
		"-5 It's really hot in here (and there are no windows!)",
		"-5 It's too cold! Cuddle me!",
		"-5 I just don't have enough space for all of my stuff.",
		"-5 I need a room of my own.",
		"-5 I'm sure I can feel a draft",
		"-10Something made me jump",
		"-5 I've got indigestion now.",
		"-5 Ouch! I've stubbed my toe and it really hurts!",
		"-5 Leave me alone! I'm having a bad hair day",
		"-10I've got a bit of a tummy ache.",
		"-5 I think I'm getting a headache.",
		"-5 I've got a toothache.",
		"-10I don't think I'm very attractive!",
		"-20I haven't got any real friends.",
		"-5 Nobody likes me anymore.",
		"-10No one ever writes to me.",
		"-10My favourite programme's been cancelled!"};
	protected static String[] intro =
		{
		"Thank you for choosing to care for a Gadgie.",
		"Gadgies have severe emotional problems and will literally explode if they become too happy or sad. Recent trends have seen fewer and fewer Gadgies reaching adulthood and reproducing. As a result, their species stands on the brink of extinction.",
		"Gadgies stay in their infant state for 10 days. Your first task is to look after your Gadgies' basic needs: to feed it, clean it and pay it attention. You should also keep its emotions in check using the special actions until it reaches maturity."
		};
	/**
	 * Days take priority over hours, and singular units are spelled out; an age of zero hours and
	 * days prints as "aged 0" with no unit.
	 */
	protected String status_msg(int psaved, int ptotal, int ptotalhours, int ptotaldays) {
		StringBuffer info = new StringBuffer("Your Gadgie is aged ");
		if (ptotaldays > 1) {
			info.append(ptotaldays + " days");
		} else if (ptotaldays > 0) {
			info.append("1 day");
		} else if (ptotalhours > 1) {
			info.append(ptotalhours + " hours");
		} else if (ptotalhours > 0) {
			info.append("1 hour");
		} else {
			info.append("0");
		}
		info.append(". You have saved " + psaved);
		if (psaved == 1) {
			info.append(" Gadgie out of " + ptotal);
		} else {
			info.append(" Gadgies out of " + ptotal);
		}
		// The rank appears only after at least five pets, which also keeps the division below away
		// from a zero total.
		if (ptotal > 4) {
			info.append(" -- Your rank is Gadgie ");
			// The saved fraction is mapped onto the ten ranks, e.g. 7 saved of 20 gives 70/20 = 3,
			// "Devotee"; saving every pet gives 10, clamped to 9, "Supremo".
			info.append(rank[Math.min(9, 10 * psaved / ptotal)]);
			if (psaved > 9) {
				info.append(" -- You have been awarded the ");
				// Awards start at 10 saved: 10–24 Bronze, 25–49 Silver, 50–99 Gold, 100 or more
				// Platinum.
				if (psaved > 99) {
					info.append("Platinum");
				} else if (psaved > 49) {
					info.append("Gold");
				} else if (psaved > 24) {
					info.append("Silver");
				} else {
					info.append("Bronze");
				}
				info.append(" Award for Services to Gadgies");
			}
		}
		return info.toString();
	}

}
