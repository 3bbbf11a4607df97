package com.nordanix.android;

/**
 * Connects the engine's community events (queries, achievements, leaderboards, commands) to the
 * OpenFeint community service. That SDK is not part of this build, so the player is never signed
 * in: a query answers an empty string and every report answers 0 (not sent).
 */
public class OpenFeintBridge {
	public static OpenFeintBridge instance = null;

	public OpenFeintBridge() {
		instance = this;
	}

	/** Message 21: would start the community session; the service is absent. */
	public void initOpenFeint() {
		DebugLog.logWarning("OpenFeint is not available (enabled=" + BuildFlags.openfeintEnabled + ")");
	}

	/** Native community query; answers an empty NUL-terminated string. */
	public char[] queryValue(int event, int param, byte[] token) {
		return new char[1];
	}

	public int reportAchievement(int event, int param1, int param2, int param3) {
		return 0;
	}

	public int submitScore(int event, long param1, float param2) {
		return 0;
	}

	public int runCommand(int event, int param1, int param2) {
		return 0;
	}
}
