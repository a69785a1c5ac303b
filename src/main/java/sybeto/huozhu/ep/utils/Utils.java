/*
 * Copies a map style file from the app's assets into its private files directory and hands the
 * copy's path to a MapView as its custom style.
 */
package sybeto.huozhu.ep.utils;

import android.content.Context;

import com.baidu.mapapi.map.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    /**
     * 将assets中的指定文件拷贝到data/data目录下
     *
     * @param fileName
     */
    public static void setMapCustomFile(MapView mView,Context context, String fileName) {
        String path = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // available() sizes the buffer for the whole asset, which is then written out in a
            // single write.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);

            path = context.getFilesDir()
                    .getAbsolutePath();
            File file = new File(path + "/" + fileName);
            // Deleting and recreating the file replaces any copy left by an earlier call, so the
            // files directory keeps one copy per asset name.
            if (file.exists() ){//判断文件是否存在
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the copy failed; a failure while closing
            // is only printed.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mView.setMapCustomStylePath(path + "/" + fileName);
    }
}
