/*
 * Runs a virtual pet game on a MIDP canvas. The pet's happy, hungry, clean and lonely values and
 * its age are loaded from and saved to record 1 of the record store "p", and the byte status picks
 * the screen that paint draws and keyPressed handles. A 200 ms ticktimer task calls tick, which
 * repaints and, once a screen's frame counter nanim reaches its limit tanim, moves to the next
 * screen; paint itself advances nanim, phase and pause frame by frame. Keys pick tools from a
 * toolbar, and toolSelect turns a tool into a new status, changing the pet's values for care and
 * play actions. newDayLater schedules an hourly daytimer task, newDayNow applies one game hour's
 * changes, and deadYet ends the pet when a value leaves its range.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Paint and key handling share the mutable counters below, so each screen's branch in paint sets
 * up its own scroll, canim, phase, pause, nanim and tanim on its first frame.
 */
class PetCanvas extends Specific
{
	/**
	 * Sprite sheets are loaded on demand by getImg and set to null when a screen no longer needs
	 * them, so the next getImg call reloads them.
	 */
	private Image alltools, toolbar, faces, closeup;
	private Image anim, logo, ngame, chart;
	Pets midlet;
	/**
	 * siemens only changes how paintstuff clips and splits long text; gsound, gvibra and gtips are
	 * kept as bits 1, 2 and 4 of byte 14 of the saved record.
	 */
	private boolean siemens = false, gsound = true, gvibra = true, gtips = true;
	/**
	 * showtip is set when the toolbar cursor moves with tips on, and paintstuff clears it once the
	 * tip has scrolled out; can_paint is false only while getImg is loading, and paint then draws
	 * a single white line.
	 */
	private boolean showtip, can_paint;
	/**
	 * Set when a game hour falls during the scrolling text or a play action; back2normal then runs
	 * that hour through newDayNow.
	 */
	private boolean overdue = false;
	private Random random = new Random();
	/**
	 * daytimer is cancelled and replaced when a new pet starts, which drops the previous pet's
	 * hourly task.
	 */
	Timer ticktimer = new Timer(), daytimer = new Timer();
	/**
	 * Wall-clock ms up to which age has been counted; the pet's true age is age + (now - time).
	 */
	private long time;
	/**
	 * scroll is the x of scrolling text, and setting it to divide restarts the text at the right
	 * edge of the play area; canim picks a row of animation, phase a frame in it and pause the
	 * frames left before the next; nanim counts frames on the current screen and tanim is the
	 * count at which tick leaves it, 0 meaning no limit.
	 */
	private int scroll = divide, ctool = 0, canim = 0, nanim = 0, phase = 0, pause = 0, tanim = 0;
	/**
	 * Pingpong state: 0 and 1 are ball x and y, 2 and 3 its velocity, 4 paddle x, 5 ball frame, 6
	 * paddle velocity from the keys, 7 hits.
	 */
	private int[] subgame;
	/**
	 * status 0 is the scrolling text, 10+k the info screen of toolbar k, 15+k action k, and
	 * negatives the special screens; back2normal returns to prevstatus.
	 */
	private byte status, prevstatus;
	static private final byte st_QUIT = -128, st_fame = -8, st_options = -7, st_matured = -6;
	static private final byte st_newgame = -5, st_explode = -4, st_frz = -3, st_ufrz = -2, st_splash = -1;
	static private final byte st_info = 0, st_happy = 1, st_hungry = 2, st_clean = 3, st_lonely = 4;
	/**
	 * ac_ values are action numbers added to st_act; e_chg is indexed by act - ac_skate, so skate
	 * is 0 and drop is 9.
	 */
	static private final byte st_gage = 10, st_act = 15, ac_skate = 5, ac_comp = 6, ac_tickle = 7;
	static private final byte ac_gift = 8, ac_game = 9, ac_insult = 10, ac_blast = 11, ac_poke = 12;
	static private final byte ac_cold = 13, ac_drop = 14;
	// tool ids shown on each toolbar
	private byte [][] tools = {
		{ 1, -1, 3, 4, 5, 2, 1 },
		{ 1, 2, 3, 4, 5, 6, 21, 20 },					// main
		{ 7, 4, 5, 6, 0 },						// hungry
		{ 8, 3, 5, 6, 0 },						// clean
		{ 9, 3, 4, 6, 0 },						// lonely
		{ 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 },		// actions
		{ 0 }};								// chart
	// status reached by each tool id
	private static final byte [] tool2status = { st_gage+st_happy, st_gage, st_act,
		st_gage+st_hungry, st_gage+st_clean, st_gage+st_lonely, st_info,
		st_act+st_hungry, st_act+st_clean, st_act+st_lonely,
		st_act+ac_tickle, st_act+ac_gift, st_act+ac_skate, st_act+ac_game, st_act+ac_comp,
		st_act+ac_insult, st_act+ac_poke, st_act+ac_blast, st_act+ac_cold, st_act+ac_drop,
		st_QUIT, st_fame };
	/**
	 * ptotal counts pets started and psaved pets that matured; both are saved as two base-128
	 * digits.
	 */
	public short ptotal, psaved;
	/**
	 * Set when either count changes; on quit, tick calls midlet.gotoPetForm instead of midletExit
	 * only when this is set and psaved is at least 5.
	 */
	public boolean changed=false;
	/**
	 * Saved as up to 16 bytes from byte 15 of the record.
	 */
	public String username = "";

	/**
	 * bad is the level that kills, ref the cap, hr the change per game hour and act the gain from
	 * one care action; feeding at hungry 29 gives 32, which is capped to h_ref 30. happy kills at
	 * e_bad or below and at e_ref or above.
	 */
	private static final byte
		h_bad=0, h_good=20, h_ref=30, h_hr=-1, h_act=3,
		c_bad=0, c_good=5, c_ref=10, c_hr=-1, c_act=1,
		l_bad=0, l_good=10, l_ref=20, l_hr=-1, l_act=3,
		e_bad=0, e_good=30, e_ref=60;

	/**
	 * newDayNow takes the first k where a value is above pts[k] and adds chg[k] to happy: hungry
	 * 21 is first above h_pts[3] = 20, so happy gains h_chg[3] = 2, while clean 0 only passes
	 * c_pts[9] = -1 and costs 10. A hungry of -1 or lower matches nothing and changes nothing.
	 * e_chg gives each play action's change to happy.
	 */
	private static final byte [] e_chg = { 1,2,3,5,0,-1,-2,-3,-3,-5 },
		h_pts = { 29,26,23,20,17,14,8,5,-1 },
		h_chg = { 5,4,3,2,1,-1,-2,-3,-5 },
		c_pts = { 9,8,7,6,5,4,3,2,1,-1 },
		c_chg = { 5,4,3,2,1,-1,-3,-5,-10,-10 },
		l_pts = { 19,16,14,12,9,7,4,2,-1 },
		l_chg = { 5,4,3,2,1,0,-1,-3,-5 };

	private static final byte
		age_max = 10,		// days until the pet matures
		age_day = 24, 		// hr/day
		chance = 12;		// 1 in chance odds for random events
	/**
	 * A game day is 24 game hours of 60 s, so a pet matures after 14,400,000 ms of play-time age.
	 */
	private static final int age_hr = 60000;	// ms per game hour

	/**
	 * Values of pet; missing (-1) also serves as the "none" argument to setToolbar, paintanim and
	 * paintstuff.
	 */
	private static final byte mature = -2, missing = -1, alive=0,
		dead_hungry=1, dead_dirty=2, dead_lonely=3, dead_unhappy=4,
		dead_happy = 5;

	/**
	 * colour 0 loads pet sheets from the root, any other value from the directory named by its
	 * number.
	 */
	private byte happy, hungry, clean, lonely, pet, poodue, colour;
	private int age;
	/**
	 * x_msg holds a general message and e_msg the current random event; h_msg, c_msg and l_msg
	 * quote the text for each value's level.
	 */
	private String x_msg, e_msg, h_msg, c_msg, l_msg;
	private String[] s_msg;

