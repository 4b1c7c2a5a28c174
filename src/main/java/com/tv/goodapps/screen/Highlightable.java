/*
 * Contract for views that draw differently while they hold focus.
 */
package com.tv.goodapps.screen;

public interface Highlightable {
	public void setHighlighted(boolean highlighted);
}
