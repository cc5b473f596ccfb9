/*
 * Fills one interact_call row per InteractBean post, with that post's comments inflated beneath it
 * as interact_comment views. getView binds a cached Holder and shows a placeholder for any bitmap
 * the bean has not yet got. It then asks the bean to load the avatar or picture, passing this
 * adapter as the listener, and onNotifyListener calls notifyDataSetChanged so rows are bound
 * again. The type field decides whether the type label shows. It is also sent to CommentActivity
 * by onClick, together with the tapped row's position and programId, and setListType swaps the
 * list and type together.
 */
package sss.cctv5.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sss.cctv5.CommentActivity;
import sss.cctv5.R;
import sss.cctv5.bean.CommentBean;
import sss.cctv5.bean.InteractBean;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.util.Util;

public class InteractAdapter extends BaseAdapter  implements NotifyListener,View.OnClickListener {
	private List<InteractBean> list;
	private LayoutInflater inflater;
	private List<CommentBean> commList ;
	/**
	 * Zero shows the callName label in getView and any other value hides it; the value is also put
	 * into the Intent in onClick.
	 */
	private int type=0;
	private String programId;
	/**
	 * Pixel sizes come from dimension resources and are cast to int, dropping any fraction; each
	 * is passed as both target width and height.
	 */
	private int imgWidth;//图像显示大小
	private int head_Width;//头像图像显示大小
	/**
	 * Prefix that getView joins directly to the bean's image path, with nothing added between
	 * them.
	 */
	private String imgUrl;
	/**
	 * Kept for building the CommentActivity Intent; onClick casts it to Activity, so the adapter
	 * must be created with an Activity.
	 */
	private Context context;
	
	
	public InteractAdapter(Context context,List<InteractBean> list,String id,int type) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.type = type;
		this.programId = id;
		imgUrl = Util.getImgAddress();
		head_Width = (int)context.getResources().getDimension(R.dimen.intercat_callheadImg);
		imgWidth = (int)context.getResources().getDimension(R.dimen.dialogueImgWidth);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InteractBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A view is inflated only when there is no recycled one; the Holder stored as its tag lets
		// later calls skip findViewById.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.interact_call, null);
			holder.interact_callLeft = (RelativeLayout)convertView.findViewById(R.id.interact_callLeft);
			holder.callComment = (LinearLayout)convertView.findViewById(R.id.callCommentLeft);//评论框
			holder.callCommentText = (TextView)convertView.findViewById(R.id.callCommentText);//查看评论
			holder.calladdres = (TextView)convertView.findViewById(R.id.calladdres);//地址
			holder.callName = (TextView)convertView.findViewById(R.id.callNameLeft);//名字
			holder.callTitle = (TextView)convertView.findViewById(R.id.callTitleLeft);//标题
			holder.callTime = (TextView)convertView.findViewById(R.id.callTimeLeft);//时间
			holder.callDesc = (TextView)convertView.findViewById(R.id.callDescLeft);//内容
			holder.interact_head = (ImageView)convertView.findViewById(R.id.interact_headLeft);//头像
			holder.callImg = (ImageView)convertView.findViewById(R.id.callImgLeft);//图像
			holder.callAudio = (ImageView)convertView.findViewById(R.id.callAudio);//音频
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		InteractBean bean = getItem(position);
		// The callName label shows the bean's type, while callTitle shows the nickname.
		holder.callName.setText(bean.getType());//名字
		holder.callTitle.setText(bean.getNickname());//标题
		if(type == 0){//列表类型为0时显示类型
			holder.callName.setVisibility(View.VISIBLE);
		}else{
			holder.callName.setVisibility(View.GONE);
		}
		holder.callTime.setText(bean.getTime());//时间
		holder.calladdres.setText(bean.getAddress());//地址
		// Null or empty content hides the text; the VISIBLE branch resets a recycled row that an
		// earlier post had hidden.
		if(bean.getContent() == null || "".equals(bean.getContent())){
			holder.callDesc.setVisibility(View.GONE);
		}else{
			holder.callDesc.setVisibility(View.VISIBLE);
			holder.callDesc.setText(bean.getContent());//内容
		}
		
