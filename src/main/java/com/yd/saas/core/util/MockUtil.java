package com.yd.saas.core.util;

import android.content.Context;

import com.yd.saas.core.StarsCoreSdk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Lets a debug build answer bid requests from a file: with the SDK in debug mode and
 * files/saas_s_mock.json present, its content replaces the server's response.
 */
public class MockUtil {

    public static String getMock(String response) {
        try {
            Context context = StarsCoreSdk.getInstance().getContext();
            if (StarsCoreSdk.getInstance().isDebug() && context != null) {
                File mock = new File(context.getFilesDir(), "saas_s_mock.json");
                if (mock.isFile()) {
                    return new String(Files.readAllBytes(mock.toPath()), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception ignore) {
        }
        return response;
    }
}
