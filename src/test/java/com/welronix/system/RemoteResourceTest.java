/*
 * Runs a local HTTP server on a free loopback port and checks ResourceLoader and RemoteResource
 * against it and against the app's assets. The handler serves the bytes stored in `served` under a
 * path, counts requests per path, and has two failing paths: /broken ends the connection after a
 * first chunk, and /slow announces 100 bytes, sends 10 and waits on hangUp. Tests fill `served`,
 * fetch base + path, and check the files returned and the cache listing. tearDown releases hangUp
 * before stopping the server, so a handler still blocked on /slow can end.
 */
package com.welronix.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welronix.system.layout.Layout;
import com.welronix.util.Dictionary;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Resources through the layout's file map, and remote files downloaded, cached and unpacked. */
@RunWith(RobolectricTestRunner.class)
public class RemoteResourceTest {
	private ActivityController<ConcreteApplication> app;
	private HttpServer server;
	private String base;
	/**
	 * Request counts per path; a count of 1 after two fetches shows the second one came from the
	 * cache.
	 */
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	/**
	 * Response bodies by path; a path not in the map gets a 404.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
	private final CountDownLatch hangUp = new CountDownLatch(1);

	@Before
	public void setUp() throws IOException {
		app = Robolectric.buildActivity(ConcreteApplication.class).create();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.merge(path, 1, Integer::sum);
			byte[] body = served.get(path);
			if (path.equals("/broken")) {
				// sends a first chunk, then hangs up (the server drops the connection)
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(new byte[10]);
				exchange.getResponseBody().flush();
				throw new IOException("hang up");
			}
			if (path.equals("/slow")) {
				// announces 100 bytes, sends 10, and hangs up when the test says so
				exchange.sendResponseHeaders(200, 100);
				exchange.getResponseBody().write(new byte[10]);
				exchange.getResponseBody().flush();
				try {
					hangUp.await();
				} catch (InterruptedException e) {
				}
				throw new IOException("hang up");
			}
			// -1 means no body, as sent with a 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Lets a /slow handler still waiting on the latch finish before the server stops.
		hangUp.countDown();
		server.stop(0);
		app.destroy();
	}

	/**
	 * Closes the stream in finally so a failed read does not leave it open.
	 */
	private static byte[] read(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void resourceLoaderMapsNamesThroughTheFileMapAndGunzipsAssets() throws IOException {
		ResourceLoader loader = ResourceLoader.getInstance();
		Dictionary files = Layout.getUniversalFileMap();
		String[] names = files.keySet().toArray(new String[0]);
		int gzipped = 0;
		for (String name : names) {
			String path = loader.assetNameForResourceNamed(name);
			assertFalse(path.startsWith("/"));
			byte[] raw = read(app.get().getAssets().open(path));
			// 0x1f 0x8b is the gzip magic number, so the loader must return the unzipped bytes for
			// those assets and the raw bytes for the others.
			boolean gzip = raw.length > 2 && raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b;
			if (gzip)
				gzipped++;
			assertArrayEquals(name, gzip ? read(new GZIPInputStream(new ByteArrayInputStream(raw))) : raw, read(loader.loadResourceNamed(name)));
		}
		assertTrue("the layout has a gzip-compressed asset", gzipped > 0);

		// A variant name is preferred while the variant is set, the plain one otherwise.
		String name = names[0];
		String other = names[names.length - 1];
		assertNotEquals(loader.assetNameForResourceNamed(name), loader.assetNameForResourceNamed(other));
		int dot = name.lastIndexOf('.');
		// "$test" goes before the last dot: "a.png" becomes "a$test.png" and "readme" becomes
		// "readme$test".
		String variantName = dot < 0 ? name + "$test" : name.substring(0, dot) + "$test" + name.substring(dot);
		// The variant name maps to the last name's asset, so with the variant set, the first name
		// resolves to that asset.
		files.put(variantName, files.get(other));
		try {
			loader.setVariantName("test");
			assertEquals(loader.assetNameForResourceNamed(other), loader.assetNameForResourceNamed(name));
			loader.setVariantName(null);
			assertNotEquals(loader.assetNameForResourceNamed(other), loader.assetNameForResourceNamed(name));
		} finally {
			loader.setVariantName(null);
			files.remove(variantName);
		}
	}

	@Test
	public void remoteFileIsDownloadedCachedListedAndDeleted() throws IOException {
		served.put("/dir/a_b.txt", bytes("hello"));
		String name = base + "/dir/a_b.txt";
		File file = RemoteResource.getLocalFileForRemoteResource(name);
		assertArrayEquals(bytes("hello"), Files.readAllBytes(file.toPath()));
		assertEquals(file, RemoteResource.getLocalFileForRemoteResource(name));
		// Two fetches but one request: the second was served from the cached file.
		assertEquals(1, (int) requests.get("/dir/a_b.txt"));
		assertTrue(RemoteResource.remoteResourceIsCached(name));
		assertTrue(Arrays.asList(RemoteResource.getCachedFiles()).contains(name));

		RemoteResource.deleteCachedRemoteResource(name);
		assertFalse(file.exists());
		assertFalse(RemoteResource.remoteResourceIsCached(name));
		assertFalse(Arrays.asList(RemoteResource.getCachedFiles()).contains(name));
	}

	@Test
	public void gzipAndPackageMembersAreReadThroughResourceLoader() throws IOException {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer before toByteArray reads it.
		try (OutputStream out = new GZIPOutputStream(gz)) {
			out.write(bytes("zipped text"));
		}
		served.put("/text.gz", gz.toByteArray());
		ByteArrayOutputStream tgz = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(tgz))) {
			TarArchiveEntry entry = new TarArchiveEntry("sub/member.txt");
			// The size must match the six bytes of "inside" written after it.
			entry.setSize(6);
			tar.putArchiveEntry(entry);
			tar.write(bytes("inside"));
			tar.closeArchiveEntry();
		}
		served.put("/pack.tar.gz", tgz.toByteArray());

