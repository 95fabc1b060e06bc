package com.mivaza.wai.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivaza.wai.R;

/**
 * 选项列表对话框，创建即显示，点选后回调并关闭
 */
public class WxChooseDialog extends Dialog {

    public interface OnCallback {
        void onItemClick(int index, String txt);
    }

    public WxChooseDialog(Context context, final String[] items, final OnCallback callback) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.wx_dialog_choose);
        setCanceledOnTouchOutside(true);
        ListView list = (ListView) findViewById(R.id.wx_dialog_choose_list);
        list.setAdapter(new ArrayAdapter<>(context, R.layout.wx_dialog_choose_item, R.id.wx_choose_txt, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                callback.onItemClick(position, items[position]);
            }
        });
        show();
    }
}
