/*
 * Shows toasts through one shared sToast, so each message from show cancels the previous one
 * instead of queueing behind it. The public show posts its work to the main looper, so it can be
 * called from any thread. showCustom builds a separate, centred toast from the toast_custom
 * layout. That toast is not stored in sToast, so cancel never affects it.
 */
package com.fenvoro.tourist.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.tourist.R;

public class ToastUtils {
	private static Toast sToast;
	/**
	 * This handler is bound to the main looper when the class loads, so every Runnable posted by
	 * show runs on the UI thread.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());

	public static void show(final Context context, final String msg) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				show(context, msg, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void showCustom(final Context context, final String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
		TextView title = (TextView)view.findViewById(R.id.toast_tv);
		title.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Expects to run on the main thread, where the public show sends it, because it reads and
	 * replaces the shared sToast without synchronisation.
	 */
	private static void show(Context context, String text, int duration) {
		cancel();

		sToast = Toast.makeText(context, text, duration);
		sToast.setGravity(Gravity.CENTER, 0, 0);
		sToast.show();
	}

	public static void cancel() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}
}
