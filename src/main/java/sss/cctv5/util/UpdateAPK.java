/*
 * Checks the server for a newer app build and, if one is offered, asks the user whether to update.
 * It then downloads the package on a background thread with a progress bar, checks that the
 * package name and signatures match the running app, and hands the file to the system installer.
 * checkUpdate stores the context and the isToast flag in the shared instance, and the reply
 * listener, dialogs, download and failure handler all read those fields later. A second check
 * therefore replaces them for any reply the first one is still waiting for. Download failures are
 * sent to mHandler, so the toast is shown on that handler's thread.
 */
package sss.cctv5.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.R;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.PostDateloadTask;

/**
 * 版本升级
 * 
 */
public class UpdateAPK
{
    /**
     * The one instance handed out by getApkInstans, created on the first call.
     */
    private static UpdateAPK updateAPK = null;

    /**
     * True for a check the user asked for: it shows the progress dialog and toasts for errors and
     * for being up to date. False keeps the check silent unless an update is found.
     */
    private boolean isToast;

    /**
     * Context of the last checkUpdate call, used for the dialogs, the file paths, the package
     * checks and the install.
     */
    private Context context;

    /**
     * 检测是否升级版本回调
     */
    private LoadDataListener listener = new LoadDataListener()
    {

        @Override
        public void onLoadJsonListener(String jsonString)
        {
            // Only a check that showed the dialog closes it; the silent one must not close another screen's.
            if (isToast)
                Util.stopDialog();
            if (jsonString == null)
            {
                if (isToast)
                    Util.setToast(context, context.getResources().getString(R.string.ReturnMessage));
            }
            else
            {
                Log.e("______版本检查___________", jsonString);
                try
                {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.getInt("code") == 0)
                    {
                        json = json.getJSONObject("res");
                        // An update is offered only when hasNew is 1; the reply's apk path is
                        // appended to Util.getImgAddress to form the download link.
                        if (json.getInt("hasNew") == 1)
                        {
                            String download_url = Util.getImgAddress() + json.getString("apk");
                            String remark = json.getString("remark");
                            String filesize = json.getString("filesize");
                            // The update dialog is shown even for a silent check.
                            remindUserUpdate(download_url, remark, filesize);
                            return;
                        }
                        if (isToast)
                            Util.setToast(context, "您的版本是最新的!");
                        return;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // A non-zero code or a reply that does not parse tells nothing of the version.
                if (isToast)
                    Util.setToast(context, context.getResources().getString(R.string.ReturnMessage));
            }
        }

        @Override
        public void onInterNet()
        {
        }
    };

    /**
     * Progress dialog of the current download, kept in a field so mHandler can close it on
     * failure.
     */
    private ProgressDialog downLoadPd = null;

    /**
     * Package size in megabytes, as text for the download message; it keeps its last value when a
     * reply has no filesize.
     */
    private String size = "";

    private UpdateAPK()
    {
    }

    public static UpdateAPK getApkInstans()
    {
        if (updateAPK == null)
            updateAPK = new UpdateAPK();
        return updateAPK;
    }

    /**
     * 版本升级检测
     * 
     * @param context
     * @param isToast
     *            是否提示版本是否是最新的
     */
    public void checkUpdate(Context context, boolean isToast)
    {
        this.isToast = isToast;
        this.context = context;
        // Without a connection nothing happens at all, not even a toast.
        if (Util.isConnectionInterNet(context))
        {
            // The request body comes from Sing's parameters; if that is null, the request-failure
            // toast is shown even for a silent check.
            JSONObject json = Sing.getInstans().getParameter(context);
            if (json == null)
                Util.setToast(context, context.getString(R.string.RequestMessage));
            else
            {
                if (isToast)
                    Util.startDialog(context, "正在检测是否有新版本", null);
                new PostDateloadTask(context, "app/upgrade", json.toString(), listener);
            }
        }
    }

    /**
     * 显示版本升级对话框
     * 
     * @param link
     * @param remark
     * @param filesize
     */
    public void remindUserUpdate(final String link, String remark, String filesize)
    {
        // filesize is read as bytes: "5242880" gives 5242880 / 1024 / 1024 = 5.0, which formats as
        // "5.0".
        if(filesize!=null&&!"".equals(filesize))
            size=new DecimalFormat("0.0").format(Float.valueOf(filesize) / 1024 / 1024);
        Dialog dialog = new AlertDialog.Builder(context).setMessage(remark).setIcon(R.drawable.ic_launcher).setTitle("版本更新").setPositiveButton("立即更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                downLoadPd = new ProgressDialog(context);
                downLoadPd.setCancelable(true);
                downLoadPd.setCanceledOnTouchOutside(false);
                downLoadPd.setMessage("正在下载更新    总大小" + size + "M");
                downLoadPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downLoadPd.show();
                // Starts the download thread and returns at once; the progress dialog stays open.
                downLoadFile(link, downLoadPd);
            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * 在子线程中下载APK并安装
     * 
     * @param url
     * @param pd
     */
    public void downLoadFile(final String url, final ProgressDialog pd)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    File file = getFileFromServer(url, pd);
                    sleep(1000);
                    // The file is installed only if its package name and signature set match the
                    // running app; otherwise it is deleted, and the exception sends the failure
                    // message.
                    if (!isSignedLikeThisApp(file))
                    {
                        file.delete();
                        throw new SecurityException("Package signature does not match the installed application");
                    }
                    updateApp(file);
                    pd.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure, download errors included, is reported to mHandler with what set
                    // to -1, so the toast and dialog are handled on the handler's thread rather
                    // than on this worker thread.
                    Message msg = new Message();
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * 从服务器获取文件
     * 
     * @param path
     * @param pd
     * @throws Exception
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception
    {
        String apkPath;
        // The package goes to external storage when Util.hasSDcard is true, otherwise to the app's
        // files directory; both places use the same file name.
        if (Util.hasSDcard())
        {
            apkPath = Environment.getExternalStorageDirectory() + "/channelfive.apk";
        }
        else
        {
            apkPath = context.getFilesDir() + "/channelfive.apk";
        }
        File myFile = new File(path);
        if (myFile.exists())
            myFile.delete();
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        // getContentLength returns -1 when the server sends no length, which leaves the bar
        // without a usable maximum.
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        File file = new File(apkPath);
        FileOutputStream fos = null;
        if (Util.hasSDcard())
        {
            fos = new FileOutputStream(file);
        }
        else
        {
            // 安装程序需能读取该文件
            fos = context.openFileOutput("channelfive.apk", Context.MODE_WORLD_READABLE);
        }
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        // Progress is the running byte count, on the same scale as the maximum set above; after
        // three full 1024-byte reads it is 3072.
        while ((len = bis.read(buffer)) != -1)
        {
            fos.write(buffer, 0, len);
            total += len;
            pd.setProgress(total);
        }
        fos.close();
        bis.close();
        is.close();
        return file;
    }

    /**
     * 检查APK的包名和签名是否与当前应用一致
     * 
     * @param file
     */
    private boolean isSignedLikeThisApp(File file)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be read, has no signatures, or names a different package.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !context.getPackageName().equals(archive.packageName))
            return false;
        try
        {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
                return false;
            // The signatures are compared as sets, so order does not matter, but both sides must
            // hold exactly the same signatures.
            Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
            Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archive.signatures));
            return expected.equals(actual);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the running package cannot be looked up, the download is rejected.
            return false;
        }
    }

    /**
     * 安装下载好的APK
     * 
     * @param file
     */
    public void updateApp(File file)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // A file uri with the package-archive MIME type is what the system installer responds to.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 在UI线程中提示下载失败
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Handler() binds to the looper of the thread that built this instance, so the toast
            // appears on the UI thread only if the first getApkInstans call ran there.
            if (msg.what == -1)
            {
                Util.setToast(context, "文件下载失败!");
                if (downLoadPd != null && downLoadPd.isShowing())
                    downLoadPd.dismiss();
            }
        }
    };

}
