/*
 * Shows the saved page images in an adapter-backed list, one row per file path, each row with the
 * decoded image and a marker button. The marker's visibility comes from static state on
 * TuyaActivity: curPosition picks the marked row and saveFlag hides every marker, so callers set
 * that state and then refresh the adapter.
 */
package com.telririo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.telririo.android.handwrite_weibo.TuyaActivity;
import com.weibo.android.R;

import java.util.ArrayList;

public class HandImageAdapter extends BaseAdapter{
	private ArrayList<String> imagesPath = new ArrayList<String>();
	private LayoutInflater inflater;

	public HandImageAdapter(Context mContext,ArrayList<String> imagesPath) {
		// The caller's list is kept by reference, not copied, so paths added to it appear after
		// notifyDataSetChanged.
		this.imagesPath = imagesPath;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return imagesPath.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// Only new rows are inflated and have their views looked up; recycled rows reuse the
		// ItemView stored in their tag.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.cur_item, null);
			itemView.img = convertView.findViewById(R.id.wn_img);
			itemView.curImg = convertView.findViewById(R.id.cur_img);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// The full file is decoded on every bind; if decoding fails, the null result blanks the
		// image.
		Bitmap bgimage = BitmapFactory.decodeFile(imagesPath.get(position));
		itemView.img.setImageBitmap(bgimage);
		if(TuyaActivity.curPosition == position){
			itemView.curImg.setVisibility(View.VISIBLE);
		}else{
			itemView.curImg.setVisibility(View.INVISIBLE);
		}
		if(TuyaActivity.saveFlag){
			itemView.curImg.setVisibility(View.INVISIBLE);
			System.out.println("VISIBLE");
		}
		return convertView;
	}

	class ItemView {
		ImageView img;
		Button curImg;
	}
}
