/*
 * Clock thread that checks the time every five seconds and posts hour and minute to
 * GameMIDletBase.handler whenever either has changed. onPause makes the loop wait until onResume
 * or terminate notifies it. terminate clears running, so the loop ends after its current pass.
 */
package tvgame.gamebase;

import java.util.Calendar;

final class TimeWatcherThread extends Thread {
	private int hour;
	private boolean	changed;

	private int minute;
	private boolean	paused;
	private boolean	running;
	final GameMIDletBase game;

	TimeWatcherThread(GameMIDletBase game) {
		super();
		this.game = game;
	}

	public void onPause() {
		this.paused = true;
	}

	public void onResume() {
		System.out.println("onresume");
		if (this.paused) {
			synchronized (this) {
				this.paused = false;
				this.notify();
			}
		}
	}

	public void terminate() {
		this.running = false;
		try {
			synchronized (this) {
				this.notify();
			}
		} catch (Exception e) {
		}

		return;
	}

	@Override
	public void run() {
		this.running = true;
		while (this.running) {
			synchronized (this) {
				try {
					if (this.paused) {
						this.wait();
					} else {
						// hour and minute start at 0, so at exactly 00:00 the first pass sees no
						// change and posts nothing until 00:01.
						this.changed = false;
						Calendar now = Calendar.getInstance(); // 时间类
						int current = now.get(Calendar.HOUR_OF_DAY);
						if (this.hour != current) {
							this.hour = now.get(Calendar.HOUR_OF_DAY);
							this.changed = true;
						}

						current = now.get(Calendar.MINUTE);
						if (this.minute != current) {
							this.minute = now.get(Calendar.MINUTE);
							this.changed = true;
						}
						if (this.changed) {
							GameMIDletBase.handler.postTime(this.hour, this.minute);
						}
						// wait releases the monitor, unlike sleep, so onResume and terminate can
						// enter their synchronized blocks and cut the five-second pause short.
						this.wait(5000L);
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
