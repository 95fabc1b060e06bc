/*
 * Single-field editor screen that either edits one labelled value and returns it to the caller,
 * or, when the label is the authorization-code label, submits the typed code to a remote service.
 * onCreate wires the views and builds the emoji pager. onPostCreate then reads the intent extras,
 * decides the mode and input limits, and fills the field, so the label is only available after
 * onCreate. Text changes drive the save and clear buttons, and emoji grid taps insert or delete
 * bracketed tokens at the cursor. The save click validates the text, then either calls postGrant
 * or sets a RESULT_OK result and finishes.
 */
package com.mivaza.wai.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.FileInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.adapter.AttachAdapter;
import com.mivaza.wai.adapter.EmojiAdapter;
import com.mivaza.wai.adapter.MyPagerAdapter;
import com.mivaza.wai.github.pager.CirclePageIndicator;
import com.mivaza.wai.github.pager.JazzyViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 编辑单项文本内容，或输入授权码
 */
public class AliEditActivity extends SwipeBackActivity implements TextWatcher, View.OnClickListener {

    /**
     * Label from the intent; it selects the mode, keyboard type, validation and fixed default
     * texts, and is echoed back in the result.
     */
    private String label;
    private boolean edit_type;

    private TextView saveBtn;
    private EditText myEdit;

