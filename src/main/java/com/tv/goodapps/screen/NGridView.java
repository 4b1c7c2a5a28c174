/*
 * A GridView that ignores every key event and blocks focus on its children. Selection and
 * scrolling must therefore be driven from outside, through calls such as setSelection or
 * smoothScrollToPosition.
 */
package com.tv.goodapps.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

public class NGridView extends GridView {

	public NGridView(Context context) {
		super(context);
		super.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
	}

	public NGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
