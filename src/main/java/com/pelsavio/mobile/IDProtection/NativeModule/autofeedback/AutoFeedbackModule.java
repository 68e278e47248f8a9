/*
 * Gathers the app's local log files, zips them into a temporary file named after the current Unix
 * time in seconds, Base64-encodes the zip bytes and wraps them in a JSON object with app and
 * device identifiers. That JSON is then sent with an HTTP PUT to an API Gateway endpoint on a
 * background thread. sendFeedbackWithType drives the full path: getLogFilesContent,
 * compress2ZipFile, the file-based compress, generateJson, then sendToAWSServer. resendToAWSServer
 * skips log collection and sends a JSON string built earlier. Every step reads the application
 * Context from Global, and the Cognito region and client region are both chosen from the pid
 * string resource.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofeedback;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.regions.Regions;
import com.pelsavio.mobile.IDProtection.NativeModule.application.AppKeys;
import com.pelsavio.mobile.IDProtection.NativeModule.application.DataKey;
import com.pelsavio.mobile.IDProtection.NativeModule.application.Global;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Log;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.PreferenceHelper;
import com.pelsavio.mobile.IDProtection.NativeModule.utils.Utils;
import com.pelsavio.mobile.IDProtection.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class AutoFeedbackModule {

    public static final String TAG = "AutoFeedbackModule";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AutoFeedbackModule sInstance;
    String feedbackType = "";
    public static final String TYPE_PURCHASE = "Purchase";
    public static final String TYPE_ACCOUNT = "Account";
    public static final String TYPE_AUTO_RENEW = "AutoRenew";
    public static final String TYPE_EULA = "Eula";
    public static final String TYPE_MANUAL = "Manual";
    public static final String TYPE_MAIN_THREAD = "MainThread";
    public static final String TYPE_SSL_BUMP = "SSLBump";
    public static final String TYPE_TEST = "TestType";
    public static final String TYPE_IPSEC_PORT = "IPSecPort";

    /**
     * Creates the instance lazily on the first call, and later calls return that same object.
     */
    public static AutoFeedbackModule getInstance() {
        if (sInstance == null) {
            sInstance = new AutoFeedbackModule();
        }
        return sInstance;
    }

    /**
     * Returns the uid once the upload thread has been started, or "error" if the log bytes are
     * null or building the JSON or starting the send throws. The network result is only logged on
     * the worker thread, so a failed upload still returns the uid.
     */
    public String sendFeedbackWithType(String type) {
        feedbackType = type;
        // These locals are only logged here; generateJson reads the same values again for the
        // payload.
        String pid, version, model, osVer, uid;
        uid = PreferenceHelper.getInstance(Global.get(AppKeys.KeyAppContext)).uid();
        Log.i(TAG, "uid: " + uid);
        pid = Global.get(AppKeys.KeyAppContext).getResources().getString(R.string.pid);
        Log.i(TAG, "pid: " + pid);
        version = Utils.getAppVersionName(Global.get(AppKeys.KeyAppContext));
        Log.i(TAG, "version: " + version);
        model = Build.MODEL;
        Log.i(TAG, "model: " + model);
        osVer = Build.VERSION.RELEASE;
        Log.i(TAG, "osVer: " + osVer);
        Log.i(TAG, "type: " + type);
        // Seconds, not milliseconds: 12345678 ms becomes 12345. The same value names the temporary
        // zip file and fills the JSON "content_name" field.
        Long timestamp = System.currentTimeMillis() / 1000;

        byte[] logSource = getLogFilesContent(timestamp);
        if (logSource != null) {
            Log.d("[AutoFeedbackModule] log length : " + logSource.length);
            try {
                JSONObject json = generateJson(type, convertToBase64(logSource, logSource.length), timestamp.toString());
                sendToAWSServer(json);
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        } else {
            return "error";
        }

        return uid;
    }

    /**
     * Takes JSON text in the shape generateJson produces. Parse or setup failures are logged and
     * swallowed, and nothing tells the caller whether it worked.
     */
    public void resendToAWSServer(String jsonString) {
        Log.d("[AutoFeedbackModule] resendToAWSServer");
        try {
            JSONObject json = new JSONObject(jsonString);
            sendToAWSServer(json);
        } catch (Exception e) {
            Log.d("[AutoFeedbackModule] resendToAWSServer with exception : " + e);
        }
    }

    /**
     * NO_WRAP keeps the output on one line, so it can sit in a single JSON string value without
     * embedded line breaks.
     */
    private String convertToBase64(byte[] data, int length) {
        String base64 = Base64.encodeToString(data, 0, length, Base64.NO_WRAP);
        return base64;
    }

    /**
     * Returns the zip file's bytes, or null if zipping, opening or closing throws. The finally
     * block deletes the temporary zip whether or not the read succeeded, so the files directory
     * does not keep these archives.
     */
    private byte[] getLogFilesContent(Long timestamp) {
        Log.d("[AutoFeedbackModule] getLogFilesContent");
        byte data[] = null;
        try {
            File tmpFile = compress2ZipFile(FileLoggingTree.getLogFiles(), timestamp.toString());

            // The file length is cast to int, so the archive must fit in an int-sized byte array.
            int size = (int) tmpFile.length();
            data = new byte[size];
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(tmpFile));
            try {
                buf.read(data, 0, size);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                tmpFile.delete();
                buf.close();
            }
        } catch (Exception e) {
            Log.d("[AutoFeedbackModule] get log exception : " + e);
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * The archive goes in the app's files directory under the timestamp string. An existing file
     * with that name, for example from a second call in the same second, is removed first so
     * compress starts from an empty file. Exceptions are only printed, and the File is returned
     * regardless.
     */
    private File compress2ZipFile(File[] inFiles, String timestamp) {
        Log.d("[AutoFeedbackModule] compress2ZipFile " + timestamp);
        File zipfile = null;
        try {
            zipfile = new File(Global.get(AppKeys.KeyAppContext).getFilesDir(), timestamp);
            if (zipfile.exists()) {
                zipfile.delete();
            }

            zipfile.createNewFile();
            compress(inFiles, zipfile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return zipfile;
    }

    /**
     * Writes each input file as one zip entry named after the text following its last '/', copying
     * it in 4096-byte chunks. Any exception is logged and ends the loop, leaving whatever entries
     * were already written.
     */
    private void compress(File[] inFiles, File tmpFile) {
        Log.d("compress app local log files");
        try (FileOutputStream dest = new FileOutputStream(tmpFile);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            int BUFFER=4096;
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < inFiles.length; i++) {
                Log.v("[AutoFeedbackModule] Adding: " + inFiles[i].getAbsolutePath());
                FileInputStream fi = new FileInputStream(inFiles[i].getAbsolutePath());
                try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                    ZipEntry entry = new ZipEntry(inFiles[i].getAbsolutePath().substring(inFiles[i].getAbsolutePath().lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }

            // Closing the zip stream writes the archive's trailing directory. This must happen
            // before getLogFilesContent reads the file back.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error:" + e.getLocalizedMessage());
            Log.e("error:" + e.toString());
            Log.e("error:" + e.getMessage());
        }
    }

    /**
     * Gzip-compresses the given string.
     * @return the compressed data
     * @throws IOException
     */
    private static byte[] compress(String str) throws IOException {
        // The string length is only a starting capacity for the buffer, which grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        OutputStream gzip;

        gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing the gzip stream flushes the remaining deflated data and writes the gzip trailer.
        // Reading the buffer before this would give incomplete data.
        gzip.close();

        byte[] dataBytes = out.toByteArray();
        out.close();
        return dataBytes;
    }

    /**
     * Builds the upload payload from uid, pid, version, model, osVer, type, content_name and
     * content. Returns null if any step throws.
     */
    private JSONObject generateJson(String type, String log, String timestamp) {
        try {
            JSONObject json = new JSONObject();
            DataKey<Context> key = AppKeys.KeyAppContext;
            String uid = PreferenceHelper.getInstance(Global.get(key)).uid();
            json.put("uid", uid);
            String pid = Global.get(key).getResources().getString(R.string.pid);
            json.put("pid", pid);
            String version = Utils.getAppVersionName(Global.get(key));
            json.put("version", version);
            String model = Build.MODEL;
            json.put("model", model);
            String osVer = Build.VERSION.RELEASE;
            json.put("osVer", osVer);
            json.put("type", type);
            // Carries the same seconds timestamp that named the zip file.
            json.put("content_name", timestamp);
            json.put("content", log);
            return json;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new Cognito credentials provider and API client on every call. The request itself
     * then runs on a fresh thread, so the caller does not block on network I/O and only sees
     * problems in the log.
     */
    private void sendToAWSServer(final JSONObject json) {
        CognitoCachingCredentialsProvider credentialsProvider;
        // A "jp" pid selects AP_NORTHEAST_1 for both the identity pool and the client region; any
        // other pid uses US_WEST_2.
        if (isJPBuild()) {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    Global.get(AppKeys.KeyAppContext),
                    Global.get(AppKeys.KeyAppContext).getResources().getString(R.string.maven_pool_id),
                    Regions.AP_NORTHEAST_1);
        } else {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    Global.get(AppKeys.KeyAppContext),
                    Global.get(AppKeys.KeyAppContext).getResources().getString(R.string.maven_pool_id),
                    Regions.US_WEST_2);
        }

        ApiClientFactory factory = new ApiClientFactory();
        factory.credentialsProvider(credentialsProvider);
        factory.endpoint(Global.get(AppKeys.KeyAppContext).getResources().getString(R.string.maven_endpoint));

        if (isJPBuild()) {
            factory.region(Regions.AP_NORTHEAST_1.getName());
        } else {
            factory.region(Regions.US_WEST_2.getName());
        }

        // The factory returns an implementation of ProdmavenslsClient. Only its raw execute method
        // is used below.
        final ProdmavenslsClient client = factory.build(ProdmavenslsClient.class);

        Thread uploadThread = new Thread() {
            @Override
            public void run() {
                ApiRequest request = new ApiRequest("AutoFeedbackRequest");
                request.withHttpMethod(HttpMethodName.PUT);
                request.withPath("/api/v1/logrepo");
                request.addHeader("Content-Length", String.valueOf(json.toString().length()));
                request.addHeader("Content-Type","application/json");
                request.addHeader("Accept","application/json");
                request.withBody(json.toString());
                try {
                    ApiResponse response =
                            client.execute(request);
                    Log.d("[AutoFeedbackModule] response statusCode : " + response.getStatusCode());
                    Log.d("[AutoFeedbackModule] response statusText : " + response.getStatusText());
                } catch (Exception e) {
                    Log.d("[AutoFeedbackModule] Send auto feedback failed : " + e);
                    // A certificate-path validation failure surfaces inside an
                    // AmazonClientException. It is matched by its text and logged separately so it
                    // can be told apart from other send errors.
                    if (e instanceof AmazonClientException) {
                        if (e.toString().contains("java.security.cert.CertPathValidatorException" )) {
                            Log.d("[AutoFeedbackModule] Send auto feedback failed : CertPathValidatorException");
                        }
                    }
                }
            }
        };
        uploadThread.start();
    }

    // if pid is jp, return true;
    private boolean isJPBuild() {
        // Lower-casing first means "JP" and "Jp" also count as the jp build.
        String pid = Global.get(AppKeys.KeyAppContext).getResources().getString(R.string.pid);
        if (pid.toLowerCase().equals("jp")) {
            return true;
        } else {
            return false;
        }
    }
}
