/*
 * Turns touch input into brush strokes on an offscreen bitmap and saves each finished page as a
 * PNG in a shared page list. onTouch records each point with its speed since the previous event,
 * drawKaku takes the three newest points, and drawBitmapCanvas stamps the brush image along them,
 * shrinking it as speed rises. onDraw creates the paper bitmap lazily and copies it to the screen.
 * Every touch event calls StartTimer on a TimerUtils built with this view's handler, whose what==0
 * branch saves and clears the page and updates TuyaActivity's page list and adapter.
 */
package com.telririo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telririo.android.handwrite_weibo.TuyaActivity;
import com.telririo.utils.ImageTools;
import com.telririo.utils.InfoConstants;
import com.telririo.utils.TimerUtils;
import com.weibo.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PaperView extends View implements View.OnTouchListener {
	private Bitmap mPaperBitmap;
	/**
	 * Base brush size from setFudeSize; while it is 0, every stamp is minBrushSize.
	 */
	private float mFudeSize;
	private Canvas canvas;
	private ArrayList<PointF> mPointList;
	/**
	 * Time of the last touch event, the start of the next speed interval.
	 */
	private long mBaseTime;
	private ArrayList<Float> mSpeedList;
	/**
	 * Scratch lists that drawKaku fills with three points and hands to drawBitmapCanvas.
	 */
	private ArrayList<PointF> pointList;
	private ArrayList<Float> speedList;
	/**
	 * Reused for every stamp so that no Rect is allocated per stamp.
	 */
	private Rect finalRect = null;//显示的Rect
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;
	
	private TimerUtils timerUtils = null;//定时器

	Bitmap brushBitmap = null;
	private Context context; 
	
	int tempPosition = 3;
	
	/**
	 * Handler() binds to the looper of the thread that creates the view. With 65 or more pages
	 * stored, the pad is cleared unsaved and the full-pad dialog is shown. Otherwise the page is
	 * written, listed and cleared, and both counters advance, so baseCount gives the next file a
	 * new name. Reaching exactly 65 pages after an insert also opens the dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(TuyaActivity.imagesPath.size()>=65){
					clearCanvas();
					showChoose();
				}else{
					//保存至sd卡
					String path = "/sdcard/telririo_handwrite_weibo/temp/" + "BrushTemp"+String.valueOf(TuyaActivity.baseCount)+".png";
					// Save before clearing, because clearCanvas wipes mPaperBitmap. A page that
					// can't be written is not listed, and its ink stays on the pad.
					if (!saveMyBitmap(path)) {
						break;
					}
					
					clearCanvas();
					
					//更新
					TuyaActivity.imagesPath.add(TuyaActivity.curPosition, path);
					TuyaActivity.adapter.notifyDataSetChanged();
					TuyaActivity.curPosition += 1;
					TuyaActivity.baseCount += 1;
					
					if(TuyaActivity.imagesPath.size()==65){
						showChoose();
					}
				}
				break;
			}
		}
	};
	
	public PaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		timerUtils = new TimerUtils(handler);
		finalRect = new Rect();
		setOnTouchListener(this);
		
		init();
	}

	/**
	 * 在canvas上绘制一定宽度和长度的笔刷
	 */
	private void drawBitmapCanvas(ArrayList<PointF> points, ArrayList<Float> speeds) {
		Rect r = new Rect();
		if (mPaperBitmap != null) {
			int bw = brushBitmap.getWidth();
			int bh = brushBitmap.getHeight();
			// The source rect covers the whole brush image, which is scaled into each stamp rect.
			r.set(0, 0, bw, bh);

			if (points.size() == 0) {
				points.clear();
				speeds.clear();
			}
			float plusX, plusY, plusSize;
			int count = 0;
			int DevideNum = 0;
			plusX = 0f;
			plusY = 0f;
			plusSize = 0f;

			// For each point with a successor, the gap is split into DevideNum = distance/2 steps.
			// For example, points 10 px apart give 5 stamps 2 px apart, with the size moving
			// linearly toward the next point's size. For the last point, count already equals
			// DevideNum, so no stamp is added, and a one-point list draws nothing.
			for (int i = 0; i < points.size(); i++) {
				PointF p = points.get(i);
				float size = getFudeSize(speeds.get(i), i / points.size());
				if (i < points.size() - 1) {
					PointF pNext = points.get(i + 1);
					float sizeNext = getFudeSize(speeds.get(i + 1),
							(i + 1) / points.size());
					DevideNum = (int) (Math.sqrt(Math.pow(p.x - pNext.x, 2d)
							+ Math.pow(p.y - pNext.y, 2d)));
					DevideNum = DevideNum / 2;
					plusX = (pNext.x - p.x) / DevideNum;
					plusY = (pNext.y - p.y) / DevideNum;
					plusSize = (sizeNext - size) / DevideNum;
					count = 0;
				}

				for (; count < DevideNum; count++) {
					// Stamp square centred on the interpolated point with side size +
					// plusSize*count.
					left = (int)(p.x - size / 2f + (plusX - plusSize / 2)
							* count);
					top = (int)(p.y - size / 2f + (plusY - plusSize / 2)
							* count);
					right = (int)(p.x + size / 2f + (plusX + plusSize / 2)
							* count);
					bottom = (int)(p.y + size / 2f + (plusY + plusSize / 2)
							* count);
					finalRect.set(left, top, right, bottom);
					canvas.drawBitmap(brushBitmap, r, finalRect, null);
				}
			}
		}
	}

	/**
	 * 
	 * @param flag
	 *            最后一个笔尖清除list的标识
	 */
	private void drawKaku(int flag) {
		int pSize = mPointList.size();
		// Each call redraws only the last two segments from the three newest raw points. pointList
		// is cleared after every draw, so p1 is always re-added.
		if (pSize >= 3) { // 三个点画一次笔迹
			PointF p1 = mPointList.get(pSize - 3);
			PointF p2 = mPointList.get(pSize - 2);
			PointF p3 = mPointList.get(pSize - 1);

			float speed1 = mSpeedList.get(pSize - 3);
			float speed2 = mSpeedList.get(pSize - 2);
			float speed3 = mSpeedList.get(pSize - 1);

			if (pointList.size() == 0) {
				pointList.add(p1);
				speedList.add(speed1);
			}
			pointList.add(p2);
			// A middle speed above the sum of its neighbours becomes their mean, so speeds 1, 6, 1
			// turn into 1, 1, 1 and one jittery sample doesn't thin the stroke.
			if (speed2 > speed1 + speed3) {
				speed2 = (speed1 + speed3) / 2f;
			}
			speedList.add(speed2);
			pointList.add(p3);
			speedList.add(speed3);

			drawBitmapCanvas(pointList, speedList);
			pointList.clear();
			speedList.clear();

			// On pen-up (flag 1) the raw lists are emptied. ACTION_DOWN clears them as well, so
			// strokes never join.
			if (flag == 1) {
				mPointList.clear();
				mSpeedList.clear();
			}
		} else if (pSize < 3) {
			// With fewer than three points, such as the pen-down point alone, the raw lists are
			// drawn directly.
			drawBitmapCanvas(mPointList, mSpeedList);
		}
	}

	/**
	 * 通过原笔刷大小和当前速度获得新的笔刷大小
	 */
	private float getFudeSize(float speed, float lengthRate) {
		// Speed is capped at 5 and size falls linearly. With mFudeSize 20, speed 0 gives 10, speed
		// 1 gives 8, and speed 5 or more gives 0, which is raised to InfoConstants.minBrushSize.
		if (speed > 5f) {
			speed = 5f;
		}
		float tempFude = mFudeSize * (5f - speed) / 10f;
		if (tempFude < InfoConstants.minBrushSize) {
			tempFude = InfoConstants.minBrushSize;
		}

		return tempFude;
	}

	/**
	 * 获得两点之间的速度
	 */
	private float getSpeed(PointF p1, PointF p2, long time) {
		// Pixels per millisecond. A nonzero distance over a zero interval gives Infinity, which
		// getFudeSize caps at 5.
		return (float) (Math.sqrt(Math.pow(p2.x - p1.x, 2)
				+ Math.pow(p2.y - p1.y, 2)) / time);
	}

	/**
	 * 初始化数据
	 */
	private void init() {

		mPointList = new ArrayList<PointF>();
		mSpeedList = new ArrayList<Float>();
		pointList = new ArrayList<PointF>();
		speedList = new ArrayList<Float>();

	}

	/**
	 * 根据笔刷类型创建笔刷
	 */
	private void setBrushStyle() {
		if (InfoConstants.paintType == 1) {
			brushBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.brush1);
		} else if (InfoConstants.paintType == 2) {
			brushBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.brush4);
		}

	}

	/**
	 * 初始化画板
	 */
	private void initPaperBitmap() {
		// The bitmap is sized from the drawing rect only once and then reused; later calls just
		// erase it to transparent and rebuild the drawing canvas.
		Rect r = new Rect();
		this.getDrawingRect(r);
		if (mPaperBitmap == null) {
			mPaperBitmap = Bitmap.createBitmap(r.width(), r.height(),
					Bitmap.Config.ARGB_8888);
		}
		if (mPaperBitmap != null) {
			Canvas c = new Canvas(mPaperBitmap);
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas = new Canvas(mPaperBitmap);
		}
	}

	/**
	 * 路径点平滑处理
	 */
	private void smoothingPointList(ArrayList<PointF> oList, ArrayList<Float> speeds) {
		if (oList.size() >= 3) {
			PointF p1 = oList.get(0);
			PointF p2 = oList.get(1);
			PointF p3 = oList.get(2);

			float newX = (p1.x + p2.x + p3.x) / 3;
			float newY = (p1.y + p2.y + p3.y) / 3;

			PointF newPoint = new PointF(newX, newY);

			float speed1 = speeds.get(0);
			float speed2 = speeds.get(1);
			float speed3 = speeds.get(2);

			float newSpeed = (speed1 + speed2 + speed3) / 3;

			oList.set(1, newPoint);// 新点替代当前位置的点
			speeds.set(1, newSpeed);// 新速度替代当前位置的速度
		}
	}

	/**
	 * 维护一个清空canvas的方法
	 */
	public void clearCanvas() {
		// Leaves a pad that was never drawn untouched. postInvalidate lets this run from any
		// thread, including the handler.
		if (mPaperBitmap != null) {
			initPaperBitmap();
		}

		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPaperBitmap == null) {
			initPaperBitmap();
		}

		canvas.drawBitmap(mPaperBitmap, 0, 0, null);

		// The brush image is chosen from InfoConstants.paintType on every draw; a value other than
		// 1 or 2 keeps the previous brush.
		setBrushStyle();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PointF newPointF;
		// getAction is not masked, so multi-pointer actions fall to the default case and only
		// repaint.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			 // Each stroke starts from empty lists, with speed 0 at the pen-down point.
			 mPointList.clear();
			 mSpeedList.clear();
			 pointList.clear();
			 speedList.clear();

			// add new strokes
			 newPointF = new PointF(event.getX(), event.getY());

			 mPointList.add(newPointF);
			 mSpeedList.add(0f);

			 mBaseTime = System.currentTimeMillis();

			drawKaku(0);
			invalidate();
			
			timerUtils.StartTimer();

			break;
		}
		case MotionEvent.ACTION_UP: {
			newPointF = new PointF(event.getX(), event.getY());
			// Speed is measured against the previous point and the time since the previous event,
			// then mBaseTime is reset for the next interval.
			PointF basePointF = mPointList.get(mPointList.size() - 1);
			float speedUp = getSpeed(basePointF, newPointF,
					System.currentTimeMillis() - mBaseTime);

			mPointList.add(newPointF);
			mSpeedList.add(speedUp);

			mBaseTime = System.currentTimeMillis();

			drawKaku(1);
			invalidate();
			
			timerUtils.StartTimer();

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			newPointF = new PointF(event.getX(), event.getY());
			PointF basePointF = mPointList.get(mPointList.size() - 1);
			float speedMove = getSpeed(basePointF, newPointF,
					System.currentTimeMillis() - mBaseTime);

			mPointList.add(newPointF);
			mSpeedList.add(speedMove);

			mBaseTime = System.currentTimeMillis();

			drawKaku(2);
			invalidate();
			
			timerUtils.StartTimer();

			break;
		}
		default:
			postInvalidate();
			break;
		}

		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	/**
	 * 保存画板数据
	 * 
	 * @param savePath
	 * @return whether the page was written
	 */
	public boolean saveMyBitmap(String savePath) {
		File f = new File(savePath);
		try {
			// A createNewFile failure is only logged; whether the stream opens decides the
			// outcome.
			f.createNewFile();
		} catch (IOException e) {
			System.out.println("在保存图片时出错：" + e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		Bitmap bitmap = ImageTools.saveTempBitmap(mPaperBitmap);
		// The result reflects only compress; flush and close failures below are logged and
		// ignored.
		boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * 设置当前笔刷大小
	 * 
	 * @param fudeSize
	 */
	public void setFudeSize(String fudeSize) {
		// For example, "12pt" becomes 12.0; text that isn't a number once "pt" is removed throws
		// NumberFormatException.
		mFudeSize = Float.valueOf(fudeSize.replaceAll("pt", ""));
	}
	
	/**
	 * Requires context to be a TuyaActivity. Choice 0 saves, shares and makes tuyaView visible,
	 * choice 1 calls clearHw, and the negative button just closes the dialog.
	 */
	private void showChoose(){		
		final String items[] = {"分享至微博", "清空手写板"};
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("已写满");

		ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case 0:
					dialog.dismiss();
					((TuyaActivity)context).saveImg();
					((TuyaActivity)context).publicShare();
					if(TuyaActivity.tuyaView.getVisibility() == View.GONE){
						TuyaActivity.tuyaView.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					dialog.dismiss();
					((TuyaActivity)context).clearHw();
					break;
				}
			}

		});
		
		ab.setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		AlertDialog ad = ab.create();
		ad.show();
	}
}
