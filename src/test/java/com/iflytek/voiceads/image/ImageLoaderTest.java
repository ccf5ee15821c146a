/*
 * Tests ImageLoader, which hands a Bitmap to a callback from memory, from a cache file in
 * ad_images under the app's cache directory, or from the network, and ImageFileCache, which saves
 * and reads those files. Each test runs its own HttpServer on localhost serving one 4x4 PNG at
 * /img/close.png and counting requests, so a count that stays at 1 shows a later load came from a
 * cache. Native graphics mode lets the PNG really be encoded and decoded.
 */
package com.iflytek.voiceads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private CacheConfig config;
    private File cached;

    @Before
    public void setUp() throws Exception {
        // Registers 100000 total, free and available blocks for external storage, so a free-space
        // query on it reports room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoded once; every request is served the same bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/img/close.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        config = new CacheConfig();
        config.setUrl("http://localhost:" + server.getAddress().getPort() + "/img/close.png");
        // The file name the tests expect for this URL: its last path segment plus ".cache".
        cached = new File(context.getCacheDir(), "ad_images/close.png.cache");
    }

    @After
    public void tearDown() {
        // Stops at once, so the next test's server starts fresh.
        server.stop(0);
    }

    /**
     * The callback may run on another thread, hence the AtomicReference; Host.await runs the main
     * looper until a bitmap arrives and fails after 10 seconds, which is also what a null result
     * would lead to.
     */
    private Bitmap load(ImageLoader loader) throws InterruptedException {
        AtomicReference<Bitmap> result = new AtomicReference<>();
        loader.load(result::set);
        Host.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void loadsFromNetworkThenMemoryThenDisk() throws Exception {
        ImageLoader loader = new ImageLoader(context, config);
        Bitmap fetched = load(loader);
        assertEquals(4, fetched.getWidth());
        assertEquals(1, requests.get());
        // The file is written after the callback, so the test waits for it before the disk step.
        Host.await(() -> cached.length() > 0);

        // The same loader returns the very same Bitmap object, which only a memory copy can give.
        assertSame(fetched, load(loader));
        // A new loader starts with no memory copy, so it must decode the file; the request count
        // still at 1 shows nothing was fetched.
        assertNotNull(load(new ImageLoader(context, config)));
        assertEquals(1, requests.get());
    }

    @Test
    public void undecodableCacheFileIsDeletedAndFetchedAgain() throws Exception {
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("not an image".getBytes());
        }
        AtomicReference<Bitmap> result = new AtomicReference<>();
        new ImageLoader(context, config).load(result::set);
        // Checked right after load returns, with no wait, so an undecodable file is found and
        // deleted within the load call.
        assertFalse(cached.exists());
        Host.await(() -> result.get() != null);
        assertEquals(1, requests.get());
        // The fetched image is written back to the cache file.
        Host.await(cached::exists);
    }

    @Test
    public void imagesOfOtherNamesAreCachedToo() {
        // Other extensions and an upper-case name; nothing serves these URLs, so the cache is
        // exercised on its own.
        for (String url : new String[]{"http://localhost/img/photo.jpeg", "http://localhost/img/photo.webp", "http://localhost/img/ICON.PNG"}) {
            config.setUrl(url);
            // The cache takes its file from config's URL, so setUrl must come before the cache is
            // built; saveBitmap is given no URL.
            ImageFileCache cache = new ImageFileCache(context, config);
            assertNull(cache.loadBitmap(url));
            cache.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            assertNotNull(url, cache.loadBitmap(url));
        }
    }
}
