/*
 * Checks the store's item downloads. DownloadAdapter.startDownload runs the DownloadTask of a row
 * added to goods.downloads. The task fetches the item's zip from the service, unpacks it into the
 * item's folder, saves the item and reports through PurchaseHandler.downloadListener. Tests call
 * idle() between steps to run the posted work, and read progress from the row's status text.
 */
package com.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadTest extends StoreTest {
	DownloadTask start(String id) {
		return start(storeItem(id));
	}

	DownloadTask start(ProductItem item) {
		// addRow builds the row and its DownloadTask; startDownload then runs that task for the
		// item.
		DownloadTask task = goods.downloads.addRow(item);
		DownloadAdapter.startDownload(task, item);
		return task;
	}

	/** An item whose data file is missing: its download fails. */
	DownloadTask failed() {
		// A null zip leaves the service with no data file for the item. The download therefore
		// ends as Download Failed, with the retry button shown.
		service.add("map", "Map", 10, null);
		DownloadTask task = start("map");
		idle();
		assertEquals("Download Failed", text(task.statusText));
		assertEquals(View.VISIBLE, task.retryButton.getVisibility());
		return task;
	}

	@Test
	public void downloadUnpacksRecordsAndReports() throws Exception {
		ProductItem[] done = new ProductItem[1];
		PurchaseHandler.downloadListener = item -> done[0] = item;
		DownloadTask task = start("sword");
		assertEquals("Downloading... 0%", text(task.statusText));
		// Running a single main-looper task moves the status past the first 0% line but stops
		// short of completion; idle() then runs the rest.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(text(task.statusText).matches("Downloading\\.\\.\\. \\d+%"));
		idle();
		assertEquals("Download Completed", text(task.statusText));
		File folder = itemFolder("sword");
		assertEquals(folder.getPath(), done[0].dataFileLocation);
		// The entry name maps/level%201.txt is kept as written, percent sign included.
		assertEquals("lava", new String(Files.readAllBytes(new File(folder, "maps/level%201.txt").toPath())));
		assertTrue(new File(folder, "DOTcfg").isFile());
		assertFalse(new File(TJCVirtualGoods.dataPath + TJCVirtualGoods.clientPackage + "/tempZipDownloads/sword.zip").exists());
		ProductItem saved = DownloadAdapter.getSavedItems(goods).get(0);
		assertEquals("Hero's Sword", saved.getName());
		assertEquals("10", saved.getAttributes().get(0).getAttributeValue());
		assertTrue(DownloadAdapter.downloadQueue.isEmpty());
	}

	@Test
	public void lowInternalSpaceOffersTheSdCard() {
		// A data partition with one block and none free, plus a mounted SD card with 1000 free,
		// makes the download ask to use the SD card.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1, 0, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		start("sword");
		idle();
		assertEquals("Not enough space on the device. Would you like to download Item 'Hero's Sword' on SD card?", message(dialog()));
	}

	@Test
	public void failedDownloadRetriesFromTheRowAndTheDetailView() throws Exception {
		DownloadTask failed = failed();
		// The map now has a zip, so the retry from the row succeeds with a new DownloadTask in
		// downloadTasks.
		service.add("map", "Map", 10, VirtualGoodsService.zip("map.txt", "north"));
		failed.retryButton.performClick();
		idle();
		DownloadTask retried = goods.downloads.downloadTasks.get("map");
		assertNotSame(failed, retried);
		assertEquals("Download Completed", text(retried.statusText));
		assertTrue(new File(itemFolder("map"), "map.txt").isFile());

		// The detail view's retry picks its row by selectedIndex, and its result is read from the
		// first task's secondaryStatusText.
		goods.downloads.selectedIndex = 0;
		new RetryDetailClickListener(goods.downloads).onClick(null);
		idle();
		assertNotSame(retried, goods.downloads.downloadTasks.get("map"));
		assertEquals("Download Completed", text(failed.secondaryStatusText));
	}

	@Test
	public void cancelStopsTheDownload() {
		ProductItem a = storeItem("sword"), b = storeItem("shield");
		DownloadTask sword = start(a), shield = start(b);
		// Both ways out must cancel the task: confirming the cancel and dismissing the dialog.
		// Afterwards downloadQueue and downloadingItems must be empty.
		new ConfirmCancelListener(goods, sword.currentItem).onClick(null, 0);
		new CancelDownloadListener(goods, shield.currentItem).onCancel(null);
		idle();
		for (DownloadTask task : new DownloadTask[] { sword, shield }) {
			assertTrue(task.isCancelled());
			assertNotEquals("Download Completed", text(task.statusText));
		}
		assertTrue(DownloadAdapter.downloadQueue.isEmpty());
		assertTrue(goods.downloads.downloadingItems.isEmpty());
	}

	@Test
	public void unzipRefusesEntriesOutsideItsFolder() throws Exception {
		// The ../escaped.txt entry fails the whole download. Nothing is written beside the item
		// folder, and the folder is removed even though ok.txt was valid.
		service.add("evil", "Evil", 1, VirtualGoodsService.zip("../escaped.txt", "x", "ok.txt", "y"));
		DownloadTask task = start("evil");
		idle();
		assertEquals("Download Failed", text(task.statusText));
		assertEquals("Download Failed", goods.downloads.errorMessage);
		assertFalse(new File(itemFolder("evil").getParentFile(), "escaped.txt").exists());
		assertFalse(itemFolder("evil").exists());
	}

	@Test
	public void rejectedRetryStartShowsTheFailure() {
		DownloadTask failed = failed();
		// An executor that rejects every task makes the retry's start throw. The new row must then
		// show the failure with its icon and cancel button, and leave the queue empty.
		ShadowPausedAsyncTask.overrideExecutor(r -> { throw new RejectedExecutionException(); });
		failed.retryButton.performClick();
		DownloadTask retry = goods.downloads.downloadTasks.get("map");
		assertNotSame(failed, retry);
		assertEquals("Download Failed", text(retry.statusText));
		assertEquals("Download Failed", text(retry.secondaryStatusText));
		assertEquals(View.VISIBLE, retry.failureIcon.getVisibility());
		assertEquals(View.VISIBLE, retry.cancelButton.getVisibility());
		assertTrue(DownloadAdapter.downloadQueue.isEmpty());
	}
}
