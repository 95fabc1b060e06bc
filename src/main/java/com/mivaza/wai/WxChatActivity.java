/*
 * Runs one chat screen between the local user and the user whose id arrives as the "uid" extra.
 * Messages come from ChatDB and are shown through WxMsgAdapter. Every change goes through ChatDB
 * and then setData, which reloads the user, the other user and the message list. The footer
 * switches between text input, a voice button, an emoji pager and an attachment pager, and a
 * layout observer keeps these panels in step with the soft keyboard. Attachment choices start
 * sub-activities or dialogs, and onActivityResult turns their results into chat rows. The shared
 * fields fromMe, newChat, editChat and pickPurpose carry state between a click and the result or
 * event it leads to.
 */
package com.mivaza.wai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.mivaza.wai.adapter.AttachAdapter;
import com.mivaza.wai.adapter.EmojiAdapter;
import com.mivaza.wai.adapter.MyPagerAdapter;
import com.mivaza.wai.adapter.WxMsgAdapter;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WxChatActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, View.OnFocusChangeListener,View.OnTouchListener {

    /**
     * Request codes for startActivityForResult. onActivityResult tests REQ_IMG_PICK first and
     * compares these only after it, so none of them may equal that code.
     */
    private final int REQ_CHAT_BG   = 31;
    private final int REQ_TRANSFER   = 32;
    private final int REQ_HONGBAO    = 33;
    private final int JIESHOU    = 24;
    public static final int REQ_EDIT_MSG = 20;
    private static final int  REQ_VOICE_TIME = 41;
    /**
     * Preference keys: PREF_CHAT_BG stores the index of a built-in background, and
     * PREF_CHAT_BG_SELF stores a file path that takes priority when the file exists.
     */
    private final String PREF_CHAT_BG = "chat_bg";
    private final String PREF_CHAT_BG_SELF = "chat_bg_self";
    /**
     * Static, so the value set by setChatBg stays for the whole process and is not tied to one
     * activity instance; it holds six hex digits without a leading '#'.
     */
    public static String wxChatVoiceColor = "A8A8A8";
    /**
     * Id of the other user, read from the intent in onPostCreate; it defaults to 0 when the extra
     * is absent.
     */
    private int toUid;
    private User me;
    private ImageInfo imageInfo;
    private InputMethodManager imm;
    private RelativeLayout wxchatLayout;
    /**
     * Keyboard tracking state: initHeightDiff is the root-minus-layout gap seen with the keyboard
     * closed, preHeightDiff is the last gap seen, and setImmHeight makes the panel height get
     * applied only once per instance.
     */
    int initHeightDiff = 0;
    boolean setImmHeight = false;
    int preHeightDiff = 0;
    /**
     * Set when the footer opened the keyboard or a panel; onTouch uses it to close them on the
     * first touch of the message list.
     */
    private boolean footerpanVisible = false;

    private UserDB userDB;
    private ChatDB chatDB;
    private User toUser;
    private List<Chat> msgList;
    private WxMsgAdapter msgAdapter;
    /**
     * Set just before a save; setData then scrolls the list to the bottom and clears the field, so
     * each save scrolls at most once.
     */
    public Chat newChat;
    /**
     * Message picked elsewhere for editing; REQ_EDIT_MSG results, deleteChat and
     * FLAG_CONFIRM_MONEY events all read it, so it must be set before any of them runs.
     */
    public Chat editChat;
    /**
     * Direction for new messages whose toUid is 0: true means from me to toUser, false means the
     * reverse; dialogs and the user toggle change it, and the value stays until changed again.
     */
    private boolean fromMe = true;

    private LinearLayout editWrap;
    private LinearLayout emojiWrap;
    private LinearLayout attachWrap;

    private EditText footerEdit;
    private TextView footerVoiceBtn;
    private ImageView footerBtnToggle;
    private CheckBox footerBtnEmoji;
    private ImageView footerBtnPlus;
    private TextView footerBtnSend;
    private ListView listView;
    private LinearLayout headRightBtn;
    private TextView btnUserToggle;
    private JazzyViewPager  emojiJazzyPager;
    private CirclePageIndicator  emojiIndicator;
    private JazzyViewPager  attachJazzyPager;
    private CirclePageIndicator  attachIndicator;

    private View footerEditBtm;
    private ImageView wxChatBg;
    /**
     * Set by setClickAttach before an image pick: 1 uses the picked image as the background, and
     * any other value sends it as a message.
     */
    private int pickPurpose;
    /**
     * One-based index of the built-in background, used for the colour list and the drawable name,
     * and passed to WxSelectPicActivity as the checked item.
     */
    private int bgId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_chat);
        setupView();
        setViewObserver();
        EventBus.getDefault().register(this);
    }

    private void setupView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        headRightBtn = (LinearLayout) findViewById(R.id.wx_header_right);
        headRightBtn.setVisibility(View.VISIBLE);
        ImageView menuImg = (ImageView) findViewById(R.id.wx_header_right_img);
        menuImg.setImageResource(R.drawable.menu_person);

        wxchatLayout = (RelativeLayout) findViewById(R.id.wx_chat_layout);
        editWrap = (LinearLayout) findViewById(R.id.wx_edit_wrap);
        emojiWrap = (LinearLayout) findViewById(R.id.wx_emoji_wrap);
        attachWrap = (LinearLayout) findViewById(R.id.wx_attach_wrap);

        emojiJazzyPager = (JazzyViewPager) findViewById(R.id.emoji_pager);
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.emoji_indicator);
        attachJazzyPager = (JazzyViewPager) findViewById(R.id.attach_pager);
        attachIndicator = (CirclePageIndicator) findViewById(R.id.attach_indicator);

        footerBtnToggle = (ImageView) findViewById(R.id.wx_footer_toggle);
        footerBtnEmoji = (CheckBox) findViewById(R.id.wx_footer_emoji);
        footerBtnPlus = (ImageView) findViewById(R.id.wx_footer_plus);
        footerBtnSend = (TextView) findViewById(R.id.wx_footer_send_btn);
        footerEdit = (EditText) findViewById(R.id.wx_footer_input);
        footerVoiceBtn = (TextView) findViewById(R.id.wx_voice_btn);

        footerEditBtm = findViewById(R.id.wx_footer_edit_btm);
        footerEdit.setOnFocusChangeListener(this);
        footerEdit.addTextChangedListener(this);
        footerEdit.setOnClickListener(this);

        footerBtnSend.setOnClickListener(this);
        footerBtnToggle.setOnClickListener(this);
        footerBtnEmoji.setOnClickListener(this);
        footerBtnPlus.setOnClickListener(this);
        footerVoiceBtn.setOnClickListener(this);
    }

    int heightDiff;
    private void setViewObserver() {
        // Starts from the keyboard height saved by an earlier run, so panels can get that height
        // before the keyboard is measured in this run.
        heightDiff = MyApplication.getPreferences(this).getInt("IMM_H", 0);
        wxchatLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // difference between root and layout height tells whether the soft keyboard is shown
                        int diff = wxchatLayout.getRootView().getHeight() - wxchatLayout.getHeight();
                        // Layout callbacks fire often, so work is done only when the gap changes;
                        // a shrinking gap means the keyboard is closing, so the user toggle hides
                        // again.
                        if (preHeightDiff != diff) {
                            if (diff < preHeightDiff) {
                                showUserToggleBtn(false);
                            }
                            preHeightDiff = diff;
                            System.out.println("" + diff);
                            // A gap above 100 px counts as keyboard open. Example: a baseline of
                            // 75 and an open gap of 835 give heightDiff 760.
                            if (diff > 100) {
                                // Without a baseline yet, heightDiff keeps its earlier value (from
                                // preferences or an earlier open).
                                if (initHeightDiff > 0) heightDiff = diff - initHeightDiff;
                                emojiWrap.setVisibility(View.GONE);
                                attachWrap.setVisibility(View.GONE);
                                setSelToBottom();
                                showUserToggleBtn(true);
                                showBtnSend(true);
                            } else {
                                // A small gap (system bars) becomes the baseline subtracted from
                                // later open-keyboard gaps.
                                initHeightDiff = diff;
                            }

                            // Only heights above 200 px are saved, and only once, so the emoji and
                            // attach panels get a minimum height matching the keyboard they
                            // replace.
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

    /**
     * The user toggle and the voice/keyboard toggle share one slot; exactly one of them is
     * visible.
     */
    private void showUserToggleBtn(boolean isShow) {
        btnUserToggle.setVisibility(isShow ? View.VISIBLE : View.GONE);
        footerBtnToggle.setVisibility(!isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Animated scroll to the last row, used after a new message is saved; setSelToBottom jumps
     * there without animation.
     */
    public void scrollToListBottom() {
        listView.smoothScrollToPosition(msgAdapter.getCount()-1);
    }

    public void setSelToBottom() {
        listView.setSelection(msgAdapter.getCount()-1);
    }

    private void showBtnSend(boolean isShow) {
        // Send appears only when asked for and the input has text; otherwise the plus button takes
        // its place.
        boolean isSendVisible = (isShow && !footerEdit.getText().toString().equals(""));
        footerBtnSend.setVisibility(isSendVisible ? View.VISIBLE : View.GONE);
        footerBtnPlus.setVisibility(!isSendVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        titleTv.setOnClickListener(this);

        // Must be read before setData, which looks up the user by this id.
        toUid = getIntent().getIntExtra("uid", 0);
        userDB = new UserDB(this);
        chatDB = new ChatDB(this);

        // This first setData runs with toUser still null, so it only fills msgList, me and toUser;
        // the adapter built next uses them.
        setData();

        listView  = (ListView) findViewById(R.id.wx_msg_list);
        msgAdapter = new WxMsgAdapter(this, msgList, me, toUser);
        listView.setOnTouchListener(this);
        listView.setAdapter(msgAdapter);
        setSelToBottom();

        btnUserToggle = (TextView) findViewById(R.id.wx_user_toggle);
        btnUserToggle.setOnClickListener(this);

        // The pager name picks the resources: the text list "wx_" + name + "s" and drawables name
        // + "_" + position.
        initJazzyPager(emojiJazzyPager, emojiIndicator, "emoji");
        initJazzyPager(attachJazzyPager, attachIndicator, "zyyd");
        wxChatBg = (ImageView) findViewById(R.id.wx_chat_bg);

        try {
            setChatBg();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Created after the background is set; setClickAttach and onActivityResult depend on it
        // for photo picking and results.
        imageInfo = new ImageInfo(this, wxChatBg, 640, 920, 2, 3);
    }

    /**
     * Splits a comma-separated text resource into pages of grid cells. Emoji uses 20 cells in 7
     * columns, and the other pager uses 8 cells in 4 columns. Drawables are looked up by the
     * 1-based item number. Example: 45 emoji give pages of 20, 20 and 5 items, and a list of 6
     * attach items shrinks gridSize to 6 and gives one page.
     */
    private void initJazzyPager(JazzyViewPager pager, CirclePageIndicator indicator, String pagerName) {
        Resources res = getResources();
        int arrResId = res.getIdentifier("wx_" + pagerName + "s", "string", getPackageName());
        String[] resArr  = getResources().getString(arrResId).split(",");
        int itemCount = 0;
        int gridSize = 8;
        int colNum = 4;
        if (pagerName.equals("emoji")) {
            gridSize = 20;
            colNum = 7;
        }
        if (gridSize > resArr.length) gridSize = resArr.length;
        int[] idArr = new int[gridSize];
        String[] txtArr = new String[gridSize];
        List<View> listGrid = new ArrayList<>();
        for(String txt: resArr) {
            // index is the cell on the current page, and itemCount becomes the 1-based item number
            // used in the drawable name.
            int index = itemCount % gridSize;
            itemCount++;
            int resId = res.getIdentifier(pagerName + "_" + itemCount, "drawable", getPackageName());
            idArr[index] = resId;
            txtArr[index] = txt;
            // A page is closed when its last cell is filled or the last item is placed, so a short
            // final page still gets its own grid.
            if (index+1 == gridSize || itemCount == resArr.length) {
                BaseAdapter itemAdapter;
                if (pagerName.equals("emoji")) {
                    itemAdapter = new EmojiAdapter(this, idArr, txtArr);
                } else {
                    itemAdapter = new AttachAdapter(this, idArr, txtArr);
                }
                listGrid.add(getPagerGridView(colNum, itemAdapter));
                // The next page's arrays are sized to the items left, capped at a full page. In
                // the 45-emoji case that gives 20 and then 5; after the last page it gives 0, and
                // those arrays are never used.
                int rest = resArr.length - itemCount;
                if (rest > gridSize) rest = gridSize;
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
     * A custom image path wins when its file exists; otherwise the built-in background bgId is
     * shown. Either way the voice colour is updated and the message adapter redraws with it. This
     * needs msgAdapter to exist already.
     */
    private void setChatBg() throws FileNotFoundException {
        bgId = MyApplication.getPreferences(this).getInt(PREF_CHAT_BG, 1);
        String imgSelf = MyApplication.getPreferences(this).getString(PREF_CHAT_BG_SELF, "");
        if (!TextUtils.isEmpty(imgSelf) && new File(imgSelf).exists()) {
            wxChatVoiceColor = "ffffff";
            Bitmap bitmap;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four, which halves the memory a large
            // photo needs.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            File file = new File(imgSelf);
            FileInputStream fis = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(fis,null,opt);
            } catch (OutOfMemoryError e) {
                bitmap =BitmapFactory.decodeResource(getResources(),R.drawable.wx_chatbg_01);
                Toast.makeText(this,"图片过大，请选择较小的图片后重试",Toast.LENGTH_SHORT).show();
            }
            wxChatBg.setImageBitmap(bitmap);
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String[] colors  = getResources().getString(R.string.wx_chat_voice_color).split(",");
            // The colour list is 1-based through bgId: bgId 3 takes the third entry. An
            // out-of-range bgId keeps the previous colour.
            if (bgId <= colors.length) wxChatVoiceColor = colors[bgId-1];
            // Any entry that is not exactly six characters falls back to the default grey.
            if (wxChatVoiceColor.length() != 6) {
                toast("无效色值");
                wxChatVoiceColor = "A8A8A8";
            }
            // Builds names such as "wx_chatbg_big_03" for bgId 3; the "0" prefix only gives the
            // right name for one-digit ids.
            int resid = getResources().getIdentifier("wx_chatbg_big_0" + bgId, "drawable", getPackageName());
            wxChatBg.setImageResource(resid);
        }
        msgAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one page of a pager: a transparent grid whose clicks go to this activity's
     * onItemClick.
     */
    private GridView getPagerGridView(int colNum, BaseAdapter adapter) {
        GridView gv = new GridView(this);
        gv.setNumColumns(colNum);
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

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads both users and the whole message list from the databases; the adapter gets the new
     * data only on later calls, once it exists.
     */
    public void setData() {
        // toUser is null only before the first call, when msgAdapter has not been created yet.
        boolean hadUser = (toUser != null);
        toUser = userDB.getUserByWhere("id=" + toUid);
        CharSequence toUserStr = FileInfo.getEmojiStr(this, toUser.uname, 0.8f);
        titleTv.setText(toUserStr);
        me = userDB.getMe();

        msgList = chatDB.getChatByUid(toUid);
        if (hadUser) {
            msgAdapter.setData(msgList, me, toUser);
            // newChat set means a message was just saved, so the list scrolls down once and the
            // marker is cleared.
            if (newChat != null) {
                scrollToListBottom();
                newChat = null;
            }
        }
    }

    /**
     * EventBus handler, matched by the onEvent name. FLAG_CONFIRM_MONEY adds a reply to editChat:
     * sender and receiver swapped, same content. editChat must be set before this event arrives.
     */
    public void onEvent(MyEvent event){
        if (event.getFlag() == MyEvent.FLAG_CONFIRM_MONEY){
            // The reply gets toUid set from editChat, so saveChat keeps these swapped ids instead
            // of using fromMe.
            this.newChat = new Chat();
            this.newChat.flag = 2;
            this.newChat.state = 2;
            this.newChat.fromUid = this.editChat.toUid;
            this.newChat.toUid   = this.editChat.fromUid;
            this.newChat.msgCon = this.editChat.msgCon;
            saveChat(newChat);
        }
    }

    /**
     * Fills in the direction from fromMe only when toUid is 0, so a chat that already has ids,
     * like the confirm-money reply, keeps them. It stamps the current time and reloads the screen.
     */
    public void saveChat(Chat chat) {
        if (chat.toUid == 0) {
            chat.toUid = fromMe ? toUser.id : me.id;
            chat.fromUid = fromMe ? me.id : toUser.id;
        }
        chat.time = System.currentTimeMillis();
        this.chatDB.saveChat(chat);
        setData();
    }

    @Override
    public void onClick(View view) {
        if (view == footerVoiceBtn) {
            setVoiceTime();
        } else if (view == titleTv) {
            openEditUser(toUser.id);
        } else if (view == footerBtnSend) {
            // Only the content is set here; saveChat adds ids and time, and clearing the input
            // afterwards swaps send back to the plus button through afterTextChanged.
            newChat = new Chat();
            newChat.msgCon = footerEdit.getText().toString();
            saveChat(newChat);
            footerEdit.setText("");
        } else {
            onFooterBtnClick(view);
        }
    }

    /**
     * Asks who sent the voice message, then asks for its length with 6 as the default; the entered
     * value comes back as REQ_VOICE_TIME.
     */
    private void setVoiceTime() {
        new WxChooseDialog(this, new String[]{"我发语音给对方", "对方发语音给我"}, new WxChooseDialog.OnCallback() {
            @Override
            public void onItemClick(int idx, String txt) {
                // Item 0 is "me to them"; the choice also updates the toggle label and stays set
                // for later messages.
                fromMe = (idx == 0);
                setBtnUserToggle();
                Intent intent = new Intent(WxChatActivity.this, WxEditActivity.class);
                intent.putExtra("edit_label", "语音秒数");
                intent.putExtra("edit_val", "6");
                startActivityForResult(intent, REQ_VOICE_TIME);
            }
        });
    }

    private void openEditUser(int uid) {
        Intent intent = new Intent(this, WxEditMeActivity.class);
        intent.putExtra("id", uid);
        startActivity(intent);
    }

    /**
     * isVisible means a panel is being opened, or for the voice toggle that the text row was
     * showing. When true the keyboard is hidden; otherwise focus returns to the input and the
     * keyboard is forced open. Both panels are then hidden, and the chosen one, if any, is shown
     * again.
     */
    private void onFooterBtnClick(View view) {
        boolean isVisible = false;
        View showView = null;
        // The emoji checkbox is cleared on every footer click and checked again only when the
        // emoji panel opens.
        footerBtnEmoji.setChecked(false);

        if (view == btnUserToggle) {
            fromMe = !fromMe;
            setBtnUserToggle();
        } else if (view == footerBtnEmoji) {
            // Clicking the emoji button while its panel is open closes it and brings the keyboard
            // back.
            isVisible = (emojiWrap.getVisibility() != View.VISIBLE);
            attachWrap.setVisibility(View.GONE);
            if (isVisible) {
                showView = emojiWrap;
                footerBtnEmoji.setChecked(isVisible);
                footerEdit.requestFocus();
            }
            showBtnSend(isVisible);

        } else if (view == footerBtnPlus) {
            isVisible = (attachWrap.getVisibility() != View.VISIBLE);
            emojiWrap.setVisibility(View.GONE);
            if (isVisible) {
                showView = attachWrap;
                footerEdit.clearFocus();
            }

        } else if (view == footerBtnToggle) {
            // Text row visible means switch to the voice button and hide the keyboard; otherwise
            // return to the text row with the keyboard.
            isVisible = (editWrap.getVisibility() == View.VISIBLE);
            setVoiceBtn(isVisible);
            showBtnSend(!isVisible);
        }
        if (isVisible) {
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
        // Both panels are hidden even when one is about to open; only showView is made visible
        // again below.
        emojiWrap.setVisibility(View.GONE);
        attachWrap.setVisibility(View.GONE);
        // showView is set only by the emoji and plus branches, so the toggle branches never open a
        // panel here.
        if (isVisible && showView != null) {
            showUserToggleBtn(true);
            footerpanVisible = true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            showView.setVisibility(View.VISIBLE);
            setSelToBottom();
            // A panel sits beside the text row, so an open voice button is switched back to the
            // input.
            if (footerVoiceBtn.getVisibility() == View.VISIBLE) {
                setVoiceBtn(false);
            }
        }
    }

    private void setBtnUserToggle(){
        btnUserToggle.setText(fromMe ? "我" : "他");
    }

    /**
     * true shows the voice button in place of the text row and makes the toggle show a keyboard
     * icon; false does the reverse.
     */
    private void setVoiceBtn(boolean isShow){
        editWrap.setVisibility(isShow ? View.GONE : View.VISIBLE);
        footerVoiceBtn.setVisibility(!isShow ? View.GONE : View.VISIBLE);
        footerBtnToggle.setImageResource(isShow ? R.drawable.wx_footer_keyboard : R.drawable.wx_footer_voice_btn);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == ImageInfo.REQ_IMG_PICK) {
                // pickPurpose records which attach item started the image pick: 1 sets the chat
                // background, anything else sends the picture.
                if (pickPurpose == 1) {
                    String resPath = data.getStringExtra(ImageInfo.RES_KEY_PATH);
                    MyApplication.setPreferences(this, PREF_CHAT_BG_SELF, resPath);
                    try {
                        setChatBg();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    newChat = new Chat();
                    String resPath = data.getStringExtra(ImageInfo.RES_KEY_PATH);
                    // The stored content is the picked path with "1" appended, and flag is 5.
                    newChat.msgCon = resPath + "1";

                    newChat.flag = 5;
                    saveChat(newChat);
                    setData();
                }
            } else {
                // Every other code passes through here, including this activity's own codes,
                // before the chain below handles them.
                imageInfo.onImgResult(reqCode, data);
            }
            // Read for every code, including REQ_IMG_PICK, but only the branches below use it.
            String val = "";
            if (data.hasExtra("val")) val = data.getStringExtra("val");
            if (reqCode == REQ_VOICE_TIME) {
                newChat = new Chat();
                newChat.msgCon = val;
                newChat.flag = 3;
                saveChat(newChat);
                setData();
            } else if (reqCode == REQ_EDIT_MSG) {
                // Changes editChat in place and saves it directly, not through saveChat, so its
                // ids and time stay the same.
                editChat.msgCon = val;
                chatDB.saveChat(editChat);
                setData();
            } else if (reqCode == REQ_TRANSFER) {
                newChat = new Chat();
                newChat.msgCon = val + "4";
                newChat.flag = 2;
                saveChat(newChat);
                setData();
            } else if (reqCode == REQ_CHAT_BG) {
                // Clearing the custom path makes setChatBg fall back to the built-in background
                // picked here; the id defaults to 1.
                MyApplication.setPreferences(this, PREF_CHAT_BG_SELF, "");
                bgId = data.getIntExtra("id", 1);
                MyApplication.setPreferences(this, PREF_CHAT_BG, bgId);
                try {
                    setChatBg();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (reqCode == REQ_HONGBAO) {
                newChat = new Chat();
                newChat.msgCon = val;
                newChat.flag = 1;
                saveChat(newChat);
                setData();
            } else if (reqCode == JIESHOU) {
                newChat = new Chat();
                // This chat gets no content; only flag 4 and the direction from fromMe are set.
                newChat.flag = 4;
                saveChat(newChat);
                setData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (emojiWrap.getVisibility() == View.VISIBLE ||  attachWrap.getVisibility() == View.VISIBLE) {
            emojiWrap.setVisibility(View.GONE);
            attachWrap.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in onCreate, so onEvent is not called after destroy.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does not remove the row; it sets flag to -1 on editChat and saves it, then reloads the list.
     */
    public void deleteChat(){
        editChat.flag = -1;
        chatDB.saveChat(editChat);
        setData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks from message-list rows, recognised by this id, are ignored.
        if (view.getId() == R.id.wx_chat_msg_item) {
            return;
        }
        String emoji = (String)view.getTag(R.id.emoji_tag_txt);
        String attach = (String) view.getTag(R.id.attach_tag_txt);
        // Emoji cells carry an emoji tag and attach cells an attach tag; the emoji tag is checked
        // first.
        if (emoji != null) {
            int resId = (int) view.getTag(R.id.emoji_tag_resId);
            setClickEmoji(emoji, resId);
        } else if (attach != null) {
            setClickAttach(attach);
        }
    }

    /**
     * Inserts "[name]" at the cursor and re-renders the text with emoji images. The "删除" entry
     * deletes instead.
     */
    private void setClickEmoji(String emoji, int resId) {
        String emojiStr = "[" + emoji + "]";
        if (emoji.equals("删除")) {
            int selection = footerEdit.getSelectionStart();
            String text = footerEdit.getText().toString();
            if(selection > 0){
                String lastChar = text.substring(selection - 1, selection);
                int start = text.substring(0,selection).lastIndexOf("[");
                // If the character before the cursor is "]", the whole tag back to the last "[" is
                // removed. Example: "hi[smile]" with the cursor at 9 becomes "hi"; otherwise one
                // character goes, and at position 0 nothing happens.
                if ("]".equals(lastChar) && start >= 0) {
                    footerEdit.getText().delete(start, selection);
                } else {
                    footerEdit.getText().delete(selection - 1, selection);
                }
            }
            return;
        }
        String original = footerEdit.getText().toString();
        int index = footerEdit.getSelectionStart();
        StringBuilder stringBuilder = new StringBuilder(original);
        stringBuilder.insert(index, emojiStr);
        // setText resets the cursor, so it is placed after the inserted tag: cursor 2 plus a
        // 3-character "[x]" gives 5.
        footerEdit.setText(FileInfo.getEmojiStr(this, stringBuilder.toString()));
        footerEdit.setSelection(index + emojiStr.length());
    }

    private void setClickAttach(String attach) {
        // Background and photo choices both end in the REQ_IMG_PICK result. pickPurpose tells that
        // branch which one it was.
        if ("聊天背景".equals(attach)) {
            // Set before the dialog; the built-in choice returns through REQ_CHAT_BG and does not
            // read it, while the album choice returns through REQ_IMG_PICK, which does.
            pickPurpose  = 1;
            new WxChooseDialog(this, new String[]{"选择背景图", "从相册选择"}, new WxChooseDialog.OnCallback() {
                @Override
                public void onItemClick(int idx, String txt) {
                    if (idx == 0) {
                        Intent intent = new Intent(WxChatActivity.this, WxSelectPicActivity.class);
                        intent.putExtra(WxSelectPicActivity.KEY_CHECK_ID, bgId);
                        startActivityForResult(intent, REQ_CHAT_BG);
                    } else {
                        imageInfo.takePhoto(0);
                    }
                }
            });
        } else if ("转账".equals(attach))  {
            new WxChooseDialog(this, new String[]{"我转账给对方", "对方转账给我"}, new WxChooseDialog.OnCallback() {
                @Override
                public void onItemClick(int idx, String txt) {
                    fromMe = (idx == 0);
                    setBtnUserToggle();
                    Intent intent = new Intent(WxChatActivity.this, WxEditActivity.class);
                    intent.putExtra("edit_label", "转账金额");
                    startActivityForResult(intent, REQ_TRANSFER);
                }
            });
        } else if (attach.indexOf("头像") != -1) {
             // Any attach label containing "头像" opens the user editor, for me if the label also
             // contains "我", otherwise for the other user.
             openEditUser((attach.indexOf("我") != -1) ? me.id : toUser.id);

        } else if ("语音".equals(attach)) {
            setVoiceTime();

        } else if ("发送图片".equals(attach)) {
            // 2 marks the pick as a picture to send rather than a background.
            pickPurpose  = 2;
            imageInfo.takePhoto(0);

        } else if ("红包".equals(attach)) {
            new WxChooseDialog(this, new String[]{"我发红包给对方", "对方发红包给我"}, new WxChooseDialog.OnCallback() {
                @Override
                public void onItemClick(int idx, String txt) {
                    fromMe = (idx == 0);
                    setBtnUserToggle();
                    Intent intent = new Intent(WxChatActivity.this, WxEditActivity.class);
                    intent.putExtra("edit_label", "祝福语");
                    startActivityForResult(intent, REQ_HONGBAO);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        boolean hasText = (!footerEdit.getText().toString().equals(""));
        footerBtnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
        footerBtnPlus.setVisibility(!hasText ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFocusChange(View view, boolean isfocus) {
        if (view == footerEdit) {
            footerEditBtm.setBackgroundResource(isfocus ? R.color.wx_green : R.color.wx_gray_light);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean isPreventDefault = false;
        if (view == listView && footerpanVisible) {
            emojiWrap.setVisibility(View.GONE);
            attachWrap.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(footerEdit.getWindowToken(), 0);
            footerBtnEmoji.setChecked(false);
            footerpanVisible = false;
            isPreventDefault = true;
        }
        return isPreventDefault;
    }
}
