/*
 * Keeps one shared profile record, caching each field in memory and backing it with string
 * preferences through Util. Each getter reads its preference only on first use, passing an empty
 * string as the fallback, and each setter writes the preference before updating the cache. The
 * head bitmap lives in memory only.
 */
package sss.cctv5.util;

import android.content.Context;
import android.graphics.Bitmap;

public class UserDate {

	/**
	 * These instance fields are the preference keys, so changing one changes which stored entry is
	 * read and written.
	 */
	public  String SUID="uid";
	public  String SUNAME="uname";
	public  String SGENDER="gender";
	public  String SAVATAR="avatar";
	public  String SADDRESS="address";
	public  String STYPE="type";
	
	private static UserDate user=null;
	private String uid;
	private String uname;
	private String gender;
	private String avatar;
	private String address;
	private String type;
	private String buid;
	private Bitmap headBitmap;
	private Context context;
	
	
	private UserDate(Context context){
		this.context=context;
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static UserDate getInstans(Context context){
		if(user==null){
			user=new UserDate(context);
		}
		return user;
	}


	public String getUid() {
		// Null means not loaded yet; a loaded empty string stays cached, so later changes to the
		// stored value made outside this setter are not seen.
		if(uid==null){
			uid=Util.getStringPreference(context, SUID, "");
		}
		return uid;
	}


	public void setUid(String uid) {
		Util.saveStringPreference(context, SUID, uid);
		this.uid = uid;
	}
	public String getBuid() {
		// Uses a literal key rather than one of the key fields.
		if(buid==null){
			buid=Util.getStringPreference(context, "baiduid", "");
		}
		return buid;
	}


	public void setBuid(String buid) {
		Util.saveStringPreference(context, "baiduid", buid);
		this.buid = buid;
	}

	public String getUname() {
		if(uname==null){
			uname=Util.getStringPreference(context, SUNAME, "");
		}
		return uname;
	}


	public void setUname(String uname) {
		Util.saveStringPreference(context, SUNAME, uname);
		this.uname = uname;
	}


	public String getGender() {
		if(gender==null){
			gender=Util.getStringPreference(context, SGENDER, "");
		}
		return gender;
	}


	public void setGender(String gender) {
		Util.saveStringPreference(context, SGENDER, gender);
		this.gender = gender;
	}


	public String getAvatar() {
		if(avatar==null){
			avatar=Util.getStringPreference(context, SAVATAR, "");
		}
		return avatar;
	}


	public void setAvatar(String avatar) {
		Util.saveStringPreference(context, SAVATAR, avatar);
		this.avatar = avatar;
	}


	public String getAddress() {
		if(address==null){
			address=Util.getStringPreference(context, SADDRESS, "");
		}
		return address;
	}


	public void setAddress(String address) {
		Util.saveStringPreference(context, SADDRESS, address);
		this.address = address;
	}


	public String getType() {
		if(type==null){
			type=Util.getStringPreference(context, STYPE, "");
		}
		return type;
	}


	public void setType(String type) {
		Util.saveStringPreference(context, STYPE, type);
		this.type = type;
	}


	/**
	 * Never saved to preferences, so it holds only what setHeadBitmap stored on this instance.
	 */
	public Bitmap getHeadBitmap() {
		return headBitmap;
	}


	public void setHeadBitmap(Bitmap headBitmap) {
		this.headBitmap = headBitmap;
	}
}
