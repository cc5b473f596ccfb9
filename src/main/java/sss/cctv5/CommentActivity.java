/*
 * Shows one interaction or leave-message entry, chosen by the launching intent's "position" and
 * "type" extras, as a card above a text box, and posts the typed comment to the server. onCreate
 * reads the extras and the shared location, then init picks the endpoint and the bean from the
 * matching list in the Sing singleton and fills the card. The confirm button builds a JSON body
 * and starts PostDateloadTask with this activity as its listener. onLoadJsonListener then parses
 * the reply and, when both code and status are 0, sets RESULT_OK and finishes.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.bean.InteractBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class CommentActivity extends Activity implements View.OnClickListener,
		LoadDataListener {
	private Intent intent;
	private int position;
	private InputMethodManager imm;
	private LinearLayout comment_LinearAdd;
	private EditText commentEdit;
	/**
	 * Selects both endpoint and source list: 0 uses the live interaction list with "live/send", 1
	 * the leave list with "message/leave"; any other value leaves url and bean null.
	 */
	private int type;
	private String url;
	private String programId;
	/**
	 * Pixel size from dialogueImgWidth, passed as both target width and height when decoding
	 * downloaded images.
	 */
	private int reqWidth;
	/**
	 * Sent as the "address" field of every comment.
	 */
	private String myLocation = "";
	private InteractBean bean;
	private ImageView interact_headLeft,callImgLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		// Defaults to -1 when the extra is missing, which init treats as not commentable.
		position = intent.getIntExtra("position", -1);
		programId = intent.getStringExtra("programId");
		type = intent.getIntExtra("type", 0);
		setContentView(R.layout.comment);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		myLocation = Sing.getInstans().getMyLocation();
		init();
	}

	private void init() {
		// A negative position only shows a toast, so no listeners are attached and no card is
		// built.
		if (position<0) {
			Util.setToast(this, "该条不能被评论");
		}else {
		findViewById(R.id.commentCancel).setOnClickListener(this);
		findViewById(R.id.commentConfirm).setOnClickListener(this);
		comment_LinearAdd = (LinearLayout) findViewById(R.id.comment_LinearAdd);
		comment_LinearAdd.setOnClickListener(this);
		reqWidth = (int) getResources().getDimension(R.dimen.dialogueImgWidth);
		
		switch (type) {
		case 0:
			url = "live/send";
			// position indexes the shared list directly and must be within that list's range.
			bean = Sing.getInstans().getInteractList().get(position);
			break;
		case 1:
			url = "message/leave";
			bean = Sing.getInstans().getLeaveList().get(position);
			break;
		}

		/**
		 * 以下为布局文件的内容
		 */
		View card = LayoutInflater.from(this).inflate(
				R.layout.interact_call, null);
		interact_headLeft = (ImageView) card
				.findViewById(R.id.interact_headLeft);
		callImgLeft = (ImageView) card.findViewById(R.id.callImgLeft);
		
		ImageView callAudio =(ImageView) card.findViewById(R.id.callAudio);
		
		((TextView) card.findViewById(R.id.callNameLeft)).setText(bean
				.getNickname());
		((TextView) card.findViewById(R.id.callTitleLeft)).setText(bean
				.getNickname());
		((TextView) card.findViewById(R.id.callTimeLeft)).setText(bean
				.getTime());
		((TextView) card.findViewById(R.id.calladdres)).setText(bean
				.getAddress());
		
		TextView calldescLeft = (TextView) card.findViewById(R.id.callDescLeft);
		// A null or empty content hides the description row instead of showing a blank line.
		if (bean.getContent()==null||"".equals(bean.getContent())) {
			calldescLeft.setVisibility(View.GONE);
		}else {
			calldescLeft.setVisibility(View.VISIBLE);
			calldescLeft.setText(bean.getContent());
		}
		// The shared card layout also holds comment parts, which this screen hides so only the
		// entry itself shows.
		card.findViewById(R.id.callCommentText).setVisibility(View.GONE);
		card.findViewById(R.id.callCommentLeft).setVisibility(View.GONE);
		/**
		 * 头像，图片的加载
		 */
		if (bean.getHeadImg()!=null) {
			interact_headLeft.setImageBitmap(bean.getHeadImg());
		}else {
			// The placeholder shows while loadingImg fetches the avatar; the downloaded bitmap is
			// set only on the view, not stored back into the bean.
			interact_headLeft.setImageResource(R.drawable.img_default);
			loadingImg(bean.getAvatar(), interact_headLeft);
		}
		
		/**
		 * 问题图片的加载
		 */
		if (bean.getImage() == null||"".equals(bean.getImage())) {
			callImgLeft.setVisibility(View.GONE);
		} else {
			if (bean.getImg()!=null) {
				callImgLeft.setVisibility(View.VISIBLE);
				callImgLeft.setImageBitmap(bean.getImg());
			}else {
				callImgLeft.setVisibility(View.VISIBLE);
				callImgLeft.setImageResource(R.drawable.img_default);
				// The bean's image field is relative and is prefixed with Util.getImgAddress() to
				// form the download URL.
				loadingImg(Util.getImgAddress()+bean.getImage(), callImgLeft);
			}
		}
		/**
		 * 问题音频的加载
		 */
		if (bean.getAudio() == null||"".equals(bean.getAudio())) {
			callAudio.setVisibility(View.GONE);
		} else {
			// The icon only signals that audio exists; tapping the card area opens it.
			callAudio.setVisibility(View.VISIBLE);
		}
		
		comment_LinearAdd.addView(card);

		/**
		 * 以下为评论发送的内容
		 */
		commentEdit = (EditText) findViewById(R.id.commentEdit);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentCancel:
			CommentActivity.this.finish();
			break;
		case R.id.commentConfirm:
			// The keyboard is hidden before validation, so it closes even when the input is
			// rejected.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
			}
			String comment = commentEdit.getText().toString().trim();
			if (comment == null) {
				Util.setToast(this, "请输入评论后提交");
			} else if ("".equals(comment)) {
				Util.setToast(this, "请输入评论后提交");
			} else {
				// The bean id is sent as refId, attaching the comment to the displayed entry.
				sendDate(comment, this.bean.getId());
			}
			break;
		case R.id.comment_LinearAdd:
			// An entry with no audio ignores taps on the card area.
			if (bean.getAudio() == null||"".equals(bean.getAudio())) {
				
			} else {
				Uri uri = Uri.parse(bean.getAudio());
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
				intent.setType("audio/*");
				// setDataAndType sets the URI and MIME type together, since setType alone clears
				// the data URI.
				intent.setDataAndType(uri, "audio/*");  
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 获取图片
	 */
	private void loadingImg(String url, final ImageView view) {
		// A null or empty URL skips the download; the callback decodes the file at path, scaled
		// for a reqWidth square, and ignores a null path.
		if (url != null&&!"".equals(url)) {
			new GetImageTask(url, new LoadImgListener() {
						public void onImgListener(String path) {
							if (path != null) {
								view.setImageBitmap(Util.decodeBigImgBitmapFromResource(path,reqWidth,reqWidth));
								view.invalidate();
							}
						}
					});
		}
	}

	/**
	 * 提交评论
	 */
	private void sendDate(String comment, String refId) {
		// Nothing is sent when Util.isConnectionInterNet reports no connection.
		if (Util.isConnectionInterNet(this)) {
			// Base request parameters come from Sing; a null result aborts with the
			// request-failure toast.
			JSONObject json = Sing.getInstans().getParameter(this);
			if (json == null) {
				Util.setToast(this, getString(R.string.RequestMessage));
			} else {
				try {
					json.put("content", comment);
					json.put("programId", programId);
					json.put("address", myLocation);
					json.put("type", "text");
					json.put("refId", refId);
					new PostDateloadTask(this, url, json.toString(), this);
					// The progress dialog is closed by either onInterNet or onLoadJsonListener.
					Util.startDialog(this, "正在请求服务器,请稍后...", null);
				} catch (JSONException e) {
					e.printStackTrace();
					Util.setToast(this, getString(R.string.RequestMessage));
				}
			}
		}
	}

	@Override
	public void onInterNet() {
		Util.stopDialog();
	}

	@Override
	public void onLoadJsonListener(String result) {
		Util.stopDialog();
		if (result == null) {
			Util.setToast(this, getString(R.string.ReturnMessage));
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// For example {"code":0,"res":{"status":0}} finishes with RESULT_OK,
				// {"code":0,"res":{"status":1}} stays open with a failure toast, and a missing key
				// throws JSONException and shows the generic reply toast.
				int code = json.getInt("code");
				if (code == 0) {
					json = json.getJSONObject("res");
					int status = json.getInt("status");
					if (status == 0) {
						Util.setToast(this, "评论成功!");
						setResult(Activity.RESULT_OK);
						CommentActivity.this.finish();
					} else {
						Util.setToast(this, "评论失败!");
					}
				} else {
					Util.setToast(this, getString(R.string.ReturnMessage));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.setToast(this, getString(R.string.ReturnMessage));
			}
		}
	}
}
