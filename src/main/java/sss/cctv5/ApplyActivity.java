/*
 * Shows a registration form for the item named by the "id" extra; the "date" extra is a JSON
 * response whose res.form flags decide which field rows appear. getDate parses it, fills the title
 * and deadline, reveals each row whose flag is "1", and tags the required inputs with true.
 * isSubmuit checks only the tagged inputs, then upDate adds the field values to Sing's base
 * parameters and posts them to "apply/submit", with onLoadJsonListener reporting the result.
 * Photos from Util.selectPhoto and the district from DistrictActivity (request 1004) arrive in
 * onActivityResult; the birthday comes from a DatePickerDialog and is kept in birthTime.
 */
package sss.cctv5;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Config;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class ApplyActivity extends Activity implements View.OnClickListener,LoadDataListener {
	private TextView apply_title,apply_time,apply_dataText;
	private LinearLayout apply_Titielinear;
	private ImageView apply_photoImg;
	/**
	 * date holds the JSON text describing the form, not a calendar date; id is sent back unchanged
	 * as "id".
	 */
	private String date,id;
	/**
	 * The photo dialog labels are created on the first photo tap and reused after that.
	 */
	private String[] items = null;
	private SimpleDateFormat format;
	private Calendar calendar;
	/**
	 * Milliseconds from the date picker, 0 until a date is chosen; it is sent divided by 1000.
	 */
	private long  birthTime;
	private View apply_tabName,apply_tabSax,apply_tabData,apply_tabCard,apply_tabPlace
	,apply_tabLocation,apply_tabMobile,apply_tabResume,apply_tabPhoto,apply_tabPhoto2;
	//姓名,身份证号，性别，出生日期，户籍省份，户籍地址，手机号码，个人简介
	private EditText apply_NameEdit,apply_cardEdit,apply_locationEdit,apply_mobileEdit,apply_resumeEdit,
	apply_district;
	private RadioGroup apply_saxGroup;
	/**
	 * The empty string stands for no photo chosen yet, and isSubmuit tests for it when a photo is
	 * required.
	 */
	private String base64Img = "";
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		date = getIntent().getStringExtra("date");
		id = getIntent().getStringExtra("id");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.apply);
		init();
		// getDate must run after init, because it writes into the views that init looks up.
		getDate(date);
	}
	private void init() {
		// Display format for the chosen birthday, for example 2000年01月05日.
		format = new SimpleDateFormat("yyyy年MM月dd日");
		findViewById(R.id.apply_back).setOnClickListener(this);
		findViewById(R.id.apply_dateRelative).setOnClickListener(this);
		findViewById(R.id.apply_share).setOnClickListener(this);
		apply_photoImg = (ImageView) findViewById(R.id.apply_photoImg);
		apply_photoImg.setOnClickListener(this);
		findViewById(R.id.apply_submuit).setOnClickListener(this);
		
		apply_saxGroup = (RadioGroup) findViewById(R.id.apply_saxGroup);
		apply_tabName = findViewById(R.id.apply_tabName);
		apply_tabSax = findViewById(R.id.apply_tabSax);
		apply_tabData = findViewById(R.id.apply_tabData);
		apply_tabCard = findViewById(R.id.apply_tabCard);
		apply_tabPlace = findViewById(R.id.apply_tabPlace);
		apply_tabLocation = findViewById(R.id.apply_tabLocation);
		apply_tabMobile = findViewById(R.id.apply_tabMobile);
		apply_tabResume = findViewById(R.id.apply_tabResume);
		apply_tabPhoto = findViewById(R.id.apply_tabPhoto);
		apply_tabPhoto2 = findViewById(R.id.apply_tabPhoto2);
		
		apply_dataText = (TextView) findViewById(R.id.apply_dataText);
		apply_Titielinear = (LinearLayout) findViewById(R.id.apply_Titielinear);
		apply_title = (TextView) findViewById(R.id.apply_title);
		apply_time = (TextView) findViewById(R.id.apply_time);
		
		apply_NameEdit = (EditText) findViewById(R.id.apply_NameEdit);
		apply_cardEdit = (EditText) findViewById(R.id.apply_cardEdit);
		apply_locationEdit = (EditText) findViewById(R.id.apply_locationEdit);
		apply_mobileEdit = (EditText) findViewById(R.id.apply_mobileEdit);
		apply_district = (EditText) findViewById(R.id.apply_district);
		apply_district.setOnClickListener(this);
		apply_resumeEdit = (EditText) findViewById(R.id.apply_resumeEdit);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.apply_share:
			Sing.getInstans().showShare(this);
			break;
		case R.id.apply_dateRelative:
			setBirth();
			break;
		case R.id.apply_district:
			// Request code 1004 marks the district result in onActivityResult; every other
			// successful result is treated as a photo.
			startActivityForResult(new Intent(this, DistrictActivity.class), 1004);
			break;
		case R.id.apply_photoImg:
			if(items == null){
				items = new String[]{"打开相册","拍摄照片","取消"};
			}
			// The photo flow is given a file path under Config.PATHIMG, and its result comes back
			// through onActivityResult.
			Util.selectPhoto(this, "添加照片", items, Config.PATHIMG+"photo.jpg");
			break;
		case R.id.apply_submuit:
			// The request is built only after every required field has passed the check.
			if(isSubmuit()){
				upDate();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so an earlier photo or district stays in place.
		if(resultCode == RESULT_OK){
			if(requestCode == 1004){
				apply_district.setText(data.getStringExtra("district"));
			}else{
				// Any request code other than 1004, such as an album pick or a camera shot, is
				// handed to Util.getResultBitmap.
				bitmap = Util.getResultBitmap(this, requestCode, resultCode, data);
				if(bitmap == null){
					Util.setToast(this, "拍照异常!");
				}else{
					apply_photoImg.setImageBitmap(bitmap);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is re-encoded as JPEG at quality 100, and Base64.DEFAULT output
					// carries line breaks, which are part of the "pic" value sent.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					base64Img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void getDate(String date){
		// With no extra, a message is shown and the rows keep their layout visibility.
		if(date == null){
			Util.setToast(this,getString(R.string.ReturnMessage));
		}else{
			try {
				JSONObject root = new JSONObject(date);
				// Any code other than 0 leaves the form hidden without a message.
				if(root.getInt("code") == 0){
					JSONObject res = root.getJSONObject("res");
					apply_title.setText(res.getString("title"));
					// end_time is in seconds, so it is multiplied by 1000 for Date; the product is
					// taken as a long, so it does not overflow int.
					apply_time.setText("截止日期："+new SimpleDateFormat("yyyy-MM-dd").format(new Date(res.getLong("end_time")*1000)));
					apply_Titielinear.setVisibility(View.VISIBLE);
					JSONObject form = res.getJSONObject("form");
					// A flag of "1" shows the row, and setTag(true) marks the input as required
					// for isSubmuit. The gender and native rows are shown without a tag, so they
					// are never checked. A missing key makes getString throw, and the catch shows
					// an error after the earlier rows are already visible.
					if("1".equals(form.getString("name"))){
						apply_tabName.setVisibility(View.VISIBLE);
						apply_NameEdit.setTag(true);
					}
					if("1".equals(form.getString("gender"))){
						apply_tabSax.setVisibility(View.VISIBLE);
					}
					if("1".equals(form.getString("birthday"))){
						apply_tabData.setVisibility(View.VISIBLE);
						apply_dataText.setTag(true);
					}
					if("1".equals(form.getString("idno"))){
						apply_tabCard.setVisibility(View.VISIBLE);
						apply_cardEdit.setTag(true);
					}
					if("1".equals(form.getString("native"))){
						apply_tabPlace.setVisibility(View.VISIBLE);
					}
					if("1".equals(form.getString("address"))){
						apply_tabLocation.setVisibility(View.VISIBLE);
						apply_locationEdit.setTag(true);
					}
					if("1".equals(form.getString("phone"))){
						apply_tabMobile.setVisibility(View.VISIBLE);
						apply_mobileEdit.setTag(true);
					}
					if("1".equals(form.getString("brief"))){
						apply_tabResume.setVisibility(View.VISIBLE);
						apply_resumeEdit.setTag(true);
					}
					if("1".equals(form.getString("pic"))){
						apply_tabPhoto.setVisibility(View.VISIBLE);
						apply_tabPhoto2.setVisibility(View.VISIBLE);
						apply_photoImg.setTag(true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.setToast(this,getString(R.string.ReturnMessage));
			}
		}
	}
	/**
	 * 姓名,身份证号，性别，出生日期，户籍省份，户籍地址，手机号码，个人简介,照片
	 */
	private void upDate(){
		// Nothing is sent when there is no connection.
		if(Util.isConnectionInterNet(this)){
			Util.startDialog(this, getString(R.string.loading), null);
			try {
				// Sing supplies the shared base parameters; a null result means no request can be
				// built, so the dialog just opened is closed again.
				JSONObject json = Sing.getInstans().getParameter(this);
				if(json == null){
					Util.setToast(this,getString(R.string.RequestMessage));
					Util.stopDialog();
				}else{
					json.put("id", id);
					json.put("name", apply_NameEdit.getText().toString().trim());
					// The value sent for gender is the tag of the checked radio button, not its
					// label.
					json.put("gender", findViewById(apply_saxGroup.getCheckedRadioButtonId()).getTag().toString().trim());
					// Sent in seconds: a picked time of 946684800000 ms becomes 946684800, and an
					// unpicked date sends 0.
					json.put("birthday", birthTime/1000);
					json.put("native", apply_district.getText().toString().trim());
					json.put("address", apply_locationEdit.getText().toString().trim());
					json.put("phone", apply_mobileEdit.getText().toString().trim());
					json.put("brief", apply_resumeEdit.getText().toString().trim());
					json.put("idno", apply_cardEdit.getText().toString().trim());
					json.put("pic", base64Img);
					// The post's reply comes back to onLoadJsonListener on this activity.
					new PostDateloadTask(this, "apply/submit", json.toString(), this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.setToast(this,getString(R.string.RequestMessage));
				Util.stopDialog();
			}
		}
	}
	@Override
	public void onLoadJsonListener(String result) {
		// The loading dialog is closed first, on every path.
		Util.stopDialog();
		if (result == null) {
			Util.setToast(this, getString(R.string.ReturnMessage));
		} else {
			try {
				JSONObject data = new JSONObject(result);
				// Only code 0 is read further, with res.status 0 meaning success; any other code
				// or a parse error falls through to the generic message.
				if (data.getInt("code") == 0) {
					data = data.getJSONObject("res");
					if(data.getInt("status") == 0){
						Util.setToast(this, "提交成功!");
					}else{
						Util.setToast(this, "提交失败!");
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Util.setToast(this, getString(R.string.ReturnMessage));
		}
	}
	@Override
	public void onInterNet() {
		
	}
	/**
	 * 设置日期
	 */
	private void setBirth(){
		// The picker opens on today. The calendar is kept in a field so the listener can change
		// it, and the current time of day stays in birthTime.
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DATE, dayOfMonth);
				birthTime = calendar.getTimeInMillis();
				apply_dataText.setText(format.format(new Date(birthTime)));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	/**
	 * 判断 (只检查表单要求的项)
	 */
	private boolean isSubmuit() {
		// The else-if chain stops at the first empty required field, so only one message is shown;
		// a non-null tag means the form requires that field.
		boolean valid = false;
		if(apply_NameEdit.getTag() != null && !isFilled(apply_NameEdit.getText().toString().trim(), "姓名")){
			valid = false;
		}else if(apply_dataText.getTag() != null && !isFilled(apply_dataText.getText().toString().trim(), "出生日期")){
			valid = false;
		}else if(apply_cardEdit.getTag() != null && !isFilled(apply_cardEdit.getText().toString().trim(), "身份证号")){
			valid = false;
		}else if(apply_locationEdit.getTag() != null && !isFilled(apply_locationEdit.getText().toString().trim(), "报名地址")){
			valid = false;
		}else if(apply_mobileEdit.getTag() != null && !isFilled(apply_mobileEdit.getText().toString().trim(), "手机号码")){
			valid = false;
		}else if(apply_resumeEdit.getTag() != null && !isFilled(apply_resumeEdit.getText().toString().trim(), "个人简介")){
			valid = false;
		}else if(apply_photoImg.getTag() != null && "".equals(base64Img)){
			Util.setToast(this, "请添加个人照片");
		}else{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Callers pass trimmed text, so input that is only spaces also counts as empty.
	 */
	private boolean isFilled(String text,String msgName){
		boolean filled = false;
		if(text == null){
			Util.setToast(this, msgName + "不能为空!" );
		}else if("".equals(text)){
			Util.setToast(this, msgName + "不能为空!" );
		}else{
			filled = true;
		}
		return filled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back leaves with the same right-slide animation as the back button view.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false for back without calling super keeps the default back handling from
		// running after onKeyDown has finished the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// base64Img already holds the encoded photo, so the bitmap is needed only for display and
		// is released here.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			System.gc();
		}
	}
}
