package com.tencent.qpaint.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.tencent.beacon.f.a;
import com.tencent.qpaint.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {

    /**
     * Not cancelable, so back or touching outside does not dismiss it; the negative button has no
     * listener and only closes the dialog.
     */
    public static void showDownloadDialog(String url, Context context, int messageId) {
        new AlertDialog.Builder(context).setCancelable(false).setMessage(messageId)
                .setPositiveButton(R.string.gotodownload, new DownloadClickListener(url, context))
                .setNegativeButton(R.string.canceldownload, null).show();
    }

    public static void shareImage(String packageName, String path, Context context) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setPackage(packageName);
        intent.putExtra("android.intent.extra.SUBJECT", "QPaint");
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + path));
        try {
            context.startActivity(Intent.createChooser(intent, "Поделиться"));
            // The event is recorded only for this one package name, and only after startActivity
            // returned without throwing.
            if ("com.tencent.wework".equalsIgnoreCase(packageName)) {
                Map map = new HashMap();
                map.put("platform", "4");
                a.a("ShareImage", true, -1L, -1L, map, false, false);
                Logger.d2("NetworkUtils", "Beacon: Share image(4)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means no usable network or an unlisted type or subtype; 1 is Wi-Fi (type 1); 2 and 3 group
     * mobile (type 0) subtypes. The inner switch always returns, so mobile never falls into the
     * Wi-Fi case.
     */
    public static int getNetworkType(Context context) {
        int n = 0;
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();

        int m = 0;
        if (networkInfo == null)
            n = m;
        else if ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnectedOrConnecting()))
            switch (networkInfo.getType()) {
                case 0:
                    switch (networkInfo.getSubtype()) {
                        case 0:
                            return 0;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                            return 2;
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                            return 3;
                        default:
                            return n;
                    }
                case 1:
                    return 1;
            }

        return n;
    }

    /**
     * Timeouts are 3 s to connect and 5 s between reads, and the status code is not checked. Any
     * exception's toString is returned in place of a body; null comes back only when there is no
     * entity.
     */
    public static String fetchText(String url) {
        String str = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 2048);
            HttpEntity entity = httpClient.execute(httpGet).getEntity();
            if (entity != null) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    // Every line, including the last, gets "\n", so CRLF endings become LF and the
                    // result ends with a newline.
                    builder.append(line + "\n");
                }
                reader.close();
                str = builder.toString();
            }
        } catch (Exception e) {
            str = e.toString();
        }
        return str;
    }

}
