/*
 * Handles the response to a crash log upload: success deletes the uploaded file, and failure only
 * logs the error and leaves the file on disk.
 */
package com.yd.saas.sa.stu.tracking;

import com.yd.saas.core.http.impl.TextResponseHandler;
import com.yd.saas.core.logging.Timber;

import java.io.File;

public class CrashLogUploadHandler extends TextResponseHandler {
    public final File file;

    public CrashLogUploadHandler(File file) {
        this.file = file;
    }

    @Override
    public void onFailure(Throwable error) {
        Timber.hiddenInPrint().w(error, "【崩溃日志上传】失败");
    }

    @Override
    public void onSuccess(String response) {
        if (file != null) {
            file.delete();
        }
        Timber.hiddenInPrint().d("【崩溃日志上传】成功");
    }
}
