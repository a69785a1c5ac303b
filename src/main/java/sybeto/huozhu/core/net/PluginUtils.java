/*
 * Manages plugin APK files for a VirtualApk PluginManager: it copies bundled asset APKs into a
 * shared directory, downloads newer ones over HTTP, and loads either kind into the plugin manager
 * before handing the resulting LoadedPlugin to a caller. The static pluginPath and plugin_name
 * list are shared by every path, and get() fills plugin_name when it is empty. getPluginLocal asks
 * the server whether a newer APK exists for the local version, then either loads the local file or
 * falls through to getPluginNet, which downloads through pluginDownLoad and download. Callbacks
 * from downloading and asset copying arrive on background threads, not on the caller's thread.
 */
package sybeto.huozhu.core.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.internal.LoadedPlugin;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sybeto.huozhu.core.utils.StringUtils;
import sybeto.huozhu.core.utils.ToastUtils;
import sybeto.huozhu.core.utils.click.AntiShake;

public class PluginUtils {
    Context context;
    private static PluginUtils pluginUtils;
    /**
     * This is read at each call rather than captured, so a change through setPluginPath affects
     * later copies, downloads and loads. The default ends in a slash, which loadPlugin and
     * getPluginLocal rely on when they append a file name directly, while copy inserts its own
     * slash.
     */
    public static String pluginPath = Environment.getExternalStorageDirectory().getPath() + "/plugin_test/";

    public static void setPluginPath(String pluginPath) {
        PluginUtils.pluginPath = pluginPath;
    }

    /**
     * Asset file names that initPlugin copies in this order; the list is filled only by get() and
     * only while empty, so repeated get() calls do not add duplicate entries.
     */
    public static List<String> plugin_name = new ArrayList<>();
    loadAssetsPlugin loadAssetsPlugin;

    /**
     * Creates the shared instance lazily on the first call; the name list built here is added only
     * when plugin_name is still empty.
     */
    public static PluginUtils get() {
        if (pluginUtils == null) {
            pluginUtils = new PluginUtils();
        }
        String plugin[] = {"plugin_wallet.apk", "plugin_organizational.apk",
                "plugin_certification.apk", "plugin_orderlist.apk", "plugin_me.apk", "plugin_mywallet.apk",
                "plugin_driver.apk", "plugin_login.apk", "plugin_usercar.apk", "plugin_message.apk", "plugin_push.apk",
                "plugin_setting.apk", "plugin_invoice.apk"};
        if (plugin_name.isEmpty())
            plugin_name.addAll(Arrays.asList(plugin));
        return pluginUtils;
    }

    /**
     * One client is shared by all downloads made through this instance.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * The saved name is the last URL path segment with the package prefix added, e.g. a URL ending
     * in /order.apk is saved as sybeto.huozhu.order.apk under pluginPath, which is the name
     * getPluginLocal reads when the URL ends in unit_name.apk.
     */
    public void pluginDownLoad(String url, OnDownloadListener listener) {
        String path = pluginPath;
        String ss[] = url.split("/");
        String s = ss[ss.length - 1];
        String fileName = "sybeto.huozhu" + "." + s;
        Log.e("下载中", url);
        download(url, path, fileName, listener);
    }


    /**
     * @param path     文件保存本地路径地址
     * @param fileName 文件名
     */

