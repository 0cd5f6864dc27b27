/*
 * Runs an Android background service that hosts two embedded AndServer web servers: HTTPS with a
 * key store loaded from a bundled PKCS12 resource, and plain HTTP on a second port. It restarts
 * them after they stop or fail, and again when connectivity returns. Web requests reach
 * WebOrderHandler, which publishes a JSON order through shared static fields and polls until a
 * worker thread started in onCreate builds the reply via getTvData and clears the pending flag, or
 * until about ten seconds pass. HttpsRedirect throws a 301 carrying an HTTPS URL for the device's
 * current Ethernet or Wi-Fi address. AppHttpExceptionResolver turns that into a Location header
 * and maps any other error to a JSON failure body. The WebService class lock is held while an
 * order is published, timed out or completed by the worker.
 */
package com.quatalio.astros_server.miraair.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.NetworkUtils;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.util.JsonUtils;
import com.quatalio.astros_server.util.SysPropUtil;
import com.quatalio.astros_server.util.Util;
import com.quatalio.astros_server.miraair.service.web.ReturnData;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.error.BasicException;
import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService extends Service {
    public int httpPort = 8888;
    /**
     * Static so that HttpsRedirect can take it as its default port before startServers sets one.
     */
    public static int HTTPS_SERVER_PORT = 8443;
    public Server httpsServer = null;
    public Server httpServer = null;
    /**
     * Shared between HTTP request threads and the worker thread; volatile so each polling loop
     * sees the other side's writes without holding a lock.
     */
    public static volatile boolean orderPending;
    public static Context AppContext;
    public static volatile String pendingOrder = "";
    public static volatile String result = "";

    public static String setPendingOrder(String order) {
        pendingOrder = order;
        return order;
    }

    public static boolean isOrderPending() {
        return orderPending;
    }

    public static boolean setOrderPending(boolean orderPending) {
        WebService.orderPending = orderPending;
        return orderPending;
    }

    public static String getResult() {
        return result;
    }

    public static String setResult(String r) {
        result = r;
        return r;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 检测网络状态变化的BroadcastReceiver
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Web", "onReceive");
            // Kept in a static field, refreshed from the context of each broadcast.
            AppContext = context;

            String action = intent.getAction();
            // Fires on each connectivity broadcast, but startServers returns at once while both
            // running flags are true, so only a stopped server is started again.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log.d("Web", "Network disconnect to restart Web server");
                    try {
                        startServers(); // 启动 Web 服务
                    } catch (IOException e) {
                        Log.e("Web", "onReceive startWebServer error: " + e);
                    }
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which runs onCreate and its
        // server setup again.
        return START_STICKY;
    }

    /**
     * Set by the server listeners and forced true at the end of startServers; startServers skips
     * all work only when both are true.
     */
    public boolean httpsRunning = false;
    public boolean httpRunning = false;
    /**
     * Once true, listener callbacks stop scheduling restarts and the order worker loop ends.
     */
    public volatile boolean destroyed = false;

    public SSLContext sslContext = null;

    /**
     * Builds a TLS context whose key managers come from the bundled PKCS12 store, with default
     * trust managers and randomness. Any exception is only printed, leaving sslContext as it was,
     * which is null before the first successful load.
     */
    public void loadSslContext() {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream inputStream = getResources().openRawResource(R.raw.server);
            keyStore.load(inputStream, "123456".toCharArray());
            inputStream.close();
            kmf.init(keyStore, "123456".toCharArray());

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
            sslContext.getDefaultSSLParameters().setProtocols(new String[]{"TLSv1.2","TLSv1.3"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the network receiver, onCreate and every listener callback may call it
     * concurrently. Each server object is built once and reused until restartServers discards it;
     * only the servers that are not running are started.
     */
    public synchronized void startServers() throws UnknownHostException {
        if(httpsRunning && httpRunning){
            return;
        }

        int port = HTTPS_SERVER_PORT;
        Log.d("Web", "Https server port: " + port);
        // Redirect URLs use this port.
        HttpsRedirect.setHttpsPort(port);
        if (httpsServer == null) {
            Log.d("Web","Create Http server!!!");
            loadSslContext();
            httpsServer = AndServer.webServer(this) // HTTPS.
                    .inetAddress(InetAddress.getByName("0.0.0.0"))
                    .sslContext(sslContext)
                    .sslSocketInitializer(sslSocket -> {
                        // Reloads the context if it is still null, then narrows each socket to the
                        // intersection of its supported protocols with TLSv1.2 and TLSv1.3; a
                        // socket supporting TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.2.
                        if(sslContext == null){
                            loadSslContext();
                        }
                        List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getSupportedProtocols()));
                        protocols.retainAll(Arrays.asList("TLSv1.2", "TLSv1.3"));
                        sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
                    })
                    .port(port)
                    .timeout(10, TimeUnit.SECONDS)
                    .listener(new Server.ServerListener() {
                        @Override
                        public void onStarted() {
                            Log.d("Web","Https Server started!");
                            httpsRunning = true;
                        }

                        @Override
                        public void onStopped() {
                            Log.d("Web","Https Server stopped!");
                            httpsRunning = false;
                            // After onDestroy no restart is attempted; otherwise this listener
                            // thread sleeps two seconds and then calls startServers again.
                            if (destroyed) return;
                            try {
                                Thread.sleep(2000);
                                startServers(); // 启动 Web 服务
                            } catch (IOException | InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            Log.e("Web", "Https Server Exception! " + e.toString());
                            // Clearing the flag lets the following startServers call get past its
                            // early return.
                            httpsRunning = false;
                            if (destroyed) return;
                            try {
                                Thread.sleep(2000);
                                startServers(); // 启动 Web 服务
                            } catch (IOException | InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    })
                    .build();
        }

        if (httpServer == null) {
            Log.d("Web", "Create Http server!!!");
            // Built with the group name "http" rather than the default builder.
            httpServer = AndServer.webServer(this, "http")//HTTP.
                    .inetAddress(InetAddress.getByName("0.0.0.0"))
                    .port(httpPort)
                    .timeout(10, TimeUnit.SECONDS)
                    .listener(new Server.ServerListener() {
                        @Override
                        public void onStarted() {
                            Log.d("Web", "Http Server started!");
                            httpRunning = true;
                        }

                        @Override
                        public void onStopped() {
                            Log.d("Web", "Http Server stopped!");
                            httpRunning = false;
                            if (destroyed) return;
                            try {
                                Thread.sleep(2000);
                                startServers(); // 启动 Web 服务
                            } catch (IOException | InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            Log.d("Web", "Http Server Exception! " + e.toString());
                            httpRunning = false;
                            if (destroyed) return;
                            try {
                                Thread.sleep(2000);
                                startServers(); // 启动 Web 服务
                            } catch (IOException | InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    })
                    .build();
        }

        // A server that is already running is left untouched.
        if(!httpsServer.isRunning()){
            httpsServer.startup();
        }

        if(!httpServer.isRunning()){
            httpServer.startup();
        }

        // Both flags are set here without waiting for onStarted; a later onStopped or onException
        // clears them again.
        httpsRunning = true;
        httpRunning = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 以前台服务方式运行
        Util.startForeground(this, getClass().getSimpleName(), 1073741824);

        // No servers exist yet at this point, so this simply builds and starts both.
        restartServers(); // 启动 Web 服务

        // Falls back to "unknown" when the model property is unset.
        ReturnData.initModel(SysPropUtil.get("ro.product.model", "unknown"));

        // 注册广播接收器，在网络状态更改时接收通知
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        // 在后台线程中处理网页发来的指令
        new Thread(() -> {
            // Polls every 50 ms until the service is destroyed.
            while (!destroyed) {
                if (orderPending) {
                    // Keeps this exact reference so the check below can tell whether the handler
                    // has since replaced or cleared the order.
                    String order = pendingOrder;
                    JSONArray orderArr = null;
                    try {
                        JSONObject postJson = new JSONObject(order);

                        // Only orders with type GET produce data. Other types and unparsable JSON
                        // leave orderArr null, so result stays empty, but the order is still
                        // marked complete.
                        if(postJson.optString("type").equals("GET")) {
                            orderArr = getTvData(postJson.optString("order"));
                        }
                    } catch (JSONException e) {
                        Log.e("Web", "onCreate() new Thread() error: " + e);
                    }
                    synchronized (WebService.class) {
                        // A reference comparison: if the handler timed out and set pendingOrder to
                        // "", or published a newer order, this reply is dropped and the pending
                        // flag is left alone.
                        if (order == pendingOrder) {
                            if (orderArr != null) {
                                result = orderArr.toString();
                            }

                            pendingOrder = "";
                            orderPending = false;
                        }
                    }
                }

                try {
                    Thread.sleep(50); // 释放CPU资源
                } catch (InterruptedException e) {
                    Log.e("Web", "onCreate() InterruptedException error: " + e);
                }
            }
        }).start();
    }

    /**
     * Shuts down and discards both servers so that startServers builds new ones; I/O errors from
     * startServers are only logged.
     */
    public void restartServers() {
        if (httpsServer != null) {
            httpsServer.shutdown();
            httpsServer = null;
        }
        if (httpServer != null) {
            httpServer.shutdown();
            httpServer = null;
        }
        try {
            startServers(); // 启动 Web 服务
        } catch (IOException e) {
            Log.e("Web", "initSys startWebServer error: " + e);
        }
    }

    /**
     * Splits the comma-separated key list and adds one array element per key. Only
     * ORDER_GET_TIME_INFO gets content; any other key yields an empty object. For example
     * "ORDER_GET_TIME_INFO,X" gives [{"ORDER_GET_TIME_INFO":{...}},{}]. Keys are not trimmed, so "
     * ORDER_GET_TIME_INFO" with a leading space matches nothing.
     */
    public JSONArray getTvData(String data) throws JSONException {
        String[] order = data.split(",");
        JSONArray jArray = new JSONArray();
        for (String onekey : order) {
            JSONObject obj = new JSONObject();
            JSONObject objValue = new JSONObject();
            if(onekey.equals("ORDER_GET_TIME_INFO")) {
                int isAutoTime = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0);
                objValue.put("isAutoTime", isAutoTime == 1);

                int time12_24 = Settings.System.getInt(getContentResolver(), Settings.System.TIME_12_24, 0);
                // An unset value reads as 0, so it reports false, the 12-hour format.
                objValue.put("showTime24", time12_24 == 24); // true: 24H; false: 12H

                String timeZone = SysPropUtil.get("persist.sys.timezone", "");
                // When the property is empty, a fixed default zone is both returned and written
                // back to the system property.
                if (timeZone == null || timeZone.isEmpty()) {
                    timeZone = "Asia/Taipei";
                    SysPropUtil.set("persist.sys.timezone", "Asia/Taipei");
                }
                // For example "America/New_York" is sent as "America/New York".
                objValue.put("timeZone", timeZone.replace("_", " ")); // 下划线替换为空格
                objValue.put("curTimeMillis", System.currentTimeMillis());

                // When no NTP server is configured, a fixed fallback host is reported instead.
                String ntpHost = Settings.Global.getString(getContentResolver(), Settings.Global.NTP_SERVER);
                if(ntpHost == null || ntpHost.isEmpty()){
                    ntpHost = "ntp.nict.jp";
                }
                objValue.put("ntpServer", ntpHost);

                // The timeout is reported as 5000 ms when the setting is absent.
                long timeoutMs = Settings.Global.getLong(getContentResolver(), Settings.Global.NTP_TIMEOUT, 5000);
                objValue.put("timeout", timeoutMs);

                obj.put(onekey, objValue);
            }
            jArray.put(obj);
        }
        return jArray;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before shutting the servers down so their listener callbacks do not restart them,
        // and so the worker loop ends.
        destroyed = true;
        // 服务停止时停止Web服务器
        httpsServer.shutdown();
        httpServer.shutdown();

        unregisterReceiver(networkReceiver); // 取消广播接收器注册
    }

    public static class WebOrderHandler {
        /**
         * Synchronized on the handler instance, so orders passing through one handler are
         * processed one at a time. Returns "fail" for an empty order, "timeout" after about ten
         * seconds, and otherwise the worker's result, which is "" for non-GET or unparsable
         * orders.
         */
        public synchronized String handleOrder(HttpRequest request, HttpResponse response, String order) {
            Log.d("Web","Receive webpage order: " + order);

            String returnData = "";
            if(order.isEmpty()){
                Log.e("Web","Server send empty message!!!");
                return "fail";
            }else{
                synchronized (WebService.class) {
                    // Clears any earlier result before publishing, so a leftover reply cannot be
                    // returned for this order.
                    setResult("");
                    setPendingOrder(order);
                    setOrderPending(true);
                }
                long startTime = System.currentTimeMillis(); // 记录开始时间
                // Checks every 200 ms; the worker ends the wait by clearing orderPending.
                while (isOrderPending()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Log.e("Web","Server has interrupted exception!!!" + e.getMessage());
                    }

                    long elapsedTime = System.currentTimeMillis() - startTime;
                    // Checked only after each sleep, so a timeout is detected between 10 and
                    // roughly 10.2 seconds after publishing.
                    if (elapsedTime > 10000) { // 超过 10 秒未收到回复
                        synchronized (WebService.class) {
                            setOrderPending(false);
                            // Setting pendingOrder to "" makes the worker's reference check fail,
                            // so a reply that arrives late is discarded.
                            setPendingOrder("");
                        }
                        return "timeout";
                    }
                }

                setOrderPending(false);
                setPendingOrder("");
                // The result is read and then reset, so the next order starts with an empty
                // result.
                returnData = getResult();
                setResult("");

            }

            Log.d("Web","Respone to webpage: " + returnData);

            return returnData;
        }
    }

    public static class HttpsRedirect {
        /**
         * Static, so the port set by startServers is seen by every handler instance.
         */
        public static int httpsPort = HTTPS_SERVER_PORT;

        public static void setHttpsPort(int port) {
            httpsPort = port;
        }

        public void redirectToHttps() {
            String ip = Util.getEthIp();

            // 如果使用以太网，需要检测有无网络以及能否获取到 IP 地址
            if (ip == null || ip.isEmpty() || !Util.isEthConnect()) {
                // 获取 Wi-Fi 连接状况
                int wifiState = Util.getWifiStatus();
                if(wifiState == 1){
                    // 获取无线模块 IP 地址
                    ip = Util.getWiFiIp();
                } else if (wifiState == 2) {
                    boolean wifiConnected = NetworkUtils.isWifiConnected();
                    if (wifiConnected) {
                        ip = NetworkUtils.getIpAddressByWifi();
                    } else {
                        ip = "0";
                    }
                }else{
                    ip = "0";
                }
            }

            Log.i("Web", "Web IP is " + ip);
            String httpsUrl = "https" + "://" + ip + ":" + httpsPort;
            // The URL travels as the exception message, which AppHttpExceptionResolver copies into
            // the Location header.
            throw new BasicException(301, httpsUrl);
        }
    }

    /**
     * Only an HttpException can supply a status other than 500, so the redirect branch needs the
     * thrown exception to report 301 through getStatusCode.
     */
    public static class AppHttpExceptionResolver implements ExceptionResolver {
        @Override
        public void onResolve(HttpRequest request, HttpResponse response, Throwable e) {
            e.printStackTrace();
            int statusCode = 500;
            if (e instanceof HttpException) {
                statusCode = ((HttpException) e).getStatusCode();
            }
            // The status is written first, so getStatus below reads back the code just chosen.
            response.setStatus(statusCode);
             if (response.getStatus() == 301) {
                 Log.d("Web", "Redirect address: " + e.getMessage());
                 // The Location header carries the exception message, and the response also allows
                 // cross-origin access from any origin.
                 response.addHeader("Location", e.getMessage());
                 response.addHeader("Access-Control-Allow-Origin", "*");
             } else {
                 // Every non-redirect error, including 500, receives the shared JSON failure body.
                 String json = JsonUtils.failedJson();
                 response.setBody(new JsonBody(json));
             }
        }
    }
}
