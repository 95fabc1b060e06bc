/*
 * Renders a list of payment-notice cards, one per Chat, with the layout chosen in getView by the
 * chat's flag: 0 is a payment voucher, 1 is a withdrawal that was started, and 2 is a withdrawal
 * that has arrived. Each card's fields come from splitting msgCon on "^|^". Tapping a card stores
 * the tapped Chat as activity.editChat, then opens a choice dialog. From it the user can edit the
 * record through WxpayEditActivity, delete it, mark a withdrawal as arrived, or reopen the shared
 * time-picker dialog. That dialog is built once in the constructor, and confirming it writes
 * supTime to editChat and saves it through the activity.
 */
package com.mivaza.wai.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaza.wai.R;
import com.mivaza.wai.bean.Chat;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.view.WxAlipayActivity;
import com.mivaza.wai.view.WxChooseDialog;
import com.mivaza.wai.view.WxChooseDialog.OnCallback;
import com.mivaza.wai.view.WxTimePicker;
import com.mivaza.wai.view.WxpayEditActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WxAlipayAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	/**
	 * This is the same object as context, cast once. The constructor throws ClassCastException
	 * unless the context is a WxAlipayActivity, and every menu action reads or writes editChat and
	 * newChat through this reference.
	 */
	private WxAlipayActivity activity;
	private LayoutInflater inflater;
	private List<Chat> data;
	private User me;
	private User toUser;

	/**
	 * Order matters here: picker must exist before setupTimeDialog runs, because setupTimeDialog
	 * asks it for its view.
	 */
	public WxAlipayAdapter(Context context, List<Chat> data, User me, User toUser) {
		this.context = context;
		activity = (WxAlipayActivity) context;
		inflater = LayoutInflater.from(context);
		picker = new WxTimePicker(context);
		setData(data, me, toUser);
		setupTimeDialog();
	}

	/**
	 * Only a later call refreshes the list. The first call, from the constructor, finds data still
	 * null and skips notifyDataSetChanged.
	 */
	public void setData(List<Chat> data, User me, User toUser) {
		boolean needRefresh = this.data != null;
		this.data = data;
		this.me = me;
		this.toUser = toUser;

		if (needRefresh) {
			notifyDataSetChanged();
		}
	}

	WxTimePicker picker;

	private AlertDialog timeoutdialog;
	private AlertDialog dialog;

	/**
	 * Both dialogs are created once and reused. The main dialog is shown briefly so its window
	 * exists before the picker view replaces its content and the buttons are looked up, then it is
	 * dismissed at the end. Later "edit time" menu choices reopen it with dialog.show().
	 */
	private void setupTimeDialog() {

		dialog = new AlertDialog.Builder(context).create();
		timeoutdialog = new AlertDialog.Builder(context).create();

		dialog.setCanceledOnTouchOutside(true);
		timeoutdialog.setCanceledOnTouchOutside(false);

		final View view = picker.getDateTimePicker();
		dialog.show();

		dialog.getWindow().setContentView(view);
		Button okButton = (Button) view.findViewById(R.id.dialog_ok);
		Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel);

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// OK and Cancel share this listener. Both close the picker first, and only OK goes
				// on to store a time.
				if (v.getId() == R.id.dialog_ok) {
					// When the picker reports isdateout, a second dialog asks for confirmation,
					// and it cannot be closed by touching outside it. Its cancel button returns to
					// the picker, and its confirm button saves the picked time anyway.
					if (picker.isdateout()){
						timeoutdialog.show();
						View view=picker.getTimeoutView();
						timeoutdialog.getWindow().setContentView(view);
						Button isOK = (Button)view .findViewById(R.id.dialog_isok);
						Button iscancel= (Button)view .findViewById(R.id.dialog_iscancel);
						iscancel.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								timeoutdialog.dismiss();
								dialog.show();
							}
						});

						isOK.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								timeoutdialog.dismiss();
								dialog.dismiss();
								activity.editChat.supTime = picker.getPickDateTime();
								activity.saveChat(activity.editChat);
									
							}
						});
					}else{
						// editChat was set by the card tap that opened the menu, so the picked
						// time lands on that card's Chat before it is saved.
						activity.editChat.supTime = picker.getPickDateTime();
						activity.saveChat(activity.editChat);
					}
				}
			}
		};

		cancelButton.setOnClickListener(onClickListener);
		okButton.setOnClickListener(onClickListener);
		dialog.dismiss();

	}

	/**
	 * Replaces only the list and keeps me and toUser. Unlike setData, it always notifies.
	 */
	public void setList(List<Chat> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay tied to a Chat when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final Chat chat = data.get(position);
		Holder holder;

		// A recycled row reuses the Holder stored in its tag, which skips the findViewById
		// lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.wx_alipay_item, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// If the first card has no supTime, it gets the chat's own time, so the top header always
		// shows above it. The value is written into the Chat itself, so it stays after this bind.
		if (position == 0 && TextUtils.isEmpty(chat.supTime)) {
			chat.supTime = chat.getTime();
		}

		// Every other card shows the header only when a supTime was set.
		if (!TextUtils.isEmpty(chat.supTime)) {
			holder.mWx_alipay_top_tip.setVisibility(View.VISIBLE);
			holder.mWx_alipay_top_tip.setText(chat.supTime);
		} else {
			holder.mWx_alipay_top_tip.setVisibility(View.GONE);
		}
		//消息 0是微信支付1是零钱提现2是零钱到账

		if (chat.flag == 0) {

			// For flag 0, msgCon parts 0 to 4 fill amount, details, mode, transaction number and
			// time, in that order.
			holder.mWx_pay_title.setText("微信支付凭证");
			holder.mWx_pay_state.setText("你好，你的商品已经支付成功。");
			holder.mWx_alipay_amount_title.setText("付款金额：");
			holder.mWx_alipay_detial_title.setText("商品详情：");
			holder.mWx_alipay_mode_title.setText("支付方式：");
			holder.mWx_alipay_number_title.setText("交易单号：");
			holder.mWx_pay_more.setText("你可以到交易记录查看更多信息");
			holder.mWx_null_tv1.setVisibility(View.VISIBLE);
			holder.mWx_null_tv2.setVisibility(View.VISIBLE);

			// Part 0 must parse as a double, or NumberFormatException is thrown. Fewer than five
			// parts throws ArrayIndexOutOfBoundsException. For example, "1234.5" shows as "¥
			// 1,234.50".
			holder.mPayment_amount.setText("¥ "+formatDecimal("###,##0.00",Double.parseDouble(splitMsg(chat.msgCon)[0])));
			holder.mBilling_details.setText(splitMsg(chat.msgCon)[1]);
			holder.mPayment_mode.setText(splitMsg(chat.msgCon)[2]);
			holder.mTransaction_number.setText(splitMsg(chat.msgCon)[3]);
			holder.mPayment_time.setText(splitMsg(chat.msgCon)[4]);


			// Flag-0 cards use the adapter's own onClick. The row's position goes into its tag so
			// that onClick can find the Chat.
			holder.mWx_pay_item_layout.setOnClickListener(this);
			holder.mWx_pay_item_layout.setTag(position);
			holder.mWx_pay_detial.setOnClickListener(this);


		}

		// For flag 1 the parts map differently: 1 is the mode, 2 goes into the time field, 3 goes
		// into the details field (labelled as the withdrawal time), and 4 is the expected arrival.
		// The two spacer views are hidden.
		if (chat.flag == 1) {
			holder.mWx_null_tv1.setVisibility(View.GONE);
			holder.mWx_null_tv2.setVisibility(View.GONE);
			holder.mWx_pay_title.setText("零钱提现");
			holder.mWx_pay_state.setText("您发起了一笔零钱提现");
			holder.mWx_alipay_amount_title.setText("提现金额：");
			holder.mWx_alipay_detial_title.setText("提现时间：");
			holder.mWx_alipay_mode_title.setText("提现方式：");
			holder.mWx_alipay_number_title.setText("预计到账时间：");
			holder.mWx_pay_more.setText("了解完整零钱收取明细，可点击查看详情");

			holder.mPayment_amount.setText("¥ "+formatDecimal("###,##0.00",Double.parseDouble(splitMsg(chat.msgCon)[0])));
			holder.mBilling_details.setText(splitMsg(chat.msgCon)[3]);
			holder.mPayment_time.setText(splitMsg(chat.msgCon)[2]);
			holder.mPayment_mode.setText(splitMsg(chat.msgCon)[1]);
			holder.mWx_pay_item_layout.setTag(position);
			// Part 4 is treated as a date and always gets the end-of-day time appended.
			holder.mTransaction_number.setText(splitMsg(chat.msgCon)[4]+" 23:59:59");

			// A new listener replaces the one from any earlier bind of this recycled row, so the
			// card's current flag decides which menu appears.
			holder.mWx_pay_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					// The tag holds the position from the latest bind, so data.get resolves the
					// Chat this row shows now.
					if (v.getTag() != null) {
						int relId = (Integer) v.getTag();
						activity.editChat = data.get(relId);
					}
					if (id == R.id.wx_pay_item_layout) {
						// The menu has four items: edit, mark arrived, delete, and edit time.
						new WxChooseDialog(context, new String[] { "修改", "提现成功", "删除" ,"编辑时间"}, new OnCallback() {
							@Override
							public void onItemClick(int index, String txt) {
								if(index==0){
									Intent i = new Intent(context, WxpayEditActivity.class);
									i.putExtra("RESET_MSG", activity.editChat.msgCon);
									// This passes PAY_TYPE "get_pash", where flag-0 cards pass
									// "wx_pay", along with the current msgCon as RESET_MSG. The
									// result returns to the activity under REQ_EDIT_MSG.
									i.putExtra("PAY_TYPE", "get_pash");
									((Activity) context).startActivityForResult(i, WxAlipayActivity.REQ_EDIT_MSG);
								}
								if(index==1) {
									// Marking a withdrawal as arrived leaves the flag-1 card in
									// place. It saves a new flag-2 Chat with the same msgCon, then
									// asks the activity to reload.
									activity.newChat=new Chat();
									activity.newChat.msgCon=	activity.editChat.msgCon;
									activity.newChat.flag=2;
									activity.saveChat(activity.newChat);
									activity.setData();
								}
								if (index == 2) {	activity.deleteChat();
								}else if(index ==3) {	dialog.show();
								}

							}
						});
					}
				}
			});

		}

		// Flag 2 uses the same part mapping as flag 1, but the arrival time is part 4 plus the
		// current clock time. That value changes each time the row is bound.
		if (chat.flag == 2) {
			holder.mWx_pay_title.setText("零钱提现");
			holder.mWx_pay_state.setText("您的零钱提现已经到账");
			holder.mWx_alipay_amount_title.setText("提现金额：");
			holder.mWx_alipay_detial_title.setText("提现时间：");
			holder.mWx_alipay_mode_title.setText("提现方式：");
			holder.mWx_alipay_number_title.setText("到账时间：");
			holder.mWx_pay_more.setText("了解完整零钱收支明细，可点击查看详情");
			holder.mWx_null_tv1.setVisibility(View.VISIBLE);
			holder.mWx_null_tv2.setVisibility(View.VISIBLE);
			holder.mPayment_amount.setText("¥ "+formatDecimal("###,##0.00",Double.parseDouble(splitMsg(chat.msgCon)[0])));
			holder.mBilling_details.setText(splitMsg(chat.msgCon)[3]);
			holder.mPayment_time.setText(splitMsg(chat.msgCon)[2]);
			holder.mPayment_mode.setText(splitMsg(chat.msgCon)[1]);
			holder.mWx_pay_item_layout.setTag(position);
			holder.mTransaction_number.setText(splitMsg(chat.msgCon)[4]+getNowDate());
			holder.mWx_pay_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (v.getTag() != null) {
						int relId = (Integer) v.getTag();
						activity.editChat = data.get(relId);
					}
					if (id == R.id.wx_pay_item_layout) {
						// This menu has three items, so the indexes differ from flag 1: delete is
						// 1 and edit time is 2.
						new WxChooseDialog(context, new String[] { "修改", "删除", "编辑时间" }, new OnCallback() {
							@Override
							public void onItemClick(int index, String txt) {
								if(index==0){
									Intent i = new Intent(context, WxpayEditActivity.class);
									i.putExtra("RESET_MSG", activity.editChat.msgCon);
									i.putExtra("PAY_TYPE", "get_pash");
									((Activity) context).startActivityForResult(i, WxAlipayActivity.REQ_EDIT_MSG);
								}
								if (index == 1) {	activity.deleteChat();
								}else  if (index==2){	dialog.show();
								}}
						});
					}
				}

			});
		}

		return view;
	}
	//格式化金额
	public String formatDecimal(String pattern, double d){
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(d);
	}

	// msgCon fields are separated by "^|^"
	private String[] splitMsg(String str){
		return str.split("\\^\\|\\^");
	}
	private  String getNowDate(){
		Date currentTime = new Date();
		// The leading space lets the result be appended directly after a date. HH is the 24-hour
		// clock.
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss");
		return formatter.format(currentTime);
	}

	/**
	 * This handles taps on flag-0 cards. It records the tapped Chat, then offers edit (as
	 * "wx_pay"), delete, or edit time.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v.getTag() != null) {
			int relId = (Integer) v.getTag();
			activity.editChat = data.get(relId);
		}
		if (id == R.id.wx_pay_item_layout) {
			new WxChooseDialog(context, new String[] { "修改", "删除", "编辑时间" }, new OnCallback() {
				@Override
				public void onItemClick(int index, String txt) {
					if(index==0){
						Intent i = new Intent(context, WxpayEditActivity.class);
						i.putExtra("RESET_MSG", activity.editChat.msgCon);
						i.putExtra("PAY_TYPE", "wx_pay");
						((Activity) context).startActivityForResult(i, WxAlipayActivity.REQ_EDIT_MSG);
					}
					if (index == 1) {	activity.deleteChat();
					}else  if (index==2){	dialog.show();
					}}
			});
		}
	}

	/**
	 * Caches the row's views once per inflated layout, so rebinding only sets text and visibility.
	 */
	class Holder {
		LinearLayout mWx_pay_item_layout;
		TextView mWx_pay_detial;
		TextView mWx_alipay_top_tip;
		TextView mWx_pay_title;
		TextView mWx_pay_state;
		TextView mWx_pay_more;
		TextView mBilling_details;
		TextView mPayment_amount;
		TextView mPayment_mode;
		TextView mTransaction_number;
		TextView mPayment_time;
		TextView mWx_alipay_amount_title;
		TextView mWx_alipay_detial_title;
		TextView mWx_alipay_mode_title;
		TextView mWx_alipay_number_title;

		TextView mWx_null_tv1;
		TextView mWx_null_tv2;

		Holder(View view) {
			mWx_alipay_top_tip = (TextView) view.findViewById(R.id.wx_alipay_top_tip);
			mPayment_time = (TextView) view.findViewById(R.id.wx_alipay_time);
			mPayment_amount= (TextView) view.findViewById(R.id.wx_alipay_amount);
			mBilling_details = (TextView) view.findViewById(R.id.wx_alipay_detial);
			mPayment_mode= (TextView) view.findViewById(R.id.wx_alipay_tran_mode);
			mTransaction_number = (TextView) view.findViewById(R.id.wx_alipay_tran_number);
			mWx_pay_detial = (TextView) view.findViewById(R.id.wx_pay_detial);
			mWx_pay_title = (TextView) view.findViewById(R.id.wx_alipay_title);
			mWx_pay_state = (TextView) view.findViewById(R.id.wx_ali_state);
			mWx_pay_more = (TextView) view.findViewById(R.id.wx_ali_more);

			mWx_alipay_amount_title = (TextView) view.findViewById(R.id.wx_alipay_amount_title);
			mWx_alipay_detial_title= (TextView) view.findViewById(R.id.wx_alipay_detial_title);
			mWx_alipay_mode_title = (TextView) view.findViewById(R.id.wx_alipay_tran_mode_title);
			mWx_alipay_number_title= (TextView) view.findViewById(R.id.wx_alipay_tran_number_title);

			mWx_null_tv1 = (TextView) view.findViewById(R.id.null_tv1);
			mWx_null_tv2= (TextView) view.findViewById(R.id.null_tv2);

			mWx_pay_item_layout = (LinearLayout) view.findViewById(R.id.wx_pay_item_layout);
		}
	}
}