	/**
	 * Each row is a motion loop picked by canim; each frame is {y offset, x offset, left foot
	 * frame, right foot frame, optional bound for a random pause}, as read by paintanim.
	 */
	private static final int [][][] animation = {
	  { { 0,0,0,0 }},
	  { { 0,0,0,0,50 }, {-8,0,1,1}, {-14,0,2,2}, {-8,0,3,3} },
	  { { 0,0,0,0,5 }, {0,0,0,1}, {0,0,0,3} },
	  { { 0,0,0,0,30 }, { -2,5,1,3}, {-4,10,0,0,100}, { 2,4,3,1} },
	  { { 0,-15,0,0,60},{-6,-12,1,0},{-14,0,2,2},{-6,12,0,2},{0,15,0,0,40},
	    {-6,12,0,1},{-14,0,2,2},{-6,-12,2,0} }};

	/**
	 * Order matters: readRecords sets age, which the splash and tick use to tell a new pet from a
	 * saved one, and the tick timer starts only after the tooltips are built. Any exception here
	 * is swallowed so the first repaint still happens.
	 */
	PetCanvas (Pets m)
	{
		try
		{
			midlet = m; pet = missing;
			// No Hall of Fame tool (id 21) when there is no score URL.
			if (midlet.hsurl==null || midlet.hsurl.length()==0)
			{
				// no high score url: main toolbar without the Hall of Fame tool
				tools[1] = new byte[] { 1, 2, 3, 4, 5, 6, 20 };
			}
			readRecords();
			try { ngame = Image.createImage ("/ngame.png"); } catch (Exception e) { }
			// Wraps each tooltip that has no "--" as "-- text --", putting thePet in place of its
			// first "*"; for example "Feed *!" becomes "-- Feed " + thePet + "! --".
			for (int k=0; k<tooltip.length; k++)
			{
				int dash;
				if ( (dash=tooltip[k].indexOf("--"))<0)
					if ( (dash=tooltip[k].indexOf("*"))>=0)
						tooltip[k] = "-- "+tooltip[k].substring(0, dash)+thePet+
							tooltip[k].substring(dash+1)+" --";
					else
						tooltip[k] = "-- "+tooltip[k]+" --";
			}
			// The splash starts with 10 frames of the ngame image.
			tanim = 10; status = st_splash; nanim = 0; can_paint = true;
			// First tick after 200 ms, then every 200 ms at a fixed rate.
			ticktimer.scheduleAtFixedRate(new PetTimer(this, PetTimer.tick), 200, 200);
			setToolbar ( st_happy );
		}
		catch (Exception e) {}
		repaint();
	}

	/**
	 * Word-wraps each paragraph to width pixels and follows it with an empty line. It appends a
	 * space to every entry of text in place, so the caller's array changes.
	 */
	private String[ ] split (String [] text, Font font, int width)
	{
		Vector v = new Vector ();
		for (int i=0; i<text.length; i++)
		{
			text[i] += " ";
			int prev = 0, next, first = 0;
			// prev marks the last space that still fits; when the text from first up to the next
			// space is too wide, the line ends at prev and the next line starts after it.
			while ( (next=text[i].indexOf(" ", prev+1))>0)
			{
				if (font.substringWidth (text[i], first, next-first)>width)
				{
					v.addElement (text[i].substring(first, prev));
					first = prev+1;
				}
				else
					prev = next;
			}
			v.addElement (text[i].substring(first));
			v.addElement ("");
		}
		String [] s = new String[v.size()];
		v.copyInto (s); return s;
	}

	/**
	 * Gives 0..range-1, or 0 when range is not positive.
	 */
	private int rand (int range) { return range>0? Math.abs(random.nextInt()) % range:0; }

	/**
	 * Builds a one-column image toolw wide with one cell per tool of toolbar what; a negative what
	 * clears it. Tool t comes from column t%12 of the toolbar sheet, shifted two cell heights per
	 * 12, so tool 13 in cell 0 is drawn from column 1, two rows down. The sheet is dropped
	 * afterwards.
	 */
	public void setToolbar (byte what)
	{
		if (what < 0) { toolbar = null; return; }
		alltools = getImg (alltools, 't');
		toolbar = Image.createImage (toolw, toolh * tools[what].length);
		Graphics g = toolbar.getGraphics();
		for (int k=0; k<tools [what].length; k++)
		{
			g.setClip (0, k*toolh, toolw, toolh);
			g.drawImage (alltools, 0-tools[what][k]%12*toolw, (k-2*(tools[what][k]/12))*toolh, g.TOP|g.LEFT);
		}
		alltools = null;
	}

	/**
	 * Runs every 200 ms; it only changes screens when a limit tanim is set and nanim has reached
	 * it, and then always repaints.
	 */
	public void tick ()
	{
		if (tanim > 0 && nanim >= tanim)
		{
			tanim = 0;
			// Unfreeze done, or the text shown after the splash (prevstatus still st_info) has
			// ended: a pet with age 0 goes to the new-game drop, others to the happy screen, and
			// the hourly timer starts from now.
			if (status==st_ufrz || (status==st_info && prevstatus==st_info))
			{
				s_msg = null;
				if (age == 0) { setToolbar(missing); nanim = 0; status = st_newgame; }
				else status = st_gage+st_happy;
				time = System.currentTimeMillis();
				newDayLater();
				change_msgs();
			}
			else if (status==st_splash)
			{
				// Splash stages: up to frame 10 the ngame image, then the logo with the pet
				// walking in for a new pet (until 29) or the frozen pet sliding in for a saved one
				// (until 36).
				if (nanim <= 10)
				{
					nanim = 10;
					ngame = null;
					logo = getImg (null, 'l'); 
					if (age == 0) tanim = 29;
					else { anim = getImg (anim, 'i'); tanim = 36; }
				}
				else
				{
					// A new pet then gets the explosion sheet until frame 42.
					if (age == 0 && nanim <= 29)
					{
						nanim = 29;
						faces = null;
						anim = getImg (anim, 'e');
						tanim = 42;
					}
					else 
					{
						// End of splash: a new pet is created and its intro text scrolls; a saved
						// pet plays the unfreeze.
						logo = null;
						if (age == 0)
						{
							s_msg = split (intro, font, width);
							scroll = 0; gtips = true;
							initpet();
							nanim = 1; phase = 1; anim = null;
							status = st_info;
						}
						else { status = st_ufrz; nanim = 0; tanim = 2; }
					}
				}
			}
			else if (status==st_frz)
			{
				// The quit freeze has finished.
				if (changed && psaved>=5) midlet.gotoPetForm();
				else { midlet.midletExit (); }
			}
			else if (status==st_newgame)
			{
				anim = null; setToolbar (st_happy);
				status = st_gage + st_happy; scroll = divide;
				// The first pet ever also gets the key help as its event message.
				if (ptotal<=1) e_msg = keyhelp;
			}
			else
				back2normal();
		}
		repaint ();
	}

