/*
 * Checks the server for a newer app version and offers it in an AlertDialog, telling the listener
 * the outcome: isNew, update or cancel. The caller decides whether to call downloadApk with the
 * URL it hears. downloadApk fetches the APK on OkHttp's background thread and posts progress,
 * failure and install back to the main looper, because OkHttp calls back off the main thread.
 */
package sybeto.huozhu.core.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import sybeto.huozhu.core.net.AesCallBack;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.utils.ToastUtils;

/**
 * Asks the server for the newest version; a newer one is offered in a dialog (no cancel when
 * forced), otherwise the listener hears isNew().
 */
public class UpdateDialog {

    public interface UpdateListener {
        void isNew();

        void update(String url, boolean isForce);

        void cancel();
    }

    public UpdateDialog(final Context context, final UpdateListener listener) {
        // The constructor sends the request at once, so building an UpdateDialog is the whole
        // check; nothing more happens until the callback runs.
        OkGo.<Version>post(Api.BaseUrl + "checkVersion")
                .params("version", Api.getAppVer(context))
                .execute(new AesCallBack<Version>(context, false, false) {
                    @Override
                    public void onSuccess(Response<Version> response) {
                        super.onSuccess(response);
                        final Version v = response.body();
                        // A missing answer counts as up to date. Example: server 1.2.0 against
                        // local 1.2 compares 1=1, 2=2 and 0=0 (the missing part), so isNew is
                        // called.
                        if (v == null || !isNewer(v.version, Api.getAppVer(context))) {
                            listener.isNew();
                            return;
                        }
                        // Only is_force 1 forces the update; 0 or any other value leaves it
                        // optional.
                        final boolean force = v.is_force == 1;
                        // setCancelable(false) blocks back and outside taps, so when the update is
                        // forced the update button is the only way out.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                .setTitle("发现新版本 " + v.version)
                                .setMessage(v.content)
                                .setCancelable(false)
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.update(v.url, force);
                                    }
                                });
                        if (!force) {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.cancel();
                                }
                            });
                        }
                        builder.show();
                    }
                });
    }

    /**
     * Dotted numbers compared part by part: "1.10" is newer than "1.9".
     */
    static boolean isNewer(String server, String local) {
        // A null version acts as no parts, read as all zeros, so a null server version is never
        // newer.
        String[] a = server == null ? new String[0] : server.split("\\.");
        String[] b = local == null ? new String[0] : local.split("\\.");
        // Loops to the longer array and reads a missing part as 0, so 1.0 and 1 are equal and the
        // method returns false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            // Non-digits are stripped first, so 3-beta reads as 3. A part with no digits, or too
            // many to fit an int, throws and becomes 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Downloads the APK with a progress dialog (not cancelable when forced) into the app's external
     * files folder, then asks the system to install it.
     */
    public static void downloadApk(final Context context, String url, boolean isForce) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载新版本...");
        dialog.setMax(100);
        dialog.setCancelable(!isForce);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the cache
        // folder is used instead. The fixed name makes each download overwrite the one before.
        final File file = new File(dir != null ? dir : context.getCacheDir(), "update.apk");
        final Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.showShort(context, "下载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    // A non-2xx answer becomes an IOException, so it takes the same path as a read
                    // error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    long sum = 0;
                    int shown = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        sum += len;
                        // Whole percent of the known length: 1,500,000 read of 3,000,000 gives 50.
                        // An unknown length (-1) keeps it at 0.
                        final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Posts only when the percent changes, so at most about 100 updates reach
                        // the main looper, rather than one per 8 KB buffer.
                        if (progress != shown) {
                            shown = progress;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setProgress(progress);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // Reuses the failure path so the dialog closes and the toast shows on the main
                    // thread; the return skips the install.
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        install(context, file);
                    }
                });
            }
        });
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for this package, and the file must lie
        // in one of its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The context need not be an activity, and starting an activity from a non-activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class Version implements Serializable {
        String version;
        String url;
        int is_force;
        String content;
    }
}
