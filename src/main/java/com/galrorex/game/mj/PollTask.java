/*
 * Timer task that redraws its owning view on every tick; KeyPollingView schedules it every 200 ms.
 */
package com.galrorex.game.mj;

import java.util.TimerTask;

final class PollTask extends TimerTask {
	final KeyPollingView owner;

	PollTask(KeyPollingView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.drawFrame();
	}
}
