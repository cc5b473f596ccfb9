/*
 * Starts network requests for the app's screens and, when a reply arrives, decides which activity
 * to open, passing the raw JSON reply along. Every request method keeps the same order: remember
 * the context, load the two message strings once, show a loading dialog with this object as its
 * dismiss listener, refill the one shared parameter list, then create a CachePostDateloadTask
 * whose listener handles the reply. The context, the parameter list and the current task are
 * single fields of one shared instance, so each new request replaces those of the one before.
 * Dismissing the loading dialog cancels the latest task. The video, audio and picture listeners
 * open a player or the image viewer instead of a data screen.
 */
package sss.cctv5.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.BigImage;
import sss.cctv5.MacthDetails;
import sss.cctv5.MatchActivity;
import sss.cctv5.PopularActivity;
import sss.cctv5.R;
import sss.cctv5.bean.BigImgBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;

/**
 * 
 * 单例模式
 * 
 */
public class SingDate implements DialogInterface.OnDismissListener
{
    /**
     * The one instance handed out by getInstans; it is created on the first call and never reset.
     */
    private static SingDate sing = null;

    /**
     * Most recent task started by a request method; onDismiss cancels only this one, so an earlier
     * task that is still running can no longer be reached from here.
     */
    private CachePostDateloadTask postDateloadTask = null;

    /**
     * Context of the last request; the listeners read this field when the reply arrives, so a
     * later request changes which context an earlier pending reply uses.
     */
    private Context context;

    /**
     * Reused by every request: each method clears it and adds its own pairs before handing it to
     * the new task.
     */
    private List<NameValuePair> parameters = null;

    /**
     * Error text from R.string.ReturnMessage, read from the first context passed in and then kept.
     */
    private String returnMessage = null;

    /**
     * Loading dialog text from R.string.loading, loaded once in the same way as returnMessage.
     */
    private String loading = null;

    /**
     * Filled by replies handled by getPiceListener and exposed through getImageList; it stays null
     * until getPiceListener is first called.
     */
    private List<BigImgBean> imgList = null;

    private SingDate()
    {
    }

    public static SingDate getInstans()
    {
        if (sing == null)
            sing = new SingDate();
        return sing;
    }

    /**
     * 获取热门赛事信息
     * 
     * @param context
     */
    public void getMacthDate(Context context)
    {
        // Requests the first page of ten hot matches and picks the next screen from how many come
        // back.
        this.context = context;
        // The strings are read only while the fields are null, so later calls never reload them
        // from a newer context.
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        // Passing this as the dismiss listener ties the dialog to onDismiss, which cancels
        // postDateloadTask when the dialog goes away.
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        // The list is cleared first because it still holds the pairs of the previous request.
        parameters.clear();
        parameters.add(new BasicNameValuePair("count", "10"));
        parameters.add(new BasicNameValuePair("page", "1"));
        // Keeping the task in the field is what lets onDismiss cancel this request.
        postDateloadTask = new CachePostDateloadTask(context, "match/hot", parameters, new LoadDataListener()
        {

            @Override
            public void onLoadJsonListener(String jsonString)
            {
                // A null reply counts as a failed load: the error text is shown and the dialog is
                // closed.
                if (jsonString == null)
                {
                    Util.setToast(SingDate.this.context, returnMessage);
                    Util.stopDialog();
                }
                else
                {
                    try
                    {
                        JSONObject json = new JSONObject(jsonString);
                        // Only code 0 counts as success; any other code skips this block and
                        // reaches the error toast after the try.
                        if (json.getInt("code") == 0)
                        {
                            JSONArray array = json.getJSONArray("res");
                            // Zero matches give a toast, exactly one goes straight to its details,
                            // and more than one opens the list screen with the whole reply.
                            if (array.length() == 0)
                            {
                                Util.setToast(SingDate.this.context, "没有数据!");
                                Util.stopDialog();
                            }
                            else if (array.length() == 1)
                            {
                                json = array.getJSONObject(0);
                                // With one match, this chains into the id-based getMacthDate
                                // without stopping the dialog here; the chained request shows its
                                // own dialog and its listener stops it.
                                getMacthDate(SingDate.this.context, json.getString("id"), MacthDetails.class);
                            }
                            else
                            {
                                // The whole unparsed reply string goes to the list screen under
                                // the key "date".
                                Intent i = new Intent(SingDate.this.context, PopularActivity.class);
                                i.putExtra("date", jsonString);
                                SingDate.this.context.startActivity(i);
                                Util.stopDialog();
                            }
                            // Returning here skips the shared error handling below, so that
                            // handling runs only for a non-zero code or a JSON error.
                            return;
                        }
                    }
                    catch (JSONException e)
                    {
                        // A parse error or a missing key lands here and falls through to the error
                        // toast.
                        e.printStackTrace();
                    }
                    Util.stopDialog();
                    Util.setToast(SingDate.this.context, returnMessage);
                }

            }

            @Override
            public void onInterNet()
            {
                // When onInterNet is called, only the dialog is closed and no toast is shown.
                Util.stopDialog();
            }
        });
    }

