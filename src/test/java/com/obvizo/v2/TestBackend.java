package com.obvizo.v2;

import com.obvizo.v2.backend.BackendStandIn;
import com.obvizo.v2.data.DataManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Test support: the backend stand-in on a data folder of the test's own, with the app pointed at it.
 */
public final class TestBackend {

	public final File dir;
	public final BackendStandIn server;

	private TestBackend(File dir) throws IOException {
		this.dir = dir;
		this.server = new BackendStandIn(dir).start();
		System.setProperty("gb.backend", server.getBaseUrl());
	}

	public static TestBackend start() throws IOException {
		resetDataManager();
		return new TestBackend(Files.createTempDirectory("backend").toFile());
	}

	/** Writes a file of the data folder (sections/<id>.json, settings.json, comments/<id>.json, ...). */
	public TestBackend file(String path, String content) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	/** A section's items: n articles with ids and titles prefix0..prefix(n-1). */
	public TestBackend articles(String sectionId, String prefix, int n) throws IOException {
		StringBuilder b = new StringBuilder("{\"items\":[");
		for (int i = 0; i < n; i++) {
			b.append(i > 0 ? "," : "").append("{\"id\":\"").append(prefix).append(i).append("\",\"type\":\"article\",\"title\":\"")
					.append(prefix).append(i).append("\",\"date\":\"2016-03-01T12:30:00+0100\",\"commentsEnabled\":true}");
		}
		return file("sections/" + sectionId + ".json", b.append("]}").toString());
	}

	public void stop() {
		server.stop();
		System.clearProperty("gb.backend");
		resetDataManager();
	}

	/** Runs the main looper until the condition holds (the app's network work runs on its own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** A new DataManager, as after a restart of the app. */
	public static void resetDataManager() {
		try {
			Field f = DataManager.class.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
