/*
 * Runs the writing screen. The pad, a PaperView, writes pages that this class lists in the static
 * imagesPath, and a grid shows them through HandImageAdapter. The static fields are shared with
 * those views and the tests, and they outlive any single activity instance, because onCreate never
 * resets imagesPath, curPosition or baseCount. curPosition is the insertion cursor that a grid tap
 * moves. saveImg renders every adapter item into one PNG, with saveFlag true only while the items
 * are drawn. publicShare then hands that PNG to a share chooser, and clearHw empties the list and
 * the pad.
 */
package com.telririo.android.handwrite_weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.telririo.ui.HandImageAdapter;
import com.telririo.ui.PaperView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writing screen: the pad writes pages, and the grid shows them in order with a cursor marker
 * before the item at curPosition, where the next page goes in.
 */
public class TuyaActivity extends Activity {
	public static ArrayList<String> imagesPath = new ArrayList<String>();
	public static HandImageAdapter adapter;
	public static int curPosition = 0;
	public static int baseCount = 0;
	public static boolean saveFlag = false;
	public static PaperView tuyaView;

	private static final String SHARE_PATH = "/sdcard/telririo_handwrite_weibo/share.png";
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.horz_scroll_app);
		// Page files go under this folder; the mkdirs result is ignored, so a folder that already
		// exists is fine.
		new File("/sdcard/telririo_handwrite_weibo/temp/").mkdirs();

		gridView = findViewById(R.id.gridview);
		adapter = new HandImageAdapter(this, imagesPath);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position becomes the insertion point, and the refresh redraws every
				// item so the marker moves to it.
				curPosition = position;
				adapter.notifyDataSetChanged();
			}
		});

		tuyaView = findViewById(R.id.tuya);
		// The number before "pt" is parsed, so a non-numeric size throws NumberFormatException, as
		// the tests show.
		tuyaView.setFudeSize("20pt");

		findViewById(R.id.feedback_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TuyaActivity.this, FeedbakAdviceActivity.class));
			}
		});
	}

	/**
	 * Saves all pages as one image, laid out as the grid shows them, without the cursor marker.
	 */
	public void saveImg() {
		saveFlag = true;
		int cols = gridView.getNumColumns();
		int w = gridView.getColumnWidth();
		// The first grid child's height sets the row height, so at least one item must be laid out
		// on screen before this runs.
		int h = gridView.getChildAt(0).getHeight();
		// Rows are the page count divided by the columns, rounded up; with 4 columns and 65 pages,
		// (65 + 3) / 4 gives 17 rows of h.
		Bitmap bitmap = Bitmap.createBitmap(cols * w, (imagesPath.size() + cols - 1) / cols * h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < imagesPath.size(); i++) {
			// A fresh item view is built for each page, off screen, and laid out at exactly one
			// cell; page 5 with 4 columns is translated to (w, h).
			View item = adapter.getView(i, null, gridView);
			item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(i % cols * w, i / cols * h);
			item.draw(canvas);
			canvas.restore();
		}
		saveFlag = false;
		try {
			FileOutputStream out = new FileOutputStream(SHARE_PATH);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the saved image on to whatever share target the phone has.
	 */
	public void publicShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SHARE_PATH)));
		startActivity(Intent.createChooser(intent, "分享至微博"));
	}

	/**
	 * Removes all pages and clears the pad; the next page goes to position 0.
	 */
	public void clearHw() {
		imagesPath.clear();
		curPosition = 0;
		adapter.notifyDataSetChanged();
		tuyaView.clearCanvas();
	}
}
