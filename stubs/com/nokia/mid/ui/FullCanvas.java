/*
 * Stand-in for Nokia's UI API, which no registry serves: a FullCanvas is a Canvas that takes the
 * whole screen, so the soft keys reach keyPressed. Only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas
	extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