	public void paint (Graphics g)
	{
		try
		{
		if (!can_paint) 
		{ 
			g.setColor (0xFFFFFF);
			g.drawLine (0,0,width, 1);
			return;
		}
		int fg=0xFFFFFF, bg=0;
		// fg fills the background and bg draws on it: magenta and white on colour screens, white
		// and black otherwise.
		if (Display.getDisplay(midlet).isColor())
		{
			fg = 0xEC008C;
			bg = 0xFFFFFF;	// white
		}
		g.setFont (font);

		if (status==st_info)
		{
			g.setColor (0);
			g.fillRect (0,0, width, height);
			g.setClip (0,0, width, height);
			g.setColor (0xFFFFFF);
			// j is the y of the first line; each paint adds phase (0 paused, 1 normal, 3 fast) to
			// nanim and the text rises 2 px per unit. With scroll 0, height 160 and nanim 10, j is
			// 140.
			int j = scroll + height - (nanim+=phase) * 2;
			if (s_msg!=null)
			{
				for (int k=0; k<s_msg.length && j<height-fontheight; k++, j+=fontheight)
					if (j>0-fontheight) g.drawString (s_msg[k], width/2, j, g.TOP|g.HCENTER);
				// all lines scrolled out at the top
				if (j<0-fontheight) tanim = nanim;
			}
		}
		else if (status==st_splash)
		{
			// Black for the first 10 frames, which show only the ngame image.
			g.setColor (nanim<10?0:fg);
			g.fillRect (0,0, width, height);
			if (nanim++ < 10)
			{
				g.drawImage (ngame, width/2, height/2, g.VCENTER|g.HCENTER);
				return;
			}
			// xx slides the picture in from the left and reaches 0 at frame 20: with width 128 and
			// facew 57 it is -35 at frame 15. k chooses the logo: 2 trimmed by 10 px, 1 whole, 0
			// none.
			int k=2, hh = logo.getHeight()-10, xx = -Math.max((20-nanim) * (width-facew)/10, 0);
			if (age==0)
			{
				if (nanim < 30)
				{
					// Walking loop while sliding, standing loop once in place.
					if (xx==0) canim = 2; else {canim = 3; pause = 0; phase = nanim%4; }
					int xx2 = xx+(width-divide)/2;
					g.translate (xx2, hh+11-gadgy); paintanim (g, 6, false);
					g.translate (-xx2, gadgy-hh-11);
				}
				else
				{
					// Explosion sheet in 3 columns and 2 rows, one frame per paint from phase 0 to
					// 5, then the whole logo.
					g.setClip ((width-animsq)/2, hh, animsq, animsq);
					g.drawImage (anim, (width-animsq)/2-phase%3*animsq, hh-phase/3*animsq, g.TOP|g.LEFT);
					if (++phase>5) { phase=5; k = 1; }
				}
			}
			else 
			{
				// Saved pet: from frame 28 to 32 the frozen image rises to gadgy and the logo
				// goes.
				k = 1; hh += 14;
				int xx2 = xx + (divide-facew)/2;
				if (nanim >= 28) 
				{
					k = 0; 
					hh -= (hh-gadgy) * (Math.min(nanim, 32)-28) / 4;
				}
				if (xx2 > -57)
				{
					if (xx2 > 0) g.setClip (xx2, hh, 57, 57);
					else g.setClip (0, hh, 57+xx2, 57);
					g.drawImage(anim, xx2, hh+57, g.BOTTOM|g.LEFT);
				}
			}
			if (k>0) 
			{
				g.setClip (0, 0, width, logo.getHeight()-(k==2?10:0));
				g.drawImage (logo, width/2, 0, g.TOP|g.HCENTER);
			}
		}
		else 
		{
			g.setColor (fg);
			g.setClip (0,0, width, height);
			g.fillRect (0,0, width, height);
			g.setColor (bg);

			// Actions. The first paint sets scroll to -20; the next ones keep drawing the pet
			// until its loop is back at phase 0, and only then does the action's branch start with
			// nanim 0.
			if (status > st_act)
			{
			if (nanim==0 && scroll > -20) { scroll=-20; paintanim (g, 9, true); }
			else if (nanim == 0 && phase > 0) 
			{
				paintanim (g, 9, true);
				pause = 0; paintstuff (g, null, missing);
				return;
			}
			else
			{
			// act 2, 3 and 4 are the feed, clean and company actions; 5 and up are play actions.
			byte act = (byte) (status % st_act);
			if (act == st_clean)
			{
				// Clean: 20 frames; the item slides down over frames 1 to 4, then moves left by a
				// fifth of xx per frame in cycles of 5, with the pet following it from frame 6 and
				// gone from frame 10.
				if (nanim++ == 0) tanim = 20;
				canim = 0; phase = 0; int xx = (divide+57)/2, hh = (basey+gadgy+39+18)/2-(specxy[5][3]+2);
				if (nanim < 5) hh = hh*nanim/5; 
				else xx -= xx*(nanim%5)/5;
				g.setClip (0,0, divide, basey);
				g.clipRect (xx, hh, specxy[5][2], specxy[5][3]);
				g.drawImage (anim, xx-specxy[5][0], hh-specxy[5][1], g.TOP|g.LEFT);
				if (nanim<10) 
				{
					if (nanim>5) g.translate (xx-(divide+57)/2, 0);
					paintanim (g, 9, true);
				}
			}
			else if (act == st_lonely)
			{
				// Company: 20 frames; after the area above the pet is filled with the background
				// colour, the item bobs 0, 6 and 12 px up in turn.
				int bb=13, xx=(divide-facew)/2, hh=gadgy-bb;
				if (nanim==0) { tanim = 20; nanim = 1; }
				canim = 0; phase = 0; paintanim (g, 9, true);
				g.setColor (fg); g.setClip (xx, hh, specxy[8][2], specxy[8][3]+bb);
				g.fillRect (xx, hh-bb, specxy[8][2], specxy[8][3]+bb);
				hh -= nanim++%3*(bb/2);
				g.setClip (0,0, divide, basey);
				g.clipRect (xx, hh, specxy[8][2], specxy[8][3]+bb);
				g.drawImage (anim, xx-specxy[8][0], hh-specxy[8][1], g.TOP|g.LEFT);
			}
			else if (act == ac_skate)			// skate
			{
				// Skate: the pet stands until its loop reaches phase 2 and rides the board from
				// phase 3; then board and pet cross the screen by divide/10 per frame, turning
				// when they pass an edge, with pause serving as both direction and face choice.
				int dx = 0, xx = (divide-specxy[0][2])/2, hh = gadgy+14+39-specxy[0][4];
				if (nanim==0)
				{
					tanim = 30; canim = 1; phase=0; pause=0; nanim = 1; scroll = 0;
				}
				else if (nanim==1 && phase>=2)
				{
					if (phase==3) nanim = 2;
					pause = 0; dx = 1; g.translate (0, 0-specxy[0][4]);
				}
				else if (nanim>1)
				{
					canim = 0; phase=0; dx = 1;
					if (pause>0) scroll += divide/10;
					else scroll -= divide/10;
					if (scroll>divide-xx) pause = 0;
					else if (scroll<-(xx+specxy[0][2])) pause = 1;
					xx += scroll; g.translate (scroll, 0-specxy[0][4]);
					nanim += 1;
				}
				paintanim (g, nanim<2?9:pause%2<1?7:8, true);
				if (dx>0)
				{
				g.translate (0-g.getTranslateX(), 0-g.getTranslateY());
				if (xx < 0) g.setClip (0, hh, xx+specxy[0][2], specxy[0][3]);
				else if (xx < divide-specxy[0][2]) g.setClip (xx, hh, specxy[0][2], specxy[0][3]);
				else g.setClip (xx, hh, divide-xx, specxy[0][3]);
				g.drawImage (anim, xx-specxy[0][0], hh - specxy[0][1], g.TOP|g.LEFT);
				}
			}
			else if (act == ac_comp || act == ac_tickle || act == ac_poke)
			{
				// item passes across the screen, the pet follows it
				if (nanim==0)
				{
					tanim = 25; phase = 0; pause = 0; nanim = 1;
					scroll = -specxy[act-5][2];
				}
				canim = 3;
				int yy = (height-rand(specxy[act-5][3]))/2, xx = scroll;
				scroll += rand(specxy[act-5][2]/2);
				if (xx < width)
				{
					if (xx < divide)
					{
						g.setClip (0,0, divide, basey);
						if (xx < 0) g.clipRect (0, yy, specxy[act-5][2]+xx, specxy[act-5][3]);
						else if (xx+specxy[act-5][2] > divide) g.clipRect (xx, yy, divide-xx, specxy[act-5][3]);
						else g.clipRect (xx, yy, specxy[act-5][2], specxy[act-5][3]);
						g.drawImage (anim, xx-specxy[act-5][0], yy-specxy[act-5][1], g.TOP|g.LEFT);
					}
					g.translate (xx+(specxy[act-5][2]-20)+rand(10), 0);
					paintanim (g, (act==ac_poke?1:7)+nanim++%2, true);
				}
				else nanim++;
			}
			else if (act == ac_gift || act == st_hungry)
			{
				// item drops from the top
				if (nanim==0) { tanim = 30; phase = 0; pause = 0; nanim = 1; }
				// Gift and food drop into the corner. step runs 1..5 for frames 1..5, 3..5 for
				// 6..8, 4 at 9 and then 5, so the item falls, bounces twice and rests while the
				// pet switches to loop 1.
				canim = 0;
				int sp = act==ac_gift?3:4, xx = divide-(specxy[sp][2]+1), step, yy;
				if (nanim < 6) step = nanim++;
				else if (nanim < 9) step = nanim++ - 3;
				else if (nanim < 10) step = nanim++ - 5;
				else { step = 5; canim = 1; nanim++; }
				yy = step*(basey-10)/5-(specxy[sp][3]-7);
				if (yy < 0) g.setClip (xx, 0, specxy[sp][2], specxy[sp][3]+yy);
				else g.setClip (xx, yy, specxy[sp][2], specxy[sp][3]);
				g.drawImage (anim, xx-specxy[sp][0], yy-specxy[sp][1], g.TOP|g.LEFT);
				g.translate (-8, 0);
				paintanim (g, nanim<10?9:pause%2<1?7:8, true);
			}
			else if (act==ac_game)
			{
				// Pingpong: the ball is a square as high as the sheet, which holds 4 frames
				// across. During play nanim stays at 1, below tanim, so only a miss ends the game.
				int imgh = anim.getHeight(), bb = imgh/4, hh = imgh+bb, hlow = imgh-bb;
				if (nanim==0)
				{
					subgame = new int[8]; 
					subgame[0] = width/2; subgame[1] = basey-hh; 
					subgame[2] = rand(3)+1; subgame[3] = -(rand(3)+1);
					subgame[4] = subgame[5] = subgame[6] = subgame[7] = 0; nanim = 1;
					tanim = 10;
				}
				if (nanim==1)
				{
					// The ball moves bb pixels per unit of x velocity and hlow/4 per unit of y
					// velocity; each wall hit also steps its frame.
					subgame[0] += bb * subgame[2]; subgame[1] += hlow/4 * subgame[3];
					subgame[4] = Math.min(divide-imgh, Math.max(subgame[6]+subgame[4], 0));
					if (subgame[0] >= divide-imgh) 
					{
						// Right wall: vx is positive here, so the new vx lies between -2 and
						// -(vx+1).
						subgame[5]++; subgame[0] = divide-imgh; subgame[2] = -(rand(subgame[2])+2);
					}
					else if (subgame[0] <= 0) 
					{
						// Left wall: vx is negative here, so rand returns 0 and vx becomes 2; the
						// top wall does the same for vy.
						subgame[5]++; subgame[0] = 0; subgame[2] = -(rand(subgame[2])-2); 
					}
					if (subgame[1] <= 1) 
					{
						subgame[5]++; subgame[1] = 1; subgame[3] = -(rand(subgame[3])-2); 
					}
					if (subgame[1] >= basey-hh)
					{
						// Caught when the ball is within hlow of the paddle x: it is lifted, sent
						// up and counted as a hit.
						if (subgame[0]>=subgame[4]-hlow && subgame[0]<=subgame[4]+hlow)
						{
							subgame[5]++; subgame[1] = basey-32; subgame[3] = -(rand(subgame[3])+2);
							subgame[7]++;
						}
						else
						{
							// Miss: the last ball frame is drawn and happy gains a quarter of the
							// hits, at most 5, so 13 hits add 3. nanim 2 then shows the oops text
							// until tanim 10.
							subgame[5] %= 4;
							g.setClip (0-g.getTranslateX(), 0-g.getTranslateY(), divide, basey);
							g.clipRect (subgame[0], subgame[1], imgh, imgh); 
							g.drawImage (anim, subgame[0]-imgh*subgame[5], subgame[1], g.TOP|g.LEFT);
							happy += Math.min(5, subgame[7]/4);
							nanim = 2;
						}
					}
				}
				if (nanim >= 2)
				{
					g.setColor (0xFFFFFF);
					g.drawString (oops, divide/2, texty+fontheight, g.BASELINE|g.HCENTER);
					nanim += 1;
				}
				else
				{
					g.fillRect (subgame[4], basey-4, imgh, 4); 
					subgame[5] %= 4;
					g.setClip (subgame[0], subgame[1], imgh, imgh); 
					g.drawImage (anim, subgame[0]-imgh*subgame[5], subgame[1], g.TOP|g.LEFT);
				}
			}
			else if (act == ac_insult)		// insult
			{
				// Insult: 15 frames with a line of 16 random characters of codes 32 to 43.
				if (nanim++==0)
				{
					canim = 1; phase = 0; pause = 3; nanim = 1; tanim = 15; x_msg = "";
					for (int k=0; k<16; k++) x_msg += (char)(32+rand(12));
				}
				// Keeping pause at 0 makes paintanim advance the pet every frame.
				if (pause>0) pause = 0;
				g.setClip (15, texty, divide-15, height-texty);
				g.setColor (0xFFFFFF); g.drawString (x_msg, divide/2, texty+fontheight, g.BASELINE|g.HCENTER);
				paintanim (g, 11, true);
			}
			else if (act == ac_blast)		// blast
			{
				int xx, yy;
				// Blast: the sprite sits at the right edge with its second part drawn every other
				// frame, while the pet jitters 10 to 37 px to the left.
				if (nanim==0) { phase = 0; pause = 0; nanim = 1; tanim = 25; }
				canim = 3;
				xx = divide-specxy[6][2];
				yy = gadgy+14-18;
				g.setClip (xx, yy, specxy[6][2], specxy[6][3]);
				g.drawImage (anim, xx, yy, g.TOP|g.LEFT);
				if (nanim++%2==0)
				{
					g.setClip (xx, yy, specxy[6][4], specxy[6][3]);
					g.drawImage (anim, xx-specxy[6][2], yy, g.TOP|g.LEFT);
				}
				g.translate (0-(10+rand(28)), 0);
				paintanim (g, 11, true);
			}
			else if (act == ac_cold)		// cold
			{
				// Cold shower: 20 frames alternating two 57 px frames of the shower sheet.
				if (nanim++==0) { phase = 0; tanim = 20; }
				int yy = gadgy+39+18-64-4, xx = (divide-facew)/2;
				g.setClip (xx, yy, 57, 64);
				g.drawImage (anim, xx-((++phase)%2)*57, yy, g.TOP|g.LEFT);
			}
			else if (act == ac_drop)		// drop
			{
				int bb, xx, yy, zz;
				// Drop: 111 frames. The object falls as 4n² minus its height until it reaches yy,
				// when nanim jumps to 89; from frame 90 to 99 it rises back linearly, and from 100
				// it stays above the screen.
				if (nanim==0) { canim = 0; phase = 0; pause = 3; nanim = 1; tanim = 111; }
				xx = (divide-specxy[9][2])/2;
				yy = gadgy+39+14-specxy[9][3];
				if (nanim<89)
				{
					bb = 4*nanim*nanim++-specxy[9][3];
					if (bb > yy) { bb = yy; nanim = 89; }
					paintanim (g, 9, true);
				}
				else
				{
					zz = yy+specxy[9][3]; bb = -specxy[9][3];
					// At frame 90 bb is zz - h, which equals yy; at frame 99 it is zz/10 - h.
					if (++nanim < 100) bb = (100-nanim)*zz/10-specxy[9][3];
					else if (Display.getDisplay(midlet).isColor())
					{
						if (zz<60) g.setClip (xx+10, 0, 38, zz-42);
						else g.setClip (xx+10, zz-60, 38, 18);
						g.drawImage (anim, xx-101-nanim%2*50, zz-99, g.TOP|g.LEFT);
					}
					paintanim (g, missing, true);
					g.setClip (xx, zz-(14+specxy[9][4]), specxy[9][2], specxy[9][4]);
					g.drawImage (faces, xx-114, zz-(14+specxy[9][4])+14-18, g.TOP|g.LEFT);
				}
				canim = 0;
				g.setClip (xx, 0, specxy[9][2], specxy[9][3]+bb);
				g.setColor (fg);
				g.fillRect (xx, 0, specxy[9][2], height);
				g.drawImage (anim, xx-specxy[9][0], bb-specxy[9][1], g.TOP|g.LEFT);
			}
			}
			// Undo any translation so the toolbar is drawn at its real place.
			g.translate (0-g.getTranslateX(), 0-g.getTranslateY());
			paintstuff (g, null, missing);
			}		// end of actions
			else if (status > st_gage)	// infos
			{
				// The default face follows happy as 2*happy/15, so happy 30 gives face 4.
				byte act = (byte)(status % st_gage); int loop = 2*happy/15;
				String smsg = null;
				// The event text is shown from its fourth character on, after the three-character
				// padded number.
				if (e_msg != null) smsg = "\""+e_msg.substring(3)+"\"";
				if (act == st_hungry)
				{
					smsg = h_msg;
					// Hungry closeup frame: (hungry-20)/2 above 20 and /4 below, plus 5; hungry 30
					// gives 10, hungry 12 gives 3.
					loop = (hungry - h_pts[3])/2;
					if (hungry < h_pts[3]) loop = (hungry-h_pts[3])/4;
					loop += 5;
				}
				else if (act == st_clean)
				{
					smsg = c_msg;
					loop = clean;
				}
				else if (act == st_lonely)
				{
					smsg = l_msg;
					loop = lonely/2;
				}
				if (showtip) 
				{
					// A tip replaces the message; tool 0's tip keeps its text up to the second
					// "--" and adds the name of this screen, taken through row 0 of tools.
					smsg = tooltip[tools[act][ctool]];
					if ( tools[act][ctool] == 0)
						smsg = smsg.substring(0, smsg.indexOf("--", 3)) +
							tooltip[tools[0][act]].substring(3).toLowerCase();
				}

				// status st_act is the action menu (act 5), drawn with the whole pet like the
				// happy screen.
				if (act == st_happy || status == st_act)
				{
					paintanim (g, loop, true);
				}
				else
				{
					faces = null;
					closeup = getImg (closeup, 'c');
					// The closeup sheet has 4 columns; loop 10 draws column 2 of row 2.
					g.setClip (0, basey-closeh, closew, closeh);
					g.drawImage (closeup, 0-closew*(loop%4), basey-closeh*(1+loop/4), g.TOP|g.LEFT);
				}

				// Dirt: one stack per missing point below c_good, the stack for level cl holding 5
				// - cl blobs.
				if (act==st_clean && clean < c_good)
				{
					if (Display.getDisplay(midlet).isColor()) g.setColor (0x9C0000); else g.setColor(0);
					int cy = 53-35+gadgy;
					g.setClip (divide-36, cy, 36, 24);
					for (int cl = clean; cl < c_good; cl++)
					for (int k = 4; k >= cl; k--)
					{
						int cx = divide+5*(4-k)-(c_good-cl)*9;
						g.fillRoundRect (cx, cy+k*6, 9, 9, 3,3);
					}
				}
				paintstuff (g, smsg, act);
			}
			else if (status == st_gage)
			{
				// Gauge: a 61 by 19 box stands in when chart.png did not load; the marker sits at
				// happy*cw/61, so happy 30 on a 61 px chart is 30 px in.
				int cw = 61, ch = 19;
				if (chart != null) { cw = chart.getWidth(); ch = chart.getHeight(); }
				int cx = (divide-cw)/2, cy=(height-ch)/2;
				if (chart!=null) 
					{ g.drawRect (cx-1, cy-1, cw+2, ch+1); g.drawImage (chart, cx, cy, g.TOP|g.LEFT); 
					}
				else g.fillRect (cx, cy, 61, 20);
				cx += happy*cw/61; cy += ch-1;
				for (int k=0; k<=5; k++) g.drawLine (cx-k, cy+k-1, cx+k, cy+k-1);
				g.setColor (0xFFFFFF);
				g.drawString ("-", (divide-cw)/2+2, height/2, g.BASELINE|g.LEFT);
				g.drawString ("OK", divide/2, height/2, g.BASELINE|g.HCENTER);
				g.drawString ("+", (divide+cw)/2-2, height/2, g.BASELINE|g.RIGHT);
				g.setColor (fg);
				g.drawLine (cx, cy-2, cx-2, cy); g.drawLine (cx, cy-2, cx+2, cy);
				g.drawLine (cx, cy-3, cx-3, cy); g.drawLine (cx, cy-3, cx+3, cy);
				paintstuff (g, x_msg, 6);
			}
			else if (status == st_frz || status == st_ufrz)		// freeze
			{
				// Freeze plays the 4 frames of the sheet backwards for quitting and forwards for
				// unfreezing. On quit nanim starts at missing; the first paint shows the pet and
				// lifts nanim to 0, which starts the frames. Afterwards nanim reaches 2, meeting
				// tick's limit of 2.
				int xx = (divide-facew)/2, yy = 53+gadgy;
				if (nanim == 0) 
				{
						g.setClip (xx, yy-57, 57, 57); 
						g.drawImage (anim, xx-(status==st_frz?3-phase:phase)*57, yy, g.BOTTOM|g.LEFT);
						if (++phase > 3) 
						{
							if (status == st_ufrz) { nanim = 1; canim = 0; phase = 0; }
							else { nanim = 2; phase = 3; }
						}
				}
				else 
				{
					if (nanim == missing) 
					{ 
						if (--pause<0) nanim = 0; 
					}
					else anim = null;
					canim = 0; phase = 0;
					if (nanim<2) paintanim (g, 5, true);
					nanim+=1;
				}
				paintstuff (g, null, missing);
			}
			else if (status == st_explode)
			{
				// Explosion: 20 frames of the shaking pet, then 6 frames of the sheet, then the
				// end text for the cause held in pet (1 to 5).
				int k = 0;
				if (nanim == 0)
				{
					canim = 1; phase = 0; pause = 3; nanim = 1;
					g.translate ((width-divide)/2, 0); paintanim (g, 11, true);
				}
				else if (++nanim > 20)
				{
					if (nanim==21) phase = 0;
					int xx = (width-animsq)/2, yy = (height-animsq)/2;
					yy = Math.min(yy, basey - animsq);
					g.setClip (xx, yy, animsq, animsq);
					g.drawImage (anim, xx-phase%3*animsq, yy-phase/3*animsq, g.TOP|g.LEFT);
					if (++phase>5) 
					{ 
						phase = 5;
						paintstuff (g, endgame[pet], missing);
						k = 1;
					}
				} 
				else
				{
					if (pause>0) pause = 0;
					g.translate ((width-divide)/2, 0); paintanim (g, 11, true);
				}
				if (k==0) 
				{
					g.translate (0-g.getTranslateX(), 0-g.getTranslateY());
					paintstuff (g, null, missing);
				}
			}
			else if (status == st_newgame)
			{
				// New pet: it falls in as 4n² - gadgy - 57 until that is 0 or more, then nanim
				// jumps to 100 so it stays in place; the screen ends when the greeting has
				// scrolled out. After an explosion the last explosion frame stays behind it.
				if (nanim==0)
				{
					scroll = divide; ctool = 0; canim = 0; phase = 0; 
					x_msg = sayHello;
				}
				g.setColor (fg);
				g.fillRect ((width-facew)/2, 0, facew, 1);
				int hh = 4*nanim*(nanim++)-gadgy-57;
				if (hh < 0)
				{
					if (prevstatus == st_explode)
					{
						g.setClip (width/2-animsq/2, Math.min((height-animsq)/2, basey - animsq), animsq, animsq);
						g.drawImage (anim, (width-320)/2, Math.min((height-animsq)/2, basey - animsq)-animsq, g.TOP|g.LEFT);
					}
					g.translate ((width-divide)/2, hh);
					canim = 0; phase = 0;
				}
				else if (nanim < 100) { canim = 3; phase = 3; nanim = 100; }
				paintanim (g, 6, true); pause = 0;
				if (scroll - 4 < -font.stringWidth (x_msg)) tanim = nanim;
				g.translate (0-g.getTranslateX(), 0-g.getTranslateY());
				paintstuff (g, x_msg, missing);
			}
			else if (status == st_matured)
			{
				// Faces 7 and 8 alternate with pause kept at 0 or 1.
				if (nanim == 0) { canim = 1; phase = 0; nanim = 1; }
				paintanim (g, (pause%=2)<1?7:8, true);
				paintstuff (g, endgame[0], missing);
			}
			else if (status == st_fame)
			{
				// Five lines of the Hall of Fame reply.
				int y = 20;
				g.drawString (hallfame, (divide+20)/2, y, g.BOTTOM|g.HCENTER);
				for (int k=0; k<5; k++) 
					g.drawString (s_msg[k], divide/2, y+=fontheight, g.BOTTOM|g.HCENTER);
				paintstuff (g, null, 6);
			}
		}

		}
		catch (Exception e)
		{ 
			// Any error is shown in green at the top left.
			g.setColor (0x00FF00); 
			g.drawString (e.toString(), 0,0, g.TOP|g.LEFT); 
			System.out.println (e.toString());
		}
	}