    /**
     * True only when the label equals the authorization-code label; save then submits to the
     * server instead of returning a result.
     */
    private boolean isGrant = false;
    private MyProgressDialog progressDialog;
    /**
     * Set on the first text change, so the save button is enabled once and then stays enabled.
     */
    private boolean editChanged = false;
    /**
     * True when the label picked a numeric keyboard; save then also checks the text with
     * FileInfo.isNum.
     */
    private boolean isNum;
    private CheckBox checkBox;
    private LinearLayout wx_edit_attach_wrap;
    private JazzyViewPager emojiJazzyPager;
    private CirclePageIndicator emojiIndicator;
    private ImageView mclear_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wx_edit);
        progressDialog = new MyProgressDialog(this);

        saveBtn = (TextView) findViewById(R.id.wx_header_save_btn);
        myEdit = (EditText) findViewById(R.id.wx_single_edit);
        checkBox = (CheckBox) findViewById(R.id.wx_footer_emoji);
        checkBox.setOnClickListener(this);
        emojiJazzyPager = (JazzyViewPager) findViewById(R.id.edit_attach_pager);
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.edit_attach_indicator);
        wx_edit_attach_wrap = (LinearLayout) findViewById(R.id.wx_edit_attach_wrap);
        mclear_btn = (ImageView) findViewById(R.id.btn_clear);

        // 清空文本框
        mclear_btn.setOnClickListener(this);
        //初始化emoji列表gridPager
        initJazzyPager(emojiJazzyPager, emojiIndicator, "emoji");


        saveBtn.setVisibility(View.VISIBLE);
        // Disabled until afterTextChanged first runs; the watcher is attached below, so any
        // setText in onPostCreate already enables it.
        saveBtn.setEnabled(false);
        saveBtn.setOnClickListener(this);
        myEdit.addTextChangedListener(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SharedPreferences pref = MyApplication.getPreferences(this);
        Intent intent = getIntent();
        String curVal = intent.getStringExtra("edit_val");
        label = intent.getStringExtra("edit_label");

        // An exact string match decides the mode for the whole screen.
        isGrant = "授权码".equals(label);

        edit_type = intent.getBooleanExtra("edit_type", true);
        if (isGrant) {
            titleTv.setText("输入授权码");
            saveBtn.setText("提交");

        } else {
            isNum = true;
            // Labels containing 数 or 蚂蚁 get an integer keyboard capped at 6 characters; labels
            // containing 额 but not 文案 get a decimal keyboard capped at 10; all others stay free
            // text with isNum false. setFilters replaces any filters set in the layout.
            if (label.indexOf("数") != -1 || label.indexOf("蚂蚁") != -1) {
                myEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                myEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            } else if (label.indexOf("额") != -1 && label.indexOf("文案") == -1) {
                myEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                myEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            } else {
                isNum = false;
            }
            // This setText fires afterTextChanged, which enables the save button before the user
            // types anything.
            myEdit.setText(curVal);
            titleTv.setText("编辑" + label);

        }

        // These two labels override the passed value: one always gets a fixed greeting, the other
        // gets the saved preference under key ali_我的保障文案 or a built-in default.
        if (label.equals("祝福语")) {
            myEdit.setText("恭喜发财，大吉大利！");
        }
        if (label.equals("我的保障文案")) {
            myEdit.setText(pref.getString("ali_我的保障文案", "《槑计划》(第..."));
        }
        // 光标移动到字尾
        myEdit.setSelection(myEdit.getText().length());

    }

    @Override
    public void onClick(View view) {

        // Save: empty or whitespace-only text is rejected with a prompt naming the label; the
        // trimmed text is what gets validated and returned.
        if (view == saveBtn) {
            String txt = myEdit.getText().toString().trim();
            if (TextUtils.isEmpty(txt)) {
                toast("请输入" + label);
                return;
            }
            // Only the voice-seconds label gets the 60-second cap, checked by parsing the trimmed
            // text as an integer, so 61 is refused and 60 passes.
            if (label.equals("语音秒数") && Integer.parseInt(txt) > 60) {
                toast("语音秒数不得超过60秒");
                return;
            }
            if (isGrant) {
                postGrant(txt);
            } else {
                if (isNum && !FileInfo.isNum(txt)) {
                    toast("请输入正确地数字");
                    return;
                }
                // edit_label lets the caller tell which field was edited; val carries the trimmed
                // text.
                Intent intent = new Intent();
                intent.putExtra("edit_label", label);
                intent.putExtra("val", txt);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        // 选择表情面板
        if (view == checkBox) {
            // Hide first, then show only if checked, so after each tap the panel follows the
            // checkbox state.
            wx_edit_attach_wrap.setVisibility(View.GONE);

            if (checkBox.isChecked()) {
                wx_edit_attach_wrap.setVisibility(View.VISIBLE);
            }
        }
        if (view == mclear_btn) {
            // Clearing fires afterTextChanged, which hides this clear button again.
            myEdit.setText("");
        }


    }

    private void toast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the typed code and the stored session id (empty if none is saved) as a GET request;
     * the progress dialog stays up until the success callback dismisses it.
     */
    public void postGrant(String code) {
        RequestParams params = new RequestParams();

        SharedPreferences pref = MyApplication.getPreferences(this);
        String sessionId = pref.getString("session_id", "");
        params.put("session_id", sessionId);
        params.put("grand", code);
        AsyncHttpClient client = new AsyncHttpClient();
        progressDialog.show();
        client.get("https://app.service.example/index/check_grand", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String s) {
                super.onSuccess(statusCode, s);
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(s);
                    String status = json.getString("status");
                    // A SUCCESS status sets MyApplication.zyydGrant to 1 and closes the screen
                    // without setting a result; any other status shows the server's msg text.
                    if ("SUCCESS".equals(status)) {
                        toast("授权成功");
                        MyApplication.zyydGrant = 1;
                        finish();
                    } else {
                        toast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // editChanged makes enabling a one-time step; later edits, even ones that empty the field,
        // leave save enabled, and onClick handles the empty case.
        if (!editChanged) {
            saveBtn.setEnabled(true);
            editChanged = true;
        }

        // The clear button is shown only while the field has text.
        if (myEdit.getText().toString() != null && !myEdit.getText().toString().equals("")) {
            mclear_btn.setVisibility(View.VISIBLE);
        } else {
            mclear_btn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds grid pages from a comma-separated string resource named wx_<pagerName>s, where item n
     * (counted from 1) uses drawable <pagerName>_n. Emoji pages hold 20 items in 7 columns, other
     * pages 8 items in 4 columns, with the page size capped at the item count. For example, 45
     * emoji flush pages at i = 20, 40 and 45, giving pages of 20, 20 and 5 items.
     */
    private void initJazzyPager(JazzyViewPager pager, CirclePageIndicator indicator, String pagerName) {
        Resources res = getResources();
        int arrResId = res.getIdentifier("wx_" + pagerName + "s", "string", getPackageName());
        String[] resArr = getResources().getString(arrResId).split(",");

        int pageSize = pagerName.equals("emoji") ? 20 : 8;
        int colNum = pagerName.equals("emoji") ? 7 : 4;
        pageSize = pageSize > resArr.length ? resArr.length : pageSize;

        int[] idArr = new int[pageSize];
        String[] txtArr = new String[pageSize];
        int i = 0;
        BaseAdapter itemAdapter;
        List<View> listGrid = new ArrayList<>();
        for (String txt : resArr) {
            // pos is the slot on the current page; pageSize does not change after the cap, so
            // slots restart at 0 on each page.
            int pos = i % pageSize;
            i++;
            idArr[pos] = res.getIdentifier(pagerName + "_" + i, "drawable", getPackageName());
            txtArr[pos] = txt;
            // A page is flushed when its last slot fills or the last item is reached, so a short
            // final page is still added.
            if (pos + 1 == pageSize || i == resArr.length) {
                if (pagerName.equals("emoji")) {
                    itemAdapter = new EmojiAdapter(this, idArr, txtArr);
                } else {
                    itemAdapter = new AttachAdapter(this, idArr, txtArr);
                }

                listGrid.add(getPagerGridView(colNum, itemAdapter));
                // 下一页的实际大小，页大小本身保持不变
                int rest = resArr.length - i > pageSize ? pageSize : resArr.length - i;
                // Fresh arrays are needed because each adapter keeps the arrays it was given, and
                // reusing them would overwrite earlier pages. rest sizes the next page: with 45
                // items, after i = 40 it is 5.
                idArr = new int[rest];
                txtArr = new String[rest];
            }
        }
        MyPagerAdapter adapter = new MyPagerAdapter(listGrid, pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        indicator.setViewPager(pager);
    }

    /**
     * Wraps one page adapter in a full-size grid with a transparent selector, background and cache
     * hint, so tapped cells and scrolling show no highlight or tint.
     */
    private GridView getPagerGridView(int colNum, BaseAdapter adapter) {
        GridView gv = new GridView(this);
        gv.setNumColumns(colNum);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setVerticalSpacing(30);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gv.setLayoutParams(params);
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Cells without a text tag are ignored; otherwise the text and drawable id stored
                // in the view's tags go to setClickEmoji.
                String emoji = (String) view.getTag(R.id.emoji_tag_txt);
                if (emoji != null) {
                    int resId = (Integer) view.getTag(R.id.emoji_tag_resId);
                    setClickEmoji(emoji, resId);
                }
            }
        });
        return gv;
    }

    /**
     * Edits at the cursor: the 删除 item acts as backspace, and any other item inserts its name
     * wrapped in square brackets.
     */
    private void setClickEmoji(String emoji, int resId) {
        String emojiStr = "[" + emoji + "]";
        if (emoji.equals("删除")) {
            int selection = myEdit.getSelectionStart();
            String text = myEdit.getText().toString();
            // At the start of the text there is nothing to delete. If the character before the
            // cursor is ] and a [ appears earlier, the whole span from the last [ up to the cursor
            // is removed: for text ab[x] with the cursor at 5, start is 2 and ab remains.
            // Otherwise one character is removed.
            if (selection > 0) {
                String lastChar = text.substring(selection - 1, selection);
                int start = text.substring(0, selection).lastIndexOf("[");
                if ("]".equals(lastChar) && start != -1) {
                    myEdit.getText().delete(start, selection);
                } else {
                    myEdit.getText().delete(selection - 1, selection);
                }

            }
        } else {
            String ori = myEdit.getText().toString();
            int index = myEdit.getSelectionStart();
            StringBuilder stringBuilder = new StringBuilder(ori);
            // The token goes in at the cursor and the whole text is rebuilt through
            // FileInfo.getEmojiStr. Because setText moves the cursor, it is restored just after
            // the token: index 2 plus 3 for [x] gives 5.
            stringBuilder.insert(index, emojiStr);
            myEdit.setText(FileInfo.getEmojiStr(this, stringBuilder.toString()));
            myEdit.setSelection(index + emojiStr.length());
        }

    }


}
