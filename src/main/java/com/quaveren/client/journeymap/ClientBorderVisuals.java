package com.quaveren.client.journeymap;

import com.quaveren.client.ClientBorderFeedback;

/** Whether border particles are shown: the one setting the border visuals key flips. */
public final class ClientBorderVisuals {

	private ClientBorderVisuals() {
	}

	public static boolean enabled() {
		return ClientBorderFeedback.particles();
	}
}