    public void download(final String url, final String path, final String fileName, OnDownloadListener listener) {
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        // The request runs asynchronously, so download returns at once and every listener method
        // is invoked on OkHttp's callback thread, not on the caller's.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and reports failure before any directory or
                // file is created.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed(new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dir = new File(path);
                //判断文件目录是否存在
                if (!dir.exists()) {
                    //创建文件夹

                    dir.mkdirs();



                }
                // An existing file with the same name is overwritten by the FileOutputStream
                // below.
                File file = new File(dir, fileName);
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, which is why progress
                    // is reported only for a positive total.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);

                        sum += len;
                        // The percentage comes from the bytes received so far, e.g. 512 of 2048
                        // bytes gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        if (total > 0)
                            listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {

                    // Any read or write error, including a null body, reaches the listener here,
                    // and the partly written file stays on disk.
                    listener.onDownloadFailed(e);
                } finally {
                    // Close failures are swallowed so they cannot replace the success or failure
                    // already reported.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {

                    }
                }

            }
        });
    }


    //插件加载回调
    public interface loadAssetsPlugin {
        void loadSuccess();

        void loadFail();
    }

    /**
     * Copies the assets on a new thread so asset I/O stays off the caller's thread. The loop stops
     * at the first failed copy, so at most one of loadFail or loadSuccess is called, and neither
     * is called if plugin_name is empty.
     */
    public void initPlugin(Context context, loadAssetsPlugin loadAssetsPlugin) {
        this.context = context;
        this.loadAssetsPlugin = loadAssetsPlugin;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < plugin_name.size(); i++) {
                    if (!copy(context, i, loadAssetsPlugin))
                        break;
                }
            }
        }).start();
    }


    /**
     * Copies asset i into pluginPath unless a file with that name already exists, so an existing
     * copy is never replaced by the bundled asset. After any error it calls loadFail and returns
     * false, and it calls loadSuccess only for the last index, e.g. with 13 names only i == 12
     * reports success.
     */
    public static boolean copy(Context context, int i, PluginUtils.loadAssetsPlugin loadAssetsPlugin) {
        String s = plugin_name.get(i);
        String out = pluginPath + "/" + s;

        File f = new File(pluginPath);
        if (!f.exists()) {
            f.mkdir();
        }
        try {
            File ff = new File(out);
            if (!ff.exists()) {
                try (InputStream in = context.getResources().getAssets().open(s);
                     FileOutputStream fileOutputStream = new FileOutputStream(out)) {
                    byte[] buffer = new byte[2048];
                    int nByteRead;
                    // The copy stops when read returns 0 or -1.
                    while ((nByteRead = in.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, nByteRead);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // a partial copy would pass the exists() check next time
            new File(out).delete();
            loadAssetsPlugin.loadFail();
            return false;
        }
        if (i == plugin_name.size() - 1) {
            loadAssetsPlugin.loadSuccess();
        }
        return true;

    }

    /**
     * 下载回调
     *
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * 下载进度
         *
         * @param progress
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception exception);
    }

    /**
     * Receives a loaded plugin; getPluginNet also brackets its download with onProgressStart and
     * onProgressEnd.
     */
    public interface LoadPlugin {
        void plugin(LoadedPlugin loadedPlugin);

        void onProgressStart();

        void onProgressEnd();

    }


    //本地加载插件
    public void loadPlugin(Context context, String plugName, LoadPlugin loadedPlugin) {
        // Returns without doing anything when AntiShake.check reports true for this plugin name.
        if (AntiShake.check(plugName))
            return;
        boolean mark = false;
        //根据包名判断是否已经加载过此插件
        for (int i = 0; i < PluginManager.getInstance(context).getAllLoadedPlugins().size(); i++) {
            if (PluginManager.getInstance(context).getAllLoadedPlugins().get(i).getPackageName().equals("sybeto.huozhu." + plugName)) {
                if (loadedPlugin != null)
                    loadedPlugin.plugin(PluginManager.getInstance(context).getLoadedPlugin("sybeto.huozhu." + plugName));
                mark = true;
                break;
            }
        }


        if (!mark) {
            try {
                // The file name here is plugName plus .apk, directly under pluginPath.
                File file = new File(pluginPath + plugName + ".apk");
                PluginManager.getInstance(context).loadPlugin(file);
                // The package name is read from the archive itself to look up the loaded plugin.
                // An unparseable archive gives null info, which lands in the catch and shows the
                // retry toast.
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
                loadedPlugin.plugin(PluginManager.getInstance(context).getLoadedPlugin(info.packageName));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShort(context, "加载失败 请重试");
            }
        }
    }


    /**
     * 获取本地插件
     *
     */
    public void getPluginLocal(Context context, String unit_name, LoadPlugin loadedPlugin) {
        File file = null;
        // This stays at 0 when the local APK is missing or unreadable, because null info throws
        // inside the try, so the server sees no installed version.
        String unit_version = "0";
        try {
            file = new File(pluginPath + "sybeto.huozhu." + unit_name + ".apk");
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
            LogUtils.e("getPluginLocal-" + info.versionName);
            unit_version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }


        final File finalFile = file;
        // The server answers with an apk_url. An empty value means the local file is loaded from
        // disk, and any other value is downloaded through getPluginNet.
        OkGo.<PluginVersion>post(Api.BaseUrl + "checkUnitVersion")
                .params("version", Api.getAppVer(context))
                .params("unit_version", unit_version)
                .params("unit_name", unit_name + ".apk")
                .execute(new AesCallBack<PluginVersion>(context, false, false) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<PluginVersion> response) {
                        super.onSuccess(response);
                        if (StringUtils.isEmpty(response.body().getApk_url())) {
                            try {
                                // finalFile is assigned before anything in the try can throw, so
                                // it is never null here even when no local APK exists. A missing
                                // file then fails the load and shows the toast.
                                PluginManager.getInstance(context).loadPlugin(finalFile);
                                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(finalFile.getPath(), PackageManager.GET_ACTIVITIES);
                                loadedPlugin.plugin(PluginManager.getInstance(context).getLoadedPlugin(info.packageName));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShort(context, "加载失败 请重试");
                            }
                        } else {
                            getPluginNet(context, response.body().getApk_url(), loadedPlugin);
                        }
                    }
                });


    }

    /**
     * 获取网络插件
     *
     */
    public void getPluginNet(Context context, String apk_url, LoadPlugin loadedPlugin) {
        // The progress start is signalled before the request is queued, and onProgressEnd is
        // called on both download success and failure, so each start is followed by an end.
        loadedPlugin.onProgressStart();
        get().pluginDownLoad(apk_url, new PluginUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                loadedPlugin.onProgressEnd();

                try {
                    // The manager is initialised before the downloaded file is loaded, and the
                    // loop that follows only logs each loaded package name.
                    PluginManager.getInstance(context).init();
                    LogUtils.e("--getPluginNet---loadPlugin" + file.getPath());
                    PluginManager.getInstance(context).loadPlugin(file);

                    LogUtils.e("--getPluginNet---loadPlugin finish");
                    for (int i = 0; i < PluginManager.getInstance(context).getAllLoadedPlugins().size(); i++) {
                        LoadedPlugin plugin = PluginManager.getInstance(context).getAllLoadedPlugins().get(i);
                        LogUtils.e("--getPluginNet---loadedPlugin " + plugin.getPackageName());
                    }
                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
                    loadedPlugin.plugin(PluginManager.getInstance(context).getLoadedPlugin(info.packageName));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the archive is still parsed. If it yields a package name,
                    // whatever the manager holds for that name is delivered, and only an
                    // unparseable archive shows the toast.
                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
                    if (info != null)
                        loadedPlugin.plugin(PluginManager.getInstance(context).getLoadedPlugin(info.packageName));
                    else
                        ToastUtils.showShort(context, "加载失败 请重试");
                }


            }

            // Progress values are ignored in this path.
            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(Exception exception) {
                loadedPlugin.onProgressEnd();
                ToastUtils.showShort(context, "加载失败 请重试");

            }
        });
    }

    /**
     * Body of the version-check response; only apk_url is read from it.
     */
    private class PluginVersion implements Serializable {
        private String apk_url;

        public String getApk_url() {
            return apk_url;
        }

        public void setApk_url(String apk_url) {
            this.apk_url = apk_url;
        }
    }


}
