/*
 * Buffers log lines handed in from any thread and, on the thread running run(), writes each one
 * DES-encrypted and Base64-encoded to its own line of a file, while also collecting the plain
 * lines joined by "&&". Callers queue lines with addLine and call finish; the loop ends once
 * finish has been called and the queue is empty, or once the plain buffer reaches MAX_LOG_SIZE. It
 * then derives a log type and tag through RuntimeLoggerUploader's helpers. If uploading is
 * enabled, it hands the plain text to the upload executor and deletes the file only on success;
 * otherwise it deletes the file at once.
 */
package com.xiaomi.gamecenter.sdk.log;

import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class RuntimeLogWriter implements Runnable {


    public static final String TAG = "RuntimeLogWriter";

    /**
     * Cap on the plain buffer in run, counted in chars by StringBuilder.length(): 4 * 1024 * 1024
     * = 4,194,304. RuntimeLoggerUploader reuses it when rereading a file.
     */
    public static final long MAX_LOG_SIZE = 4 * 1024 * 1024;
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Unbounded, so offer in addLine never blocks or drops a line; it carries lines from producer
     * threads to the thread running run.
     */
    private LinkedBlockingQueue<String> pendingLines = new LinkedBlockingQueue<String>();
    /**
     * Volatile so the loop in run sees the flag that finish sets from another thread.
     */
    private volatile boolean finished = false;


    private String filePath;
    private String uploadIndex;
    private String logType;
    public RuntimeLogWriter(String filePath, String uploadIndex, String logType) {
        this.filePath = filePath;
        this.uploadIndex = uploadIndex;
        this.logType = logType;
    }

    public static String getLogType(RuntimeLogWriter writer) {
        return writer.logType;
    }

    /**
     * Opens the file in append mode on each call and closes it before returning. An IOException is
     * printed and that content is lost. The existence check uses the field filePath while the
     * writer opens path; run always passes filePath, so both name the same file.
     */
    private void appendToFile(String path, String content) {
        // When PatchProxy reports a replacement as supported, the body is skipped; the same check
        // opens each method below.
        if (PatchProxy.proxy(new Object[]{path, content}, this, changeQuickRedirect, false, 888, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        FileWriter fw = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(path, true);
            fw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getUploadIndex(RuntimeLogWriter writer) {
        return writer.uploadIndex;
    }

//  日志加密
    private String encrypt(String data) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 890, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // If any step throws, the input is returned unchanged and is written to the file
        // unencrypted.
        String resutlt = data;
        try {
            DESKeySpec dks = new DESKeySpec(TAG.getBytes("UTF-8"));
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            //key的长度不能够小于8位字节
            SecretKey desKey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            // NO_WRAP keeps the Base64 output free of line breaks, so each record stays on one
            // file line for the uploader's readLine.
            resutlt = Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {

        }
        return resutlt;
    }

    private void deleteFile() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 889, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        File file = new File(filePath);
        file.delete();
    }

    /**
     * Used by the upload task after a successful upload.
     */
    public static void deleteLogFile(RuntimeLogWriter writer) {
        if (PatchProxy.proxy(new Object[]{writer}, null, changeQuickRedirect, true, 891, new Class[]{RuntimeLogWriter.class}, Void.TYPE).isSupported) {
            return;
        }
        writer.deleteFile();
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Lines queued after run has left its loop are never written or uploaded.
     */
    public void addLine(String line) {
        if (PatchProxy.proxy(new Object[]{line}, this, changeQuickRedirect, false, 886, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        pendingLines.offer(line);
    }

    /**
     * Does not stop run at once: the loop keeps draining queued lines and exits only when the
     * queue is empty.
     */
    public void finish() {
        finished = true;
    }


    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 887, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
        String time = sdf.format(new Date());

        boolean longStr = false;

        String killType = "";
        String type = "";

        List<MonitorTagData> list = new LinkedList<MonitorTagData>();

        String uploadIndexInfo = "uploadIndex=" + uploadIndex;
        // The header records go first. The upload index and time are encrypted, while the version
        // line is written as is, for the uploader's check against LogConfig.getVersion().
        appendToFile(filePath, encrypt(uploadIndexInfo) + "\n");
        appendToFile(filePath, encrypt(time) + "\n");
        appendToFile(filePath, LogConfig.getVersion() + "\n");
        // "&&" separates entries in the plain buffer, the same separator uploadLogs puts in place
        // of newlines.
        sb.append(uploadIndexInfo + "&&");
        sb.append(time + "&&");

        // Runs until (finished and queue empty) or the size cap is hit. For example, if finish is
        // called with three lines queued, three more lines are processed before the loop exits.
        while (!((finished && pendingLines.size() == 0) || longStr)) {

            String line = null;
            try {
                // The 100 ms timeout lets the loop recheck finished instead of blocking forever.
                // An interrupt is swallowed and leaves line null.
                line = pendingLines.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            // Null lines from a timeout and empty lines are skipped and never written.
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // Monitor tags are collected even from a line that arrives after the cap is reached.
            MonitorTagData monitorTagData = RuntimeLoggerUploader.parseMonitorTag(line);
            if (monitorTagData != null) {
                list.add(monitorTagData);
            }
            // Checked before appending, so the buffer can pass the cap by one line. The line that
            // finds it full is neither written nor buffered, and longStr ends the loop, dropping
            // anything still queued. Each kept line is preceded by an encrypted fuid record.
            if (sb.length() < MAX_LOG_SIZE) {
                appendToFile(filePath, encrypt("fuid:" + LogConfig.getFuid()) + "\n");
                appendToFile(filePath, encrypt(line) + "\n");
                sb.append(line + "&&");
            } else {
                longStr = true;
            }

            // type keeps the most recent start marker. killType is overwritten on every line, so
            // only the last processed line decides it.
            type = RuntimeLoggerUploader.resolveLogType(type, line);
            killType = RuntimeLoggerUploader.resolveKillTag(line, false);
        }

        // For example, killType "killGame" with uploadIndex "3" becomes "killGame_3"; an empty
        // killType becomes "3".
        if (!TextUtils.isEmpty(uploadIndex)) {
            if (TextUtils.isEmpty(killType)) {
                killType = uploadIndex;
            } else {
                killType += ("_" + uploadIndex);
            }
        }
        if (LogUploadHelper.getInstance().isUploadEnabled()) {
            final String content = sb.toString();
            final List<MonitorTagData> monitorTagDatas = list;
            final boolean isTooLong;
            // A "Login_succeed" type clears the too-long flag; any other type takes it from
            // longStr.
            if (TextUtils.equals("Login_succeed", type)) {
                isTooLong = false;
            } else {
                isTooLong = longStr;
            }
            // Copied into finals because the anonymous task reads them later on an executor
            // thread.
            final String logType = type;
            final String tag = killType;
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // The upload runs on the helper's executor, so run returns without waiting. The file
            // is deleted only when uploadLogs reports success and is kept otherwise.
            LogUploadHelper.getInstance().getExecutor().execute(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 892, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    boolean done = RuntimeLoggerUploader.uploadLogs(content, monitorTagDatas, logType, getLogType(RuntimeLogWriter.this), tag, Long.toString(LogConfig.getFuid().longValue()), false, isTooLong, getUploadIndex(RuntimeLogWriter.this));
                    if (done) {
                        RuntimeLogWriter.deleteLogFile(RuntimeLogWriter.this);
                    }
                }
            });
        } else {
            // With uploading disabled, the written file is removed right away.
            deleteFile();
        }
    }
}
