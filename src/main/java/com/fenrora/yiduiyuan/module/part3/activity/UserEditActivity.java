/*
 * Screen for editing a user's profile. It loads the current values through UserPresenter, lets ten
 * fields be chosen from string-array pickers and three be typed, and sends the changed profile
 * through the client from XQApplication. initView builds the picker lists, binds the views,
 * registers on EventBus and requests the page with key 10003. success fills the fields and only
 * then attaches the change watchers. updateInfo checks the infoChanged flag, a word list and a
 * stored edit count and limit before it builds the JSON request, and the server reply comes back
 * to onEvent as a CustomEvent on the main thread.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CommonResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.PickerDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserEditActivity extends BaseActivity implements View.OnClickListener ,UserView{
	private static final String TAG="UserEditActivity";
	private UserPresenter userPresenter;
	private String uid;

	/**
	 * Holds the declaration text. initView disables it once a declaration is stored under
	 * key_check_decla.
	 */
	private EditText input_user_friend;
	private EditText user_nick,user_profession;
	private TextView user_age,user_education,user_marriage,user_height;
	private TextView user_income,user_house,user_charm_part,user_blood_type;
	private TextView user_marriage_after,user_marriage_before;
	private View layout_tip;
	
	/**
	 * Option lists loaded from string arrays in initView. Each one is paired with a single picker
	 * id in onClick.
	 */
	private List<String> ageList,educationList,marriageList,heightList,incomeList,houseList,charmPartList,bloodTypeList,marryAfterList,marryBeforeList;
	/**
	 * Entries from R.array.mgc. updateInfo tests each one as a substring of the declaration, and
	 * any match blocks saving.
	 */
	private List<String> msgList;

	/**
	 * Set by a picker confirm or by a text watcher, and updateInfo returns early while it is
	 * false. Nothing here resets it, so once true it stays true for the life of the screen.
	 */
	private boolean infoChanged = false;

	/**
	 * Shared by every picker opened in onClick. The id is the code that onClick passed to
	 * setDataAndEvent, and it picks the TextView that gets the value: for example, 2004 writes
	 * into user_height. Any confirm sets infoChanged, even when the same value is chosen again,
	 * and an id outside 2001 to 2010 only sets the flag.
	 */
	private PickerDialog.OnClickEvent clickEvent = new PickerDialog.OnClickEvent() {
		@Override
		public void onConfirm(int id, String value) {
			infoChanged = true;
			switch (id) {
			case 2001: //age
				user_age.setText(value);
				break;
			case 2002: //education
				user_education.setText(value);
				break;
			case 2003: //marriage
				user_marriage.setText(value);
				break;
			case 2004: //height
				user_height.setText(value);
				break;
			case 2005: //income
				user_income.setText(value);
				break;
			case 2006: //house
				user_house.setText(value);
				break;
			case 2007: //charmPart
				user_charm_part.setText(value);
				break;
			case 2008: //bloodType
				user_blood_type.setText(value);
				break;
			case 2009: //marryAfter
				user_marriage_after.setText(value);
				break;
			case 2010: //marryBefore
				user_marriage_before.setText(value);
				break;
			}
		}
	};

	/**
	 * The uid extra is read back by parseIntent under the same "uid" key.
	 */
	public static void startActivity(Context context,String uid) {
		Intent intent = new Intent(context, UserEditActivity.class);
		intent.putExtra("uid",uid);
		context.startActivity(intent);
	}

	@Override
	public void success(int key, Object data) {
		// Reacts only to key 10003, the key initView passes to getMainPage, and only when data is
		// a MainPageResponse; any other key is ignored.
		if (key == 10003 && data instanceof MainPageResponse)
		{
			MainPageResponse response = (MainPageResponse) data;
            user_nick.setText(response.getNickName());
			user_age.setText(response.getAge());
			user_education.setText(response.getEducation());
			user_marriage.setText(response.getMarital());
			user_height.setText(response.getHeight());
			user_income.setText(response.getIncome());
            user_house.setText(response.getHouse());
            user_charm_part.setText(response.getCharmPart());
            user_blood_type.setText(response.getBloodType());
            user_marriage_after.setText(response.getMarryAfter());
            user_marriage_before.setText(response.getMarryBefore());
            input_user_friend.setText(response.getDeclaration());
            // Moves the cursor to the end of the loaded text. The length is read only when the
            // value passes FormatUtil.isNotEmpty.
            if (FormatUtil.isNotEmpty(response.getDeclaration()))
            {
                input_user_friend.setSelection(response.getDeclaration().length());
            }
            user_profession.setText(response.getProfession());
            if (FormatUtil.isNotEmpty(response.getProfession()))
            {
                user_profession.setSelection(response.getProfession().length());
            }


            // The watchers are attached after all the setText calls above, so filling the fields
            // from the response does not mark the profile as changed; only later typing does.
            user_nick.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!infoChanged)
                    {
                        infoChanged = true;
                    }
                }
            });

            input_user_friend.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!infoChanged)
                    {
                        infoChanged = true;
                    }
                }
            });

            user_profession.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!infoChanged)
                    {
                        infoChanged = true;
                    }
                }
            });

            // On key-down of Enter, this hides the soft keyboard and returns true, so the EditText
            // does not handle the key itself. Every other key passes through.
            user_nick.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCaode, KeyEvent event) {
                    if (keyCaode == KeyEvent.KEYCODE_ENTER  &&event.getAction()==KeyEvent.ACTION_DOWN) {
                        SoftInputManager.hideSoftInput(UserEditActivity.this, user_nick);
                        return true;
                    }
                    return false;
                }
            });
            user_profession.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCaode, KeyEvent event) {
                    if (keyCaode == KeyEvent.KEYCODE_ENTER  &&event.getAction()==KeyEvent.ACTION_DOWN) {
                        SoftInputManager.hideSoftInput(UserEditActivity.this, user_profession);
                        return true;
                    }
                    return false;
                }
            });
		}

	}

	@Override
	public void failed(String msg) {
		ToastUtil.show(this, msg);
	}

	@Override
	protected void setFitsSystemWindows(boolean fitsSystemWindows) {
		super.setFitsSystemWindows(false);
	}

	@Override
	public void initView() {

		userPresenter = new UserPresenter();
		userPresenter.attachView(this);
		layout_tip = findViewById(R.id.layout_tip);
		//年龄
		ageList = Arrays.asList(getResources().getStringArray(R.array.age));
		//学历
		educationList = Arrays.asList(getResources().getStringArray(R.array.education));
		//婚姻
		marriageList = Arrays.asList(getResources().getStringArray(R.array.maritalStatus));
		//身高
		heightList = Arrays.asList(getResources().getStringArray(R.array.height));
		//收入
		incomeList = Arrays.asList(getResources().getStringArray(R.array.income));
		//住房
		houseList = Arrays.asList(getResources().getStringArray(R.array.house));
		//魅力部位
		charmPartList = Arrays.asList(getResources().getStringArray(R.array.charmPart));
		//血型
		bloodTypeList = Arrays.asList(getResources().getStringArray(R.array.bloodType));
		//婚后期望
		marryAfterList = Arrays.asList(getResources().getStringArray(R.array.marryAfter));
		//婚前期望
		marryBeforeList = Arrays.asList(getResources().getStringArray(R.array.marryBefore));
		String[] arr = getResources().getStringArray(R.array.mgc);
		msgList = Arrays.asList(arr);

		input_user_friend = (EditText) findViewById(R.id.input_user_friend);

		// When a declaration is already stored, the field is locked and the tip layout is shown.
		// Together with the condition in updateInfo, this lets the declaration be set only once
		// from this screen.
		if (FormatUtil.isNotEmpty(Preference.getString(this, "key_check_decla"))) {
			layout_tip.setVisibility(View.VISIBLE);
			input_user_friend.setEnabled(false);
		} else {
			layout_tip.setVisibility(View.GONE);
			input_user_friend.setEnabled(true);
		}
		View layout_header = findViewById(R.id.layout_header);
		View header_back = findViewById(R.id.header_back);
		TextView header_title = (TextView) findViewById(R.id.header_title);
		layout_header.setBackgroundResource(R.drawable.bg_btn_new_type2_rect);
		
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header back arrow behaves like the system back key.
				onBackPressed();
			}
		});
		header_title.setText("完善个人资料");
 
		user_profession = (EditText) findViewById(R.id.user_profession);
		user_nick = (EditText) findViewById(R.id.user_nick);
		user_age = (TextView) findViewById(R.id.user_age);
		user_education = (TextView) findViewById(R.id.user_education);
		user_marriage = (TextView) findViewById(R.id.user_marriage);
		user_height = (TextView) findViewById(R.id.user_height);
		user_income = (TextView) findViewById(R.id.user_income);
		user_house = (TextView) findViewById(R.id.user_house);
		user_charm_part = (TextView) findViewById(R.id.user_charm_part);
		user_blood_type = (TextView) findViewById(R.id.user_blood_type);
		user_marriage_after = (TextView) findViewById(R.id.user_marriage_after);
		user_marriage_before = (TextView) findViewById(R.id.user_marriage_before);

		// All ten picker fields share this activity as their click listener, and onClick tells
		// them apart by view id.
		user_age.setOnClickListener(this);
		user_education.setOnClickListener(this);
		user_marriage.setOnClickListener(this);
		user_height.setOnClickListener(this);
		user_income.setOnClickListener(this);
		user_house.setOnClickListener(this);
		user_charm_part.setOnClickListener(this);
		user_blood_type.setOnClickListener(this);
		user_marriage_after.setOnClickListener(this);
		user_marriage_before.setOnClickListener(this);

		findViewById(R.id.user_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfo();
			}
		});
		EventBus.getDefault().register(this);
		// uid comes from parseIntent. The 10003 key is the one success matches on.
		userPresenter.getMainPage(uid, 10003);
	}
 
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CustomEvent event) {
		switch (event.getType()) {
			case 17005:
				ToastUtil.show(UserEditActivity.this, "信息修改成功");
				finish();
				break;
			case 17006:
				ToastUtil.show(UserEditActivity.this, "信息修改失败，请稍后重试");
				break;
		}
	}

	@Override
	public void onClick(View v) {

		// A new dialog is made on every click. The matched case gives it the field's list, its id
		// and clickEvent; an unmatched view gets the dialog hidden instead.
		PickerDialog pickerDialog = new PickerDialog(UserEditActivity.this);

		switch (v.getId()) {
		case R.id.user_age:
			pickerDialog.setDataAndEvent(2001, ageList, clickEvent);
			break;
		case R.id.user_education:
			pickerDialog.setDataAndEvent(2002,educationList, clickEvent);
			break;
		case R.id.user_marriage:
			pickerDialog.setDataAndEvent(2003, marriageList, clickEvent);
			break;
		case R.id.user_height:
			pickerDialog.setDataAndEvent(2004, heightList, clickEvent);
			break;
		case R.id.user_income:
			pickerDialog.setDataAndEvent(2005, incomeList, clickEvent);
			break;
		case R.id.user_house:
			pickerDialog.setDataAndEvent(2006, houseList, clickEvent);
			break;
		case R.id.user_charm_part:
			pickerDialog.setDataAndEvent(2007, charmPartList, clickEvent);
			break;
		case R.id.user_blood_type:
			pickerDialog.setDataAndEvent(2008, bloodTypeList, clickEvent);
			break;
		case R.id.user_marriage_after:
			pickerDialog.setDataAndEvent(2009, marryAfterList, clickEvent);
			break;
		case R.id.user_marriage_before:
			pickerDialog.setDataAndEvent(2010, marryBeforeList, clickEvent);
			break;
		default:
			pickerDialog.hide();
			break;

		}

	}

	private void updateInfo() {

        if (!infoChanged)
        {
            ToastUtil.show(UserEditActivity.this, "未修改任何信息");
            return;
        }
        String input = input_user_friend.getText().toString();
		StringBuilder sb = new StringBuilder();
		sb.append("系统检测您的交友心声包含");
		boolean flag = false;

		for (String s: msgList)
		{
			// Stops at the first entry found inside the declaration. An empty declaration never
			// matches, so a profile without one skips this check.
			if (FormatUtil.isNotEmpty(input) && input.contains(s)) //遍历敏感词库，如果包含其中一个
			{
				flag = true;
				break;
			}
		}



		// The message is put together around the loop but shown only when flag is set.
		sb.append("敏感词，保存失败");

		if (flag)
		{
			ToastUtil.show(this, sb.toString());
			return;
		}

		int count = Preference.getInt(UserEditActivity.this, "key_decla_count"); //被修改的次数
		int limit = Preference.getInt(UserEditActivity.this, "key_decla_limit"); //修改的次数限制

		// A limit of 0 or less turns this check off. With a limit of 3, a count of 3 blocks saving
		// and a count of 2 lets it through.
		if (limit > 0 && count >= limit) { //修改次数上限大于0，且被修改次数大于等于修改次数上限
			ToastUtil.show(this, "今日资料修改次数已达上限");
			return;
		}

		// Read before the try so that the catch can write this value back.
		String declaration = Preference.getString(UserEditActivity.this, "key_check_decla");


		try {
			JSONObject jsonObject = new JSONObject();
			// org.json removes a key when put is given null, so empty fields are left out of the
			// request rather than sent as empty strings.
			jsonObject.put("nickName",
					FormatUtil.isNotEmpty(user_nick.getText().toString()) ? user_nick.getText().toString()
							: null);
			jsonObject.put("age",
					FormatUtil.isNotEmpty(user_age.getText().toString()) ? user_age.getText().toString() : null);
			jsonObject.put("education",
					FormatUtil.isNotEmpty(user_education.getText().toString()) ? user_education.getText().toString() : null);
			jsonObject.put("marital",
					FormatUtil.isNotEmpty(user_marriage.getText().toString()) ? user_marriage.getText().toString() : null);
			jsonObject.put("height",
					FormatUtil.isNotEmpty(user_height.getText().toString()) ? user_height.getText().toString() : null);
			jsonObject.put("income",
					FormatUtil.isNotEmpty(user_income.getText().toString()) ? user_income.getText().toString() : null);
			jsonObject.put("house",
					FormatUtil.isNotEmpty(user_house.getText().toString()) ? user_house.getText().toString() : null);
			jsonObject.put("charmPart",
					FormatUtil.isNotEmpty(user_charm_part.getText().toString()) ? user_charm_part.getText().toString() : null);
			jsonObject.put("bloodType",
					FormatUtil.isNotEmpty(user_blood_type.getText().toString()) ? user_blood_type.getText().toString() : null);
			jsonObject.put("marryAfter",
					FormatUtil.isNotEmpty(user_marriage_after.getText().toString()) ? user_marriage_after.getText().toString() : null);
			jsonObject.put("marryBefore",
					FormatUtil.isNotEmpty(user_marriage_before.getText().toString()) ? user_marriage_before.getText().toString() : null);
            String declarationInput = input_user_friend.getText().toString();
			// The declaration is sent only when none is stored and the input is non-empty. It is
			// stored locally before the server replies, so the field stays locked next time even
			// if the server refuses it; a request that cannot be sent puts the old value back.
			if (FormatUtil.isEmpty(declaration) && FormatUtil.isNotEmpty(declarationInput)) { //初始的心声为空，且修改后的心声非空
                jsonObject.put("declaration", declarationInput);
				Preference.saveString(UserEditActivity.this, "key_check_decla", declarationInput);
				Preference.saveInt(UserEditActivity.this, "key_decla_count", count);
			}
			jsonObject.put("profession",
                    FormatUtil.isNotEmpty(user_profession.getText().toString()) ? user_profession.getText().toString() : null);


			Log.d(TAG, "updateInfo: " + jsonObject.toString());
			// The reply arrives in onData. Code 200 posts 17005 for onEvent plus 17009; any other
			// code posts 17006.
			XQApplication.getClient(this).request("hall.hallHandler.setting", jsonObject.toString(), new OnDataHandler() {

				@Override

				public void onData(PomeloMessage.Message msg) {
					Log.d(TAG, "onData: " + msg.getBodyJson());
					// The body is parsed into CommonResponse, and only its code is read.
					CommonResponse response = new Gson().fromJson(msg.getBodyJson().toString(),
							CommonResponse.class);
					if (response.getCode() == 200) {
						EventBus.getDefault().post(new CustomEvent(17005));
                        EventBus.getDefault().post(new CustomEvent(17009));
					} else {
						EventBus.getDefault().post(new CustomEvent(17006));
					}
				}
			});

		} catch (Exception e) {
			// Catches any exception from building the JSON or calling request. The toast uses the
			// same text as event 17006.
			Log.e(TAG, "updateInfo failed", e);
			ToastUtil.show(UserEditActivity.this, "信息修改失败，请稍后重试");
			Preference.saveString(UserEditActivity.this, "key_check_decla", declaration);
		}
	}

	@Override
	public int layoutResId() {
		return R.layout.activity_user_edit;
	}




	@Override
	protected void onDestroy() {
		// Undoes the EventBus registration and the presenter attachment made in initView before
		// the base class is destroyed.
		EventBus.getDefault().unregister(this);
		userPresenter.detachView();
		super.onDestroy();
	}

	@Override
	public void parseIntent() {
		// Reads the uid that startActivity stored. initView passes it to getMainPage, so it has to
		// be set before then.
		uid = getIntent().getStringExtra("uid");
	}
}
