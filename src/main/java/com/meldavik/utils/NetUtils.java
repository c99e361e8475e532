/*
 * Sends an authorization request by HTTP POST and keeps the status code and response text for
 * later reads. getSendData builds the JSON text. authByHttpPost AES-encrypts that text through
 * JavaAESCryptor, Base64-encodes it, posts it as the reqJson form field, and stores the result in
 * instance fields. Callers read getHttpStatus and getResponse after the post returns, and the
 * fields hold only the most recent call's values.
 */
package com.meldavik.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
    private static final String TAG = NetUtils.class.getSimpleName();

    private String mAppId;
    public NetUtils() {
        mAppId = "YOUR_APP_ID";
    }

    private int mHttpStatus;
    private String mResponse;

    private static final String AUTH_URL = "http://203.0.113.10:6199/hrs/authorizelog/authorize";
    /**
     * 授权地址的系统属性，未设置时使用 AUTH_URL.
     */
    public static final String AUTH_URL_PROPERTY = "meldavik.auth.url";

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public String getResponse() {
        return mResponse;
    }

    /**
     * 通过HttpURLConnection post数据.
     */
    public void authByHttpPost(String param) {
        try {
            // The target comes from the system property when it is set, otherwise from the
            // built-in default.
            URL url = new URL(System.getProperty(AUTH_URL_PROPERTY, AUTH_URL));
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            //设置连接超时时间
            httpURLConnection.setConnectTimeout(5 * 1000);
            //设置读取超时时间
            httpURLConnection.setReadTimeout(10 * 1000);

            httpURLConnection.setDoOutput(true);//允许向conn写出数据
            httpURLConnection.setRequestMethod("POST");//以Post方式提交表单，默认get方式
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            //获取输出流 向对方发送数据
            PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
            //AES加密
            byte[] encryptResult = JavaAESCryptor.encrypt(param.getBytes("UTF-8"));
            //Base64编码
            String sendBase64 = Base64.encodeToString(encryptResult, 0);

            // Flag 0 is Base64.DEFAULT, which breaks long output into lines, and that text is
            // appended as is after reqJson=.
            out.print("reqJson=" + sendBase64);
            //刷新对象
            out.flush();
            //关闭输出流对象
            out.close();
            //获取响应状态码
            mHttpStatus = httpURLConnection.getResponseCode();
            //判断数据是否返回查错
            if (mHttpStatus == 200) {
                //得到输入流
                InputStream is = httpURLConnection.getInputStream();
                //得到读取的内容(流)
                mResponse = URLDecoder.decode(readInStream(is), "utf-8");
                //关闭流
                is.close();
            } else {
                // On a non-200 status mResponse is left unchanged, so it may still hold an earlier
                // response.
                Logs.e(TAG, "通信错误：" + mHttpStatus);
            }

        } catch (IOException e) {
            Logs.e(TAG, e.getMessage());
            // An I/O failure sets the status to -1, which no HTTP status code uses.
            mHttpStatus = -1;
        }
    }

    /**
     * 封装用户数据
     */
    public String getSendData(String appId, int type, String returnCode, String version, String deviceName){
        // Returns the JSON text of the five fields, or null if a put throws JSONException.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("type", type);
            jsonObject.put("code", returnCode);
            jsonObject.put("version", version);
            jsonObject.put("deviceName", deviceName);
            return jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads with the platform default charset and appends a newline after every line, so text with
     * at least one line ends with a newline before the caller URL-decodes it.
     */
    private String readInStream(InputStream in) throws IOException {
        String resultData = "";
        InputStreamReader ins = new InputStreamReader(in);//字节到转字符
        BufferedReader buffer = new BufferedReader(ins);//字符到字符缓冲区
        String inputLine = null;
        while ((inputLine = buffer.readLine()) != null) {
            resultData += inputLine + "\n";
        }
        return resultData;
    }
}
