package com.tencent.game.devilmaker;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached the game: the Unity stand-in's log lines, "object.method message". */
final class GameMessages {
	static List<String> all() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			lines.add(item.msg);
		}
		return lines;
	}

	static String last() {
		List<String> lines = all();
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	static void clear() {
		ShadowLog.clear();
	}
}