		// Without a cached avatar bitmap, the placeholder is shown and a load is requested with
		// this adapter as the listener.
		if(bean.getHeadImg()!=null){//头像图像
			holder.interact_head.setImageBitmap(bean.getHeadImg());
		}else{
			holder.interact_head.setImageResource(R.drawable.img_default);
			bean.loadHeadImage(bean.getAvatar(), head_Width,head_Width, this);
		}
		// A null or empty image path hides the picture; otherwise the load URL is imgUrl followed
		// directly by that path.
		if(bean.getImage()==null || "".equals(bean.getImage())){
			holder.callImg.setVisibility(View.GONE);
		}else{
			if(bean.getImg()!=null){//图像
				holder.callImg.setVisibility(View.VISIBLE);
				holder.callImg.setImageBitmap(bean.getImg());
			}else{
				holder.callImg.setVisibility(View.VISIBLE);
				holder.callImg.setImageResource(R.drawable.img_default);
				bean.loadImage(imgUrl+bean.getImage(),imgWidth,imgWidth, this);
			}
		}
		// The audio icon only signals that the post has audio; no click handling is attached here.
		if(bean.getAudio()==null || "".equals(bean.getAudio())){
			holder.callAudio.setVisibility(View.GONE);
		}else{
			holder.callAudio.setVisibility(View.VISIBLE);
		}
		
		// A recycled row still holds the previous post's comment views, so they are cleared before
		// adding this post's comments; otherwise they would pile up.
		holder.callComment.removeAllViews();//清空
		// This field is overwritten on every getView call and holds only the list of the last row
		// bound.
		commList = bean.getCommentList();//评论列表

		// One interact_comment view is inflated per comment, in list order; the Holder's comment
		// fields end up pointing at the last one added.
		for(int i=0;i<commList.size();i++){//新增评论
			holder.commentListView = inflater.inflate(R.layout.interact_comment, null);
			holder.callCommTitle = (TextView)holder.commentListView.findViewById(R.id.callCommTitleLeft);
			holder.callCommTime = (TextView)holder.commentListView.findViewById(R.id.callCommTimeLeft);
			holder.callCommDesc = (TextView)holder.commentListView.findViewById(R.id.callCommDescLeft);
			holder.callCommaddres = (TextView)holder.commentListView.findViewById(R.id.callCommaddres);
			CommentBean comm = commList.get(i);
			holder.callCommTitle.setText(comm.getNickname());
			holder.callCommaddres.setText(comm.getAddress());
			holder.callCommTime.setText(comm.getTime());
			holder.callCommDesc.setText(comm.getContent());
			holder.callComment.addView(holder.commentListView);
		}
		
		// The row position is stored as the tag so that the single shared click listener can tell
		// which row was tapped.
		holder.callCommentText.setTag(position);
		holder.callCommentText.setOnClickListener(this);//查看评论点击事件
		return convertView;
	}



	
	/**
	 * Caches a row's child views; it is stored as the row's tag when the row is first inflated.
	 */
	class Holder{//列表项控件缓存
		
		View commentListView;
		
		TextView callCommTitle;
		TextView callCommTime;
		TextView callCommDesc;
		TextView callCommaddres;

		
		RelativeLayout interact_callLeft;
		ImageView interact_head;
		ImageView callImg;
		ImageView callAudio;
		TextView callName;
		TextView callTitle;
		TextView callTime;
		TextView calladdres;
		TextView callDesc;
		TextView callCommentText;//查看评论
		LinearLayout callComment;//新增评论
	}

	/**
	 * Called back through the listener passed to the bean's image loads, so the list is redrawn
	 * and picks up the loaded bitmap.
	 */
	@Override
	public void onNotifyListener() {
		notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// Reads back the Integer position set as the tag in getView.
		int position = (Integer) v.getTag();//获取当前索引
		// The position sent here indexes the list as it stood when the row was bound. Request code
		// 1003 lets the activity identify this result.
		Intent intent = new Intent(context,CommentActivity.class);//打开评论页
		intent.putExtra("type",type);
		intent.putExtra("position", position);
		intent.putExtra("programId", programId);
		((Activity)context).startActivityForResult(intent,1003);
	}
	/**
	 * Replaces both the data and the list type, then redraws so that label visibility follows the
	 * new type.
	 */
	public void setListType(List<InteractBean> list,int type){//重置当前数据
		this.list = list;
		this.type = type;
		notifyDataSetChanged();
	}

}