	/**
	 * Draws the text s 4 px further left each paint, restarting at divide once it has gone, then
	 * the toolbar column; a kind of 0 or more adds a green frame around the centre cell.
	 */
	private void paintstuff (Graphics g, String s, int kind)
	{
		if (s != null && s.length() > 0)
		{
			int offset = 0;
			if (siemens && scroll < -180) 
			{
				s = s.substring(s.length()/2);
				offset = font.stringWidth (s);
			}
			g.setColor (0xFFFFFF); 
			g.setClip (2, texty, divide-2, 
				siemens? fontheight+2 : height-texty); 
			g.drawString (s, scroll+offset, texty+fontheight, 
				g.BASELINE|g.LEFT);
			if ((scroll -= 4) < -(offset+font.stringWidth(s)))
			{ scroll = divide; showtip = false; }
		}

		// Places the toolbar so cell ctool is centred: its top is yy + ctool*toolh = (height -
		// toolh)/2.
		int xx = toolx, yy = (height-(ctool+ctool+1)*toolh)/2;

		{
			g.setClip (xx-1, 0, toolw+2, height);
			g.setColor (0); g.fillRect (xx-1, 0, toolw+2, height);
			g.setColor (0xFFFFC0); g.fillRect (xx, 0, toolw, height);
		}
		if (toolbar != null && toolbar.getHeight() > toolh)
		{
			g.setClip (xx, 0, toolw, height);
			// Copies repeat above and below so the bar wraps around.
			for (int k=-1; k<=height/toolbar.getHeight()+1; k++)
				g.drawImage (toolbar, xx, yy+k*toolbar.getHeight(), g.TOP|g.LEFT);
		}
		else if (kind == 6 && toolbar != null)
		{
			// A one-cell bar is drawn only for kind 6.
			g.drawImage (toolbar, xx, (height-toolh)/2, g.TOP|g.LEFT);
		}
		if (kind >= 0)
		{
			xx = toolx; yy = (height-toolh)/2;
			g.setClip (xx-1, yy-1, toolw+2,toolh+2);
			g.setColor (0x00FF00); g.drawRect (xx-1, yy-1, toolw+1, toolh+1);
		}
	}