		ResourceLoader loader = ResourceLoader.getInstance();
		assertArrayEquals(bytes("zipped text"), read(loader.loadResourceNamed(base + "/text.gz")));
		// A "url:member" name downloads the archive and returns the named member.
		assertArrayEquals(bytes("inside"), read(loader.loadResourceNamed(base + "/pack.tar.gz:sub/member.txt")));
		assertTrue(RemoteResource.remoteResourceIsCached(base + "/pack.tar.gz:sub/member.txt"));

		// a bitmap loaded by name lets go of its file
		served.put("/card.png", read(app.get().getAssets().open("images/card.png")));
		assertNotNull(loader.loadBitmapNamed(base + "/card.png"));
		// Open file descriptors, listed from Linux's /proc; 20 more loads must not add 10 or more.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			loader.loadBitmapNamed(base + "/card.png");
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void unreachableOrMalformedUrlGivesNullAndNoPartialFile() throws IOException {
		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port with nothing listening, so
		// the first name fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// Refused connection, unknown scheme, 404 and a connection dropped mid-body: each must
		// return null and leave no cache entry.
		String[] names = { "http://127.0.0.1:" + closedPort + "/x.txt", "nosuchscheme://x/y.txt", base + "/missing.txt", base + "/broken" };
		for (String name : names)
			assertNull(name, RemoteResource.getLocalFileForRemoteResource(name));
		// /broken was requested, so its null comes from the dropped body, not from failing to
		// connect.
		assertNotNull(requests.get("/broken"));
		for (String name : names)
			assertFalse(name, Arrays.asList(RemoteResource.getCachedFiles()).contains(name));
	}

	@Test
	public void aDownloadIsCachedOnlyOnceWhole() throws Exception {
		final String name = base + "/slow";
		final AtomicReference<File> file = new AtomicReference<File>();
		// On its own thread because the fetch blocks until the server hangs up.
		Thread download = new Thread(() -> file.set(RemoteResource.getLocalFileForRemoteResource(name)));
		download.start();
		// while the bytes come in, nothing stands in the cache under the name (an app killed now leaves none)
		for (int i = 0; i < 50 && !Arrays.asList(RemoteResource.getCachedFiles()).contains(name); i++)
			Thread.sleep(20);
		// The request reached the server, so the download is under way when the cache is checked.
		assertNotNull(requests.get("/slow"));
		assertFalse(Arrays.asList(RemoteResource.getCachedFiles()).contains(name));
		// the server hangs up after 10 of the 100 bytes it announced
		hangUp.countDown();
		download.join();
		// Getting 10 of the 100 announced bytes gives no file, and the name never enters the
		// cache.
		assertNull(file.get());
		assertFalse(Arrays.asList(RemoteResource.getCachedFiles()).contains(name));
	}
}
