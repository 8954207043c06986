/*
 * Every three days, packs the stored event data into a zip and uploads it, with device and build
 * fields, to one of the server domains. report checks the saved time, and upload picks a random
 * starting domain. initData writes folders.json and zips it into folders.zip, and uploadFile posts
 * the zip, clearing the dc_app table on success. initData sets the field dir that uploadFile
 * reads, so initData must succeed first.
 */
package com.app.myfolder.check;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.mid.Mid;
import com.app.myfolder.db.ActionEvent;
import com.app.myfolder.db.SqliteDataBase;
import com.app.myfolder.util.ApkUtil;
import com.app.myfolder.util.Const;
import com.app.myfolder.util.FileUtil;
import com.app.myfolder.util.HttpTools;
import com.app.myfolder.util.MobileInfo;
import com.app.myfolder.util.Trace;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Random;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 文件夹定时汇报数据
 */
public class FolderReport
{

    /**
     * Three days in milliseconds: 259,200,000.
     */
    public static final long CHECKTIME = 3 * 24 * 60 * 60 * 1000;

    public Context context;

    private SharedPreferences sp;

    /**
     * Private folder set by initData; null until initData runs.
     */
    private File dir;

    private final String dc_src_file = "folders.json";

    private final String dc_zip_file = "folders.zip";

    private final String dc_dir = "folders";

    public FolderReport(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 定时上传数据
     */
    public void report() {
        if (isOverTime()) {
            upload();
        }
    }

    /**
     * A missing time reads as -1, so the first report always uploads. Otherwise 259,200,000 ms
     * must have passed.
     */
    private boolean isOverTime() {
        long now = System.currentTimeMillis();
        long time = getLastTime("fdult");
        if (time < 0 || (now - time) >= CHECKTIME) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only after both the JSON file and its zip are written. getDir creates the
     * folder if needed, and any failure is logged and yields false.
     */
    private boolean initData(Context ctx) {
        boolean result = false;
        try {
            dir = ctx.getDir(dc_dir, Context.MODE_PRIVATE);
            if (dir.exists()) {
                FileUtil.writeSDFile(dir.getAbsolutePath() + "/" + dc_src_file,
                        ActionEvent.getEventAllData());
                FileUtil.ZipFolder(dir.getAbsolutePath() + "/" + dc_src_file,
                        dir.getAbsolutePath() + "/" + dc_zip_file);
                result = true;
            }
        } catch (Exception e) {
            Trace.wtf(e);
        }
        return result;
    }

    /**
     * Deletes every row of the dc_app table once an upload succeeds.
     */
    private void clearDcData(long id) {
        try {
            SqliteDataBase.deleteAll("dc_app");
        } catch (Exception e) {
            Trace.wtf(e);
        }
    }

    /**
     * Builds a UTF-8 multipart body with the zip under the name upload, plus device, channel and
     * version fields. It returns true only when doDcZipUpload reports success, after the stored
     * rows are cleared. Any exception returns false, so upload moves on to the next domain.
     */
    private boolean uploadFile(String uploadUrl) {
        try {
            Charset charset = Charset.forName("UTF-8");
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    charset);
            MobileInfo info = MobileInfo.getInstance(context);

            File file = new File(dir.getAbsolutePath() + "/" + dc_zip_file);
            if (file.exists()) {
                FileBody fb = new FileBody(file, "application/zip");
                mpEntity.addPart("upload", fb);
                mpEntity.addPart("mid",
                        new StringBody(Mid.getMid(context),
                                Charset.forName("UTF-8")));
                mpEntity.addPart("module",
                        new StringBody("uploadzip", Charset.forName("UTF-8")));
                mpEntity.addPart("model",
                        new StringBody(info.getMobileModel(), Charset
                                .forName("UTF-8")));
                mpEntity.addPart("project",
                        new StringBody(ApkUtil.getAppMetaData(context,
                                "FOLDER_UID"), Charset.forName("UTF-8")));
                mpEntity.addPart("channel",
                        new StringBody(ApkUtil.getAppMetaData(context,
                                "FOLDER_CID"), Charset.forName("UTF-8")));
                mpEntity.addPart("product",
                        new StringBody(ApkUtil.getAppMetaData(context,
                                "FOLDER_PID"), Charset.forName("UTF-8")));
                mpEntity.addPart("imei",
                        new StringBody(info.getIMEI(), Charset.forName("UTF-8")));
                mpEntity.addPart("imsi",
                        new StringBody(info.getIMSI(), Charset.forName("UTF-8")));
                mpEntity.addPart("wifimac",
                        new StringBody(info.getMacAddress(), Charset.forName("UTF-8")));
                mpEntity.addPart("operator",
                        new StringBody(info.getNetwrokOperator(), Charset
                                .forName("UTF-8")));
                mpEntity.addPart("sn",
                        new StringBody(info.getSIMSN(), Charset
                                .forName("UTF-8")));
                mpEntity.addPart("sim",
                        new StringBody(info.getMSISDN(), Charset
                                .forName("UTF-8")));
                mpEntity.addPart("apn", new StringBody(MobileInfo
                        .mapNetworkTypeToType(context), Charset.forName("UTF-8")));
                mpEntity.addPart("language",
                        new StringBody(info.getLanguage(), Charset
                                .forName("UTF-8")));
                mpEntity.addPart("buildnumber",
                        new StringBody(info.getBuildnumber(), Charset
                                .forName("UTF-8")));
                mpEntity.addPart("appv", new StringBody(ApkUtil
                        .getPackageVersionName(context,
                                context.getPackageName()), Charset
                        .forName("UTF-8")));
            }

            boolean status = HttpTools.doDcZipUpload(context, uploadUrl,
                    mpEntity);

            if (status) {
                clearDcData(0);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 上传数据
     */
    private void upload() {
        int domains_size = Const.domains.length;
        if (domains_size > 0) {
            boolean result = false;
            Random random = new Random();
            int index = random.nextInt(domains_size);
            // Without a network nothing is prepared and the time is not saved, so the next report
            // retries.
            if (HttpTools.isNetWorkAvailable(context)) {
                if (initData(context)) {
                    // The time is saved before any attempt, so if every domain fails, the next try
                    // still waits CHECKTIME.
                    saveLastTime("fdult",
                            System.currentTimeMillis());
                    // Tries each domain at most once, starting at a random index and wrapping
                    // around, and stops at the first success. With 3 domains and a start of 2, the
                    // order is 2, 0, 1.
                    for (int i = 0; i < domains_size; i++) {
                        String url = Const.domains[index % domains_size]
                                + Const.APP_UPLOAD_DC_RQ;
                        index++;
                        result = uploadFile(url);
                        if (result)
                            break;
                    }
                }
            }
        }
    }

    /**
     * -1 marks a key that was never saved.
     */
    private long getLastTime(String key) {
        return sp.getLong(key, -1);
    }

    private void saveLastTime(String key, long times) {
        sp.edit().putLong(key, times).commit();
    }

}