	/**
	 * Clips to the cw by ch area in screen coordinates, then to the w by h sprite at xx,yy in
	 * translated coordinates. px is the sprite's screen x; a sprite wholly left of 0 gets a 1 by 1
	 * clip, and one partly off either side is cut at 0 or divide.
	 */
	private void doclip (Graphics g, int xx, int yy, int cw, int ch, int w, int h)
	{
		int px;
		px = xx + g.getTranslateX();
		g.setClip (0-g.getTranslateX(), 0-g.getTranslateY(), cw, ch);
		if (yy < 0) g.clipRect (xx, 0, w, yy+h);
		else if (px < 0-w) g.setClip (0, 0, 1, 1);
		else if (px < 0) g.setClip (0-g.getTranslateX(), yy, w+px, h);
		else if (px > divide-w) g.clipRect (xx, yy, Math.max (0, divide-px), h);
		else g.clipRect (xx, yy, w, h);
	}

	/**
	 * Draws the pet: face frame loop from a 4-column sheet (none when loop is negative), then the
	 * two feet below it from row 3, offset by the current animation frame. skin false clips to the
	 * whole canvas instead of the play area.
	 */
	private void paintanim (Graphics g, int loop, boolean skin)
	{
		faces = getImg (faces, 'f');
		int xx, yy;
		xx = animation[canim][phase][1] + (divide-facew)/2;
		yy = animation[canim][phase][0] + gadgy;

		int cw = divide, cb = basey;
		if (!skin) { cw = width; cb = height; }

		doclip (g, xx, yy, cw, cb, facew, faceh);
		if (loop >= 0) g.drawImage (faces, xx - facew*(loop%4), yy - faceh*(loop/4), g.TOP|g.LEFT);
		
		yy += faceh; 
		doclip (g, xx, yy, cw, cb, footl, footh);
		g.drawImage (faces, xx - animation[canim][phase][2]*footl, yy - faceh*3, g.TOP|g.LEFT);
		doclip (g, xx+footl, yy, cw, cb, footr, footh);
		// Right-foot frames follow three left-foot widths in the sheet.
		xx -= footl * 3; 
		g.drawImage (faces, xx - animation[canim][phase][3]*footr, yy - faceh*3, g.TOP|g.LEFT);
		// When pause runs out the next frame starts and draws a random pause below its bound; each
		// time a loop wraps to phase 0 there is a 1 in 12 chance of switching to a random loop.
		if (--pause < 0)
		{
			phase = (phase + 1) % animation[canim].length;
			pause = animation[canim][phase].length>4? rand(animation[canim][phase][4]):0;
			if (phase==0 && rand(chance)==0) canim = rand(animation.length);
		}
	}

