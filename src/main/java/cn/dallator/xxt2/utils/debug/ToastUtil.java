/*
 * Shows short messages as Android toasts in two ways. The plain showMessage and showToast
 * overloads build a new system toast on each call. The showMessage overloads that take a duration
 * instead reuse one shared toast with a custom layout. initToast creates that toast and its text
 * view on first use and keeps them in static fields, so later calls only change the text and
 * duration before showing it again.
 */
package cn.dallator.xxt2.utils.debug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.xxt2.R;

/**
 * Toast 工具类
 */
public class ToastUtil {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static Object synObj = new Object();

    private static TextView textView;

    private static LayoutInflater inflater;

    public static void showMessage(Context act, String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context act, int msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first call builds the toast with this Context. Later calls keep that toast, whichever
     * Context they pass, and only update its text and duration.
     */
    public static void showMessage(Context act, String msg, int len) {
        if (toast == null) {
            initToast(act);
        }
        textView.setText(msg);
        toast.setDuration(len);
        toast.show();
    }

    public static void showMessage(Context act, int msg, int len) {
        if (toast == null) {
            initToast(act);
        }
        // The string id is resolved with the caller's Context, not the one the shared toast was
        // built with.
        textView.setText(act.getResources().getString(msg));
        toast.setDuration(len);
        toast.show();
    }

    /**
     * Inflates R.layout.toast_msg and keeps its toastTv view, so the showMessage overloads can
     * change the text without inflating again. The toast is placed at the bottom centre with a y
     * offset of 100.
     */
    private static void initToast(Context context) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_msg, null);
        textView = (TextView) view.findViewById(R.id.toastTv);
        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }
    /**
     * 显示时间短的提示
     *
     * @param context
     * @param resId
     */
    public static void showToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId));
    }

    /**
     * 显示时间短的提示
     *
     * @param context
     * @param content
     */
    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
