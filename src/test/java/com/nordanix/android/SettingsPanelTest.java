/*
 * Tests the settings panel as the engine builds it with gnsEvent calls, each builder call
 * returning the new row's index, and as the player touches it, with gnsCallbackEvent lines read
 * back from EngineProbe. Row positions come from GameConfig's firstRowY, rowSpacing and rowHeight,
 * so the helpers can find a row's y from its index alone. The first test builds one row of each
 * kind and checks the value each touch sends; the second checks how a selector orders its options
 * and drops a repeated label.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The settings panel of the nav overlay's first tab: rows built by the engine (gnsEvent 9-15), touched by the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPanelTest
{
	static int gns(int event, int param, String text)
	{
		// Text goes to the engine call as a char array, a null text stays null, and the byte
		// argument is always null here.
		return GluJNICallback.gnsEvent(event, param, null, text == null ? null : text.toCharArray());
	}

	static void touch(View view, int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void tap(View view, float x, float y)
	{
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** The y at PART of the height of row ROW of the panel, in the page's coordinates (rows begin below the title). */
	static int rowY(int row, float part)
	{
		// For firstRowY 100, rowSpacing 50, rowHeight 40, row 2 and part 0.8, this gives 100 + 100
		// + 32 = 232.
		return GameConfig.instance.firstRowY + row * GameConfig.instance.rowSpacing + (int)(GameConfig.rowHeight * part);
	}

	@Test
	public void theEngineBuildsRowsAndTouchesSendTheirValues() throws Exception
	{
		GameHost host = GameHost.started();
		// The start-up dialog is closed with its neutral button before the panel can be reached.
		DialogTest.press(host, DialogTest.shown(host), AlertDialog.BUTTON_NEUTRAL);
		GlobalNavMainView page = GameView.instance.webView;
		NavOverlayTest.asOnADevice(page, 0, GameView.headerHeight);

		int button = gns(9, 0, "Reset progress");
		// Event 13 sets a string of a button row, with the slot in bits 8 and up and the row in
		// the low byte: slot 2 is the prompt, 3 the positive button and 4 the negative, as the
		// prompt checks below confirm.
		gns(13, 0x100 | button, "Reset progress");
		gns(13, 0x200 | button, "Start the game over?");
		gns(13, 0x300 | button, "Reset");
		gns(13, 0x400 | button, "Keep");
		// The slider starts at 40, the toggle at 1 and the selector with no option.
		int slider = gns(10, 40, "Music");
		int toggle = gns(12, 1, "Vibration");
		int selector = gns(11, 0, "Difficulty");
		// Event 15 adds an option whose value sits in bits 8 and up (7 Normal, 3 Easy, 9 Hard),
		// and event 14 then selects value 7.
		gns(15, (7 << 8) | selector, "Normal");
		gns(15, (3 << 8) | selector, "Easy");
		gns(15, (9 << 8) | selector, "Hard");
		gns(14, (7 << 8) | selector, null);
		// Rows are numbered in creation order: the button 0, the slider 1, the toggle 2 and the
		// selector 3.
		assertEquals(0, button);
		assertEquals(3, selector);
		gns(5, 0, "Bug Village 1.0.0. Thanks for playing!");
		GluJNICallback.gnsEvent(3, 0, new byte[] {1, 1, 1, 1}, null);
		GluJNICallback.gnsEvent(1, 0, null, null);
		host.idle();
		host.screenshot("settings-panel");
		assertEquals(1, page.lines.size());

		EngineProbe.drain();
		// Tapping the toggle row flips it from 1 to 0, which reaches the engine as
		// "gnsCallbackEvent 2 0".
		tap(page, 150, rowY(toggle, 0.8f));
		// A drag on the slider row from x 200 to x 280 ends on value 92.
		touch(page, MotionEvent.ACTION_DOWN, 200, rowY(slider, 0.5f));
		touch(page, MotionEvent.ACTION_MOVE, 250, rowY(slider, 0.5f));
		touch(page, MotionEvent.ACTION_UP, 280, rowY(slider, 0.5f));
		String record = EngineProbe.drain();
		assertTrue(record, record.contains("gnsCallbackEvent " + toggle + " 0"));
		assertTrue(record, record.contains("gnsCallbackEvent " + slider + " 92"));

		// Opening the selector enables ScrollList.activeControl, and choosing an option closes it
		// again.
		tap(page, 250, rowY(selector, 0.5f));
		host.screenshot("settings-selector-open");
		assertTrue(ScrollList.activeControl.enabled);
		tap(page, 250, rowY(toggle, 0.5f)); // the open list covers the rows above: "Hard" lies over Vibration
		assertFalse(ScrollList.activeControl.enabled);
		// The choice sends the option's value, 9, not its place in the list.
		assertTrue(EngineProbe.drain().contains("gnsCallbackEvent " + selector + " 9"));

		// The button row opens a prompt built from its event 13 strings, and the positive button
		// sends the row's index with 0.
		tap(page, 150, rowY(button, 0.5f));
		AlertDialog prompt = DialogTest.shown(host);
		assertEquals("Start the game over?", DialogTest.message(prompt));
		assertEquals("Reset", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Keep", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		DialogTest.press(host, prompt, AlertDialog.BUTTON_POSITIVE);
		assertFalse(prompt.isShowing());
		assertTrue(EngineProbe.drain().contains("gnsCallbackEvent " + button + " 0"));
	}

	/** Taps item ITEM of the open list of a selector in the first row, which the list covers from the panel top. */
	static void pick(int item)
	{
		// List items sit rowHeight - 1 apart from panelTop; with rowHeight 40 and panelTop 60,
		// item 2 is tapped at y 60 + 78 + 20 = 158.
		int y = GameConfig.instance.panelTop + item * (GameConfig.rowHeight - 1) + GameConfig.rowHeight / 2;
		int x = GameConfig.instance.panelLeft + 20;
		// The first tap opens the list on the selector in row 0; the second tap picks the item.
		GameConfig.instance.handleInput(MotionEvent.ACTION_DOWN, x, rowY(0, 0.5f));
		GameConfig.instance.handleInput(MotionEvent.ACTION_UP, x, rowY(0, 0.5f));
		GameConfig.instance.handleInput(MotionEvent.ACTION_DOWN, x, y);
		GameConfig.instance.handleInput(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void aSelectorListsItsOptionsSortedWithoutDuplicates() throws Exception
	{
		new GameHost();
		int selector = gns(11, 0, "Language");
		// Creating a row with a label that already exists returns the existing row's index.
		assertEquals(selector, gns(11, 0, "Language"));
		gns(15, (2 << 8) | selector, "English");
		gns(15, (1 << 8) | selector, "Deutsch");
		// A repeated label is dropped and the first one kept, so the list reads Deutsch 1, English
		// 2, Espanol 4, sorted by label, and the picks send 1, 2 and 4.
		gns(15, (3 << 8) | selector, "English");
		gns(15, (4 << 8) | selector, "Espanol");
		EngineProbe.drain();
		pick(0);
		pick(1);
		pick(2);
		assertEquals("gnsCallbackEvent 0 1 \ngnsCallbackEvent 0 2 \ngnsCallbackEvent 0 4 \n", EngineProbe.drain());
	}
}
