package braveto;

import app.braveto.R;

/**
 * Animation resource ids.
 */
public abstract class AnimIds {
	/**
	 * Public and not final: any code can reassign it, and every reader sees that.
	 */
	public static int fade_in = R.anim.fade_in;
}
