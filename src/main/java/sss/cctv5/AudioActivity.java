/*
 * Starts recording the microphone into a temporary .amr file as soon as the screen opens, and
 * animates a voice icon while recording. Confirm stops the recorder and the animation, then reads
 * the file, Base64-encodes it and posts it to "live/send" with the program id, the location and
 * type "audio". sendListener sets RESULT_OK only when the reply's status is 0. Cancel stops and
 * finishes without sending. onDestroy stops the recorder and the animation again; the null check
 * in stopAudio makes a repeated stop do nothing.
 */
package sss.cctv5;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Config;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class AudioActivity extends Activity implements View.OnClickListener{

	private MediaRecorder recorder;
	private File iRecAudioFile;
	private File iRecAudioDir;
	/**
	 * Prefix for createTempFile, which adds generated characters between it and the ".amr" suffix.
	 */
	private String iTempFileNameString = "iRecorder_";
	private boolean isSDCardMounted;
	private ImageView audio_voice;
	private String id;
	/**
	 * Frames cycled by nextImg, one every 300 ms.
	 */
	private int[] voiceid = new int[]{R.drawable.voice_1,R.drawable.voice_2,R.drawable.voice_3,R.drawable.voice_4};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.audio);
		init();
	}
	private void init() {
		findViewById(R.id.audionCancel).setOnClickListener(this);
		findViewById(R.id.audionConfirm).setOnClickListener(this);
		audio_voice = (ImageView) findViewById(R.id.audio_voice);
		// Recording needs mounted external storage; otherwise iRecAudioDir stays null and
		// initRecorder only shows a message.
		isSDCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(isSDCardMounted){
			iRecAudioDir = new File(Config.PATHAUDIO);
			if (!iRecAudioDir.exists()){
				// Creates the parent folder of Config.PATHAUDIO, which is where initRecorder
				// writes the temporary file.
				iRecAudioDir.getParentFile().mkdirs();
			}
		}
		initRecorder();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audionCancel:
			// The recorder is stopped before leaving, so nothing is left writing to the file.
			stopAudio();
			handler.removeMessages(0);
			finish();
			break;
		case R.id.audionConfirm:
			// Stopping first finalizes the audio file before send reads it.
			stopAudio();
			handler.removeMessages(0);
			send();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 初始化录音
	 */
	private void initRecorder(){
		try  {
			if(!isSDCardMounted){
				Util.setToast(this, "请插入SD卡后再录音");
			}else{
				// The temporary file goes into the parent folder of Config.PATHAUDIO.
				iRecAudioFile = File.createTempFile(iTempFileNameString, ".amr",iRecAudioDir.getParentFile());
				recorder = new MediaRecorder();
				// MediaRecorder needs this order: source, format, encoder, output file, prepare,
				// then start; an out-of-order call throws IllegalStateException.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(iRecAudioFile.getAbsolutePath());
				recorder.prepare();      
				recorder.start();
				// Starts the icon animation loop; the first frame changes at once.
				handler.sendEmptyMessage(0);
			} 
		} catch (IOException e)  {     
			e.printStackTrace();     
			// Only IOException is caught here; the recorder field may already be set when it is
			// thrown.
			Util.setToast(this, "录音功能不能使用");
		}
	}
	private void stopAudio(){  
		// Setting recorder to null after release makes later calls, such as the one in onDestroy
		// after confirm, skip the stop.
		if(recorder != null){
			recorder.stop();
			recorder.release();   
			recorder = null;   
		}
	}
	private void send(){
		if(iRecAudioFile == null){
			Util.setToast(this, "录音异常!");
		}else if(!iRecAudioFile.exists()){
			Util.setToast(this, "录音异常!");
		}else{
			try {
				InputStream in = new FileInputStream(iRecAudioFile);
				// The buffer is sized to the whole file and filled by a single read.
				byte [] bytes = new byte[(int)iRecAudioFile.length()];
				in.read(bytes);
				in.close();
				String audio = Base64.encodeToString(bytes, Base64.DEFAULT);
				// An empty recording encodes to an empty string, which is reported as an error
				// instead of being sent.
				if(audio == null || "".equals(audio)){
					Util.setToast(this, "录音异常!");
				}else{
					sendMessage(audio);
				}
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Util.setToast(this, "录音异常!");
		}
	}
	private void sendMessage(String content){
		if(Util.isConnectionInterNet(this)){ 
			JSONObject json = Sing.getInstans().getParameter(this);
			if(json == null){
				Util.setToast(this, getString(R.string.RequestMessage));
			}else{
				try {
					json.put("audio", content);
					json.put("programId", id);
					json.put("address", Sing.getInstans().getMyLocation());
					json.put("type", "audio");
					json.put("refId", "0");//代表回复消息的id
					// The reply goes to sendListener, which closes this dialog.
					new PostDateloadTask(this, "live/send", json.toString(), sendListener);
					Util.startDialog(this, "正在请求服务器,请稍后...", null);
				} catch (JSONException e) {
					e.printStackTrace();
					Util.setToast(this, getString(R.string.RequestMessage));
				}
			}
		}
	}
	private LoadDataListener sendListener = new LoadDataListener() {
		
		@Override
		public void onLoadJsonListener(String result) {
			// Every reply path finishes the activity; only res.status 0 sets RESULT_OK, so the
			// caller can tell success from failure.
			Util.stopDialog();
			if(result == null){
				Util.setToast(AudioActivity.this, getString(R.string.ReturnMessage));
				finish();
			}else{
				try {
					JSONObject data = new JSONObject(result);
					if(data.getInt("code") == 0){
						data = data.getJSONObject("res");
						if(data.getInt("status") == 0){
							setResult(RESULT_OK);
							Util.setToast(AudioActivity.this,"上传成功!");
						}else{
							Util.setToast(AudioActivity.this,"发送失败!");
						}
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(AudioActivity.this, getString(R.string.ReturnMessage));
				finish();
			}
		}
		
		@Override
		public void onInterNet() {
			
		}
	};
	
	/**
	 * Each message advances one frame and schedules the next, so the loop runs until message 0 is
	 * removed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			nextImg();
		}
	};
	private int index = 0;
	private void nextImg(){
		// The next frame is scheduled before this one is drawn; four frames at 300 ms make a 1.2 s
		// cycle.
		handler.sendEmptyMessageDelayed(0, 300);
		index ++;
		// The index wraps around: from 3 it becomes 4, which is not below the length of 4, so it
		// resets to 0.
		if(index < voiceid.length){
			audio_voice.setImageResource(voiceid[index]);
		}else{
			index = 0;
			audio_voice.setImageResource(voiceid[index]);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAudio();
		// Removing message 0 ends the animation loop so it stops updating views after destruction.
		handler.removeMessages(0);
	}
}
