/*
 * Runs a network security check off the main thread and reports a SecurityWiFiResult to a
 * delegate; a "Mobile" BSSID skips the probes and yields a fixed cellular result. For Wi-Fi, it
 * resolves the SSID and BSSID, grades encryption, and probes connectivity with a generate_204
 * request and then a certificate-pinned request, which sets the captive and SSL-strip flags. Both
 * paths then stage the connected network's scan data in shared preferences, keyed by BSSID. The
 * staged data is uploaded as one JSON batch no more often than once per 24 hours. The final result
 * is saved as JSON and read back on the next run to carry forward a fake-captive verdict.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.wifiCheck;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.pelsavio.mobile.IDProtection.NativeModule.application.AppKeys;
import com.pelsavio.mobile.IDProtection.NativeModule.application.Global;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.PreferenceHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Utils;
import com.pelsavio.mobile.IDProtection.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input is a WiFiInfoObject and the output is a SecurityWiFiResult; only the first element of
 * the varargs is read.
 */
public class WiFiDetection extends AsyncTask<SSIDManager.WiFiInfoObject, Void, SecurityWiFiResult> {
    private static final String TAG = LogInformation.makeLogTag(WiFiDetection.class);
    /**
     * Media type for the batch upload body built by genPostWiFiRequestString.
     */
    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    /**
     * Unpinned client with 5 s connect and read timeouts; postWiFiInformation sends the upload
     * through it.
     */
    private static OkHttpClient client;
    /**
     * Shared by every static helper; holds the posted list, the staged list, the last upload time,
     * the upload UID and the last detection result, all as strings where "" means unset.
     */
    private static PreferenceHelper mPreHelper;
    /**
     * Same timeouts as client plus a certificate pin; doWiFiDetection uses it for the reachability
     * test, so a certificate error can be read as SSL stripping.
     */
    private static OkHttpClient clientSSLPinning;
    /**
     * 5000 ms, used as both connect and read timeout for the generate_204 probe.
     */
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 5 * 1000;
    /**
     * Receives the result in onPostExecute and must be set before the task finishes.
     */
    public DetectionInterface delegate = null;

    static {
        // Runs once when the class loads, so Global must already hold the app context before
        // WiFiDetection is first touched; otherwise init fails inside class initialization.
        WiFiDetection.init();
    }

    @Override
    protected SecurityWiFiResult doInBackground(SSIDManager.WiFiInfoObject... params) {

        // The literal BSSID "Mobile" routes to the cellular path; a null first element falls
        // through to doWiFiDetection, which then marks the result unsuccessful.
        if (params[0] != null && params[0].bssid != null && params[0].bssid.equals("Mobile")) {
            return MobileDetection(params[0]);
        }
        return doWiFiDetection(params[0]);
    }

    @Override
    protected void onPostExecute(SecurityWiFiResult result) {
        // AsyncTask runs this on the main thread with the value returned by doInBackground.
        delegate.processFinish(result);
    }

    public WiFiDetection(DetectionInterface delegate) {
        this.delegate = delegate;
    }

