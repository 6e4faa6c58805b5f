package com.zenlatra.texter.client;

import android.os.Build;

import com.zenlatra.texter.model.api.ApiResults;
import com.zenlatra.texter.model.types.HttpMethod;
import com.zenlatra.texter.model.types.LogType;
import com.zenlatra.texter.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public abstract class RestClient {

    private static final String TAG = "RestClient";


    /**
     * Lines are concatenated without separators, so line breaks in the body are lost; the reader
     * uses the platform default charset. A failure while reading returns null instead of the part
     * read so far.
     */
    private static String getStringFromInputStream(InputStream stream) {

        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        try {

            br = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);
        } catch (Exception ex) {
            Logger.log(TAG, "Error with getting string from input stream", LogType.ERROR_LOG, ex);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    Logger.log(TAG, "Error closing BufferedReader", LogType.ERROR_LOG, ex);
                }
            }
        }

        return sb.toString();
    }

    public static ApiResults Connect(String url, HttpMethod httpMethod, String authorizationHeader, String content) {
        HttpURLConnection connection = null;
        int responseCode = 0;
        String responseAsString = null;
        // This is a process-wide system property, so keep-alive is off for every HttpURLConnection
        // in the app.
        System.setProperty("http.keepAlive", "false");
        boolean errorOccurred = false;

        try {
            OutputStream os = null;
            URL requestUrl = new URL(url); //the string is URL

            connection = (HttpURLConnection) requestUrl.openConnection();
            // Only HTTPS on API 19 and lower gets TLSSocketFactory; the cast is safe because the
            // protocol was checked first.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && requestUrl.getProtocol().equals("https")) {
                // use the custom TLS socket factory on SDK 19 and lower
                HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
                sslConnection.setSSLSocketFactory(new TLSSocketFactory());
            }
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/json");

            if (authorizationHeader != null) {
                connection.setRequestProperty("Authorization", authorizationHeader);
            }

            //set method
            connection.setRequestMethod(httpMethod.toString());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            connection.connect();

            if (!httpMethod.equals(HttpMethod.GET)) {
                //send content
                os = connection.getOutputStream();
                // Every method other than GET writes content, so null content throws here and is
                // returned as an error result.
                os.write(content.getBytes(StandardCharsets.UTF_8));
            }

            //get  the response statuscode
            responseCode = connection.getResponseCode();

            //check response
            if (responseCode >= 200 && responseCode < 300) {
                // 2xx reads the body and 4xx/5xx read the error stream; any other code leaves
                // responseAsString null.
                InputStream inputStream = connection.getInputStream();
                responseAsString = getStringFromInputStream(inputStream);
                inputStream.close();
            } else if (responseCode >= 400 && responseCode < 600) {
                InputStream inputStream = connection.getErrorStream();
                responseAsString = getStringFromInputStream(inputStream);
                inputStream.close();
            }

            if (os != null) {
                os.close();
            }

            connection.disconnect();

        } catch (Exception ex) {
            Logger.log(TAG, String.format("Error with opening stream for %s - %s", httpMethod, url), LogType.ERROR_LOG, ex);
            errorOccurred = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        return new ApiResults(httpMethod, responseCode, responseAsString, errorOccurred);
    }
}
