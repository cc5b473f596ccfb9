/*
 * Lists InteractBean posts in the same interact_call layout as the interact list, but as a
 * read-only view. The name and title both show the nickname, the comment link is hidden and no
 * click handling is set. Nested comments are inflated under each post, skipping a null comment
 * list. Avatar and picture bitmaps are requested from the bean with this adapter as the listener,
 * and onNotifyListener redraws the list once a load reports back.
 */
package sss.cctv5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sss.cctv5.R;
import sss.cctv5.bean.CommentBean;
import sss.cctv5.bean.InteractBean;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.util.Util;

public class MyCommentAdapter extends BaseAdapter  implements NotifyListener{
	/**
	 * setList replaces this reference without redrawing, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	private List<InteractBean> list;
	private LayoutInflater inflater;
	private List<CommentBean> commList ;
	/**
	 * Pixel sizes taken from the same dimension resources as the interact list, used as square
	 * load targets.
	 */
	private int imgWidth;//图像显示大小
	private int head_Width;//头像图像显示大小
	/**
	 * Prefix that is joined directly to the bean's relative image path.
	 */
	private String imgUrl;
	
	
	
	/**
	 * The context is used only here, for the inflater and dimensions, and is not kept.
	 */
	public MyCommentAdapter(Context context,List<InteractBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		// The row view is inflated once and its Holder is stored as the tag, so recycled rows
		// reuse the looked-up children.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.interact_call, null);
			holder.interact_callLeft = (RelativeLayout)convertView.findViewById(R.id.interact_callLeft);
			holder.callComment = (LinearLayout)convertView.findViewById(R.id.callCommentLeft);//评论框
			holder.callName = (TextView)convertView.findViewById(R.id.callNameLeft);//回复名字
			holder.callTitle = (TextView)convertView.findViewById(R.id.callTitleLeft);//回复人
			holder.callTime = (TextView)convertView.findViewById(R.id.callTimeLeft);//时间
			holder.callDesc = (TextView)convertView.findViewById(R.id.callDescLeft);//内容
			holder.calladdres = (TextView)convertView.findViewById(R.id.calladdres);//地址
			holder.callCommentText = (TextView)convertView.findViewById(R.id.callCommentText);//评论数量
			holder.interact_head = (ImageView)convertView.findViewById(R.id.interact_headLeft);//头像
			holder.callImg = (ImageView)convertView.findViewById(R.id.callImgLeft);//图像
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		InteractBean bean = getItem(position);
		// Both the name and title labels are given the nickname.
		holder.callName.setText(bean.getNickname());//名字
		holder.callTitle.setText(bean.getNickname());//标题
		holder.callTime.setText(bean.getTime());//时间
		holder.calladdres.setText(bean.getAddress());//地址
		
		// Null or empty content hides the text; the VISIBLE branch is needed because rows are
		// recycled.
		if(bean.getContent() == null || "".equals(bean.getContent())){
			holder.callDesc.setVisibility(View.GONE);
		}else{
			holder.callDesc.setVisibility(View.VISIBLE);
			holder.callDesc.setText(bean.getContent());//内容
		}
		
		// Shows the cached avatar if there is one; otherwise shows the placeholder and requests a
		// load that reports back through onNotifyListener.
		if(bean.getHeadImg()!=null){//头像图像
			holder.interact_head.setImageBitmap(bean.getHeadImg());
		}else{
			holder.interact_head.setImageResource(R.drawable.img_default);
			bean.loadHeadImage(bean.getAvatar(), head_Width, head_Width, this);
		}
		// A null or empty image path hides the picture; otherwise imgUrl plus the path is loaded
		// into a square of imgWidth.
		if(bean.getImage()==null || "".equals(bean.getImage())){
			holder.callImg.setVisibility(View.GONE);
		}else{
			if(bean.getImg()!=null){//图像
				holder.callImg.setVisibility(View.VISIBLE);
				holder.callImg.setImageBitmap(bean.getImg());
			}else{
				holder.callImg.setVisibility(View.VISIBLE);
				holder.callImg.setImageResource(R.drawable.img_default);
				bean.loadImage(imgUrl+bean.getImage(), imgWidth, imgWidth, this);
			}
		}
		
		// The comment link is hidden in every row of this list, and no click listener is attached
		// to it.
		holder.callCommentText.setVisibility(View.GONE);//评论数量
		// Removes the comment views a recycled row kept from its previous post before this post's
		// comments are added.
		holder.callComment.removeAllViews();//清空
		commList = bean.getCommentList();//评论列表
		// A null comment list leaves the comment box empty after the clear above.
		if(commList != null){
			// Adds one interact_comment view per comment in list order; the Holder keeps
			// references only to the last one added.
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
		}
		return convertView;
	}



	
	class Holder{//列表项控件缓存
		
		View commentListView;
		
		TextView callCommTitle;
		TextView callCommTime;
		TextView callCommDesc;
		TextView callCommaddres;
		
		RelativeLayout interact_callLeft;
		ImageView interact_head;
		ImageView callImg;
		TextView callName;
		TextView callTitle;
		TextView callTime;
		TextView calladdres;
		TextView callDesc;
		TextView callCommentText;//评论数量
		LinearLayout callComment;//新增评论
	}

	/**
	 * Invoked through the listener passed to the bean's image loads, so the rows are bound again
	 * with any loaded bitmaps.
	 */
	@Override
	public void onNotifyListener() {
		notifyDataSetChanged();
	}

	public List<InteractBean> getList() {
		return list;
	}

	/**
	 * Does not call notifyDataSetChanged.
	 */
	public void setList(List<InteractBean> list) {
		this.list = list;
	}
	

}