	protected void keyPressed (int keyCode)
	{
		int key = 0;
		try { 
			// With the cheat property, key 0 adds 14,220,000 ms, which is 237 game hours.
			if (keyCode == KEY_NUM0 && midlet.getAppProperty("cheat")!=null) age += 14220000;
			key = getGameAction (keyCode); 
		}
		catch (Exception e) { }
		// -5..-7: select and soft keys on many phones
		boolean direct = (keyCode == SOFTKEY1 ||
				keyCode == SOFTKEY2 ||
				keyCode == SOFTKEY3 ||
				key == FIRE || getKeyName (keyCode).toUpperCase().startsWith("SOFT"));

		if (status > st_act)
		{
			// Pingpong: left and right set the paddle velocity and move the paddle at once;
			// keyReleased sets the velocity back to 0.
			if (status==st_act+ac_game && nanim == 1)
			{
				if (key == LEFT) 
				{
					subgame[6] = -(divide/15);
					subgame[4] = Math.max(subgame[4]+subgame[6], 0);
				}
				else if (key == RIGHT) 
				{
					subgame[6] = divide/15;
					subgame[4] = Math.min(subgame[4]+subgame[6], divide-anim.getHeight());
				}
			}
		}
		else if (status > st_gage)
		{
			int act = status % st_gage;
			if (key == UP || key == DOWN)
			{
				if (gtips) { showtip = true; scroll = divide; }
				// Up and down move the cursor with wrap: on a 5-tool bar, up from 0 gives
				// (5+0-1)%5 = 4.
				ctool = (tools[act].length+ctool+(key==DOWN?1:-1))%tools[act].length;
			}
			else if (direct) toolSelect ( tools[act][ctool] );
		}	// end if status info
		else if (status == st_gage) 
		{
			if (direct) back2normal();
		}
		else if (status == st_info)
		{
			if (direct) 
			{
				// Fire on the text after the splash ends it; on text opened from a menu it returns
				// there.
				if (prevstatus == st_info) tanim = nanim;
				else back2normal();
			}
			else if (key == LEFT) phase = 0; 
			else if (key == RIGHT) phase = 3;
		}
		else if (status == st_explode || status == st_matured)
		{
			if (direct) 
			{
				// New pet: the old hourly task is dropped and a new one scheduled.
				daytimer.cancel(); daytimer = new Timer ();
				setToolbar (missing); nanim = 0;
				initpet (); newDayLater();
				prevstatus = status; status = st_newgame; repaint();
			}
		}
		else if (status == st_splash)
		{
			if (direct) tanim = nanim;
		}
		else if (status == st_fame)
		{
			if (direct) { s_msg = null; back2normal(); }
		}
	}

