/*
 * Shows a long-duration toast built from the toast_item layout, with msg written into its
 * toast_text view.
 */
package com.tv.goodapps.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tv.goodapps.R;

public class Toaster {
	public static void showToast(Context context, String msg){
		// Inflated with no parent, so the layout root's own layout attributes are not applied.
		View toastView = LayoutInflater.from(context).inflate(R.layout.toast_item, null);
		((TextView)toastView.findViewById(R.id.toast_text)).setText(msg);
		
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		// Centered, then offset by fixed raw pixels that DisplayUtil does not scale.
		toast.setGravity(Gravity.CENTER, 17, 280);
		toast.setView(toastView);
		toast.show();
	}
	
}
