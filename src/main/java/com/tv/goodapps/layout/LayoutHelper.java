/*
 * Builds RelativeLayout.LayoutParams from coordinates on the design canvas and scales them to the
 * screen through DisplayUtil. createLayoutParams places a view through left and top margins;
 * createRuleParams positions it relative to another view id from a bit mask.
 * DisplayUtil.initScreenSize must run first, or every scaled value comes out 0.
 */
package com.tv.goodapps.layout;

import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.tv.goodapps.util.DisplayUtil;

public class LayoutHelper {
	/**
	 * 创建静态位置约束
	 */
	public static LayoutParams createLayoutParams(int x, int y, int w, int h) {
		// Passing 0 for both extra factors gives plain proportional scaling.
		return createLayoutParams(x, y, w, h, 0, 0);
	}

	/**
	 * 创建静态位置约束
	 */
	public static LayoutParams createLayoutParams(int x, int y, int w, int h, float im, float disY) {
		// With both factors 0, x=960 stays 960 on a 1920-wide screen and becomes 640 on a
		// 1280-wide one.
		x = DisplayUtil.scaleWidth(x, im);
		y = DisplayUtil.scaleHeight(y, disY);
		// 填充父控件做特殊处理，修改宽高值
		if (w != -1) {
			if (w == -2) {
				w = -1;
			} else {
				w = DisplayUtil.scaleWidth(w, im);
			}
		} else {
			w = -2;
		}
		if (h != -1) {
			if (h == -2) {
				h = -1;
			} else {
				h = DisplayUtil.scaleHeight(h, disY);
			}
		} else {
			h = -2;
		}
		LayoutParams params = new LayoutParams(w, h);
		// Only the left and top margins are set, so the view is placed from the parent's top-left
		// corner.
		params.setMargins(x, y, 0, 0);
		return params;
	}

	/**
	 * 创建对齐约束,不需要传入高度
	 * 
	 * @param id
	 *            参照控件id
	 * @param mx
	 *            x轴中的margin值
	 * @param my
	 *            y轴中的margin值
	 * @param rule
	 *            规则，以下标志位的任意位或运算：
	 *            1左对齐,2顶对齐,4右对齐,8底对齐,16在其左侧,32在其上方,
	 *            64在其右侧,128在其下方,256水平居中,512垂直居中
	 */
	public static LayoutParams createRuleParams(int id, int mx, int my, int rule) {
		// Always wraps its content; only the margins are scaled.
		LayoutParams params = new LayoutParams(-2, -2);
		// Each set bit adds one rule against id. For example, 0x81 (1|128) aligns the left edges
		// and places the view below the reference view.
		if ((rule & 1) == 1) {
			params.addRule(RelativeLayout.ALIGN_LEFT, id);
		}
		if ((rule & 2) == 2) {
			params.addRule(RelativeLayout.ALIGN_TOP, id);
		}
		if ((rule & 4) == 4) {
			params.addRule(RelativeLayout.ALIGN_RIGHT, id);
		}
		if ((rule & 8) == 8) {
			params.addRule(RelativeLayout.ALIGN_BOTTOM, id);
		}
		if ((rule & 0x10) == 0x10) {
			params.addRule(RelativeLayout.LEFT_OF, id);
		}
		if ((rule & 0x20) == 0x20) {
			params.addRule(RelativeLayout.ABOVE, id);
		}
		if ((rule & 0x40) == 0x40) {
			params.addRule(RelativeLayout.RIGHT_OF, id);
		}
		if ((rule & 0x80) == 0x80) {
			params.addRule(RelativeLayout.BELOW, id);
		}
		// The two centering bits ignore id and center the view within the parent.
		if ((rule & 0x100) == 0x100) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);// 参照父级控件水平居中
			
		}
		if ((rule & 0x200) == 0x200) {
			params.addRule(RelativeLayout.CENTER_VERTICAL);// 参照父级控件垂直居中
		}
		// 设置边距
		params.setMargins(DisplayUtil.scaleWidth( mx), DisplayUtil.scaleHeight( my), 0, 0);
		return params;
	}
	
}