	protected void keyReleased (int keyCode)
	{
		if (status==st_act+ac_game && nanim == 1) subgame[6] = 0;
		else if (status == st_info) phase = 1;
	}
		
	/**
	 * Returns img if it is already loaded; otherwise loads the sheet for letter what, from the
	 * colour directory for pet sheets, giving a 1 by 1 image and a message in x_msg when loading
	 * fails. can_paint is false during the load, and gc runs first so freed sheets can be
	 * reclaimed.
	 */
	private Image getImg (Image img, char what)
	{
		if (img == null)
		{
			can_paint = false;

			String dir = "";
			if (colour != 0) dir = "/"+colour;
			String file = dir;
			if (what == 'f') file = dir+"/facesq.png";
			else if (what == 'c') file = dir+"/close.png";
			else if (what == 's') file = "/special.png";
			else if (what == 'w') file = dir + "/sh.png";
			else if (what == 'e') file = dir + "/ex.png";
			else if (what == 'i') file = dir + frzanim;
			else if (what == 'l') file = "/logo.png";
			else if (what == 'n') file = "/ngame.png";
			else if (what == 't') file = "/toolbar.png";
			else if (what == 'x') file = dir + "/spin.png";
			
			try
			{
				System.gc();
				img = Image.createImage (file);
			}
			catch (Exception e)
			{
				img = Image.createImage (1, 1);
				System.out.println (x_msg = "getimg "+what);
			}
			can_paint = true;
		}
		return img;
	}

	/**
	 * Turns tool t into a status via tool2status. Quit plays the freeze; any other choice stores
	 * the current screen in prevstatus for back2normal.
	 */
	private void toolSelect (byte t)
	{
		showtip = false;
		byte st = tool2status[t];
		if (st == st_QUIT) { status = st_frz; anim = getImg (null, 'i'); 
			canim = 0; nanim = missing; phase = 0; pause = 5; tanim = 2; }
		else { prevstatus = status; status = st; }
		if (status > st_act)
		{
			int act = status%st_act;
			scroll = divide; nanim = 0;
			canim = 3; phase = 0; pause = 3;
			if (act == st_hungry)
			{
				// poodue counts feedings while not full; newDayNow turns each into one point of
				// clean lost.
				if (hungry < h_ref) poodue ++;
				hungry += h_act;
				if (hungry > h_ref) hungry = h_ref;
			} 
			else if (act == st_clean)
			{
				clean += c_act;
				if (clean > c_ref) clean = c_ref;
			}
			else if (act == st_lonely)
			{
				lonely += l_act;
				if (lonely > l_ref) lonely = l_ref;
			}
			else
			{
				// Play actions add e_chg[act - ac_skate] to happy at once, so an insult adds -1.
				happy += e_chg [act-ac_skate];
			}
			closeup = null;
			faces = getImg (faces, 'f');
			anim = null; 
			// Dropping the old sheet first lets getImg's gc reclaim it. The cold shower and pingpong
			// use their own sheets.
			anim = getImg (null, act==ac_cold?'w':(act==ac_game?'x':'s'));
			change_msgs();
		}
		else if (status > st_gage)
		{
			// Menus: the happy and action menus show the whole pet, the care screens a closeup.
			ctool = 0; chart = null; 
			setToolbar ((byte) (status % st_gage));
			if (status == st_gage+st_happy || status == st_act)
			{
				closeup = null;
				faces = getImg (faces, 'f');
			}
			else 
			{
				faces = null;
				closeup = getImg (closeup, 'c');
			}
		}
		else if (status == st_gage)
		{
			faces = closeup = null;
			try { chart = Image.createImage ("/chart.png"); } catch (Exception e) {}
			// Gauge text from status_msg, with the one-cell bar.
			x_msg = status_msg();
			scroll = divide; ctool = 0; setToolbar ((byte) 6);
		}
		else if (status == st_info)
		{
			if (s_msg == null) s_msg = split (intro, font, width);
			scroll = 0; nanim = 1;
		}
		else if (status == st_fame)
		{
			int count = 5, sp = 0, ep = 0;
			// Each line of the reply ends at CR or LF. A line past the end of the reply becomes
			// empty, as do all five when the request fails or the reply is empty.
			byte [] sep = "\r\n".getBytes(), msg;
			s_msg = new String[count];
			try
			{
				// Asks the score URL for 5 lines.
				msg = midlet.getHTTP (midlet.hsurl+"?list="+count);
				for (int k = 0; k<count; k++)
				{
					try
					{
						while (msg[ep] != sep[0] && msg[ep] != sep[1]) ep += 1;
						s_msg[k] = new String(msg, sp, ep-sp);
						sp = (ep+=1);
					}
					catch (IndexOutOfBoundsException e) 
					{ 
						System.out.println (k+"/"+e.toString());
						s_msg[k] = "";
					}
				}
			}
			catch (Exception e)
			{
				System.out.println (e.toString());
				for (int k = 0; k<count; k++) s_msg[k] = "";
			}
			ctool = 0; setToolbar (missing);
		}
		repaint();
	}

	/**
	 * Sets each value's quoted message from the same thresholds newDayNow uses, without changing
	 * happy, and clears x_msg.
	 */
	private void change_msgs()
	{
		x_msg = null;
		for (int k=0; k<h_pts.length; k++)
		{
			if (hungry > h_pts[k]) 
			{
				h_msg = "\"" + h_msgs[k] + "!\"";
				break;
			}
		}
		for (int k=0; k<c_pts.length; k++)
		{
			if (clean > c_pts[k]) 
			{
				c_msg = "\"" + c_msgs[k] + "!\"";
				break;
			}
		}
		for (int k=0; k<l_pts.length; k++)
		{
			if (lonely > l_pts[k]) 
			{
				l_msg = "\"" + l_msgs[k] + "!\"";
				break;
			}
		}
	}

	/**
	 * Folds the time since time into age and schedules the hourly task to fire first at the next
	 * whole game hour: with age 150,000 ms it fires after 30,000 ms, then every 60,000.
	 */
	private void newDayLater()
	{
		age += (int)(System.currentTimeMillis() - time);
		time = System.currentTimeMillis();
		daytimer.schedule (new PetTimer (this, PetTimer.newday), 
			age_hr-(age%age_hr), age_hr);
	}

	/**
	 * Fresh pet: happy 30, hungry 20, clean 5, lonely 10, age 0. The first pet takes colours[0];
	 * later ones have a 1 in 12 chance of a random colour.
	 */
	private void initpet ()
	{
		happy = h_ref; hungry = h_good;
		clean = c_ref/2; lonely = l_ref/2;
		poodue = 0;
		overdue = false;
		ptotal ++; changed = true;
		pet = alive; age = 0;

		byte col = colours[0];
		if (ptotal >1 && colours.length>1 && rand(chance)==0)
			col = colours[rand(colours.length)];
		if (col != colour) colour = col;
		time = System.currentTimeMillis();
		change_msgs();
	}

