/*
 * A single-line editor screen, set up from intent extras in onPostCreate: the label chooses the
 * title, the input type, the length limit, the default text and whether the emoji toggle shows.
 * The save button starts disabled and is enabled by the text watcher. On save, the trimmed text is
 * checked against per-label rules. It is then either returned to the caller as a RESULT_OK intent,
 * or, for the "授权码" label, sent to a server by postGrant. An emoji pager is built from a
 * comma-separated string resource, and tapping a cell inserts or deletes a bracketed token at the
 * cursor.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.adapter.AttachAdapter;
import com.mivaza.wai.adapter.EmojiAdapter;
import com.mivaza.wai.adapter.MyPagerAdapter;
import com.mivaza.wai.github.pager.CirclePageIndicator;
import com.mivaza.wai.github.pager.JazzyViewPager;
import com.mivaza.wai.utilhelper.T;
import com.mivaza.wai.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑昵称，账号，其它
 */
public class WxEditActivity extends SwipeBackActivity implements TextWatcher,
        View.OnClickListener {
    // 文本框是否被更改
    private boolean editChanged = false;
    private EditText myEdit;
    private TextView mWx_btn_copy;
    private RelativeLayout mWx_layout_copy;

    private TextView saveBtn;
    private CheckBox checkBox;
    /**
     * edit_type comes from the "edit_type" extra (default true) and only decides whether "昵称"
     * shows the emoji toggle. isNum is set in onPostCreate and makes save require FileInfo.isNum
     * to accept the text.
     */
    private boolean edit_type, isNum;
    private String label;
    private JazzyViewPager emojiJazzyPager;
    private CirclePageIndicator emojiIndicator;
    private LinearLayout wx_edit_attach_wrap;
    private ImageView mClear_btn;
    private MyProgressDialog progressDialog;
    /**
     * True only when the label is exactly "授权码". It switches save from returning a result to
     * calling postGrant.
     */
    private boolean isGrant = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_edit);

        progressDialog = new MyProgressDialog(WxEditActivity.this);
        saveBtn = (TextView) findViewById(R.id.wx_header_save_btn);
        myEdit = (EditText) findViewById(R.id.wx_single_edit);
        mWx_layout_copy = (RelativeLayout) findViewById(R.id.wx_layout_copy);
        mWx_btn_copy = (TextView) findViewById(R.id.wx_btn_copy);
        mWx_btn_copy.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.wx_footer_emoji);
        checkBox.setOnClickListener(this);

        emojiJazzyPager = (JazzyViewPager) findViewById(R.id.edit_attach_pager);
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.edit_attach_indicator);
        wx_edit_attach_wrap = (LinearLayout) findViewById(R.id.wx_edit_attach_wrap);
        mClear_btn = (ImageView) findViewById(R.id.btn_clear);
        mClear_btn.setOnClickListener(this);
        // The emoji pager is built for every label, but its wrapper only becomes visible through
        // the checkbox.
        initJazzyPager(emojiJazzyPager, emojiIndicator, "emoji");

        saveBtn.setVisibility(View.VISIBLE);
        // The listener is attached just below, so any setText in onPostCreate also fires
        // afterTextChanged and enables this button.
        saveBtn.setEnabled(false);
        saveBtn.setOnClickListener(this);
        myEdit.addTextChangedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SharedPreferences pref = MyApplication.getPreferences(this);
        Intent intent = getIntent();
        // May be null when the caller passes no "edit_val".
        String strText = intent.getStringExtra("edit_val");
        label = intent.getStringExtra("edit_label");
        isGrant =  "授权码".equals(label);
        edit_type = intent.getBooleanExtra("edit_type", true);
        if (isGrant) {
            titleTv.setText("输入授权码");
            saveBtn.setText("提交");
            mWx_layout_copy.setVisibility(View.VISIBLE);
        } else {
            // 设置文本框只能输入数字
            isNum = true;
            // Substring match on the label. For example, "语音秒数" and "新的朋友个数" contain "数", so they
            // become digits only, at most 6 characters.
            if (label.indexOf("数") != -1 || label.indexOf("蚂蚁") != -1) {
                myEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                myEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            } else if (label.indexOf("额") != -1 && label.indexOf("文案") == -1) {
                myEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                myEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            } else {
                isNum = false;
            }

            if (label.equals("昵称") && edit_type) {
                checkBox.setVisibility(View.VISIBLE);
            }
            if (label.equals("验证信息")) {
                checkBox.setVisibility(View.VISIBLE);
            }

            // Only the non-grant branch shows the passed value. The grant field starts empty.
            myEdit.setText(strText);
            titleTv.setText("编辑" + label);
        }

        // These label defaults run after the passed value is set, so they override "edit_val" for
        // these labels.
        if (label.equals("祝福语")) {
            myEdit.setText("恭喜发财，大吉大利！");
        }
        if (label.equals("我的保障文案")) {
            // The only default read from preferences, under the key "ali_" plus the label, with a
            // literal fallback.
            String str = pref.getString("ali_我的保障文案", "有保障更放心");
            myEdit.setText(str);
        }
        if (label.equals("红包文案")) {
            myEdit.setText("收到的钱可直接提现");
        }
        if (label.equals("红包用途")) {
            myEdit.setText("已存入零钱，可用于发红包");
        }
        if (label.equals("基金文案一")) {
            myEdit.setText("买入费率1折起");
        }
        if (label.equals("基金文案二")) {
            myEdit.setText("1600余只基金可选");
        }

        // Puts the cursor at the end, so typing appends.
        myEdit.setSelection(myEdit.getText().length());
    }

    @Override
    public void onClick(View view) {
        // Checks run in order, and the first failure shows a toast and returns without saving.
        if (view == saveBtn) {
            String str = myEdit.getText().toString().trim();
            // "红包文案" is the only label that may be saved empty.
            if (TextUtils.isEmpty(str) && !label.equals("红包文案")) {
                toast("请输入" + label);
                return;
            }
            // The three labels with limits below are all numeric under the onPostCreate rules, so
            // parseFloat only sees text that passed this check.
            if (isNum && !FileInfo.isNum(str)) {
                toast("请输入正确地数字");
                return;
            }
            // The limits are strict: 60, 200 and 100 themselves are accepted.
            if (label.equals("语音秒数") && Float.parseFloat(str) > 60) {
                toast("语音秒数不得超过60秒");
                return;
            }
            if (label.equals("红包金额") && Float.parseFloat(str) > 200) {
                toast("红包金额不得超过200元");
                return;
            }
            if (label.equals("新的朋友个数") && Float.parseFloat(str) > 100) {
                toast("一次添加不得超过100");
                return;
            }
            if (label.equals("昵称") && str.equals("微信支付")) {
                toast("含有非法昵称，请重试");
                return;
            }
            // In grant mode the screen stays open until the server replies.
            if (isGrant) {
				postGrant( str);
            } else {
                // The label is sent back so the caller knows which field changed. "val" holds the
                // trimmed text.
                Intent intent = new Intent();
                intent.putExtra("edit_label", label);
                intent.putExtra("val", str);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        if(view == checkBox){
            // Hides the panel and then reshows it when checked, so visibility follows the checkbox
            // state.
            wx_edit_attach_wrap.setVisibility(View.GONE);
            if (checkBox.isChecked()) {
                wx_edit_attach_wrap.setVisibility(View.VISIBLE);
            }
        }
        if (view == mClear_btn) {
            // Clearing fires afterTextChanged, which hides the clear button. Save stays enabled.
            myEdit.setText("");

        }

        if (view == mWx_btn_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies a fixed string, not the field's text.
            clipboard.setText("demo_wx_0001");
            T.tshort(WxEditActivity.this, "微信号已成功复制到剪切板");
        }
    }

    private void toast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }



    public void postGrant(String grant) {
//        session_id	当前登录用户的session_id
//        grand	授权码

        RequestParams params = new RequestParams();
        // An empty session id is sent when none is stored.
        String sessionId = MyApplication.getPreferences(this).getString("session_id", "");
        params.put("session_id", sessionId);
        params.put("grand", grant);
        AsyncHttpClient client = new AsyncHttpClient();
        // The dialog is dismissed only inside onSuccess.
        progressDialog.show();
        client.get("http://app.example/index/check_grand", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(content);
                    Log.e("******", json.toString());
                    String status = json.getString("status");
                    // On "SUCCESS" the activity sets MyApplication.zyydGrant to 1 and finishes
                    // without setting a result. Any other status shows the server's "msg".
                    if ("SUCCESS".equals(status)) {
                        toast("授权成功");
                        MyApplication.zyydGrant = 1;
                        finish();
                    } else {
                        toast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged. The dialog is already dismissed and
                    // the screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The first change of any kind enables save for the rest of the screen's life, even if the
        // text is later cleared.
        if (!editChanged) {
            saveBtn.setEnabled(true);
            editChanged = true;
        }
        // The clear button shows only while the field has text.
        if(myEdit.getText().toString() != null && !myEdit.getText().toString().equals("")) {
            mClear_btn.setVisibility(View.VISIBLE);
        } else {
            mClear_btn.setVisibility(View.GONE);
        }
    }

    // 表情，附件公共设置方法
    private void initJazzyPager(JazzyViewPager myViewPage,
                                CirclePageIndicator indicator, String type) {
        Resources res = getResources();
        // The resource name is "wx_" + type + "s", so "emoji" reads "wx_emojis".
        int id = res.getIdentifier("wx_" + type + "s", "string",
                getPackageName());
        String[] strArr = getResources().getString(id).split(",");
        // Emoji pages hold 20 cells in 7 columns. Other types hold 8 in 4. The page size shrinks
        // when there are fewer items than one page.
        int pageSize = 8, columns = 4;
        if (type.equals("emoji")) {
            pageSize = 20;
            columns = 7;
        }
        if (pageSize > strArr.length) {
            pageSize = strArr.length;
        }
        int[] idArr = new int[pageSize];
        String[] txtArr = new String[pageSize];
        List<View> listGrid = new ArrayList<View>();
        int i = 0;
        for (String txt : strArr) {
            // mod is the slot in the current page. i becomes the 1-based item number, so the third
            // entry uses drawable "emoji_3".
            int mod = i % pageSize;
            i++;
            idArr[mod] = res.getIdentifier(type + "_" + i, "drawable",
                    getPackageName());
            txtArr[mod] = txt;
            // A page is flushed when its last slot is filled or the last item is reached. For
            // example, 45 emoji give pages of 20, 20 and 5.
            if (mod + 1 == pageSize || i == strArr.length) {
                BaseAdapter adapter;
                if (type.equals("emoji")) {
                    adapter = new EmojiAdapter(this, idArr, txtArr);
                } else {
                    adapter = new AttachAdapter(this, idArr, txtArr);
                }
                listGrid.add(getPagerGridView(columns, adapter));

                // The next arrays are sized to the remaining items, capped at the page size. After
                // 40 of 45 items they hold 5, so the final page has no empty trailing slots.
                int next = strArr.length - i;
                if (next > pageSize) {
                    next = pageSize;
                }
                idArr = new int[next];// 清空、初始化，控制倒数两页不为空
                txtArr = new String[next];
            }
        }
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(listGrid,
                myViewPage);
        myViewPage.setAdapter(myPagerAdapter);
        // The indicator is bound after the adapter is set, so it sees the page count.
        myViewPage.setCurrentItem(0);
        indicator.setViewPager(myViewPage);
    }

    // 获取设置好参数的GridView
    private GridView getPagerGridView(int columns, BaseAdapter adapter) {
        GridView gv = new GridView(this);
        gv.setNumColumns(columns);
        // 取消点击时的黄色背景
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 设置背景颜色
        gv.setBackgroundColor(Color.TRANSPARENT);
        // 解决部分底下有颜色的问题
        gv.setCacheColorHint(Color.TRANSPARENT);
        // 加上相应的间距
        gv.setVerticalSpacing(30);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 设置gridView的属性
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Cells carry their text and resource id as view tags. A cell with no text tag is
                // ignored.
                String emojiStr = (String) view.getTag(R.id.emoji_tag_txt);
                if (emojiStr != null) {
                    int emojiResId = (int) view.getTag(R.id.emoji_tag_resId);
                    setClickEmoji(emojiStr, emojiResId);
                }

            }

        });
        return gv;
    }

    // 表情对应的点击事件
    private void setClickEmoji(String emojiStr, int emojiResId) {
        // The entry "删除" acts as backspace. Every other entry is inserted as "[text]".
        String bracket = "[" + emojiStr + "]";
        if (emojiStr.equals("删除")) {
            int first = myEdit.getSelectionStart();
            String content = myEdit.getText().toString();
            // At cursor position 0 there is nothing to delete.
            if (first > 0) {
                String str = content.substring(first - 1, first);// 找最后一个字符
                if ("]".equals(str)) {// 如果最后一个字符是]
                    // A "]" before the cursor deletes back to the nearest "[" to remove the whole
                    // token. For example, "ab[x]" with the cursor at 5 finds index 2 and leaves
                    // "ab".
                    int index = content.substring(0, first).lastIndexOf("[");
                    // 没有对应的[时只删除这一个字符
                    myEdit.getText().delete(index >= 0 ? index : first - 1, first);
                } else {
                    myEdit.getText().delete(first - 1, first);
                }
            }
        } else {
            String content = myEdit.getText().toString();
            int index = myEdit.getSelectionStart();
            StringBuilder str = new StringBuilder(content);
            str.insert(index, bracket);

            // The whole text is rebuilt through FileInfo.getEmojiStr, which replaces the field's
            // content and fires the text watcher.
            myEdit.setText(FileInfo.getEmojiStr(this, str.toString()));
            // The cursor goes after the inserted token. For example, inserting "[x]" at position 2
            // sets the selection to 5.
            int next = index + bracket.length();
            myEdit.setSelection(next);
        }
    }

}
