package com.zallanix.edenpark.ui;

/**
 * As ListItemScaledRoundedDisplayListener, but only the top corners are rounded.
 */
public class ListItemScaledTopRoundedDisplayListener
		extends ListItemScaledRoundedDisplayListener {

	@Override
	protected int cropHeight(int roundPx) {
		// The mask reaches past the bottom edge, so its lower corners fall outside the bitmap.
		return roundPx;
	}
}
