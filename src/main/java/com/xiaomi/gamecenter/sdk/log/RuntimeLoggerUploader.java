/*
 * Rereads a log file written by RuntimeLogWriter and uploads it; its static helpers are also what
 * RuntimeLogWriter uses to parse monitor tags, classify lines and upload. run decrypts line by
 * line, joining the plain text with "&&" and collecting monitor tags plus the first upload index,
 * fuid and "type=" value, until EOF or RuntimeLogWriter.MAX_LOG_SIZE. A file whose version line
 * does not equal LogConfig.getVersion() is deleted unsent. Otherwise uploadLogs builds one entity
 * with AES-encrypted content and sends it as a pay-monitor upload when monitor tags exist, or as a
 * plain batch. The file is deleted after a successful upload or when nothing was collected, and
 * kept when the upload fails.
 */
package com.xiaomi.gamecenter.sdk.log;

import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.gamecenter.sdk.Client;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.gamecenter.sdk.utils.AESEncryption;
import com.xiaomi.gamecenter.sdk.utils.URLBase64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeLoggerUploader implements Runnable {

    private static final String TAG = "RuntimeLoggerUploader";
    private String logFilePath;
    /**
     * Set by the constructor. When true, run appends a marker to the content and uploadLogs uses
     * the "file_log" channel prefix instead of "runtime".
     */
    private boolean fromFile = false;
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Filled by run from the first "uploadIndex=" line it decrypts.
     */
    private String uploadIndex = "";

    public RuntimeLoggerUploader(String logFile, boolean isFile) {
        this.logFilePath = logFile;
        this.fromFile = isFile;
    }

    /**
     * Only lines starting with "pay" or "login" are parsed, as JSON taken after the first '&'. For
     * example, "pay&{"type":"x","num":2}" gives beginIndex 4, tag "x" and time 2; missing keys
     * become "" or 0 through the opt getters. With no '&', indexOf gives -1, so beginIndex is 0
     * and the whole line goes to the JSON parser. The line must not be null.
     */
    public static MonitorTagData parseMonitorTag(String line) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{line}, null, changeQuickRedirect, true, 915, new Class[]{String.class}, MonitorTagData.class);
        if (proxy.isSupported) {
            return (MonitorTagData) proxy.result;
        }
        if (line.startsWith("pay") || line.startsWith("login")) {

            int len = line.length();
            int beginIndex = line.indexOf("&") + 1;
            String subStr = null;
            // A '&' as the last character leaves len equal to beginIndex, so the result is null.
            if (len > beginIndex) {
                subStr = line.substring(beginIndex);
                try {
                    JSONObject json = new JSONObject(subStr);
                    String tag = json.optString("type");
                    String cli = json.optString("client");
                    int time = json.optInt("num");
                    String appId = json.optString("appId");
                    String pkg = json.optString("pkgName");
                    MonitorTagData data = new MonitorTagData(tag, cli, time, appId, pkg);
                    return data;
                } catch (JSONException e) {
                    // Malformed JSON yields null, so the line adds no monitor tag.
                    return null;
                }
            }

        }
        return null;
    }

    /**
     * The OAID and the content are each AES-encrypted and URL-safe Base64 encoded; if encryption
     * throws, the plain value is kept and the exception printed. Pid and thread id are those of
     * the calling thread, and a null or empty uploadIndex is sent as "".
     */
    public static UploadJsonLogEntity buildLogEntity(String filePath, String tag, String logType, String content, String channel,
                                                     String uid, long uploadTime, String uploadIndex) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{filePath, tag, logType, content, channel, uid, new Long(uploadTime), uploadIndex}, null, changeQuickRedirect, true, 914, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, Long.TYPE, String.class}, UploadJsonLogEntity.class);
        if (proxy.isSupported) {
            return (UploadJsonLogEntity) proxy.result;
        }
        String miInfo = LogConfig.getMiInfo();
        String oaid = Client.getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            try {
                oaid = URLBase64.encode(AESEncryption.encrypt(oaid, "".getBytes("UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String encryptContent = content;
        if (!TextUtils.isEmpty(content)) {
            try {
                encryptContent = URLBase64.encode(AESEncryption.encrypt(content, "".getBytes("UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new UploadJsonLogEntity.Builder()
                .setUid(uid)
                .setAppId(Client.appId)
                .setOaid(oaid)
                .setPid(android.os.Process.myPid())
                .setThreadId(Thread.currentThread().getId())
                .setFilePath(filePath)
                .setTag(tag)
                .setLogType(logType)
                .setContent(encryptContent)
                .setExtra("")
                .setChannel(channel)
                .setTime(uploadTime)
                .setDeviceInfo(DeviceUtil.getDeviceInfo(LogConfig.getContext()))
                .setVersion(LogConfig.getVersion())
                .setNetworkType("WIFI")
                .setMiInfo(miInfo)
                .setUploadIndex(TextUtils.isEmpty(uploadIndex) ? "" : uploadIndex)
                .build();
    }

    /**
     * The latest start marker wins; within one line "start_login" beats "start_pay", which beats
     * "Role_upload_start". A line with no marker keeps lastType, becoming "other" only if no type
     * is set yet. For example, lines "a", "start_pay", "b" give "other", "pay", "pay".
     */
    public static String resolveLogType(String lastType, String line) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{lastType, line}, null, changeQuickRedirect, true, 911, new Class[]{String.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String logType = lastType;
        if (TextUtils.isEmpty(line)) {
            return logType;
        }
        if (line.contains("start_login")) {
            logType = "login";
        } else if (line.contains("start_pay")) {
            logType = "pay";
        } else if (line.contains("Role_upload_start")) {
            logType = "roleUpload";
        } else if (TextUtils.isEmpty(logType)) {
            logType = "other";
        }

        return logType;
    }

    /**
     * "binderDied:" gives "killGame" in either mode. "UIInterruptReport:" gives "mayKillGame" only
     * when isFile is true; RuntimeLogWriter passes false. The line must not be null.
     */
    public static String resolveKillTag(String line, boolean isFile) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{line, new Byte(isFile ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 912, new Class[]{String.class, Boolean.TYPE}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        if (line.contains("binderDied:")) {
            return "killGame";
        } else if (isFile && line.contains("UIInterruptReport:")) {
            return "mayKillGame";
        }
        return "";
    }

    /**
     * Builds the channel from a prefix, then "_" plus tag if one is set, then "_strTooLong" when
     * too long. For example, fromFile true, tag "killGame_3", too long gives
     * "file_log_killGame_3_strTooLong". Returns true only for a non-null response whose status is
     * NetworkSuccessStatus.OK.
     */
    public static boolean uploadLogs(String content, List<MonitorTagData> list, String type, String fileTag, String tag, String uid, boolean fromFile, boolean isLogTooLong, String uploadIndex) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{content, list, type, fileTag, tag, uid, new Byte(fromFile ? (byte) 1 : (byte) 0), new Byte(isLogTooLong ? (byte) 1 : (byte) 0), uploadIndex}, null, changeQuickRedirect, true, 910, new Class[]{String.class, List.class, String.class, String.class, String.class, String.class, Boolean.TYPE, Boolean.TYPE, String.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // Newlines inside the content become the same "&&" separator used between entries.
        content = content.replaceAll("\n", "&&");
        String logDir = fromFile ? "file_log" : "runtime";
        if (!TextUtils.isEmpty(tag)) {
            if (TextUtils.isEmpty(logDir)) {
                logDir = tag;
            } else {
                logDir = logDir + "_" + tag;
            }
        }
        String logger = LogConfig.getLoggerName();

        if (isLogTooLong) {
            logDir = logDir + "_strTooLong";
        }
        // The logger name goes in as the entity's tag, the channel string as its channel, and the
        // upload time is taken now.
        UploadJsonLogEntity entity = buildLogEntity("", logger, type, content, logDir, uid, System.currentTimeMillis(), uploadIndex);
        UploadJsonLogBatch batch = new UploadJsonLogBatch();
        batch.getEntities().add(entity);
        NetworkResponse response = null;
        // When monitor tags were collected, the same entities go to the pay-monitor endpoint
        // together with a MonitorData; otherwise the batch is sent alone.
        if (list != null && list.size() > 0) {
            MonitorData monitorData = new MonitorData(list, Client.packageName, "");
            UploadJsonPayMonitorEntity uploadMonitorData = new UploadJsonPayMonitorEntity(batch.getEntities(), monitorData);
            response = NetworkRequester.getInstance().uploadPayMonitor(uploadMonitorData);
        } else {
            response = NetworkRequester.getInstance().uploadLogBatch(batch);
        }
        return response != null && response.getStatus() == NetworkSuccessStatus.OK;
    }

    /**
     * Reverses RuntimeLogWriter's encrypt: it uses the same key built from RuntimeLogWriter.TAG,
     * Base64-decodes with NO_WRAP, then DES-decrypts. If any step throws, msg comes back
     * unchanged, so lines that are not valid ciphertext are kept as written.
     */
    private String decrypt(String msg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 913, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String result = msg;
        try {
            DESKeySpec dks = new DESKeySpec(RuntimeLogWriter.TAG.getBytes("UTF-8"));
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            // key的长度不能够小于8位字节
            SecretKey desKey = skf.generateSecret(dks);
            byte[] decodeBytes = Base64.decode(msg, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            byte[] resultBytes = cipher.doFinal(decodeBytes);
            result = new String(resultBytes);
        } catch (Exception e) {
        }
        return result;
    }


    @Override
    public void run() {
        boolean isLongStr = false;
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 909, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        File file = new File(logFilePath);
        // A missing or zero-length file is left alone and nothing is uploaded.
        if (!file.exists() || file.length() == 0l) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        String logType = "";
        String killTag = "";
        String fuid = "";
        String fileTag = "";
        FileInputStream fis = null;
        LineNumberReader reader = null;
        String line = null;
        String baseStr = "";
        List<MonitorTagData> list = new LinkedList<MonitorTagData>();
        try {
            fis = new FileInputStream(this.logFilePath);
            reader = new LineNumberReader(new InputStreamReader(fis));
            line = reader.readLine();

            // Reading stops at end of file or once the cap is hit; the line that finds the buffer
            // full is not appended.
            while (line != null && !isLongStr) {
                line = decrypt(line);
                // Holds the first line that starts with the current version. It is later compared
                // for exact equality, so a line that only starts with the version still leads to
                // deletion.
                if (TextUtils.isEmpty(baseStr) && line.startsWith(LogConfig.getVersion())) {
                    baseStr = line;
                }
                MonitorTagData data = parseMonitorTag(line);
                if (data != null) {
                    list.add(data);
                }

                // For the upload index, fuid and type, the first match is kept and later lines are
                // ignored; replace removes every occurrence of the prefix, not only the leading
                // one.
                if (TextUtils.isEmpty(uploadIndex) && line.startsWith("uploadIndex=")) {
                    uploadIndex = line.replace("uploadIndex=", "");
                }


                if (TextUtils.isEmpty(fuid) && line.startsWith("fuid:")) {
                    fuid = line.replace("fuid:", "");
                }

                if (TextUtils.isEmpty(fileTag) && line.startsWith("type=")) {
                    fileTag = line.replace("type=", "");
                }

                if (sb.length() < RuntimeLogWriter.MAX_LOG_SIZE) {
                    sb.append(line + "&&");
                } else {
                    isLongStr = true;
                }
                // 此处在文件中
                logType = resolveLogType(logType, line);
                // Keeps the first non-empty kill tag, with "mayKillGame" possible since isFile is
                // true here.
                if (TextUtils.isEmpty(killTag)) {
                    killTag = resolveKillTag(line, true);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // For example, a file with no version line leaves baseStr "", which does not match, so the
        // file is deleted unsent.
        if (!TextUtils.equals(baseStr, LogConfig.getVersion())) {
            file.delete();
            return;
        }

        String tag = killTag;

        // Same composition as in RuntimeLogWriter: "killGame" with index "3" gives "killGame_3",
        // and an empty kill tag gives just the index.
        if (!TextUtils.isEmpty(uploadIndex)) {
            if (TextUtils.isEmpty(killTag)) {
                tag = uploadIndex;
            } else {
                tag = killTag + "_" + uploadIndex;
            }
        }

        if (!TextUtils.isEmpty(sb)) {
            if (fromFile) {
                // Appended after the cap check, so the content may end up slightly past the limit.
                sb.append("this log come form file");
            }
            String content = sb.toString();
            boolean idTooLong = isLongStr;

            // A "PayResultSucceed" type clears the too-long flag before upload.
            if (TextUtils.equals("PayResultSucceed", logType)) {
                idTooLong = false;
            }

            boolean uploadLogResult = uploadLogs(content, list, logType, fileTag, tag, fuid, fromFile, idTooLong, uploadIndex);
            // A failed upload returns early and keeps the file on disk.
            if (!uploadLogResult) {
                return;
            }
        }
        // Reached after a successful upload, or when no content was collected.
        file.delete();
    }


}
