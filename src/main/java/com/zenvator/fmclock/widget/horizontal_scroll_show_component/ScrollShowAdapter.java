/*
 * Supplies a GalleryView with one ImageView per card. refresh loads each card's image into the
 * images list in card order, so images.get(i) always belongs to cards.get(i). The count comes from
 * images, so the gallery shows nothing until refresh has run at least once.
 */
package com.zenvator.fmclock.widget.horizontal_scroll_show_component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvator.fmclock.db.horitontal_scroll_show.HoritontalScrollShowInfo;
import com.zenvator.fmclock.util.ResourceUtil;

import java.util.ArrayList;

/**
 * The cards of a GalleryView, one image each. A built-in card (initImage 1) names a drawable in
 * imageLocalPath; any other card names an image file there.
 */
public class ScrollShowAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<HoritontalScrollShowInfo> cards;
	private final ArrayList<Drawable> images = new ArrayList<Drawable>();

	public ScrollShowAdapter(Context context, ArrayList<HoritontalScrollShowInfo> cards) {
		this.context = context;
		this.cards = cards;
	}

	/**
	 * Loads the card images again and redraws the cards.
	 */
	public void refresh() {
		// Rebuilding from scratch keeps images the same length and order as cards.
		images.clear();
		for (HoritontalScrollShowInfo card : cards) {
			Drawable image = null;
			if (card.imageLocalPath != null) {
				if (card.initImage == 1) {
					int id = ResourceUtil.getDrawableResourceId(context, card.imageLocalPath);
					// An id of 0 means the drawable name was not found, so the card gets a null
					// image and shows blank.
					image = id != 0 ? context.getResources().getDrawable(id) : null;
				} else {
					// The path is read as an image file on storage.
					image = new BitmapDrawable(context.getResources(), card.imageLocalPath);
				}
			}
			// Null images are added too, so positions stay aligned with cards.
			images.add(image);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView; anything else is replaced with a
		// new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageDrawable(images.get(position));
		return imageView;
	}
}