    /**
     * 通过节目赛事展开信息
     * 
     * @param context
     * @param id
     */
    public void getProgram_match(Context context, final String id)
    {
        // Same steps as the hot-match request, with the program id added in front of the paging
        // pairs for "program/match".
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("id", id));
        parameters.add(new BasicNameValuePair("count", "10"));
        parameters.add(new BasicNameValuePair("page", "1"));
        // The reply is handled like the hot-match reply, except that several matches open
        // MatchActivity instead of PopularActivity.
        postDateloadTask = new CachePostDateloadTask(context, "program/match", parameters, new LoadDataListener()
        {

            @Override
            public void onLoadJsonListener(String jsonString)
            {
                if (jsonString == null)
                {
                    Util.setToast(SingDate.this.context, returnMessage);
                    Util.stopDialog();
                }
                else
                {
                    try
                    {
                        JSONObject json = new JSONObject(jsonString);
                        if (json.getInt("code") == 0)
                        {
                            JSONArray array = json.getJSONArray("res");
                            if (array.length() == 0)
                            {
                                Util.setToast(SingDate.this.context, "没有数据!");
                                Util.stopDialog();
                            }
                            else if (array.length() == 1)
                            {
                                json = array.getJSONObject(0);
                                // A single match again chains straight into the id-based details
                                // request.
                                getMacthDate(SingDate.this.context, json.getString("id"), MacthDetails.class);
                            }
                            else
                            {
                                Intent i = new Intent(SingDate.this.context, MatchActivity.class);
                                i.putExtra("date", jsonString);
                                // The program id is passed next to the reply, so MatchActivity
                                // receives both.
                                i.putExtra("id", id);
                                SingDate.this.context.startActivity(i);
                                Util.stopDialog();
                            }
                            return;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Util.stopDialog();
                    Util.setToast(SingDate.this.context, returnMessage);
                }

            }

            @Override
            public void onInterNet()
            {
                Util.stopDialog();
            }
        });
    }

    /**
     * 获取从当前整点开始的赛事时间表
     * 
     * @param context
     * @param classIntent
     */
    public void getGuideDate(Context context, Class<?> classIntent)
    {
        // Asks for the schedule that starts at the current whole hour and opens classIntent with
        // the reply.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        // Rounds the current time down to the start of the hour in the device's time zone:
        // 14:37:22.500 becomes 14:00:00.000 once minute, second and millisecond are zeroed.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The value is sent in seconds, so the milliseconds are divided by 1000: 1700002800000
        // becomes "1700002800".
        parameters.add(new BasicNameValuePair("currentTime", String.valueOf(c.getTimeInMillis() / 1000)));
        // The generic listener opens classIntent only when the reply's code is 0.
        postDateloadTask = new CachePostDateloadTask(context, "match/schedule", parameters, intentDateListener(classIntent));
    }

    /**
     * 获取全部节目信息
     * 
     * @param context
     * @param classIntent
     */
    public void getPlayDate(Context context, Class<?> classIntent)
    {
        // Requests the first page of ten programs from "allplay" and opens classIntent through the
        // generic listener.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("count", "10"));
        parameters.add(new BasicNameValuePair("page", "1"));
        postDateloadTask = new CachePostDateloadTask(context, "allplay", parameters, intentDateListener(classIntent));
    }

    /**
     * 获取节目栏目详情
     * 
     * @param context
     * @param id
     * @param type
     * @param classIntent
     */
    public void getColumnDate(Context context, String id, String type, Class<?> classIntent)
    {
        // Sends id and type as given to "program/detail", with no paging pairs; classIntent opens
        // only on code 0.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("id", id));
        parameters.add(new BasicNameValuePair("type", type));
        postDateloadTask = new CachePostDateloadTask(context, "program/detail", parameters, intentDateListener(classIntent));
    }

    /**
     * 根据赛事ID，获取赛事信息
     * 
     * @param context
     * @param id
     * @param classIntent
     */
    public void getMacthDate(Context context, String id, Class<?> classIntent)
    {
        // Sends only the match id to "match/detail". Both list requests also call this method,
        // with MacthDetails as classIntent, when they get exactly one result.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("id", id));
        postDateloadTask = new CachePostDateloadTask(context, "match/detail", parameters, intentDateListener(classIntent));
    }

    /**
     * 界面跳转通用DateListener
     * 
     * @param classIntent
     */
    public LoadDataListener intentDateListener(final Class<?> classIntent)
    {
        // Checks only for code 0 before opening classIntent and never looks inside "res". The
        // context used is the field's value when the reply arrives, not when this listener was
        // made.
        return new LoadDataListener()
        {
            @Override
            public void onLoadJsonListener(String jsonString)
            {
                if (jsonString == null)
                {
                    Util.setToast(context, returnMessage);
                    Util.stopDialog();
                }
                else
                {
                    try
                    {
                        JSONObject json = new JSONObject(jsonString);
                        // A non-zero code or a parse failure falls past the try to the error
                        // toast.
                        if (json.getInt("code") == 0)
                        {
                            Intent i = new Intent(context, classIntent);
                            i.putExtra("date", jsonString);
                            context.startActivity(i);
                            Util.stopDialog();
                            return;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Util.setToast(context, returnMessage);
                    Util.stopDialog();
                }
            }

            @Override
            public void onInterNet()
            {
                Util.stopDialog();
            }
        };
    }

    /**
     * 带ID和分页参数请求并跳转
     * 
     * @param context
     * @param url
     * @param id
     * @param classIntent
     */
    public void intentDate(Context context, String url, final String id, final Class<?> classIntent)
    {
        // Sends any url the first page of ten entries for the given id. The two-argument listener
        // opens classIntent without checking the reply's code.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("id", id));
        parameters.add(new BasicNameValuePair("count", "10"));
        parameters.add(new BasicNameValuePair("page", "1"));
        postDateloadTask = new CachePostDateloadTask(context, url, parameters, intentDateListener(classIntent, id));
    }

    /**
     * 带ID请求并跳转
     * 
     * @param context
     * @param url
     * @param id
     * @param classIntent
     */
    public void applyDate(Context context, String url, final String id, final Class<?> classIntent)
    {
        // Same as intentDate, but only the id is sent, with no paging pairs.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("id", id));
        postDateloadTask = new CachePostDateloadTask(context, url, parameters, intentDateListener(classIntent, id));
    }

    /**
     * 进入节目参与互动
     * 
     * @param context
     * @param url
     * @param id
     * @param classIntent
     */
    public void interactDate(Context context, String url, final String id, final Class<?> classIntent)
    {
        // Sends a fixed id of "0", puts the caller's id under programId, and adds count 10 with no
        // page. The caller's id, not "0", is the one passed on to the next screen.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("id", "0"));
        parameters.add(new BasicNameValuePair("programId", id));
        parameters.add(new BasicNameValuePair("count", "10"));
        postDateloadTask = new CachePostDateloadTask(context, url, parameters, intentDateListener(classIntent, id));
    }

    /**
     * 进入节目参与互动，并传递标题
     * 
     * @param context
     * @param url
     * @param id
     * @param title
     * @param classIntent
     */
    public void interactDate(Context context, String url, final String id, final String title, final Class<?> classIntent)
    {
        // Sends the same request as the four-argument interactDate; only the listener differs,
        // because it also puts the title in the intent.
        this.context = context;
        if (returnMessage == null)
            returnMessage = context.getResources().getString(R.string.ReturnMessage);
        if (loading == null)
            loading = context.getString(R.string.loading);
        Util.startDialog(context, loading, this);
        if (parameters == null)
            parameters = new ArrayList<NameValuePair>();
        parameters.clear();
        parameters.add(new BasicNameValuePair("id", "0"));
        parameters.add(new BasicNameValuePair("programId", id));
        parameters.add(new BasicNameValuePair("count", "10"));
        postDateloadTask = new CachePostDateloadTask(context, url, parameters, intentDateListener(classIntent, id, title));
    }

    /**
     * 带参数跳转
     * 
     * @param classIntent
     * @param id
     * @param title
     */
    public LoadDataListener intentDateListener(final Class<?> classIntent, final String id,final String title)
    {
        // Opens classIntent for any non-null reply without parsing it, so even a reply with a
        // non-zero code is passed on under "date", along with the id and title.
        return new LoadDataListener()
        {
            @Override
            public void onLoadJsonListener(String jsonString)
            {
                if (jsonString == null)
                {
                    Util.setToast(context, returnMessage);
                    Util.stopDialog();
                }
                else
                {
                    Intent i = new Intent(context, classIntent);
                    i.putExtra("id", id);
                    i.putExtra("title", title);
                    i.putExtra("date", jsonString);
                    context.startActivity(i);
                    Util.stopDialog();
                }
            }

            @Override
            public void onInterNet()
            {
                Util.stopDialog();
            }
        };
    }

    /**
     * 带参数跳转
     * 
     * @param classIntent
     * @param id
     */
    public LoadDataListener intentDateListener(final Class<?> classIntent, final String id)
    {
        // Works like the three-argument listener but passes no title: any non-null reply is
        // forwarded unparsed with the id.
        return new LoadDataListener()
        {
            @Override
            public void onLoadJsonListener(String jsonString)
            {
                if (jsonString == null)
                {
                    Util.setToast(context, returnMessage);
                    Util.stopDialog();
                }
                else
                {
                    Intent i = new Intent(context, classIntent);
                    i.putExtra("id", id);
                    i.putExtra("date", jsonString);
                    context.startActivity(i);
                    Util.stopDialog();
                }
            }

            @Override
            public void onInterNet()
            {
                Util.stopDialog();
            }
        };
    }

    /**
     * Video解析
     * 
     * @param context
     */
    public LoadDataListener getVideoListener(final Context context)
    {
        // Uses its own context parameter rather than the shared field, so a later request cannot
        // change where the player opens. The dialog is stopped first, whatever the reply.
        return new LoadDataListener()
        {
            @Override
            public void onLoadJsonListener(String jsonString)
            {
                Util.stopDialog();
                if (jsonString == null)
                {
                    Util.setToast(context, context.getString(R.string.ReturnMessage));
                }
                else
                {
                    Log.e("@@@@Video@@@@@@@", jsonString);
                    try
                    {
                        JSONObject reply = new JSONObject(jsonString);
                        if (reply.getInt("code") == 0)
                        {
                            // A missing "res" or "url" throws JSONException, which is caught and
                            // gives the same cannot-play toast as an empty url.
                            String video_path = reply.getJSONObject("res").getString("url");
                            if (video_path != null && !"".equals(video_path))
                            {
                                Uri uri = Uri.parse(video_path);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setType("video/*");
                                // The uri and the video MIME type are set together so the system
                                // offers activities that play video for this address.
                                intent.setDataAndType(uri, "video/*");
                                context.startActivity(intent);
                                return;
                            }
                            // An empty url, a non-zero code and a parse failure all end in this
                            // same cannot-play toast.
                            Util.setToast(context, "该视频不能播放!");
                            return;
                        }
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                    Util.setToast(context, "该视频不能播放!");
                }
            }

            // Left empty, so in this case nothing is stopped or shown.
            @Override
            public void onInterNet()
            {
            }
        };
    }

    /**
     * Audio解析
     * 
     * @param context
     */
    public LoadDataListener getAudioListener(final Context context)
    {
        return new LoadDataListener()
        {

            @Override
            public void onLoadJsonListener(String jsonString)
            {
                Util.stopDialog();
                if (jsonString == null)
                {
                    Util.setToast(context, context.getString(R.string.ReturnMessage));
                }
                else
                {
                    Log.e("@@@@Audio@@@@@@@", jsonString);
                    try
                    {
                        JSONObject reply = new JSONObject(jsonString);
                        if (reply.getInt("code") == 0)
                        {
                            String audio_path = reply.getJSONObject("res").getString("url");
                            if (audio_path != null && !"".equals(audio_path))
                            {
                                Uri uri = Uri.parse(audio_path);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setType("audio/*");
                                intent.setDataAndType(uri, "audio/*");
                                context.startActivity(intent);
                                return;
                            }
                            Util.setToast(context, "该音频不能播放!");
                            return;
                        }
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                    Util.setToast(context, "该音频不能播放!");
                }
            }

            @Override
            public void onInterNet()
            {
            }
        };
    }

    /**
     * Returns the shared list as it stands. It is null before the first getPiceListener call, and
     * each successful picture reply replaces its content.
     */
    public List<BigImgBean> getImageList()
    {
        return imgList;
    }

    /**
     * 图片列表解析，成功后打开大图界面
     * 
     * @param context
     */
    public LoadDataListener getPiceListener(final Context context)
    {
        // The list is created when the listener is built, so it already exists when a reply
        // arrives.
        if (imgList == null)
            imgList = new ArrayList<BigImgBean>();
        return new LoadDataListener()
        {
            @Override
            public void onLoadJsonListener(String jsonString)
            {
                Util.stopDialog();
                if (jsonString == null)
                {
                    Util.setToast(context, context.getString(R.string.ReturnMessage));
                }
                else
                {
                    Log.e("@@@@Pice@@@@@@@", jsonString);
                    try
                    {
                        JSONObject reply = new JSONObject(jsonString);
                        if (reply.getInt("code") == 0)
                        {
                            JSONArray array = reply.getJSONArray("res");
                            // An empty "res" leaves the earlier images in imgList, because clear
                            // runs only when there is something to add.
                            if (array.length() == 0)
                            {
                                Util.setToast(context, "没有图片");
                                return;
                            }
                            imgList.clear();
                            // Each image path from the reply is appended to the prefix from
                            // Util.getImgAddress; title and content are copied as they are.
                            String address = Util.getImgAddress();
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject json = array.getJSONObject(i);
                                imgList.add(new BigImgBean(context, json.getString("title"), address + json.getString("image"), json.getString("content")));

                            }

                            // The intent carries no extras; the parsed entries stay in imgList,
                            // where getImageList can read them.
                            context.startActivity(new Intent(context, BigImage.class));
                            return;
                        }
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                    Util.setToast(context, context.getString(R.string.ReturnMessage));
                }
            }

            @Override
            public void onInterNet()
            {
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Runs whenever a dialog given this listener is dismissed. It cancels the latest task
        // whether or not that task's reply has already been handled.
        if (postDateloadTask != null)
        {
            postDateloadTask.cancel(true);
            postDateloadTask.cancel();
        }
    }

}
