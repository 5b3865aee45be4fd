/*
 * Stores small SDK data in the app's private files area. A counter record is saved to one fixed
 * private file and read back from it, and readDIndex uses the stored index only when its date
 * matches DateHelper.getDate(), otherwise falling back to 1. writeFile and nextFileName build
 * paths under the files directory of DataSDK.application, so that application must be set before
 * they are called. nextFileName picks an unused numbered .txt name, and writeFile writes through a
 * temporary file that it then renames. I/O errors are swallowed or logged, not thrown.
 */
package g.a.a.a.a.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.gamesdk.datasdk.bean.CountBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.datasdk.DataSDK;

import json.convert.core.JsonMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

/**
 * 文件操作工具集合
 */

public class DataFileHelper {
    /**
     * Overwrites dIndexSaveFile with the bean's string form, because MODE_PRIVATE replaces earlier
     * contents instead of appending. Any I/O error is dropped silently. readDIndex reads the same
     * file name, so the two must change together.
     */
    public static void saveDIndex(final Context context, final CountBean countBean) {
        BufferedWriter in = null;
        try {
            String tindex = countBean.toString();
            FileOutputStream out = context.openFileOutput("dIndexSaveFile",
                    Context.MODE_PRIVATE);
            in = new BufferedWriter(new OutputStreamWriter(out));
            // A null or empty string from toString is written as an empty string, which leaves the
            // file empty.
            in.write(TextUtils.isEmpty(tindex) ? "" : tindex);
        } catch (IOException e) {
        } finally {
            // Closing the BufferedWriter flushes its buffer to the stream; without the close, the
            // text could stay unwritten.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * 获取当前dIndex值
     */
    public static int readDIndex(final Context context) {
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            // A missing file raises FileNotFoundException, which is an IOException. In that case
            // content stays empty and is still handed to the parser below.
            FileInputStream in = context.openFileInput("dIndexSaveFile");
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            // Lines are joined with no separator, which rebuilds the single string that saveDIndex
            // wrote.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        String cstr = content.toString();
        CountBean bean = new JsonMapper().fromJson(cstr, CountBean.class);
        // The stored index is returned only when the bean parsed and its date equals
        // DateHelper.getDate(). For example, a saved date D with index 5 returns 5 while getDate()
        // returns D, and returns 1 once getDate() returns anything else.
        if (bean != null && !TextUtils.isEmpty(bean.getDate())) {
            String dateStr = DateHelper.getDate();
            if (dateStr.equals(bean.getDate())) {
                return bean.getdIndex();
            }
        }
        return 1;
    }

    /**
     * Creates data_statistic, with any missing parents, under the files directory when it is
     * absent; an existing directory is left alone.
     */
    public static void ensureDataDir(Context mApp) {
        File dir = new File(mApp.getFilesDir(), "data_statistic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 把内容写入到指定路径的文件中，每次都是创建一个新的文件
     *
     * @param filePath file path
     * @param fileName file name
     * @param content  content
     */
    public static   void writeFile( String filePath,
                                         String fileName,  String content)
    {
        // filePath becomes an absolute directory path ending in a separator, so the target file
        // and the temp file share one directory and renameTo moves within it.
        filePath = DataSDK.application.getFilesDir().getAbsolutePath() + File.separator + filePath + File.separator;
        String newFilePath = filePath+fileName;
        // A random UUID name gives each call its own temp file, and the content is written there
        // first.
        File tempFile = new File(filePath + UUID.randomUUID().toString());
        File file = new File(newFilePath);
        FileWriter osw = null;
        try
        {
            if (!tempFile.exists())
            {
                // createNewFile throws IOException when the directory does not exist; that
                // exception is logged below and the method returns. A false result also returns
                // without writing anything.
                if (!tempFile.createNewFile())
                {
                    return;
                }
            }
            // Append mode on a freshly created, empty file leaves exactly the given content in it.
            osw = new FileWriter(tempFile, true);
            osw.write(content);
            osw.flush();
        }
        catch (IOException e)
        {
            Log.w("FileUtils","writeFile: ",e);
            return;
        }
        finally
        {
            if (null != osw)
            {
                try
                {
                    osw.close();
                }
                catch (IOException e)
                {
                    Log.w("FileUtils","writeFile: ",e);
                }
            }
        }
        // The rename happens only when no file named fileName exists, so an existing target keeps
        // its content.
        if (!file.exists())
        {
            if (!tempFile.renameTo(file)) {
                Log.w("FileUtils","writeFile: rename error, the file name is " + file.getName());
            }
        }
    }

    /**
     * 获取下一次写文件文件名
     *
     * @param filePath directory name
     * @return the new file name
     */
    public static String nextFileName(String filePath,long currentFileName)
    {
        // Returns only the file name, not the directory, and takes the first unused number at or
        // above currentFileName.
        StringBuilder sb=new StringBuilder();
        sb.append(DataSDK.application.getFilesDir().getAbsolutePath());
        sb.append(File.separator);
        sb.append(filePath);
        sb.append(File.separator);
        sb.append(currentFileName);
        // Each pass appends .txt and checks whether that file exists. For example, with 100.txt
        // and 101.txt present, a start of 100 returns 102.txt.
        while (true) {
            sb.append(".txt");
            File temp=new File(sb.toString());
            if(!temp.exists()){
                return currentFileName+".txt";
            }
            // The path is rebuilt from scratch because the old builder already ends with the
            // previous number and .txt.
            sb=new StringBuilder();
            sb.append(DataSDK.application.getFilesDir().getAbsolutePath());
            sb.append(File.separator);
            sb.append(filePath);
            sb.append(File.separator);
            sb.append(++currentFileName);
        }
    }
}
