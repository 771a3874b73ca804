package cn.m15.connectme.utils;

import android.widget.Toast;

import cn.m15.connectme.MyApplication;

/**
 * 吐丝工具类
 *
 */
public class ToastUtils {

    /**
     * 显示吐丝
     *
     * @param duration   显示时间
     * @param toastMsg 显示的吐丝内容
     */
    private static void showToast(int duration, String toastMsg) {
        // Uses the application context, so it can be called without an Activity. The calling
        // thread needs a Looper.
        Toast.makeText(MyApplication.instance, toastMsg, duration).show();
    }

    /**
     * 显示长时间吐丝
     *
     * @param toastMsg 显示的吐丝内容
     */
    public static void showLong(String toastMsg) {
        showToast(Toast.LENGTH_LONG, toastMsg);
    }

    /**
     * 显示短时间吐丝
     *
     * @param toastMsg 显示的吐丝内容
     */
    public static void showShort(String toastMsg) {
        showToast(Toast.LENGTH_SHORT, toastMsg);
    }

}
