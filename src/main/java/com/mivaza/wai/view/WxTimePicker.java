package com.mivaza.wai.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.R;
import com.mivaza.wai.view.wheelview.NumericWheelAdapter;
import com.mivaza.wai.view.wheelview.OnWheelChangedListener;
import com.mivaza.wai.view.wheelview.WheelView;

import java.util.Calendar;

/**
 * 消息时间编辑器：年月日时分五个滚轮，结果为聊天时间栏的格式
 */
public class WxTimePicker {
    private Context context;
    private WheelView wvYear, wvMonth, wvDay, wvHour, wvMins;
    private int startYear;

    public WxTimePicker(Context context) {
        this.context = context;
    }

    public View getDateTimePicker() {
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR) - 5;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_time, null);
        wvYear = setupWheel(view, R.id.year, new NumericWheelAdapter(startYear, startYear + 10), "年", 5);
        wvMonth = setupWheel(view, R.id.month, new NumericWheelAdapter(1, 12), "月", calendar.get(Calendar.MONTH));
        wvDay = setupWheel(view, R.id.day, new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DATE)), "日",
                calendar.get(Calendar.DATE) - 1);
        wvHour = setupWheel(view, R.id.hour, new NumericWheelAdapter(0, 23), "时", calendar.get(Calendar.HOUR_OF_DAY));
        wvMins = setupWheel(view, R.id.mins, new NumericWheelAdapter(0, 59, "%02d"), "分", calendar.get(Calendar.MINUTE));
        OnWheelChangedListener dayRange = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar c = Calendar.getInstance();
                c.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
                wvDay.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DATE)));
            }
        };
        wvYear.addChangingListener(dayRange);
        wvMonth.addChangingListener(dayRange);
        return view;
    }

    private WheelView setupWheel(View view, int id, NumericWheelAdapter adapter, String label, int current) {
        WheelView wheel = (WheelView) view.findViewById(id);
        wheel.setAdapter(adapter);
        wheel.setCyclic(id != R.id.year);
        wheel.setLabel(label);
        wheel.setCurrentItem(current);
        return wheel;
    }

    /**
     * 选中的时刻
     */
    public Calendar getPickCalendar() {
        Calendar c = Calendar.getInstance();
        c.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
                wvHour.getCurrentItem(), wvMins.getCurrentItem(), 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 当天只显示时段和时分，其它日期前加月日
     */
    public String getPickDateTime() {
        Calendar pick = getPickCalendar();
        Calendar now = Calendar.getInstance();
        String time = FileInfo.getRelTime(pick.getTimeInMillis());
        if (pick.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return pick.get(Calendar.YEAR) + "年" + (pick.get(Calendar.MONTH) + 1) + "月" + pick.get(Calendar.DATE) + "日 " + time;
        } else if (pick.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            return (pick.get(Calendar.MONTH) + 1) + "月" + pick.get(Calendar.DATE) + "日 " + time;
        }
        return time;
    }

    /**
     * 选中的时刻是否在将来
     */
    public boolean isdateout() {
        return getPickCalendar().getTimeInMillis() > System.currentTimeMillis();
    }

    public View getTimeoutView() {
        return LayoutInflater.from(context).inflate(R.layout.dialog_time_out, null);
    }
}
