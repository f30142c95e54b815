/*
 * Robolectric tests for the writing screen. The screen is reached through the launcher, as on the
 * phone. Strokes are fed to the pad as touch events with real sleeps between them. The main
 * looper's clock is advanced to pass the one-second pause, which saves a page, shrinks it into the
 * grid and clears the pad. Ink is counted as dark visible pixels in pad snapshots and in saved
 * files. The tests cover stroke width against speed, the pause timer, a failed page write, and the
 * insertion cursor. They also cover brush settings and the full-pad dialog, whose items share or
 * clear.
 */
package com.telririo.android.handwrite_weibo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.telririo.ui.PaperView;
import com.telririo.utils.InfoConstants;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TuyaActivityTest {
	private static final String TEMP = "/sdcard/telririo_handwrite_weibo/temp/";
	private TuyaActivity activity;
	private PaperView pad;
	private GridView grid;

	@Before
	public void start() {
		// These fields are static and survive from one test to the next, so each test resets them
		// and deletes the files that earlier tests left.
		TuyaActivity.imagesPath.clear();
		TuyaActivity.curPosition = 0;
		TuyaActivity.baseCount = 0;
		InfoConstants.paintType = 1;
		for (int i = 0; i < 3; i++) {
			new File(TEMP + "BrushTemp" + i + ".png").delete();
		}
		new File("/sdcard/telririo_handwrite_weibo/share.png").delete();
		// The launcher hands on to the writing screen, as on the phone.
		TelriRio_scriptActivity launcher = Robolectric.setupActivity(TelriRio_scriptActivity.class);
		assertTrue(launcher.isFinishing());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		activity = Robolectric.buildActivity(TuyaActivity.class, next).setup().get();
		pad = activity.findViewById(R.id.tuya);
		grid = activity.findViewById(R.id.gridview);
		// One full draw of the window before any touch; brushSizeAndStyle draws again after
		// changing the brush.
		drawWindow();
	}

	private void drawWindow() {
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A horizontal stroke at height y, stepMs apart for each 20 px; the pad times it by the clock. */
	private void stroke(int y, long stepMs) throws InterruptedException {
		// Sends ten events with x from 40 to 220 in steps of 20: DOWN at 40, MOVE from 60 to 200,
		// and UP at 220. The speed is 20 px per stepMs, so a stepMs of 40 gives 0.5 px/ms. The
		// event times are all 0, so the pad must time the stroke by the clock.
		int action = MotionEvent.ACTION_DOWN;
		for (int x = 40; x <= 220; x += 20) {
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, x == 220 ? MotionEvent.ACTION_UP : action, x, y, 0));
			action = MotionEvent.ACTION_MOVE;
			Thread.sleep(stepMs);
		}
	}

	private void writePage() throws InterruptedException {
		stroke(100, 5);
		// Advancing the looper by 1 s passes the pause, so the pad saves the stroke as one page.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private Bitmap padShot() {
		Bitmap shot = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(shot));
		return shot;
	}

	/** Ink pixels in the bitmap. */
	private static int ink(Bitmap b) {
		int n = 0;
		for (int i = 0; i < b.getWidth(); i++) {
			for (int j = 0; j < b.getHeight(); j++) {
				int p = b.getPixel(i, j);
				// Counts a pixel only if it is visible and its red is below 128, which leaves out
				// the white background and light edges.
				n += Color.alpha(p) > 0 && Color.red(p) < 128 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void startShowsEmptyGridAndPadAndOpensFeedback() {
		assertEquals(0, grid.getCount());
		assertEquals(0, ink(padShot()));
		activity.findViewById(R.id.feedback_btn).performClick();
		assertEquals(FeedbakAdviceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void strokeIsThinnerWhenFaster() throws InterruptedException {
		stroke(60, 40);
		stroke(160, 0);
		Bitmap shot = padShot();
		// A one-pixel-wide column at x = 130 crosses each stroke in its own band, rows 0 to 119
		// for y = 60 and rows 120 to 239 for y = 160, so the count is the stroke's thickness
		// there.
		int slow = ink(Bitmap.createBitmap(shot, 130, 0, 1, 120));
		int fast = ink(Bitmap.createBitmap(shot, 130, 120, 1, 120));
		// Under 0.5 px/ms the size is 9 to 10, half of 20pt; speed 5 and over is the minimum.
		assertEquals(9.5, slow, 1);
		assertEquals(InfoConstants.minBrushSize, fast, 1);
	}

	@Test
	public void pageIsSavedAfterThePauseThatEachTouchRestarts() throws InterruptedException {
		// Each stroke is followed by 900 ms. Because the second touch restarts the timer, no page
		// exists after 1800 ms. The next 200 ms makes 1100 ms since the last restart, which passes
		// the pause.
		stroke(100, 20);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
		stroke(140, 20);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(0, TuyaActivity.imagesPath.size());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

		// The first page is named with baseCount 0 and saved at a quarter of the pad's width. The
		// pad is then cleared, and both the cursor and baseCount move to 1.
		assertEquals(TEMP + "BrushTemp0.png", TuyaActivity.imagesPath.get(0));
		Bitmap page = BitmapFactory.decodeFile(TEMP + "BrushTemp0.png");
		assertEquals(pad.getWidth() / 4, page.getWidth());
		assertTrue(ink(page) > 0);
		assertEquals(1, grid.getChildCount());
		assertEquals(0, ink(padShot()));
		assertEquals(1, TuyaActivity.curPosition);
		assertEquals(1, TuyaActivity.baseCount);
	}

	@Test
	public void pageThatCannotBeWrittenIsNotListedAndItsInkStays() throws InterruptedException {
		// With the folder removed the write fails, so the page is not listed and the pad keeps its
		// ink.
		File temp = new File(TEMP);
		for (File f : temp.listFiles()) {
			f.delete();
		}
		temp.delete();
		writePage();
		assertEquals(0, TuyaActivity.imagesPath.size());
		assertTrue(ink(padShot()) > 0);
	}

	@Test
	public void tappedThumbnailTakesTheCursorAndTheNextPage() throws InterruptedException {
		writePage();
		writePage();
		// Tapping item 0 puts the marker on that item only.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.cur_img).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.cur_img).getVisibility());

		// The third page is named 2 because baseCount counts every page written. It goes in at the
		// cursor, which pushes the old first page to index 1 and leaves the cursor just after the
		// new page.
		writePage();
		assertEquals(TEMP + "BrushTemp2.png", TuyaActivity.imagesPath.get(0));
		assertEquals(TEMP + "BrushTemp0.png", TuyaActivity.imagesPath.get(1));
		assertEquals(1, TuyaActivity.curPosition);
	}

	@Test
	public void brushSizeAndStyle() throws InterruptedException {
		pad.setFudeSize("40pt");
		InfoConstants.paintType = 2;
		drawWindow();
		stroke(60, 40);
		Bitmap shot = padShot();
		// At 40pt a slow stroke is about 19 px thick, twice the 9.5 px seen at 20pt, and paintType
		// 2 gives this exact colour at the stroke's centre.
		assertEquals(19, ink(Bitmap.createBitmap(shot, 130, 0, 1, shot.getHeight())), 2);
		int p = shot.getPixel(130, 60);
		assertEquals(Color.rgb(0x10, 0x30, 0xC0), p);
		assertThrows(NumberFormatException.class, () -> pad.setFudeSize("abc"));
	}

	/**
	 * 65 pages fill the pad, and the dialog shown then is returned for the caller to click: item 0
	 * shares and item 1 clears.
	 */
	private AlertDialog fillPad() throws InterruptedException {
		for (int i = 0; i < 65; i++) {
			writePage();
		}
		assertEquals(65, TuyaActivity.imagesPath.size());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fullPadSharesAllPagesAsOneImage() throws InterruptedException {
		AlertDialog dialog = fillPad();
		assertTrue(dialog.isShowing());
		shadowOf(dialog).clickOnItem(0);

		Bitmap all = BitmapFactory.decodeFile("/sdcard/telririo_handwrite_weibo/share.png");
		// The combined image is columns times column width, which comes within 8 px of the grid's
		// width; more than 65 ink pixels means every page left some ink.
		assertEquals(grid.getWidth(), all.getWidth(), 8);
		assertTrue(ink(all) > 65);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the ACTION_SEND intent in EXTRA_INTENT, and its stream is a file URI
		// of the saved image.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("/sdcard/telririo_handwrite_weibo/share.png",
				((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void fullPadClearsAllPages() throws InterruptedException {
		fillPad();
		// A page past 65 is not kept; the dialog comes again.
		writePage();
		assertEquals(65, TuyaActivity.imagesPath.size());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(getMainLooper()).idle();

		// After clearing, the grid and the pad are both empty, and a new page goes first with the
		// cursor after it.
		assertEquals(0, grid.getChildCount());
		assertEquals(0, ink(padShot()));
		writePage();
		assertEquals(1, TuyaActivity.imagesPath.size());
		assertEquals(1, TuyaActivity.curPosition);
	}
}
