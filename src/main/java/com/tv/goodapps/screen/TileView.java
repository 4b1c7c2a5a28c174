/*
 * An image tile drawn entirely in onDraw. It stretches the front image over its whole area when
 * highlighted and the back image otherwise. It then overlays either centered text or a centered
 * icon, with text taking priority. Images are looked up by name in ImageCache at each draw, so a
 * missing bitmap draws nothing until a later redraw finds it.
 */
package com.tv.goodapps.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.tv.goodapps.cache.ImageCache;
import com.tv.goodapps.layout.LayoutHelper;
import com.tv.goodapps.util.DisplayUtil;

public class TileView extends View implements Highlightable {

	private String frontImage;
	private String backImage;
	private boolean highlighted;
	private Rect bounds = new Rect();
	private String text;
	private String icon;
	private int iconWidth;
	private int iconHeight;

	/**
	 * Enables anti-aliasing and bitmap filtering for the scaled bitmaps drawn on the canvas.
	 */
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private boolean enabled = true;
	private Paint textPaint = new Paint();

	public TileView(Context context) {
		super(context);
		textPaint.setAntiAlias(true);
		super.setOnTouchListener(new TileTouchListener(this));
	}

	public void addToLayout(RelativeLayout parent, int x, int y, int width, int height) {
		parent.addView(this, LayoutHelper.createLayoutParams(x, y, width, height));
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		super.invalidate();
	}

	public String getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.setDrawFilter(drawFilter);

		// The shared bounds rect is reset to the full view on each draw because the icon branch
		// below narrows it.
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = super.getWidth();
		bounds.bottom = super.getHeight();
		if (highlighted) {
			Bitmap bmp = ImageCache.get(frontImage);
			if (bmp != null) {
				canvas.drawBitmap(bmp, null, bounds, null);
			}
		} else {
			Bitmap bmp = ImageCache.get(backImage);
			if (bmp != null) {
				canvas.drawBitmap(bmp, null, bounds, null);
			}
		}
		if (text != null) {
			// Text is sized at half the view height, e.g. 66.5 px for a 133 px tall button.
			textPaint.setTextSize(super.getHeight() * 0.5f);
			textPaint.setColor(Color.WHITE);
			int width = (int) textPaint.measureText(text);
			int height = (int) (Math.abs(textPaint.ascent()) + Math.abs(textPaint.descent()));

			// The baseline is set so the glyph box is vertically centered: height 133, ascent 60
			// and descent 16 give y = 66 + 22 = 88.
			canvas.drawText(text, (super.getWidth() - width) / 2, super.getHeight() / 2 + (Math.abs(textPaint.ascent()) - Math.abs(textPaint.descent())) / 2,
					textPaint);
		} else if (icon != null) {
			// The icon's scaled size is centered by halving the leftover space on each axis.
			int left = (super.getWidth() - DisplayUtil.scaleWidth(iconWidth)) / 2;
			int top = (super.getHeight() - DisplayUtil.scaleHeight(iconHeight)) / 2;

			bounds.left = left;
			bounds.top = top;
			bounds.right = bounds.left + DisplayUtil.scaleWidth(iconWidth);
			bounds.bottom = bounds.top + DisplayUtil.scaleHeight(iconHeight);

			Bitmap bmp = ImageCache.get(icon);
			if (bmp != null) {
				canvas.drawBitmap(bmp, null, bounds, null);
			}
		}

	}

	public void setBack(String name) {
		this.backImage = name;
	}

	public void setEnable(boolean enable) {
		this.enabled = enable;
	}

	public void setFront(String name) {
		this.frontImage = name;
	}

	public void setText(String text) {
		this.text = text;
	}

}
