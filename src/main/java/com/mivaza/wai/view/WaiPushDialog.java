package com.mivaza.wai.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.widget.Toast;

import ren.helloworld.upgrade.PushMsg;

/**
 * 推送消息对话框：查看打开链接，复制内容到剪切板，知道了关闭
 */
public class WaiPushDialog {

    public WaiPushDialog(final Activity activity, PushMsg pushMsg) {
        final PushMsg.DataEntity data = pushMsg.getData();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(data.getDescribe());
        if (data.getView().getCheck() == 1) {
            builder.setPositiveButton(data.getView().getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getView().getContent())));
                }
            });
        }
        if (data.getCopy().getCheck() == 1) {
            builder.setNeutralButton(data.getCopy().getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(data.getCopy().getContent());
                    Toast.makeText(activity, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (data.getKnow().getCheck() == 1) {
            builder.setNegativeButton(data.getKnow().getText(), null);
        }
        builder.show();
    }
}
