/*
 * Networking and sharing helpers for UI code: a dialog that hands a URL to DownloadClickListener,
 * a SEND intent that shares an image file through a chooser, a mapping of the active network to
 * small integer codes, and a blocking HTTP GET that returns the body as text. The methods share no
 * state and take everything they need as arguments. fetchText blocks the calling thread until the
 * response is read or a timeout expires.
 */
package com.tencent.qpaint.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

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
     * setCancelable(false) stops back or an outside touch from dismissing the dialog, so the user
     * has to choose. The positive button hands the URL to DownloadClickListener; the negative
     * button has no listener and only closes the dialog.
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
            if ("com.tencent.wework".equalsIgnoreCase(packageName)) {
                // The event name, the map with platform "4" and the fixed remaining arguments are
                // passed to a.a; the debug line after it is a no-op while Logger is disabled.
                Map map = new HashMap();
                map.put("platform", "4");
                a.a("ShareImage", true, -1L, -1L, map, false, false);
                Logger.d("NetworkUtils", "Beacon: Share image(4)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means no usable network or an unlisted type or subtype; 1 is Wi-Fi; 2 and 3 group mobile
     * subtypes. The inner switch always returns, so mobile never falls into the Wi-Fi case.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // A missing network, one that is not available, or one that is neither connected nor
        // connecting falls through to the final return 0.
        if ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnectedOrConnecting()))
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            return 0;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return 2;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return 3;
                        default:
                            return 0;
                    }
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
            }

        return 0;
    }

    /**
     * Performs a blocking GET and returns the body decoded as UTF-8. It returns null only when the
     * response has no entity. The HTTP status is not checked, so the body of an error page comes
     * back like any other body.
     */
    public static String fetchText(String url) {
        String body = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // The 3000 ms connect timeout and the 5000 ms read timeout apply to each wait rather
            // than to the whole request, so a slow but steady response can take longer than 8 s in
            // total.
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
                    // readLine drops each line terminator and a "\n" is appended after every line.
                    // So "a\r\nb" comes back as "a\nb\n", with a trailing newline even when the
                    // body had none.
                    builder.append(line + "\n");
                }
                reader.close();
                body = builder.toString();
            }
        } catch (Exception e) {
            // Any failure, in the network or in decoding, becomes the exception's toString text as
            // the return value. A caller therefore gets a string on both success and failure and
            // cannot tell them apart by checking for null.
            body = e.toString();
        }
        return body;
    }

}
