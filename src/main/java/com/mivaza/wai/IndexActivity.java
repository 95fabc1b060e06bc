package com.mivaza.wai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.view.BigHeardActivity;
import com.mivaza.wai.view.MyProgressDialog;
import com.mivaza.wai.view.WaiPushDialog;
import com.mivaza.wai.view.WxChooseDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.helloworld.upgrade.AppUpgrade;
import ren.helloworld.upgrade.PushMessage;
import ren.helloworld.upgrade.PushMsg;
import ren.helloworld.upgrade.UploadVersion;

public class IndexActivity extends Activity implements View.OnClickListener {

    private ImageView lockImg;

	private TextView tabHomeBtn;
	private TextView tabMeBtn;
	private WebView webView;
	private RelativeLayout indexBtnWrap;
	private MyProgressDialog progressDialog;

  private String sessionId;
  /**
   * Static so other classes can read it; 1 means unlocked. Loaded from preferences in onCreate and
   * overwritten by each info response.
   */
  public static int grant = 0;

  /**
   * Keeps the web page from loading again on later switches to the web tab.
   */
  private boolean hasLoadUrl = false;

  private final String URL_PRE = "http://html.portal.example/";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_index);
	progressDialog = new MyProgressDialog(this);

    // Empty when no session was saved; the value is still sent as it is with every request and
    // with the page URL.
    sessionId = MyApplication.getPreferences(this).getString("session_id", "");
      Typeface mTypeface = Typeface.createFromAsset(getAssets(), "MaterialDesignIcon.ttf");

      // Only starts the request; a dialog appears from the callback, if at all.
      getPushMsg();

    /**
     * 以下为首页内容
     */
	indexBtnWrap = (RelativeLayout) findViewById(R.id.index_btn_wrap);

	webView = (WebView) findViewById(R.id.index_webview);

	WebSettings indexWebSetting = webView.getSettings();
	indexWebSetting.setJavaScriptEnabled(true);
	indexWebSetting.setAllowFileAccess(true);
	indexWebSetting.setDomStorageEnabled(true);
	webView.setWebViewClient(new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("pg://")) {
				onUrlInfo(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String u, Bitmap favicon) {
			super.onPageStarted(view, u, favicon);
			// The progress dialog stays up from page start until the page finishes.
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String u) {
			super.onPageFinished(view, u);
			progressDialog.dismiss();
		}
	});
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		// From KitKat on, cached content is used whenever it exists, even when stale, and the
		// network only otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	findViewById(R.id.index_btn1).setOnClickListener(this);
	findViewById(R.id.index_btn2).setOnClickListener(this);
	findViewById(R.id.index_btn3).setOnClickListener(this);
    
    lockImg = (ImageView) findViewById(R.id.lock_icon);

	// 以下为自定义tab
	tabHomeBtn = (TextView) findViewById(R.id.tab_home);
	tabMeBtn = (TextView) findViewById(R.id.tab_me);

      Spannable tab1 = new SpannableString(getResources().getString(R.string.tab_home));
      Spannable tab2 = new SpannableString(getResources().getString(R.string.tab_me));
      float fontScale = 2.2f;
      // Only the first character of each tab label is enlarged 2.2 times; the whole label uses the
      // icon typeface set below.
      tab1.setSpan(new RelativeSizeSpan(fontScale), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      tab2.setSpan(new RelativeSizeSpan(fontScale), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      tabHomeBtn.setTypeface(mTypeface);
      tabMeBtn.setTypeface(mTypeface);

	tabHomeBtn.setText(tab1);
	tabMeBtn.setText(tab2);

	tabHomeBtn.setOnClickListener(this);
	tabMeBtn.setOnClickListener(this);

    // Restores the last known grant before the info request in onResume replaces it.
    grant = MyApplication.getPreferences(this).getInt("grant", 0);
    setLock();
    lockImg.setOnClickListener(this);

      // Sends the stored phone number, empty if none, together with the app version name.
      UploadVersion.upload(MyApplication.getPreferences(this).getString("PHONE_NUM",""),MyApplication.getVersionName());

  }

  @Override
  protected void onResume() {
    super.onResume();
	MobclickAgent.onResume(this);
	// Runs on every resume, not just the first start, so the grant is fetched again each time the
	// screen returns.
	getInfo();
      int code = MyApplication.getVersionCode();
      AppUpgrade.getInstance().name("再歪一点").checkUpgrade(IndexActivity.this, code, 0);
  }
  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

	private void onUrlInfo(String u) {
		String url = u.replace("pg://", "");
		if ("quit".equals(url)) {
			new WxChooseDialog(IndexActivity.this, new String[] {"注销登录"}, new WxChooseDialog.OnCallback() {
				public void onItemClick(int index, String txt) {
					if (index == 0) {
						logout();
					}
				}
			});
		} else if ("query_vip".equals(url)) {
			getInfo();
		} else {
			toast(url + "敬请期待");
		}
	}

	private void toast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

  private void setLock() {
    // Copies grant into the application-wide value before updating the icon; getInfo compares the
    // new grant against that value to detect a fresh unlock, so this must run after that
    // comparison.
    MyApplication.zyydGrant = grant;
    lockImg.setImageResource(grant == 1 ? R.drawable.index_unlock : R.drawable.index_lock);
  }

  
  /**
   * 更新相关信息（主要是用户信息）
   */
  public void getInfo() {
    RequestParams params = new RequestParams();
    params.put("session_id", sessionId);
    AsyncHttpClient client = new AsyncHttpClient();
    	progressDialog.show();
    client.get("http://api.service.example/index/info", params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, String content) {
        super.onSuccess(statusCode, content);
		  progressDialog.dismiss();

        try {
          JSONObject json = new JSONObject(content);
          String status = json.getString("status");
          if ("SUCCESS".equals(status)) {
            JSONObject data = json.getJSONObject("data");

            // The server field is named "grand". Level above 0 with grant 0 warns that the code is
            // invalid on this device; grant 1 while the previous value was 0 shows the unlock
            // message. E.g. level 2 and grand 0 give the warning, then the locked icon.
            int level = data.getInt("level");
            grant = data.getInt("grand");
            if (level > 0 && grant == 0) {
				toast("您的授权码在本机无效");
            } else if (grant == 1 && MyApplication.zyydGrant == 0) {
              Toast.makeText(getApplicationContext(), "恭喜您，已解锁", Toast.LENGTH_LONG).show();
            }
            MyApplication.setPreferences(getApplicationContext(), "grant", grant);

            setLock();
          } else {
			  // A non-success status shows err_msg and signs out locally through exit; malformed
			  // JSON is only logged, leaving grant and the icon as they were.
			  toast(json.getString("err_msg"));
            exit();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        // A network failure only dismisses the dialog; grant keeps its previous value.
        progressDialog.dismiss();
      }
    });
  }

  /**
   * 登出
   */
  public void logout() {
    RequestParams params = new RequestParams();
    params.put("session_id", sessionId);
    AsyncHttpClient client = new AsyncHttpClient();
	  progressDialog.show();
    client.get("http://api.service.example/index/logout", params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, String content) {
        super.onSuccess(statusCode, content);
		  progressDialog.dismiss();

        try {
          JSONObject json = new JSONObject(content);
          String status = json.getString("status");
          // exit runs whatever the status, so the local sign-out happens even when the server
          // reports an error; a network failure does nothing but dismiss the dialog.
          if (!"SUCCESS".equals(status)) {
            toast(json.getString("err_msg"));
          }
          exit();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        progressDialog.dismiss();
      }
    });
  }

    private void exit() {
      // Clears the grant in memory and in preferences, then replaces this screen with the splash
      // screen.
      grant = 0;

      MyApplication.setPreferences(getApplicationContext(), "grant", 0);
      finish();
      startActivity(new Intent(this, SplashActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the web tab visible, Back first steps back through web history and ends the whole
		// process once there is none; with the button tab visible, default Back handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.getVisibility() == View.VISIBLE)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				System.exit(0);
			}

		}
        return super.onKeyDown(keyCode, event);
    }

  @Override
  public void onClick(View view) {

      int id = view.getId();
    // Tapping the lock with no grant opens the edit screen labelled for the authorization code;
    // otherwise it only shows a toast.
    if (view == lockImg) {
      if (grant == 0) {
        Intent intent = new Intent(this, WxEditActivity.class);
          intent.putExtra("edit_label","授权码");
          startActivity(intent);
      } else {
		  toast("已授权");
      }

    }else if (view == tabHomeBtn || view == tabMeBtn) {
	    // The me tab shows the web view and hides the buttons, home does the opposite; the tapped
	    // tab takes the active colour, and the method returns before the button-id checks.
	    boolean isShowWeb = view == tabMeBtn;
	    webView.setVisibility(isShowWeb ? View.VISIBLE : View.GONE);
	    indexBtnWrap.setVisibility(isShowWeb ? View.GONE : View.VISIBLE);

	    int c_gray = getResources().getColor(R.color.wx_gray);
	    int c_active = getResources().getColor(R.color.tab_active);

	    tabHomeBtn.setTextColor(c_gray);
	    tabMeBtn.setTextColor(c_gray);
	    ((TextView) view).setTextColor(c_active);

	    if (isShowWeb && !hasLoadUrl) {
		    // The session id is passed as a query parameter on the page URL.
		    webView.loadUrl(URL_PRE + "?session_id=" + sessionId);
		    hasLoadUrl = true;
	    }

	    return;
    }

    if (id == R.id.index_btn1) {
      startActivity(new Intent(this, WxIndexActivity.class));
    } else if (id == R.id.index_btn2) {
      startActivity(new Intent(this, AliIndexActivity.class));
    } else if (id == R.id.index_btn3) {
          startActivity(new Intent(this, BigHeardActivity.class));
      }

  }

    private void getPushMsg(){
        PushMessage.getpushmsg(new PushMessage.Listener() {
            @Override
            public void Successed(PushMsg pushmsg) {
                // A push shows only if its id is unrecorded and its data is not an empty JSON
                // object; the id is recorded right after showing, so the same push is not shown
                // again.
                int pushId = pushmsg.getData().getId();
                boolean isShown = isIdExist(String.valueOf(pushId));
                if (!isShown && !pushmsg.getData().toString().equals("{}")) {
                    new WaiPushDialog(IndexActivity.this,pushmsg);
                    savePushId(String.valueOf(pushId));
                }
            }

            @Override
            public void Failed() {

            }
        });
    }

    public void savePushId(String id) {
        // Reads the saved ids, adds the new one if absent and writes the whole list back.
        ArrayList ids = getPushIds(this);

        Log.e("-----ids",ids.toString());
        if(ids==null){
            ids = new ArrayList<String>();
            ids.add(id);
        }else{
            if(!ids.contains(String.valueOf(id))) {
                ids.add(id);
            }
        }

        savePushIds(this, ids);
    }

    public static void savePushIds(Context mContext, ArrayList ids)
    {
        SharedPreferences sp = mContext.getSharedPreferences("PUSH",
                Context.MODE_PRIVATE);

        JSONArray mJsonArray = new JSONArray();
        // Ids are stored as a JSON array under key "PUSH" in the "PUSH" preferences file; commit
        // writes synchronously.
        for (Object id : ids)
            mJsonArray.put(id);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PUSH", mJsonArray.toString());
        editor.commit();
    }

    public static ArrayList getPushIds(Context mContext)
    {
        ArrayList pushIds = new ArrayList();

        SharedPreferences sp = mContext.getSharedPreferences("PUSH",
                Context.MODE_PRIVATE);

        // Any exception while parsing, including when nothing was saved yet, is caught and logged,
        // and the ids read so far are returned.
        try {
            //read json
            JSONArray mJsonArray = new JSONArray(sp.getString("PUSH", null));

            for (int i = 0; i < mJsonArray.length(); i ++) {
                pushIds.add(i,mJsonArray.getString(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return pushIds;
    }

    /**
     * Compares as strings, matching how ids are saved.
     */
    public boolean isIdExist(String pushId){
        ArrayList pushIds = getPushIds(this);
        if(pushIds==null){
            return false;
        }else{
            return  pushIds.contains(pushId);
        }
    }

}
