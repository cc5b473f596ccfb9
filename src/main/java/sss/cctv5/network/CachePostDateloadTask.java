/*
 * Builds a POST body from the shared parameter JSON plus the given name/value pairs, then either
 * answers from the cache when offline or runs itself on the thread pool. Offline, the reply cached
 * under cacheKey goes to onLoadJsonListener if one exists and the "cache" preference (default
 * true) is on; otherwise onInterNet is called. Online, doInBackground posts the body with the
 * stored cookie, saves returned cookies, reads and caches the reply, and onPostExecute hands it to
 * the listener unless cancel was called. Offline callbacks run on the caller's thread before the
 * constructor returns.
 */
package sss.cctv5.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.R;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

/**
 * Posts the shared parameter JSON plus mList and caches the raw reply under cacheKey. The task
 * starts itself from the constructor.
 */
public class CachePostDateloadTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private LoadDataListener loadJsonListener = null;
	private boolean isCancel = false;
	private String parameterJson;
	private String url;
	
	/**
	 * 提交服务器加载的URL地址和参数构造方法.
	 * @param context
	 * @param url
	 * @param mList
	 * @param loadJsonListener
	 */
	public CachePostDateloadTask(Context context ,String url,List<NameValuePair> mList, final LoadDataListener loadJsonListener) {
		this.context = context;
		this.loadJsonListener = loadJsonListener;
		// The request goes to the prefixed address, while cacheKey starts from the unprefixed
		// path.
		this.url=Util.getAddress()+url;
		// cacheKey is the unprefixed path plus each value in order. For example, path "list" with
		// values "5" and "2" gives "list52". Names are not included, so equal values under
		// different names share one entry.
		cacheKey=url;
		
		JSONObject js = Sing.getInstans().getParameter(context);
		if(js == null){
			// With no shared parameters the task never runs and no listener callback is made.
			return;
		}
		if(mList!=null){
			try {
				for (int i = 0; i < mList.size(); i++) {
					cacheKey=cacheKey+mList.get(i).getValue();
					// A repeated name overwrites the earlier value in the body, yet both values
					// still join cacheKey.
					js.put(mList.get(i).getName(), mList.get(i).getValue());
				}
			} catch (JSONException e1) {
				// On a JSON error a toast is shown and the task neither runs nor calls the
				// listener.
				Util.setToast(context, context.getResources().getString(R.string.RequestMessage));
				e1.printStackTrace();
				return;
			}
		}
		
		parameterJson=js.toString();
		
		if(!Util.isConnectionInterNet(context)){
			String result = Sing.getInstans().getJsonString(context, cacheKey);
			if(result != null&& Util.getBooleanPreference(context, "cache", true)){
				loadJsonListener.onLoadJsonListener(result);
			}else{
				loadJsonListener.onInterNet();
			}
			
		}else{
			// Runs on AsyncTask's shared pool, so several requests can proceed in parallel.
			executeOnExecutor(THREAD_POOL_EXECUTOR);
			Log.e(this.url, parameterJson);
		}
	}
	private String cacheKey;

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(Void... params) {
		try {
			AbstractHttpClient httpClient = (AbstractHttpClient) Util.getHttpClient();
			org.apache.http.client.CookieStore cookieStore = new BasicCookieStore();
			HttpContext httpContext = new BasicHttpContext();
			// A fresh cookie store per request captures only cookies set by this reply.
			httpContext.setAttribute("http.cookie-store", cookieStore);
	        HttpPost method = new HttpPost(url);
	        // Sends cookies saved from earlier replies, or an empty header when none were stored.
	        method.setHeader("Cookie", Util.getStringPreference(context, "cookie", ""));
	        method.setEntity(new StringEntity(parameterJson, "UTF-8"));
	        HttpResponse response = httpClient.execute(method, httpContext);
	        if (cookieStore != null&&cookieStore.getCookies().size()>0) {  
                List<org.apache.http.cookie.Cookie> cookies = cookieStore.getCookies();  
                String cookieStr="";
                for (int i = 0; i < cookies.size(); i++) {  
                    org.apache.http.cookie.Cookie cookie = cookies.get(i);  
                    // Each cookie becomes name=value; so two cookies give "a=1;b=2;".
                    cookieStr=cookieStr+(cookie.getName() + "=" + cookie.getValue()+";");  
                }
                Util.saveStringPreference(context, "cookie", cookieStr);
	         }
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));
			String line;
			StringBuffer buffer = new StringBuffer();
			while ((line=reader.readLine())!=null) {
				// readLine drops line breaks, so a multi-line reply is joined without them.
				buffer.append(line);
			}
			reader.close();
			String json=buffer.toString();
			// Only a fully read reply is cached; any exception skips caching.
			Sing.getInstans().cacheJsonString(context, cacheKey, json);
			return json;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This null reaches onLoadJsonListener, so listeners must handle a null string.
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(loadJsonListener != null&&!isCancel ){
			loadJsonListener.onLoadJsonListener(result);
		}
		super.onPostExecute(result);
	}
	
	public void cancel(){
		// Only sets a flag: the request still runs and caches its reply, but the listener is not
		// called.
		isCancel=true;
	}
}
