package com.mivaza.wai.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.mivaza.wai.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 转账时间选择：OK时回调所选时间及其延迟后的时间
 */
public class DateTimePicker {
    private WxTimePicker picker;
    private AlertDialog dialog;
    private int delayMinutes = 0;

    public interface OnDialogListener {
        void onOk(String time, String delayTime);
    }

    public DateTimePicker(Activity activity, final OnDialogListener listener) {
        picker = new WxTimePicker(activity);
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        View view = picker.getDateTimePicker();
        dialog.show();
        dialog.getWindow().setContentView(view);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.dialog_ok) {
                    listener.onOk(getPickDateTime(), getPickDateTime(delayMinutes));
                }
            }
        };
        ((Button) view.findViewById(R.id.dialog_ok)).setOnClickListener(clickListener);
        ((Button) view.findViewById(R.id.dialog_cancel)).setOnClickListener(clickListener);
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    public String getPickDateTime() {
        return format(0);
    }

    /**
     * 所选时间之后minutes分钟
     */
    public String getPickDateTime(int minutes) {
        delayMinutes = minutes;
        return format(minutes);
    }

    private String format(int minutes) {
        Calendar c = picker.getPickCalendar();
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
    }
}
