package com.galrorex.game.mj;

import android.content.Context;
import android.view.KeyEvent;

import java.util.Timer;

import tvgame.gamebase.GameSurfaceView;

public abstract class KeyPollingView extends GameSurfaceView {
	private int pendingKeys = 0;
	private Timer timer = null;

	public KeyPollingView(final Context context) {
		super(context, MJMidletBase.instance);
		startThread();
	}

	// Refreshes the view every 200 ms.
	@Override
	public final void startThread() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first refresh runs at once. Each call replaces the Timer, so it still works after
		// stopThread and a restart does not double the rate.
		timer.schedule(new PollTask(this), 0, 200);
	}

	// Translates an Android key code into a bit flag, dispatches it and refreshes the view.
	protected final void recordKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			pendingKeys |= 1;
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			pendingKeys |= 2;
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			pendingKeys |= 4;
			break;

		case KeyEvent.KEYCODE_BACK:
			// Back sets several flags at once: 0x16000 = 0x10000 | 0x4000 | 0x2000, so handlers
			// also see the bits for 8 and 7.
			pendingKeys |= 0x16000;
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			pendingKeys |= 8;
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			pendingKeys |= 0x10;
			break;

		case KeyEvent.KEYCODE_0:
			// Zero sets two bits, 0x20 and 0x40, together.
			pendingKeys |= 0x20;
			pendingKeys |= 0x40;
			break;

		case KeyEvent.KEYCODE_1:
			pendingKeys |= 0x80;
			break;

		case KeyEvent.KEYCODE_2:
			pendingKeys |= 0x100;
			break;

		case KeyEvent.KEYCODE_3:
			pendingKeys |= 0x200;
			break;

		case KeyEvent.KEYCODE_4:
			pendingKeys |= 0x400;
			break;

		case KeyEvent.KEYCODE_5:
			pendingKeys |= 0x800;
			break;

		case KeyEvent.KEYCODE_6:
			pendingKeys |= 0x1000;
			break;

		case KeyEvent.KEYCODE_7:
			pendingKeys |= 0x2000;
			break;
		case KeyEvent.KEYCODE_8:
			pendingKeys |= 0x4000;
			break;
		case KeyEvent.KEYCODE_9:
			pendingKeys |= 0x8000;
			break;

		default:
			break;
		}
		// Cleared before dispatching, so each dispatch holds only this key's bits. Unmapped keys
		// dispatch 0.
		int key = pendingKeys;
		pendingKeys = 0;
		dispatchKeys(key);
		drawFrame();
	}

	// Drops any key bits not yet dispatched.
	protected final void clearKeys() {
		pendingKeys = 0;
	}

	// Asks Android to redraw the view itself, outside the canvas being painted.
	protected final void refreshScreen() {
		postInvalidate();
	}

	protected abstract void dispatchKeys(int key);

	@Override
	public final void stopThread() {
		timer.cancel();
	}

}
