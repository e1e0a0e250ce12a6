/*
 * Tests the background patch download end to end against a real HTTP server on loopback. Each test
 * writes files under served/patch, calls download(), which hands the server's URL, the "patch"
 * directory and the local folder to AsyncTaskActivity.startDownload, and then pumps the main
 * looper through GameHost.waitForPatch until the task sets isComplite. Afterwards the tests
 * compare the bytes on disk with the served bytes and read the "Manager.*" log lines the task sent
 * to the game. setup must build the activity before any download, because startDownload posts its
 * task through UnityPlayer.currentActivity.
 */
package com.melviren.background_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.game.devilmaker.GameHost;
import com.tencent.game.devilmaker.MelvirenPluginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NcrewAsyncTaskTest {
	@Rule
	public TemporaryFolder folders = new TemporaryFolder();
	private File served;
	private File local;
	private HttpServer server;

	/**
	 * A loopback server for served/ that answers "Range: bytes=N-" with 206, or 416 past the end,
	 * and 404 for a missing file. It ignores the range for names with "whole" and sends no length
	 * for names with "unsized".
	 */
	@Before
	public void serve() throws Exception {
		// Launches the plugin activity first so that a Unity activity exists when startDownload
		// posts through UnityPlayer.currentActivity.
		Robolectric.buildActivity(MelvirenPluginActivity.class).setup();
		served = folders.newFolder("served");
		// The local folder is not created here, so the first test also checks that the download
		// makes the folder itself.
		local = new File(folders.getRoot(), "local");
		// Port 0 lets the system pick a free port; download() reads it back from getAddress().
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
		// Drops what activity setup logged, so messages() sees only what the download sends.
		GameHost.clear();
	}

	private void answer(HttpExchange exchange) throws java.io.IOException {
		// The request path includes the directory, e.g. "/patch/a.bin", and is resolved under
		// served.
		String name = exchange.getRequestURI().getPath();
		if (!new File(served, name).exists()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(new File(served, name).toPath());
		// Names containing "whole" ignore Range, so a resume request still gets a 200 with the
		// full body.
		String range = name.contains("whole") ? null : exchange.getRequestHeaders().getFirst("Range");
		// Keeps only the digits of an open-ended range, so "bytes=2000-" gives 2000.
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
		// A start at or past the end gives 416; a 700-byte complete.bin asked for "bytes=700-"
		// lands here.
		if (from >= body.length && range != null) {
			exchange.sendResponseHeaders(416, -1);
		} else {
			exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			// For "unsized" names a length of 0 makes HttpServer send a chunked body with no
			// Content-Length.
			exchange.sendResponseHeaders(range == null ? 200 : 206, name.contains("unsized") ? 0 : body.length - from);
			exchange.getResponseBody().write(body, from, body.length - from);
		}
		exchange.close();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Seeding Random with the size makes the content the same on every run; the file goes under
	 * served/patch, with parent folders made for nested names like "data/b.bin".
	 */
	private byte[] serve(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File file = new File(new File(served, "patch"), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return data;
	}

	private void download(String... names) throws Exception {
		AsyncTaskActivity.startDownload("http://127.0.0.1:" + server.getAddress().getPort(), "patch",
				local.getPath(), names);
		// Fails the test if the task does not report completion within waitForPatch's limit.
		assertTrue(GameHost.waitForPatch());
	}

	private static List<String> messages(String method) {
		List<String> values = new ArrayList<String>();
		for (String message : GameHost.messages()) {
			// The 9 skipped characters are "Manager." plus the space, so
			// "Manager.UpdatePatchStatus [0,2]" gives "[0,2]".
			if (message.startsWith("Manager." + method + " ")) values.add(message.substring(method.length() + 9));
		}
		return values;
	}

	@Test
	public void everyFileLandsInTheLocalFolderWithProgress() throws Exception {
		byte[] first = serve("a.bin", 3000);
		byte[] nested = serve("data/b.bin", 100);
		download("a.bin", "data/b.bin");

		assertArrayEquals(first, Files.readAllBytes(new File(local, "a.bin").toPath()));
		assertArrayEquals(nested, Files.readAllBytes(new File(local, "data/b.bin").toPath()));
		// One status per file, as the file's index and the total count.
		assertEquals(List.of("[0,2]", "[1,2]"), messages("UpdatePatchStatus"));
		// The progress for the 3000-byte file must reach its full size at least once.
		assertTrue(messages("SetPatch2_SlideValue").contains("[3000,3000]"));
	}

	@Test
	public void partialFilesResumeCompleteOnesStayAndOutsideNamesAreSkipped() throws Exception {
		byte[] partial = serve("partial.bin", 5000);
		byte[] complete = serve("complete.bin", 700);
		serve("../outside.bin", 10);
		local.mkdirs();
		// Only the first 2000 of 5000 bytes are local, so the download must resume with "Range:
		// bytes=2000-" and append the remaining 3000.
		Files.write(new File(local, "partial.bin").toPath(), java.util.Arrays.copyOf(partial, 2000));
		Files.write(new File(local, "complete.bin").toPath(), complete);

		download("partial.bin", "complete.bin", "../outside.bin");

		assertArrayEquals(partial, Files.readAllBytes(new File(local, "partial.bin").toPath()));
		assertArrayEquals(complete, Files.readAllBytes(new File(local, "complete.bin").toPath()));
		// "../outside.bin" would resolve to the parent of local; nothing may be written there.
		assertFalse(new File(folders.getRoot(), "outside.bin").exists());
	}

	@Test
	public void missingFilesAreSkippedAndOtherAnswersStillGiveWholeFiles() throws Exception {
		byte[] whole = serve("whole.bin", 4000);
		byte[] unsized = serve("unsized.bin", 2500);
		local.mkdirs();
		Files.write(new File(local, "whole.bin").toPath(), java.util.Arrays.copyOf(whole, 1500));
		Files.write(new File(local, "unsized.bin").toPath(), java.util.Arrays.copyOf(unsized, 1000));

		// missing.bin gets a 404 and must not stop the others; whole.bin comes back as a full 200
		// and must replace the 1500 local bytes rather than be appended to them, and unsized.bin
		// arrives without a length.
		download("missing.bin", "whole.bin", "unsized.bin");

		assertArrayEquals(whole, Files.readAllBytes(new File(local, "whole.bin").toPath()));
		assertArrayEquals(unsized, Files.readAllBytes(new File(local, "unsized.bin").toPath()));
	}
}
