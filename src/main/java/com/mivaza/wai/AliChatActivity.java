/*
 * Shows a one-to-one chat with the user whose id arrives in the "uid" intent extra, and lets the
 * person at the keyboard record each message as sent either by me or by that user, chosen through
 * fromMe. New messages are built as Chat objects, completed in saveChat, written to ChatDB, and
 * then setData reloads users and messages and hands them to AliMsgAdapter. The footer switches
 * among the soft keyboard, an emoji pager, an attachment pager and a voice button. A global layout
 * listener measures the keyboard height, stores it under "IMM_H" and sizes both panels to match.
 * Per-chat background choices live in preferences and are applied by setChatBg, which also sets
 * the shared wxChatVoiceColor.
 */
package com.mivaza.wai;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.adapter.AliMsgAdapter;
import com.mivaza.wai.adapter.AttachAdapter;
import com.mivaza.wai.adapter.EmojiAdapter;
import com.mivaza.wai.adapter.MyPagerAdapter;
import com.mivaza.wai.bean.Chat;
import com.mivaza.wai.bean.MyEvent;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.ChatDB;
import com.mivaza.wai.dao.UserDB;
import com.mivaza.wai.github.pager.CirclePageIndicator;
import com.mivaza.wai.github.pager.JazzyViewPager;
import com.mivaza.wai.view.WxChooseDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Acts as its own click, grid-item, text, focus and touch listener, so each callback tells its
 * sources apart by comparing the view argument with the stored view fields.
 */
