package com.veltetor;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock for the app: acquire replaces any lock still held, release drops it.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "veltetor:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
