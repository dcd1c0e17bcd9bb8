package app.braveto;

import android.content.Intent;

/**
 * Handles intents passed to it.
 */
public interface IntentHandler {
	/**
	 * Releases whatever the handler holds.
	 */
	public void release();

	/**
	 * Handles an incoming intent.
	 *
	 * @param intent the intent to be handled
	 */
	public void handleIntent(Intent intent);
}