    /**
     * Maps a saved configuration to a code: PSK gives 2, EAP or 802.1X gives 3, a non-null first
     * WEP key gives 1, otherwise 0. PSK is tested first, so a config allowing both PSK and EAP
     * returns 2.
     */
    static int getSecurityType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return (config.wepKeys[0] != null) ? 1 : 0;
    }

    /**
     * Returns true only when the network was staged for upload. A new BSSID is staged; a known one
     * is staged only if a field now non-empty differs from a stored value that exists, so "" never
     * triggers a change. Example: stored IsSSLbump "N", new "Y" gives true; new "" leaves it
     * false.
     */
    private static Boolean checkWiFiNeedPosted(String SSID, String BSSID, String IsPassword, String IsSSLbump, String AuthType) {
        Boolean needPost = false;

        //check hashmap
        if (mPreHelper.getWiFiPostedList().equals("")) {
            //empty no need check just post
            needPost = true;
        } else {

            try {
                JSONObject jsonOBJ = new JSONObject(mPreHelper.getWiFiPostedList());
                if (jsonOBJ.has(BSSID)) {
                    jsonOBJ = jsonOBJ.getJSONObject(BSSID);
                    if (!IsPassword.equals("") && jsonOBJ.has("IsPassword") && !jsonOBJ.getString("IsPassword").equals(IsPassword)) {
                        Log.e(TAG, "This WiFi IsPassword change:" + BSSID);
                        needPost = true;
                    }
                    if (!IsSSLbump.equals("") && jsonOBJ.has("IsSSLbump") && !jsonOBJ.getString("IsSSLbump").equals(IsSSLbump)) {
                        Log.e(TAG, "This WiFi IsSSLbump change:" + BSSID);
                        needPost = true;
                    }
                    if (!AuthType.equals("") && jsonOBJ.has("AuthType") && !jsonOBJ.getString("AuthType").equals(AuthType)) {
                        Log.e(TAG, "This WiFi AuthType change:" + BSSID);
                        needPost = true;
                    }

                } else {
                    //not exist need post
                    Log.e(TAG, "This WiFi temp list not have:" + BSSID);
                    needPost = true;
                }
            } catch (JSONException e) {
                // A posted list that no longer parses blocks staging, and it is not repaired here.
                needPost = false;
                //if there is exception don't need post it
            }
        }
        if (needPost) {
            Log.e(TAG, "This WiFi need post, save to temp:" + BSSID);


            try {
                Context context = Global.get(AppKeys.KeyAppContext);
                JSONObject metaJson = new JSONObject();
                JSONObject locationJson = new JSONObject();
                // Location is optional: without permission the SecurityException is dropped and
                // meta carries only region.
                try {

                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Uses the cached network-provider fix without requesting a new one, so loc
                    // may be null and the location key is then left out.
                    Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc != null) {
                        double latitude = loc.getLatitude();    //取得緯度
                        double longitude = loc.getLongitude();    //取得經度
                        locationJson.put("latitude", latitude);
                        locationJson.put("longitude", longitude);
                        metaJson.put("location", locationJson);
                    }
                } catch (SecurityException ignored) {
                }

                // Region is the uppercased default locale string, e.g. en_us becomes "EN_US".
                metaJson.put("region", context.getResources().getConfiguration().locale.toString().toUpperCase());


                JSONObject WiFiTempObjectDetail = new JSONObject();
                WiFiTempObjectDetail.put("ssid", SSID);
                WiFiTempObjectDetail.put("IsPassword", IsPassword);
                WiFiTempObjectDetail.put("IsSSLbump", IsSSLbump);
                WiFiTempObjectDetail.put("AuthType", AuthType);
                WiFiTempObjectDetail.put("meta", metaJson);
                Log.d(TAG, "WiFiTempObjectDetail" + WiFiTempObjectDetail);

                JSONObject WiFiTempList = new JSONObject();
                // Merges into the existing staged map, so a later scan of the same BSSID replaces
                // the earlier entry.
                if (!mPreHelper.getWiFiTempSavePostList().equals("")) {
                    WiFiTempList = new JSONObject(mPreHelper.getWiFiTempSavePostList());
                }
                WiFiTempList.put(BSSID, WiFiTempObjectDetail);
                mPreHelper.setWiFiTempSavePostList(WiFiTempList.toString());

            } catch (JSONException e) {
                //if there is exception don't save to temp
                return false;
            }

            return true;
        } else {
            Log.e(TAG, "This WiFi no need post:" + BSSID);
            return false;
        }
    }


    /**
     * Builds the POST body from every staged entry. Before any request is sent, it also copies
     * those entries into the posted list, so they count as posted even if the send later fails.
     */
    private static String genPostWiFiRequestString() throws JSONException {

        // Each staged entry becomes one array item whose scan object holds only its non-empty
        // fields.
        JSONArray wifiArray = new JSONArray();
        JSONObject posted_list = new JSONObject();
        if (!mPreHelper.getWiFiPostedList().equals("")) {
            posted_list = new JSONObject(mPreHelper.getWiFiPostedList());
        }
        JSONObject wifi_Temp_Save_Post_List = new JSONObject();
        if (!mPreHelper.getWiFiTempSavePostList().equals("")) {
            wifi_Temp_Save_Post_List = new JSONObject(mPreHelper.getWiFiTempSavePostList());
        }

        Iterator<String> iter = wifi_Temp_Save_Post_List.keys();
        while (iter.hasNext()) {
            String genBSSID = iter.next();
            JSONObject objdetail = wifi_Temp_Save_Post_List.getJSONObject(genBSSID);
            String ssid = objdetail.getString("ssid");
            String isPassword = objdetail.getString("IsPassword");
            String authType = objdetail.getString("AuthType");
            String sslbump = objdetail.getString("IsSSLbump");
            JSONObject metaTemp = objdetail.getJSONObject("meta");
            // The uploaded "bssid" is SSID and BSSID joined with no separator, e.g. "Home" +
            // "aa:bb:cc:dd:ee:ff" gives "Homeaa:bb:cc:dd:ee:ff"; the posted list keeps the plain
            // BSSID as key.
            String willTokenHashBSSID = ssid + genBSSID;
            //write to posted list
            posted_list.put(genBSSID, objdetail);

            JSONObject WiFiObject = new JSONObject();
            JSONObject Scan = new JSONObject();
            if (!isPassword.equals("")) {
                Scan.put("IsPassword", isPassword);
            }
            if (!authType.equals("")) {
                Scan.put("AuthType", authType);
            }
            if (!sslbump.equals("")) {
                Scan.put("IsSSLbump", sslbump);

            }

            WiFiObject.put("ssid", ssid);
            WiFiObject.put("bssid", willTokenHashBSSID);//input BSSID
            WiFiObject.put("scan", Scan);
            WiFiObject.put("meta", metaTemp);
            wifiArray.put(WiFiObject);
        }
        //update hashmap
        mPreHelper.setWiFiPostedList(posted_list.toString());

        // The UID is made once and reused on every later upload: a random UUID with dashes
        // removed, giving 32 uppercase hex characters.
        if (mPreHelper.getWiFiPostUID().equals("")) {
            String uniqueID = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            mPreHelper.setWiFiPostUID(uniqueID);
        }
        String uniqueID = mPreHelper.getWiFiPostUID();

        JSONObject WiFiDetail = new JSONObject();
        WiFiDetail.put("wifi", wifiArray);
        WiFiDetail.put("uuid", uniqueID);

        Log.d(TAG, WiFiDetail.toString());
        return WiFiDetail.toString();

    }

    /**
     * Builds both HTTP clients and binds the preference helper; callers rely on these statics
     * being set before any detection or upload.
     */
    public static void init() {
        //for HTTP request
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        client = builder.build();


        // Pins the reachability-test host to one SHA-256 key hash; any other chain fails the
        // handshake on clientSSLPinning only.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("api.service.example", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                .build();
        clientSSLPinning = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .certificatePinner(certificatePinner)
                .build();

        Context context = Global.get(AppKeys.KeyAppContext);
        mPreHelper = PreferenceHelper.getInstance(context.getApplicationContext());

    }

    /**
     * Staging runs on every call, but upload is throttled: it goes only when more than 86,400,000
     * ms have passed since the last upload and something is staged.
     */
    private static void postWiFiInformation(SecurityWiFiResult securityWiFiResult, Context context) {

        setWiFiListReadytoPOST(securityWiFiResult, context);
        long lastPostWiFiInformationTime = mPreHelper.getLastWiFiUpdateTime();
        Log.d(TAG, "lastPostWiFiInformationTime: " + lastPostWiFiInformationTime);
        // Math.abs also lets a clock moved backward by over a day trigger a send, e.g. last time
        // in the future by 25 hours.
        if (Math.abs(System.currentTimeMillis() - lastPostWiFiInformationTime) > 24 * 60 * 60 * 1000) { //24 hours
            Log.d(TAG, "lastPostWiFiInformationTime more than 1 day, send");

            if (!mPreHelper.getWiFiTempSavePostList().equals("")) {

                Log.d(TAG, "WiFiTempSavePostList:" + mPreHelper.getWiFiTempSavePostList());

                try {
                    JSONObject WiFiTempSavePostList = new JSONObject(mPreHelper.getWiFiTempSavePostList());
                    // An empty JSON object returns early without touching the timestamp, so the
                    // next staged network can upload at once.
                    if (WiFiTempSavePostList.length() == 0) {
                        Log.d(TAG, "WiFiTempSavePostList length 0, no need do anything");
                        return;
                    }
                    String url = context.getString(R.string.maven_endpoint) + "/api/v1/scan/wifi";
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    builder.addHeader("Content-Type", "application/json;charset=utf-8");
                    // The API key is read from the global app context, not the context passed in.
                    builder.addHeader("Authorization", "Bearer " + Global.get(AppKeys.KeyAppContext).getString(R.string.maven_api_key));
                    // Building the body also moves staged entries into the posted list, so this
                    // must run before the staged list is cleared.
                    RequestBody body = RequestBody.create(genPostWiFiRequestString(), JSON);

                    // HTTP failures are swallowed and the timestamp below is still set, so a
                    // failed send waits a full window.
                    try (Response response = HttpJobExcuter.internalExecute(client, builder.post(body).build(), "SSL_PINNING_TEST")) {
                        Log.d(TAG, "The WiFi List Post http status code is: " + response.code());
                    } catch (ServiceErrorException | IOException e) {
                        // If the HTTP request failed...
                    }
                    //write to the current time to POSTETIME hashmap
                    mPreHelper.setLastWiFiUpdateTime(System.currentTimeMillis());
                // reset the POST Detail list
                    mPreHelper.setWiFiTempSavePostList("");
                } catch (JSONException e) {
                    // A staged list that fails to parse is discarded so the next call starts from
                    // an empty map.
                    mPreHelper.setWiFiTempSavePostList("");
                }
            }
        } else {
            Log.d(TAG, "lastPostWiFiInformationTime less 1 hour, not send");
        }
    }


    /**
     * Only the scan entry whose BSSID equals the current result's BSSID is graded and passed to
     * checkWiFiNeedPosted; the rest are skipped. Without coarse location permission nothing is
     * staged.
     */
    private static void setWiFiListReadytoPOST(SecurityWiFiResult securityWiFiResult, Context context) {
        //this need status to check access wifi
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Returns the last cached scan; no new scan is started here.
            List<ScanResult> networkList = wifiManager.getScanResults();

            if (networkList != null) {
                Log.d(TAG, "networkList size:" + networkList.size());


                for (ScanResult network : networkList) {
                    String Capabilities = network.capabilities;
                    // This placeholder BSSID is treated as unknown and never staged.
                    if (network.BSSID.equals("02:00:00:00:00:00")) {
                        Log.d(TAG, " unknown ssid, not post");
                        continue;
                    }
                    if (network.SSID.equals("")) {
                        Log.d(TAG, "ssid empty, not post");
                        continue;
                    }
                    //only connected WiFi will need check
                    if (!network.BSSID.equals(securityWiFiResult.bssid)) {
                        Log.d(TAG, "not connected Wi-Fi, not post");
                        continue;
                    }
                    try {
                        JSONObject Scan = new JSONObject();
                        // Branches are tried in order and the first match wins, e.g.
                        // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" is labelled WPA, not WPA2; anything
                        // matching none is staged as IsPassword "N" with no AuthType.
                        if (Capabilities.toUpperCase().contains("WEP")) {
                            Scan.put("IsPassword", "Y");
                            Scan.put("AuthType", "WEP");
                        } else if (Capabilities.toUpperCase().contains("WPA-")) {
                            Scan.put("IsPassword", "Y");
                            Scan.put("AuthType", "WPA");
                        } else if (Capabilities.toUpperCase().contains("WPA2")) {
                            Scan.put("IsPassword", "Y");
                            Scan.put("AuthType", "WPA2");
                        } else if (Capabilities.toUpperCase().contains("WPA3") || Capabilities.toUpperCase().contains("RSN-SAE-CCMP")) {
                            Scan.put("IsPassword", "Y");
                            Scan.put("AuthType", "WPA3");
                        } else if (Capabilities.toUpperCase().contains("EAP")) {
                            Scan.put("IsPassword", "Y");
                            Scan.put("AuthType", "EAP");
                        } else {
                            Log.d(TAG, "Wifi NO PWD");
                            Scan.put("IsPassword", "N");
                        }
                        if (securityWiFiResult.bssid != null) {
                            // The SSL-strip verdict from the probes is attached as IsSSLbump "Y"
                            // or "N" to this network's entry.
                            if (network.BSSID.toLowerCase().equals(securityWiFiResult.bssid.toLowerCase())) {
                                if (securityWiFiResult.isSSLStrip) {

                                    Scan.put("IsSSLbump", "Y");

                                } else {
                                    Scan.put("IsSSLbump", "N");
                                }
                            }
                        } else {
                            //for security_WiFi_result.bssid == null situation
                            if (!Scan.has("IsSSLbump")) {
                                if (network.BSSID == null) {
                                    Log.d(TAG, " network.BSSID is null, use securityWiFiResult result");
                                    if (securityWiFiResult.isSSLStrip) {
                                        Scan.put("IsSSLbump", "Y");
                                    } else {
                                        Scan.put("IsSSLbump", "N");
                                    }
                                } else {
                                    Log.d(TAG, " securityWiFiResult bssid is null, skip bump checking");

                                }
                            } else {
                                Log.d(TAG, " securityWiFiResult bssid is null and IsSSLbump already exist, skip bump checking");
                            }
                        }

                        // Missing keys become "", which checkWiFiNeedPosted treats as "no value"
                        // in its change checks.
                        String IsPassword = "";
                        if (Scan.has("IsPassword")) {
                            IsPassword = Scan.getString("IsPassword");
                        }
                        String AuthType = "";
                        if (Scan.has("AuthType")) {
                            AuthType = Scan.getString("AuthType");
                        }
                        String IsSSLbump = "";
                        if (Scan.has("IsSSLbump")) {
                            IsSSLbump = Scan.getString("IsSSLbump");
                        }

                        // The return value is not used; staging happens as its side effect.
                        checkWiFiNeedPosted(network.SSID, network.BSSID, IsPassword, IsSSLbump, AuthType);
                    } catch (JSONException ignored) {
                    }
                }
            } else {
                Log.d(TAG, "networkList is null");
            }
        }
    }

    /**
     * Returns a fixed result for cellular data without any probe, then still stages and maybe
     * uploads Wi-Fi data using the "Mobile" BSSID, which no scan entry matches.
     */
    public SecurityWiFiResult MobileDetection(SSIDManager.WiFiInfoObject params) {
        Context context = Global.get(AppKeys.KeyAppContext);
        SecurityWiFiResult securityWiFiResult = new SecurityWiFiResult();
        securityWiFiResult.bssid = "Mobile";
        securityWiFiResult.ssid = "Cellular Connection";
        securityWiFiResult.isCaptive = false;
        securityWiFiResult.isFakeCaptive = false;
        securityWiFiResult.isSuccessful = true;
        securityWiFiResult.isIPSecPort = false;
        securityWiFiResult.isSSLStrip = false;
        // 1 is the same value the Wi-Fi path uses for an encrypted network, so the final checks
        // treat cellular as protected.
        securityWiFiResult.isWiFiEncrypted = 1;
        securityWiFiResult.isWiFiRiskWithoutUnknownWiFi = false;
        securityWiFiResult.checkTime = System.currentTimeMillis();
        postWiFiInformation(securityWiFiResult, context);
        return securityWiFiResult;
    }

    /**
     * Steps run in a fixed order: resolve SSID and BSSID, grade encryption, override for location
     * state, reuse a cached fake-captive verdict, probe generate_204, probe the pinned host, stage
     * and upload, then derive the summary flags and cache the result.
     */
    public SecurityWiFiResult doWiFiDetection(SSIDManager.WiFiInfoObject params) {
        try {

            Log.d(TAG, "WiFiDetection function is invoked");
            Context context = Global.get(AppKeys.KeyAppContext);
            SecurityWiFiResult securityWiFiResult = new SecurityWiFiResult();
            securityWiFiResult.isSuccessful = true;
            securityWiFiResult.isCaptive = false;
            securityWiFiResult.isSSLStrip = false;

            securityWiFiResult.checkTime = System.currentTimeMillis();

            if (params != null) {
                if (params.ssid != null && params.bssid != null) {
                    // With the placeholder BSSID or a missing field, the live connection info is
                    // used instead; its SSID may come back wrapped in quotes.
                    if (params.bssid.equals("02:00:00:00:00:00")) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        securityWiFiResult.ssid = connectionInfo.getSSID();
                        securityWiFiResult.bssid = connectionInfo.getBSSID();
                    } else {
                        securityWiFiResult.ssid = params.ssid;
                        securityWiFiResult.bssid = params.bssid;
                    }
                } else {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    securityWiFiResult.ssid = connectionInfo.getSSID();
                    securityWiFiResult.bssid = connectionInfo.getBSSID();
                }

                // auth type codes as returned by WiFiHelper.getWiFiAuthType
                int authType = WiFiHelper.getWiFiAuthType(securityWiFiResult.bssid, context);
                if (authType == YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_NO_PASS) {
                    securityWiFiResult.isWiFiEncrypted = 0;
                } else {
                    securityWiFiResult.isWiFiEncrypted = 1;
                }
                if (authType == YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_UNKNOWN) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    List<WifiConfiguration> list = null;
                    // Saved configurations are only read with fine location permission; with no
                    // list the network is assumed encrypted (1).
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        list = wifiManager.getConfiguredNetworks();
                    }
                    if (list != null) {
                        try {
                            loop:  for (WifiConfiguration configuration : list) {
                                // Quotes are stripped from both sides so "\"Home\"" matches Home,
                                // and the network id must also match to pick the right saved
                                // entry.
                                String formatSSID = configuration.SSID.replace("\"", "");
                                if (connectionInfo.getSSID().replace("\"", "").equals(formatSSID) &&
                                        connectionInfo.getNetworkId() == configuration.networkId) {
                                    Log.i(TAG, "wifiConfiguration.getSecurity:" +
                                            getSecurityType(configuration) +
                                            "SSID:" + formatSSID);
                                    if (getSecurityType(configuration) == 0) {
                                        securityWiFiResult.isWiFiEncrypted = 0;
                                    } else {
                                        securityWiFiResult.isWiFiEncrypted = 1;
                                    }
                                    break loop;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while matching configs counts the network as
                            // unencrypted.
                            securityWiFiResult.isWiFiEncrypted = 0;
                        }
                    } else {
                        securityWiFiResult.isWiFiEncrypted = 1;
                    }
                }

                if (authType == YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WEP || authType == YamatoCloudVpnConstatnts.WIFI_AUTH_TYPE_WPA) {
                    securityWiFiResult.isWiFiEncrypted = 3;
                }
                securityWiFiResult.WiFiAuthType = authType;
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // GPS being off forces 2 even when the BSSID is known, and it takes precedence
                // over the null and placeholder BSSID checks below.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    securityWiFiResult.isWiFiEncrypted = 2;
                }
                else if (securityWiFiResult.bssid == null) {
                    securityWiFiResult.isWiFiEncrypted = 2;
                    Log.e(TAG, "securityWiFiResult bssid null");
                }
                else if (securityWiFiResult.bssid.equals("02:00:00:00:00:00")) {
                    securityWiFiResult.isWiFiEncrypted = 2;
                    Log.e(TAG, "is unknown wifi");
                }

                securityWiFiResult.isIPSecPort = false;

                PreferenceHelper pHelper = PreferenceHelper.getInstance(context);
                String oldSecurityWiFiResult = pHelper.getLastWiFiDetectionResult();
                if(!oldSecurityWiFiResult.equals("")) {
                    SecurityWiFiResult entry = SecurityWiFiResult.convertDetectStringtoSecurityWiFiResult(oldSecurityWiFiResult);
                    // A fake-captive verdict cached for the same BSSID is carried over and skips
                    // the generate_204 probe; in this method isFakeCaptive is only set from that
                    // cache.
                    if (entry.bssid != null && entry.bssid.equals(securityWiFiResult.bssid)) {
                        if (entry.isFakeCaptive) {
                            securityWiFiResult.isCaptive = true;
                            securityWiFiResult.isFakeCaptive = true;
                            Log.d(TAG, entry.ssid + " is fake captive in cache, skip this check");
                        }
                    }
                }

                if(!securityWiFiResult.isFakeCaptive) {
                    Log.d(TAG, "Test https://connectivitycheck.gstatic.com 204");
                    HttpURLConnection urlConnection = null;
                    int count = 0;
                    // Waits up to six 500 ms sleeps, 3 s in all, for the network to come up, then
                    // probes anyway.
                    while (!Utils.isNetAvailable(context)) {
                        SystemClock.sleep(500);
                        if (++count > 5)
                        {
                            break;
                        }
                    }
                    try {
                        URL url = new URL("https://connectivitycheck.gstatic.com/generate_204");
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // Redirects are not followed so a portal's 3xx comes back as its own code
                        // and fails the 204 test.
                        urlConnection.setInstanceFollowRedirects(false);
                        urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
                        urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
                        urlConnection.setUseCaches(false);
                        // getInputStream sends the request; a 4xx or 5xx makes it throw, so those
                        // cases land in the catch and are also marked captive.
                        urlConnection.getInputStream();
                        Log.i(TAG, "captive check, isWalledGardenConnection http response code: " + urlConnection.getResponseCode());
                        if (urlConnection.getResponseCode() != 204) {
                            securityWiFiResult.isCaptive = true;
                            Log.d(TAG, "WiFiDetection is captive");
                        } else {
                            Log.d(TAG, "WiFiDetection test probe.consumervpn");
                            securityWiFiResult.isCaptive = false;
                        }

                        urlConnection.getInputStream().close();
                    }  catch (IOException e) {
                        // Matches on the exception text, so only a handshake failure sets
                        // isSSLStrip; timeouts and other I/O errors set isCaptive.
                        if (e.toString().contains("SSLHandshakeException")) {
                            securityWiFiResult.isSSLStrip = true;
                        }
                        else {
                            securityWiFiResult.isCaptive = true;
                        }
                        Log.e(TAG, "captive check, probably not a portal: exception " + e);
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                }

                // Runs only when not already captive; a 200, 201 or 403 from the pinned host
                // counts as reachable and any other code marks captive and clears isSSLStrip.
                if(!securityWiFiResult.isCaptive) {
                    Request.Builder builder = new Request.Builder();
                    builder.url("https://api.service.example");
                    builder.addHeader("Content-Type", "application/json;charset=utf-8");

                    //try to connect MP APP server
                    try (Response response = HttpJobExcuter.internalExecute(clientSSLPinning, builder.get().build(), "SSL_PINNING")) {
                        int statusCode = response.code();
                        if (statusCode != 201 && statusCode != 200 && statusCode != 403) {
                            securityWiFiResult.isCaptive = true;
                            securityWiFiResult.isSSLStrip = false;
                        }
                        Log.d(TAG, "The WiFi SSL Pinning test http status code is: " + statusCode);
                    } catch (ServiceErrorException e) {
                        // A certificate error from the pinned client sets isSSLStrip; any other
                        // service error marks the network captive instead.
                        if (e.getErrno() == HttpJobExcuter.ERROR_CERTIFICATE_ERROR) {
                            securityWiFiResult.isSSLStrip = true;
                            Log.d(TAG, "The WiFi SSL Pinning isSSLStrip");
                        } else {
                            securityWiFiResult.isCaptive = true;
                            securityWiFiResult.isSSLStrip = false;
                        }
                        Log.d(TAG, e.toString());
                        Log.d(TAG, String.valueOf(e.getErrno()));
                        Log.d(TAG, String.valueOf(e.hashCode()));
                    } catch (IOException e) {
                        // Only a connect timeout marks captive; other I/O failures leave the flags
                        // unchanged.
                        if (e instanceof ConnectTimeoutException) {
                            Log.d(TAG, e.toString());
                            securityWiFiResult.isCaptive = true;
                        }
                    }
                }

                postWiFiInformation(securityWiFiResult, context);
            } else {
                securityWiFiResult.isSuccessful = false;
            }

            // isSuccessful is decided here regardless of earlier assignments: only an encrypted
            // value of 1 with no SSL strip and no fake captive succeeds, e.g. a WEP network (3)
            // fails.
            if (securityWiFiResult.isWiFiEncrypted == 1 && !securityWiFiResult.isSSLStrip && !securityWiFiResult.isFakeCaptive) {
                securityWiFiResult.isSuccessful = true;

            } else {
                securityWiFiResult.isSuccessful = false;
            }
            // Codes 0 and 3 or an SSL strip count as risky; 2 does not, so an unresolved network
            // is not flagged.
            if (securityWiFiResult.isWiFiEncrypted == 0 || securityWiFiResult.isWiFiEncrypted == 3 || securityWiFiResult.isSSLStrip) {
                securityWiFiResult.isWiFiRiskWithoutUnknownWiFi = true;
            } else {
                securityWiFiResult.isWiFiRiskWithoutUnknownWiFi = false;
            }


            String oldSafeWiFiResult = PreferenceHelper.getInstance(context).getLastWiFiDetectionResult();
            if (!oldSafeWiFiResult.equals("")) {
                SecurityWiFiResult entry = SecurityWiFiResult.convertDetectStringtoSecurityWiFiResult(oldSafeWiFiResult);
                // the comparison result is not used
                entry.ssid.equals(securityWiFiResult.ssid);
            }
            // Stored so the next run can reuse the fake-captive verdict for the same BSSID.
            PreferenceHelper.getInstance(context).setLastWiFiDetectionResult(securityWiFiResult.toJSONObject().toString());


            return securityWiFiResult;
        } catch (Throwable e) {
            // Any throwable, checked ones included, propagates unchanged out of doInBackground.
            throw sneakyThrow(e);
        }

    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is and the return
        // type only satisfies the compiler.
        throw (T) thrown;
    }


}
