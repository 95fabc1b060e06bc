/*
 * Shows a dialog with five wheels for month, day, hour, minute and second, each starting at the
 * current time, and turns the picked values into display text. The day wheel's range follows the
 * selected month and whether the current year is a leap year. The two-argument constructor builds
 * the dialog and wires OK and cancel; only OK calls the listener, with the same text for both
 * arguments. The one-argument constructor creates no dialog, so show() needs the other one.
 */
package com.mivaza.wai.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mivaza.wai.R;
import com.mivaza.wai.view.wheelview.NumericWheelAdapter;
import com.mivaza.wai.view.wheelview.OnWheelChangedListener;
import com.mivaza.wai.view.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class HongbaoTimePicker {
    private WheelView wv_hours;
    private WheelView wv_mins;
    private WheelView wv_seconds;
    private WheelView wv_month;//左起第一个
    private WheelView wv_day;//左起第二个
    private OnDialogListener onDialogListener;
    private AlertDialog dialog;
    private Context context;
    public HongbaoTimePicker(Context context) {
        this.context=context;
    }

    /**
     * The dialog is shown once so its window exists before setContentView replaces the content,
     * then dismissed at the end, so the picker opens only when show() is called.
     */
    public HongbaoTimePicker(Context context,OnDialogListener dialogListener) {
        this.context=context;
        this.onDialogListener=dialogListener;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        View view = getDateTimePicker();
        dialog.show();
        dialog.getWindow().setContentView(view);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog; the listener is notified only for OK and only if
                // one was given.
                dialog.dismiss();
                if (v.getId() == R.id.dialog_ok) {
                    if (onDialogListener != null) {
                        onDialogListener.onOk(getPickDateTime(),getPickDateTime());
                    }
                }
            }
        };
        ok.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
    /**
     * Inflates the wheel layout and sets each wheel to now. Wheels hold indices, not values: month
     * and day start at 1, so on March 5 the month index is 2 and the day index 4, while hour,
     * minute and second start at 0 and index equals value. The year is read once and only used for
     * the February length.
     */
    public View getDateTimePicker() {
        View view;
        Calendar calendar = Calendar.getInstance();
        final int month_true = calendar.get(Calendar.MONTH);
        final int day_true = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        final int year = calendar.get(Calendar.YEAR);

        // Month numbers kept as strings, so the checks compare String.valueOf of the 1-based
        // month.
        final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };//大月
        final String[] months_little = { "4", "6", "9", "11" };//小月

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_wx_time, null);

        /*月*/
        wv_month = (WheelView) view.findViewById(R.id.show);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));//min max
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        wv_month.setCurrentItem(month_true);

        /*日*/
        wv_day = (WheelView) view.findViewById(R.id.month);
        wv_day.setCyclic(true);//是否可循环滑动
//        判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month_true + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month_true + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        wv_day.setCurrentItem(day_true - 1);

        /*时*/
        wv_hours = (WheelView) view.findViewById(R.id.daylay);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        wv_hours.setLabel("时");
        wv_hours.setCurrentItem(hour);

        /*分*/
        wv_mins = (WheelView) view.findViewById(R.id.hour);
        // "%02d" pads minute labels to two digits, so 7 shows as 07.
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setLabel("分");
        wv_mins.setCurrentItem(minute);

        /*秒*/
        wv_seconds = (WheelView) view.findViewById(R.id.mins);
        wv_seconds.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_seconds.setCyclic(true);
        wv_seconds.setLabel("秒");
        wv_seconds.setCurrentItem(second);

        /*添加"月"监听*/
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            // newValue is the month index 0 to 11; the day adapter is rebuilt with the new month's
            // length using the year from setup. The day wheel's position is not reset here.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
//                判断大小月及是否闰年,用来确定"日"的数据
                int month_num = newValue + 1;
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wv_month.addChangingListener(wheelListener_month);

        return view;
    }

    /**
     * Builds the result text from the wheel indices. If the picked month and day match today it
     * gives the time with seconds, otherwise month, day, hour and minute: today at 14:07:09 gives
     * "14:07:09", while March 6 at that time gives "3月6日  14:07". The year is not compared.
     */
    public String getPickDateTime(){
        // "00" pads single digits, so 7 becomes "07".
        DecimalFormat decimal = new DecimalFormat("00");
        int hour = wv_hours.getCurrentItem();
        int month= (wv_month.getCurrentItem()+1);
        int day= (wv_day.getCurrentItem()+1);
        String result;
        //获得当前时间
        Calendar calendar = Calendar.getInstance();
        int day_true = calendar.get(Calendar.DATE);
        int month_true = calendar.get(Calendar.MONTH)+1;
        Log.i("nihao",String.valueOf(month_true));
        Log.i("nihao",String.valueOf(month));
        // 选中当天时只显示时分秒，否则显示月日和时分
        if((day_true==day)&&(month_true==month)){
            result = decimal.format(hour)+":"
                    +decimal.format(wv_mins.getCurrentItem())+":"
                    +decimal.format(wv_seconds.getCurrentItem());
        }else {
            result = month + "月" + day + "日"+"  "
                    + decimal.format(hour) + ":"
                    + decimal.format(wv_mins.getCurrentItem());
        }
        return result;
    }
    /**
     * Receives the picked text; this picker passes the same string as dateTime and displayTime.
     */
    public interface OnDialogListener {
        void onOk(String dateTime, String displayTime);
    }
}