public class AliChatActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    private TextView btnUserToggle;
    /**
     * One-based index of the preset background, read from PREF_CHAT_BG plus toUid with a default
     * of 1, and passed to the picker as the checked entry.
     */
    private int bgId;
    private LinearLayout headRightBtn;
    private RelativeLayout wxchatLayout;

    private LinearLayout editWrap;
    private LinearLayout emojiWrap;
    private JazzyViewPager emojiJazzyPager;
    private CirclePageIndicator emojiIndicator;
    private LinearLayout attachWrap;
    private JazzyViewPager attachJazzyPager;
    private CirclePageIndicator attachIndicator;
    private ListView listView;
    private TextView footerVoiceBtn;

    private ImageView footerBtnToggle;
    private CheckBox footerBtnEmoji;
    private ImageView footerBtnPlus;
    private TextView footerBtnSend;
    private EditText footerEdit;
    private View footerEditBtm;

    private AliMsgAdapter msgAdapter;
    private List<Chat> msgList;
    private ImageInfo imageInfo;
    private User me;
    private User toUser;
    private InputMethodManager imm;
    private UserDB userDB;
    private ChatDB chatDB;
    /**
     * Six hex digits without a leading '#', rewritten by setChatBg; being static, it is one value
     * for every instance of this screen.
     */
    public static String wxChatVoiceColor = "A8A8A8";
    private ImageView wxChatBg;
    /**
     * Partner id from the "uid" extra, 0 when absent; it selects the user and messages and is
     * appended to the background preference keys.
     */
    private int toUid;
    /**
     * Set when the footer opens a panel or the keyboard; onTouch only closes them while it is true
     * and then clears it.
     */
    private boolean footerpanVisible = false;

    /**
     * Keyboard height estimate, seeded from the saved "IMM_H" value and recomputed by the layout
     * listener.
     */
    int heightDiff;
    /**
     * Root-minus-layout height seen while no keyboard is up, subtracted from later measurements.
     */
    int initHeightDiff = 0;
    /**
     * Ensures the panel minimum height is saved and applied at most once per activity.
     */
    boolean setImmHeight = false;
    /**
     * Last measured difference, so the layout listener only reacts when the difference changes.
     */
    int preHeightDiff = 0;
    /**
     * Chooses sender and receiver for any chat that reaches saveChat with toUid still 0.
     */
    private boolean fromMe = true;

    /**
     * Request codes matched in onActivityResult; they must differ from each other and from
     * ImageInfo.REQ_IMG_PICK, which is checked first.
     */
    private final int REQ_CHAT_BG = 31;
    private final int REQ_TRANSFER = 32;
    private static final int REQ_VOICE_TIME = 41;
    public static final int REQ_EDIT_MSG = 20;


    /**
     * Both keys get toUid appended so each conversation keeps its own background; the self key
     * holds an image path that takes precedence over the preset.
     */
    private final String PREF_CHAT_BG = "chat_bg";
    private final String PREF_CHAT_BG_SELF = "chat_bg_self";
    /**
     * Most recent chat built here; setData scrolls to the bottom only while it is non-null and
     * then clears it.
     */
    public Chat newChat;
    /**
     * Must be set before a REQ_EDIT_MSG result, deleteChat or a confirm-money event, since all
     * three dereference it.
     */
    public Chat editChat;

    /**
     * Builds the layout, wires views and the keyboard listener, and registers with EventBus; data
     * loading waits for onPostCreate, which runs before the window's first layout pass reaches the
     * listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_chat);
        View headView = findViewById(R.id.weixin_header);
        headView.setBackgroundColor(Color.parseColor("#282B3C"));


        setupView();
        setViewObserver();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no further events reach this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order matters: toUid and both DAOs must exist before setData, setData must fill msgList, me
     * and toUser before the adapter is built, and setChatBg needs both wxChatBg and msgAdapter.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        titleTv.setOnClickListener(this);
        toUid = getIntent().getIntExtra("uid", 0);
        userDB = new UserDB(this);
        chatDB = new ChatDB(this);
        // toUser is still null on this first call, so setData only loads data and leaves the
        // not-yet-created msgAdapter alone.
        setData();

        listView = (ListView) findViewById(R.id.ali_msg_list);
        msgAdapter = new AliMsgAdapter(this, msgList, me, toUser);
        listView.setAdapter(msgAdapter);
        listView.setOnTouchListener(this);
        scrollToListBottom();

        btnUserToggle = (TextView) findViewById(R.id.ali_user_toggle);
        btnUserToggle.setOnClickListener(this);

        // Each name is expanded to the string resource wx_<name>s and drawables <name>_<n>, so it
        // must match those resource names.
        initJazzyPager(emojiJazzyPager, emojiIndicator, "ali_emoji");
        initJazzyPager(attachJazzyPager, attachIndicator, "zyyd");

        wxChatBg = (ImageView) findViewById(R.id.ali_chat_bg);
        setChatBg();
        // Created after the first setChatBg; onActivityResult and the background dialog both call
        // into it.
        imageInfo = new ImageInfo(this, wxChatBg, 640, 920, 2, 3);
    }


    /**
     * Re-reads the partner, me and the whole message list on every call; hadUser separates the
     * first call from later ones, where the adapter already exists and only needs new data.
     */
    public void setData() {
        boolean hadUser = toUser != null;
        toUser = userDB.getUserByWhere("id=" + toUid);
        titleTv.setText(FileInfo.getEmojiStr(this, toUser.uname, 0.6f));
        me = userDB.getMe();
        msgList = chatDB.getChatByUid(toUid);

        // The list scrolls only after a chat was just added, so reloads from onResume or edits
        // keep the current position.
        if (hadUser) {
            msgAdapter.setData(msgList, me, toUser);
            if (newChat != null) {
                scrollToListBottom();
                newChat = null;
            }
        }
    }

    /**
     * EventBus delivers every posted MyEvent here; flags other than FLAG_CONFIRM_MONEY are
     * ignored.
     */
    public void onEvent(MyEvent event) {
        if (event.getFlag() == MyEvent.FLAG_CONFIRM_MONEY) {
            // FLAG_CONFIRM_MONEY builds a reply to editChat with sender and receiver swapped;
            // editChat must be set before such an event is posted.
            newChat = new Chat();
            newChat.flag = 2;
            newChat.state = 2;
            // Because toUid comes from editChat, saveChat keeps these ids instead of applying
            // fromMe, unless that value is 0.
            newChat.fromUid = editChat.toUid;
            newChat.toUid = editChat.fromUid;
            newChat.msgCon = editChat.msgCon;
            saveChat(newChat);
        }
    }

    private void scrollToListBottom() {
        // Selects the last row so the newest message is visible.
        listView.setSelection(msgAdapter.getCount() - 1);
    }


    /**
     * Only finds views and attaches listeners; everything that depends on loaded data is set up in
     * onPostCreate.
     */
    private void setupView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        headRightBtn = (LinearLayout) findViewById(R.id.wx_header_right);
        headRightBtn.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.wx_header_right_img)).setImageResource(R.drawable.ali_header_friend);

        wxchatLayout = (RelativeLayout) findViewById(R.id.wx_chat_layout);

        editWrap = (LinearLayout) findViewById(R.id.ali_edit_wrap);
        emojiWrap = (LinearLayout) findViewById(R.id.ali_emoji_wrap);
        attachWrap = (LinearLayout) findViewById(R.id.ali_attach_wrap);

        emojiJazzyPager = (JazzyViewPager) findViewById(R.id.emoji_pager);
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.emoji_indicator);
        attachJazzyPager = (JazzyViewPager) findViewById(R.id.attach_pager);
        attachIndicator = (CirclePageIndicator) findViewById(R.id.attach_indicator);

        footerBtnToggle = (ImageView) findViewById(R.id.ali_footer_toggle);
        footerBtnEmoji = (CheckBox) findViewById(R.id.ali_footer_emoji);
        footerBtnPlus = (ImageView) findViewById(R.id.ali_footer_plus);
        footerBtnSend = (TextView) findViewById(R.id.ali_footer_send_btn);
        footerEdit = (EditText) findViewById(R.id.ali_footer_input);
        footerVoiceBtn = (TextView) findViewById(R.id.ali_voice_btn);
        footerEditBtm = findViewById(R.id.ali_footer_edit_btm);

        footerEdit.setOnFocusChangeListener(this);
        footerEdit.addTextChangedListener(this);
        // A tap on the input itself falls through onClick to onFooterBtnClick, matches no branch
        // there, and so shows the keyboard and hides both panels.
        footerEdit.setOnClickListener(this);

        footerBtnSend.setOnClickListener(this);
        footerBtnToggle.setOnClickListener(this);
        footerBtnEmoji.setOnClickListener(this);
        footerBtnPlus.setOnClickListener(this);
        footerVoiceBtn.setOnClickListener(this);


    }

    private void setViewObserver() {
        // A height saved by an earlier run lets the first layout change size the panels before any
        // new measurement.
        heightDiff = MyApplication.getPreferences(this).getInt("IMM_H", 0);

        wxchatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between root and layout heights grows when the keyboard shrinks the
                // layout: root 1920 with layout 1800 gives 120, and layout 1000 gives 920.
                int diff = wxchatLayout.getRootView().getHeight() - wxchatLayout.getHeight();
                if (preHeightDiff != diff) {

                    // A shrinking gap means the keyboard went away, so the voice toggle returns in
                    // place of the sender button.
                    if (diff < preHeightDiff) { //panel hide
                        showUserToggleBtn(false);
                    }


                    preHeightDiff = diff;

                    System.out.println("" + diff);
                    // Gaps above 100 px count as an open keyboard; smaller ones are taken as the
                    // baseline. With baseline 80 and gap 920, heightDiff becomes 840; without a
                    // recorded baseline the previous value is kept.
                    if (diff > 100) {
                        if (initHeightDiff > 0) {
                            heightDiff = diff - initHeightDiff;
                        }

                        // The keyboard and the panels never show together, so opening the keyboard
                        // hides both panels.
                        emojiWrap.setVisibility(View.GONE);
                        attachWrap.setVisibility(View.GONE);

                        scrollToListBottom();
                        showUserToggleBtn(true);
                        showBtnSend(true);
                    } else {
                        initHeightDiff = diff;
                    }

                    // The first estimate above 200 px is saved and applied as the minimum height
                    // of both panels, so a panel opens at the keyboard's height.
                    if (!setImmHeight && heightDiff > 200) {
                        MyApplication.setPreferences(getApplicationContext(), "IMM_H", heightDiff);
                        emojiWrap.setMinimumHeight(heightDiff);
                        attachWrap.setMinimumHeight(heightDiff);

                        setImmHeight = true;
                    }
                }
            }
        });
    }

    private void toast(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits a comma-separated string resource into item labels and packs them into pages of
     * pagerAmt items, each page a GridView; item n, counted from 1, uses drawable <pagerName>_<n>.
     */
    private void initJazzyPager(JazzyViewPager jazzyPager, CirclePageIndicator jazzyIndicator, String pagerName) {


        Resources res = getResources();
        // A missing resource gives 0 here, and getString then throws Resources.NotFoundException.
        int arrId = res.getIdentifier("wx_" + pagerName + "s", "string", getPackageName());

        String[] resArr = getResources().getString(arrId).split(",");
        // Attachment pages hold 8 items in 4 columns; emoji pages hold 20 in 7 columns.
        int pagerAmt = 8;
        int pageHorAmt = 4;
        if (pagerName.equals("ali_emoji")) {
            pagerAmt = 20;
            pageHorAmt = 7;
        }

        // Caps the page size at the item count so the first arrays are never larger than needed.
        if (pagerAmt > resArr.length) {
            pagerAmt = resArr.length;
        }
        int[] idArr = new int[pagerAmt];
        String[] txtArr = new String[pagerAmt];

        List<View> listGrid = new ArrayList<View>(); // pager

        int count = 0;
        for (String txt : resArr) {
            // With 45 emoji and pages of 20, items 1 to 20 fill page one and 21 to 40 page two;
            // after item 40, rest is 5, so the last page's arrays hold exactly 5.
            int index = count % pagerAmt;

            count++;
            idArr[index] = res.getIdentifier(pagerName + "_" + count, "drawable", getPackageName());
            txtArr[index] = txt;
            // A page is closed when it is full or when the last label has been placed.
            if (index + 1 == pagerAmt || count == resArr.length) {
                BaseAdapter itemAdapter;
                if (pagerName.equals("ali_emoji")) {
                    itemAdapter = new EmojiAdapter(this, idArr, txtArr);
                } else {
                    itemAdapter = new AttachAdapter(this, idArr, txtArr);
                }

                listGrid.add(getPagerGridView(pageHorAmt, itemAdapter));

                // Sizes the next page's arrays to the remaining items, capped at a full page;
                // after the last item rest is 0 and those arrays stay unused.
                int rest = resArr.length - count;
                if (rest > pagerAmt) {
                    rest = pagerAmt;
                }

                idArr = new int[rest];// 更新下页面数组
                txtArr = new String[rest];
            }
        }


        MyPagerAdapter adapter = new MyPagerAdapter(listGrid, jazzyPager);
        jazzyPager.setAdapter(adapter);
        // The indicator is bound only after the adapter is set, so it sees the final page count.
        jazzyPager.setCurrentItem(0);
        jazzyIndicator.setViewPager(jazzyPager);
    }

    /**
     * Grids route item clicks to onItemClick, which tells emoji from attachments by the tags on
     * the clicked view.
     */
    private GridView getPagerGridView(int num, BaseAdapter adapter) {
        GridView gv = new GridView(this);

        gv.setNumColumns(num);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setVerticalSpacing(30);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        return gv;
    }

    /**
     * The send button appears only when asked for and the input is non-empty; the plus button
     * takes its place otherwise, so exactly one of them is visible.
     */
    private void showBtnSend(boolean isShow) {
        isShow = isShow && !footerEdit.getText().toString().equals("");
        footerBtnSend.setVisibility(isShow ? View.VISIBLE : View.GONE);
        footerBtnPlus.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }


    /**
     * A toUid of 0 marks a chat whose direction is still open, filled from fromMe; every saved
     * chat is stamped with the current time and state 6, then setData reloads the list.
     */
    public void saveChat(Chat chat) {

        if (chat.toUid == 0) {
            chat.toUid = (fromMe) ? toUser.id : me.id;
            chat.fromUid = (fromMe) ? me.id : toUser.id;

        }

        chat.time = System.currentTimeMillis();
        chat.state = 6;
        chatDB.saveChat(chat);

        setData();
    }


    /**
     * After a direction is chosen, the editor opens with a default of "6", and its result under
     * REQ_VOICE_TIME becomes a flag-3 chat holding the returned text.
     */
    private void setVoiceTime() {
        new WxChooseDialog(this, new String[]{"我发语音给对方", "对方发语音给我"}, new WxChooseDialog.OnCallback() {
            @Override
            public void onItemClick(int which, String txt) {
                fromMe = (which == 0);
                setBtnUserToggle();

                Intent intent = new Intent(AliChatActivity.this, WxEditActivity.class);
                intent.putExtra("edit_label", "语音秒数");
                intent.putExtra("edit_val", "6");
                startActivityForResult(intent, REQ_VOICE_TIME);
            }
        });
    }

    /**
     * Any view not handled here, including the sender toggle, emoji, plus, voice toggle and the
     * input itself, goes to onFooterBtnClick.
     */
    @Override
    public void onClick(View view) {
        if (view == footerVoiceBtn) {
            setVoiceTime();
        } else if (view == titleTv) {
            openEditUser(toUser.id);
        } else if (view == footerBtnSend) {
            newChat = new Chat();
            newChat.msgCon = footerEdit.getText().toString();
            saveChat(newChat);
            // Clearing the input triggers afterTextChanged, which swaps the send button back to
            // the plus button.
            footerEdit.setText("");
        } else {
            onFooterBtnClick(view);
        }
    }

    private void setBtnUserToggle() {
        btnUserToggle.setText(fromMe ? "我" : "他");
    }

    /**
     * visible ends up true when a panel is being opened or voice mode switched on; the keyboard is
     * then hidden, otherwise it is shown. A second tap on the emoji button finds the panel open,
     * leaves visible false and brings the keyboard back.
     */
    private void onFooterBtnClick(View view) {
        boolean visible = false;
        View showView = null;
        // Unchecked first and re-checked only when the emoji panel is the one being opened.
        footerBtnEmoji.setChecked(false);

        if (view == btnUserToggle) {
            // Flipping the sender leaves visible false, so the keyboard is shown afterwards.
            fromMe = !fromMe;
            setBtnUserToggle();
        } else if (view == footerBtnEmoji) {
            visible = emojiWrap.getVisibility() != View.VISIBLE;
            attachWrap.setVisibility(View.GONE);
            if (visible) {
                showView = emojiWrap;
                footerBtnEmoji.setChecked(true);
                footerEdit.requestFocus();
            }
            showBtnSend(visible);

        } else if (view == footerBtnPlus) {
            visible = attachWrap.getVisibility() != View.VISIBLE;
            emojiWrap.setVisibility(View.GONE);
            if (visible) {
                showView = attachWrap;
                footerEdit.clearFocus();
            }
        } else if (view == footerBtnToggle) {
            // Tapping while the text field shows switches to voice mode and hides send; tapping in
            // voice mode restores the field.
            visible = editWrap.getVisibility() == View.VISIBLE;
            setVoiceBtn(visible);
            showBtnSend(!visible);
        }


        if (visible) {
            imm.hideSoftInputFromWindow(footerEdit.getWindowToken(), 0);
        } else {
            footerpanVisible = true;
            footerEdit.requestFocus();
            imm.showSoftInput(footerEdit, InputMethodManager.SHOW_FORCED);
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both panels are hidden before the chosen one is shown, so at most one panel is visible.
        emojiWrap.setVisibility(View.GONE);
        attachWrap.setVisibility(View.GONE);


        if (visible && showView != null) {
            showUserToggleBtn(true);
            footerpanVisible = true;


            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            showView.setVisibility(View.VISIBLE);
            scrollToListBottom();

            // Opening a panel while in voice mode returns the footer to text input.
            if (footerVoiceBtn.getVisibility() == View.VISIBLE) {
                setVoiceBtn(false);
            }


        }
    }

    /**
     * true selects voice mode: the edit row is hidden, the voice button shown, and the toggle
     * shows the keyboard icon.
     */
    private void setVoiceBtn(boolean visible) {
        editWrap.setVisibility(visible ? View.GONE : View.VISIBLE);

        footerVoiceBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        footerBtnToggle.setImageResource(visible ? R.drawable.ali_footer_keyboard : R.drawable.ali_footer_voice_btn);
    }

    /**
     * The sender toggle and the voice toggle share one slot, so exactly one of them is visible.
     */
    private void showUserToggleBtn(boolean visible) {
        btnUserToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
        footerBtnToggle.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open panel; only with both closed does it leave the
        // screen.
        if (emojiWrap.getVisibility() == View.VISIBLE || attachWrap.getVisibility() == View.VISIBLE) {
            emojiWrap.setVisibility(View.GONE);
            attachWrap.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads users and messages on each return, so changes written to the databases while
        // away appear here.
        setData();
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and each branch expects a non-null data intent.
        if (resultCode == RESULT_OK) {

            // REQ_IMG_PICK stores a chosen image path as this chat's own background; every other
            // code is also handed to imageInfo before the switch below runs.
            if (reqCode == ImageInfo.REQ_IMG_PICK) {
                String path = data.getStringExtra(ImageInfo.RES_KEY_PATH);
                MyApplication.setPreferences(this, PREF_CHAT_BG_SELF + toUid, path);
                setChatBg();
            } else {
                imageInfo.onImgResult(reqCode, data);
            }

            // Stays empty when the result carries no "val" extra.
            String val = "";
            if (data.hasExtra("val")) {
                val = data.getStringExtra("val");
            }
            if (reqCode == REQ_VOICE_TIME) {
                newChat = new Chat();
                newChat.msgCon = val;
                newChat.flag = 3;
                saveChat(newChat);
                setData();
            } else if (reqCode == REQ_EDIT_MSG) {
                // The edit keeps the chat's ids, time and state, unlike saveChat, which restamps
                // time and state.
                editChat.msgCon = val;
                chatDB.saveChat(editChat);
                setData();
            } else if (reqCode == REQ_TRANSFER) {
                newChat = new Chat();
                newChat.msgCon = val;
                newChat.flag = 2;
                saveChat(newChat);
                setData();
            } else if (reqCode == REQ_CHAT_BG) {
                // Clearing the own-image path lets setChatBg fall back to the chosen preset.
                MyApplication.setPreferences(this, PREF_CHAT_BG_SELF + toUid, "");
                bgId = data.getIntExtra("id", 1);
                MyApplication.setPreferences(this, PREF_CHAT_BG + toUid, bgId);


                setChatBg();

            }
        }
    }

    /**
     * An own image wins when its path is non-empty and the file exists, and the voice color
     * becomes white. Otherwise bgId picks a color from the comma-separated resource and drawable
     * wx_chatbg_big_0<bgId>: bgId 3 uses the third color and wx_chatbg_big_03.
     */
    private void setChatBg() {

        bgId = MyApplication.getPreferences(this).getInt(PREF_CHAT_BG + toUid, 1);
        String imgSelf = MyApplication.getPreferences(this).getString(PREF_CHAT_BG_SELF + toUid, "");

        if (!TextUtils.isEmpty(imgSelf) && new File(imgSelf).exists()) {
            wxChatVoiceColor = "ffffff";
            wxChatBg.setImageURI(Uri.parse(imgSelf));
        } else {

            String[] colors = getResources().getString(R.string.wx_chat_voice_color).split(",");
            // A bgId beyond the color count keeps the previous color; one that is not six
            // characters falls back to A8A8A8 with a toast.
            if (bgId <= colors.length) {
                wxChatVoiceColor = colors[bgId - 1]; // 颜色从1计数
            }
            if (wxChatVoiceColor.length() != 6) {
                toast("无效色值");
                wxChatVoiceColor = "A8A8A8";
            }
            int resid = getResources().getIdentifier("wx_chatbg_big_0" + bgId, "drawable", getPackageName());
            wxChatBg.setImageResource(resid);
        }

        // Rows are redrawn so they reflect the new background and color.
        msgAdapter.notifyDataSetChanged();
    }

    public void deleteChat() {
        // Deletion writes flag -1 back through saveChat rather than removing the row.
        editChat.flag = -1;
        chatDB.saveChat(editChat);
        setData();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Views with id wx_chat_msg_item are ignored here.
        if (view.getId() == R.id.wx_chat_msg_item) {
            return;
        }

        String emoji = (String) view.getTag(R.id.emoji_tag_txt);
        String attach = (String) view.getTag(R.id.attach_tag_txt);
        if (emoji != null) {
            // The resource id tag is unboxed directly, so it must be present whenever the emoji
            // text tag is.
            int resId = (Integer) view.getTag(R.id.emoji_tag_resId);
            setClickEmoji(emoji, resId);
        } else if (attach != null) {
            setClickAttach(attach);
        }
    }

    /**
     * Acts on the attachment label text: background, transfer, avatar labels, voice, and two
     * labels that only show a toast; any other label does nothing.
     */
    private void setClickAttach(String attach) {
        if ("聊天背景".equals(attach)) {
            new WxChooseDialog(this, new String[]{"选择背景图", "从相册选择"}, new WxChooseDialog.OnCallback() {
                @Override
                public void onItemClick(int which, String txt) {
                    if (which == 0) {
                        Intent intent = new Intent(AliChatActivity.this, WxSelectPicActivity.class);
                        intent.putExtra(WxSelectPicActivity.KEY_CHECK_ID, bgId);
                        startActivityForResult(intent, REQ_CHAT_BG);
                    } else {
                        imageInfo.takePhoto(0);
                    }
                }
            });

        } else if ("转账".equals(attach)) {

            new WxChooseDialog(this, new String[]{"我转账给对方", "对方转账给我"}, new WxChooseDialog.OnCallback() {
                @Override
                public void onItemClick(int which, String txt) {
                    // The chosen direction sets fromMe, and the amount returned under REQ_TRANSFER
                    // is saved as a flag-2 chat.
                    fromMe = (which == 0);
                    setBtnUserToggle();

                    Intent intent = new Intent(AliChatActivity.this, WxEditActivity.class);
                    intent.putExtra("edit_label", "转账金额");
                    startActivityForResult(intent, REQ_TRANSFER);
                }
            });
        } else if (attach.indexOf("头像") != -1) {
            int id = 0;
            // Avatar labels containing the "我" character edit my profile; any other avatar label
            // edits the partner's.
            if (attach.indexOf("我") != -1) {
                id = me.id;
            } else {
                id = toUser.id;
            }
            openEditUser(id);

        } else if ("语音".equals(attach)) {
            setVoiceTime();
        } else if ("红包".equals(attach)) {
            Toast.makeText(getApplicationContext(), "敬请期待", Toast.LENGTH_SHORT).show();
        } else if ("发送图片".equals(attach)) {
            Toast.makeText(getApplicationContext(), "敬请期待", Toast.LENGTH_SHORT).show();
        }
    }

    private void openEditUser(int id) {
        Intent intent = new Intent(this, WxEditMeActivity.class);
        intent.putExtra("isWX", false);
        intent.putExtra("id", id);
        startActivity(intent);
    }


    /**
     * Emoji are inserted as "[name]" tokens at the cursor. The delete entry removes a whole token
     * when the character before the cursor is ']': in "hi[smile]" with the cursor at 9,
     * lastIndexOf('[') gives 2 and 2 to 9 is removed, leaving "hi".
     */
    private void setClickEmoji(String emoji, int resId) {
        String emojiStr = "[" + emoji + "]";

        if (emoji.equals("删除")) {
            int start = footerEdit.getSelectionStart();
            String edit = footerEdit.getText().toString();// 获取edittext内容
            if (start > 0) {
                String tempStr = edit.substring(start - 1, start);
                if ("]".equals(tempStr)) {
                    // 获取最后一个表情的位置
                    int endIndex = start;
                    start = edit.substring(0, endIndex).lastIndexOf("[");
                    // Without a matching '[', only the single ']' is removed.
                    if (start < 0) {
                        start = endIndex - 1;
                    }

                    footerEdit.getText().delete(start, endIndex);
                } else {
                    footerEdit.getText().delete(start - 1, start);
                }
            }
        } else {
            String ori = footerEdit.getText().toString();
            int index = footerEdit.getSelectionStart();
            StringBuilder stringBuilder = new StringBuilder(ori);
            stringBuilder.insert(index, emojiStr);
            // The whole text is re-rendered with emoji images, then the cursor is placed right
            // after the inserted token.
            footerEdit.setText(FileInfo.getEmojiStr(this, stringBuilder.toString()));
            footerEdit.setSelection(index + emojiStr.length());
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Applies the same rule as showBtnSend(true) after every edit, including the clear after
     * sending.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        boolean isShow = !footerEdit.getText().toString().equals("");
        footerBtnSend.setVisibility(isShow ? View.VISIBLE : View.GONE);
        footerBtnPlus.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == footerEdit) {

            // The line under the input turns blue while it has focus and light gray otherwise.
            footerEditBtm.setBackgroundResource(hasFocus ? R.color.ali_blue : R.color.wx_gray_light);
        }
    }

    /**
     * While a panel or the keyboard was opened from the footer, the first touch on the list closes
     * them, unchecks the emoji button and is consumed; once the flag is cleared, later touches
     * reach the list.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean isConsume = false;
        if (view == listView && footerpanVisible) {
            emojiWrap.setVisibility(View.GONE);
            attachWrap.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(footerEdit.getWindowToken(), 0);
            footerBtnEmoji.setChecked(false);

            footerpanVisible = false;
            isConsume = true;
        }
        return isConsume;
    }
}
