/*
 * Base for the store tests. Before each test it deletes the data folder and points the store's
 * data path and HTTP host at a new VirtualGoodsService. It also makes AsyncTasks run inline,
 * resets static download state and starts the TJCVirtualGoods activity. After each test it stops
 * the service. The helpers drive the main looper, read and click the latest alert dialog, and find
 * store items and download folders.
 */
package com.tapjoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** The store in its host activity (under a plain Application, apart from the game), talking to the loopback web service; AsyncTasks run on the calling thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class StoreTest {
	static final File DATA = new File("target/tapjoy-data");
	VirtualGoodsService service;
	TJCVirtualGoods goods;

	@Before
	public void openStore() throws IOException {
		if (DATA.exists())
			Files.walk(DATA.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		TJCVirtualGoods.dataPath = DATA.getPath() + "/data/data/";
		service = new VirtualGoodsService();
		HttpRequester.host = service.base();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers figures for the data directory so that free-space queries on it return
		// numbers.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		// Static state lives on between tests in one JVM, so the download queue and the download
		// listener are reset before the activity is built.
		DownloadAdapter.downloadQueue.clear();
		PurchaseHandler.downloadListener = null;
		goods = Robolectric.buildActivity(TJCVirtualGoods.class).setup().get();
	}

	@After
	public void closeStore() {
		service.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** A loopback URL where nothing listens. */
	static String deadBase() throws IOException {
		// Port 0 lets the OS pick a free port. Closing the socket leaves that port with no
		// listener, so requests to the returned URL find nothing there.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	/** The item as the store tab lists it. */
	ProductItem storeItem(String id) {
		goods.reload();
		idle();
		for (Object item : goods.storeItems)
			if (((ProductItem) item).getId().equals(id))
				return (ProductItem) item;
		throw new AssertionError(id + " not in the store");
	}

	File itemFolder(String name) {
		return new File(TJCVirtualGoods.dataPath + TJCVirtualGoods.clientPackage + "/vgDownloads/" + name);
	}

	static String text(android.widget.TextView view) {
		return view.getText().toString();
	}
}