	protected String status_msg() 
	{ 
		// Elapsed game hours and whole game days, including the running hour. Example:
		// 3,000,000 ms gives 50 hours and 2 days.
		int hours = (int)((age + (System.currentTimeMillis() - time))/age_hr), days = hours/age_day;
		return super.status_msg (psaved, ptotal, hours, days);
	}

	/**
	 * Ends a screen: runs a deferred hour or checks for death, and if the pet lives returns to
	 * prevstatus with its toolbar; if it died, deadYet has already switched to the explosion.
	 */
	void back2normal()
	{
		anim = null;
		if (overdue) newDayNow(); else pet = deadYet ();
		if (pet == alive)
		{
			status = prevstatus;
			setToolbar ( (byte) (status % st_gage));
			scroll = divide; phase = 0; pause = 0; canim = 2;
		}
		repaint();
	}

	/**
	 * Applies one game hour. It is put off once while the scrolling text or a play action (status
	 * 20 or above) runs; the feed, clean and company screens do not delay it.
	 */
	void newDayNow()
	{
		if (pet != alive) return;
		if (!overdue && (status == st_info || status >= st_act+ac_skate))
			{ overdue = true; return; }
		overdue = false;

		// Matures once play-time age reaches 240 game hours, counting the pet as saved and storing
		// the record with age 0.
		if (age + (System.currentTimeMillis() - time) >= age_day*age_hr*age_max)
		{
			pet=mature; psaved++; changed = true;
			scroll = divide; status = st_matured;
			writeRecords();
			return;
		}
		try
		{
			// Each hour hungry and lonely drop by 1, and clean by 1 per feeding since the last
			// hour.
			hungry += h_hr; clean += poodue * c_hr; poodue = 0;
			lonely += l_hr;

			for (int k=0; k<h_pts.length; k++)
			{
				if (hungry > h_pts[k]) 
				{
					happy += h_chg[k]; 
					h_msg = "\"" + h_msgs[k] + "!\"";
					break;
				}
			}
			for (int k=0; k<c_pts.length; k++)
			{
				if (clean > c_pts[k]) 
				{
					happy += c_chg[k]; 
					c_msg = "\"" + c_msgs[k] + "!\"";
					break;
				}
			}
			for (int k=0; k<l_pts.length; k++)
			{
				if (lonely > l_pts[k]) 
				{
					happy += l_chg[k]; 
					l_msg = "\"" + l_msgs[k] + "!\"";
					break;
				}
			}
			change_msgs();
			// A random event fires in 1 of chance (12) hours. Its text starts with a three-character
			// signed number, padded with spaces, that is added to happy. An event that would push happy
			// to 0 or below, or to e_ref or above, is undone and not shown.
			if (events.length>0 && rand(chance)==0)
			{
				e_msg = events [rand(events.length)];
				byte inc = Byte.parseByte (e_msg.substring(0,3).trim());
				if ( (happy += inc)<=e_bad || happy>=e_ref) 
				{
					happy -= inc; e_msg = null;
				}
			}
			else e_msg = null;
		}
		catch (Exception e) {}
		// Restarts the message on menus unless a tip is scrolling.
		if (status <= st_act && showtip==false) scroll = divide;
		if (status == st_gage) x_msg = status_msg ();

		pet = deadYet ();
	}

	/**
	 * Happy at 0 or below, or at 60 or above, kills first. Otherwise any of hungry, clean and
	 * lonely at 0 or below can be the cause, and a random start slot decides which wins when
	 * several are: with rnd 2, clean lands in slot 0 and wins. A death loads the explosion sheet
	 * and switches to st_explode.
	 */
	private byte deadYet ()
	{
		byte pet;
		if (happy <= e_bad) pet = dead_unhappy;
		else if (happy >= e_ref) pet = dead_happy;
		else
		{
			int rnd = rand (3); byte [] tot = new byte[3];
			tot[rnd] = hungry <= 0? dead_hungry : 0; rnd++;
			tot[rnd%3] = clean <= 0? dead_dirty : 0; rnd++;
			tot[rnd%3] = lonely <= 0? dead_lonely: 0;
			if (tot[0] != 0) pet = tot[0];
			else if(tot[1]!=0) pet = tot[1];
			else pet = tot[2];
		}
		if (pet != alive)
		{
			anim = getImg (null, 'e');
			nanim = 0; phase = 0; pause = 10; status = st_explode;
			scroll = divide; setToolbar (missing);
		}
		return pet;
	}

	/**
	 * Loads record 1: bytes 0-3 hold age as base-128 digits, 4-8 happy, hungry, clean, lonely and
	 * poodue, 9 colour, 10-11 ptotal, 12-13 psaved, 14 option bits. Age 1,000,000 is stored as 0,
	 * 61, 4, 64. The pet counts as alive only with an age above 0; with no store yet, a fresh
	 * record of age 0 is written.
	 */
	private void readRecords()
	{
		System.out.println ("read records!");
		pet = missing;
		try
		{
			byte [] rec; RecordStore rs;
			rs = RecordStore.openRecordStore ("p", false);
			rec = rs.getRecord (1); // everything is kept in record 1
			rs.closeRecordStore ();

			age = rec[0] * 128 * 128 * 128; age += rec[1] * 128 * 128;
			age += rec[2] * 128; age += rec[3]; System.out.println (age);
			time = System.currentTimeMillis();
			happy=rec[4]; hungry=rec[5]; clean=rec[6]; 
			lonely=rec[7]; poodue=rec[8]; colour=rec[9];
			ptotal = (short) (rec[10] * 128); ptotal += rec[11];
			psaved = (short) (rec[12] * 128); psaved += rec[13];
			gsound = (rec[14]&1)==1; gvibra = (rec[14]&2)==2; gtips = (rec[14]&4)==4;
			// The name takes the 16 bytes after the 15 fixed fields, less its zero padding.
			// writeRecords always writes 31 bytes.
			if (rec.length > 15) username = new String (rec, 15, 16).trim();

			if (age>0) pet = alive; 
		}
		catch (RecordStoreNotFoundException e) { age = 0; writeRecords(); }
		catch (Exception e) { System.out.println ("read: "+e.toString()); }
	}

	/**
	 * Stores the state in the same layout; a living pet's age first takes in the time since time,
	 * and any other pet is saved with age 0. The first save adds the record, later ones overwrite
	 * record 1.
	 */
	void writeRecords()
	{
		System.out.println ("write records!");
		if (pet == alive) 
		{
			age += (int)(System.currentTimeMillis() - time);
			time = System.currentTimeMillis();
		}
		else age = 0;
		try
		{
			byte [] rec = new byte[31]; RecordStore rs;

			rec[0] = (byte) (age / 128 / 128 / 128 % 128);
			rec[1] = (byte) (age / 128 / 128 % 128);
			rec[2] = (byte) (age / 128 % 128);
			rec[3] = (byte) (age % 128);
			rec[4] = (byte) happy; rec[5] = (byte) hungry; 
			rec[6] = (byte) clean; rec[7] = (byte) lonely;
			rec[8] = (byte) poodue; rec[9] = colour;
			rec[10]= (byte) (ptotal / 128 % 128);
			rec[11]= (byte) (ptotal % 128);
			rec[12] = (byte) (psaved / 128 % 128);
			rec[13] = (byte) (psaved % 128);
			rec[14] = (byte) (gsound? 1:0); rec[14] += gvibra?2:0; rec[14] += gtips?4:0;
			byte [] un = username.getBytes();
			// The name is cut to 16 bytes, and unused bytes stay 0.
			for (int k=0; k<un.length&&k<16; k++) rec[15+k] = un[k];

			rs = RecordStore.openRecordStore ("p", true);
			try
			{
				if (rs.getNumRecords()==0) rs.addRecord (rec,0,rec.length);
				else rs.setRecord (1, rec,0,rec.length);
			}
			finally { rs.closeRecordStore (); }
		}
		catch (Exception e) { System.out.println ("write: "+e.toString()); }
	}
}
