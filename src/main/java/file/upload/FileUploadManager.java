/*
 * Uploads a file to a block-based storage service in 4 MiB pieces and resumes across runs. upload
 * counts the block contexts already saved under ALL_CTX in the "LOG_UPLOAD_FILE" preferences, then
 * posts each remaining block through uploadBlock and writeData. For each block, writeData stores
 * the returned ctx through saveResponse and saveCtxList. When the saved count equals the block
 * count, makeFile posts the comma-joined contexts to complete the file, and UploadCallback
 * receives the returned key. On success the saved list is cleared and the local file deleted.
 * Saved contexts must stay in block order, because makeFile sends them in stored order.
 */
package file.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.lormetec.wskai.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import tls.TlsSocketFactory;
import tls.TlsSockets;

public class FileUploadManager {
    /**
     * Converts the text to UTF-8 bytes and then to URL-safe Base64, so "ab" becomes "YWI=". Any
     * exception, such as one from null input, is caught and null is returned.
     */
    public static String encodeText(String encodeText) {
        String base64Str = null;
        try {
            byte[] textByte = encodeText.getBytes(Charset.forName("UTF-8"));
            base64Str = encodeBytes(textByte);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Str;

    }

    public static String encodeBytes(byte[] bstr) {
        // URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP drops line breaks, so the
        // output fits a URL path segment as makeFile needs.
        return Base64.encodeToString(bstr, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * The shared instance holds no fields. Upload progress lives in SharedPreferences.
     */
    public static FileUploadManager instance = new FileUploadManager();

    public static FileUploadManager getInstance() {
        return instance;
    }

    public interface UploadCallback {
        void onUploadKey(String key);
    }

    /**
     * On API 22 and lower this installs TlsSocketFactory as the process-wide default. The
     * instanceof check keeps later calls from replacing it again.
     */
    public static void applyTlsCompat() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
            if (!(factory instanceof TlsSocketFactory)) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            }
        }
    }

    /**
     * Wipes the whole preferences file, while removeSavedCtx below drops only the ALL_CTX key.
     */
    public final void clearSavedCtx(Context context) {
        SharedPreferences uploadFile = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE);
        uploadFile.edit().clear().apply();
    }

    public final void removeSavedCtx(Context context) {
        SharedPreferences uploadFile = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = uploadFile.edit();
        editor.remove("ALL_CTX");
        editor.apply();
    }

    /**
     * Parses ALL_CTX as a JSON array of strings. A missing or empty value gives an empty list. A
     * parse failure returns whatever entries were read before the error.
     */
    public final List<String> loadSavedCtxs(Context context) {
        List<String> ctxList = new ArrayList<>();
        SharedPreferences uploadFile = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE);
        String ctxStr = uploadFile.getString("ALL_CTX", "");
        if (!TextUtils.isEmpty(ctxStr)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(ctxStr);
                int length = jsonArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        String ctxVal = jsonArray.getString(i);
                        ctxList.add(ctxVal);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ctxList;
    }

    /**
     * Returns the body only for HTTP 200. For 400 the error body is read and logged, and the
     * method returns "". Any other code also returns "".
     */
    public final String getResponseString(HttpURLConnection con) throws IOException {
        byte[] buff = new byte[8192];
        int responseCode = con.getResponseCode();

        LogUtil.debug("FileUploadManager", "getResponseString responseCode: " + responseCode);

        // This error-stream read serves only the log. The value returned comes from the block
        // below.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            InputStream in = con.getErrorStream();

            LogUtil.debug("FileUploadManager", "getResponseString: " + in);
            if (in != null) {
                BufferedInputStream binput = new BufferedInputStream(in);
                int read = 0;
                while ((read = binput.read(buff)) != -1) {
                    bao.write(buff, 0, read);
                    bao.flush();
                }
                String responseStr = new String(bao.toByteArray(), Charset.forName("UTF-8"));
                LogUtil.debug("FileUploadManager", "getResponseString rest: " + responseStr);
            }

        }
        if (responseCode == HttpURLConnection.HTTP_OK) {

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try {
                // A read failure is caught here and falls through to "", which writeData treats as
                // failure.
                InputStream in = con.getInputStream();
                BufferedInputStream binput = new BufferedInputStream(in);
                int read = 0;
                while ((read = binput.read(buff)) != -1) {
                    bao.write(buff, 0, read);
                    bao.flush();
                }

                byte[] result = bao.toByteArray();
                if (result != null) {
                    LogUtil.debug("FileUploadManager", "getResponseString: " + result.length);
                }
                String rest = new String(result, Charset.forName("UTF-8"));

                LogUtil.debug("FileUploadManager", "mkBlock rest: " + rest);
                return rest;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public boolean upload(Context context, UploadToken token, String filePath, UploadCallback callback) {
        LogUtil.debug("FileUploadManager", "startUpload filepath: " + filePath);

        File file = new File(filePath);
        // A missing file drops the saved contexts and fails, so stale progress is not reused for a
        // later file.
        if (!file.exists()) {
            removeSavedCtx(context);
            return false;
        }
        long fileSize = file.length();
        LogUtil.debug("FileUploadManager", "startUpload fileSize: " + fileSize);
        // An empty file is also rejected, because it would have zero blocks to post.
        if (fileSize <= 0) {
            removeSavedCtx(context);
            return false;
        }
        // 已成功上传了的数据块数量
        int completedBlockNum = loadSavedCtxs(context).size();
        long BLOCK_SIZE = 4 * 1024 * 1024L;
        // Worked example: a 10 MiB file is 10485760 / 4194304 = 2 full blocks with 2097152 left
        // over, giving 3 blocks. An exact 8 MiB file gives 2.
        long tmpSize = fileSize % BLOCK_SIZE;
        long totalBlockNum = fileSize / BLOCK_SIZE + (tmpSize > 0 ? 1 : 0);
        LogUtil.debug("FileUploadManager", "startUpload completedBlockNum: " + completedBlockNum + " totalBlockNum: " + totalBlockNum);
        boolean mkFileSuccess;
        // If the saved contexts already cover every block, they are dropped and the call fails
        // without completing the file, so the next call starts again from block 0.
        if (completedBlockNum >= totalBlockNum) {
            removeSavedCtx(context);
            return false;
        } else if (completedBlockNum < totalBlockNum) {
            // Resumes at the first unsaved block and tries every remaining block even if one
            // fails. Success is judged afterwards by recounting the saved contexts.
            for (int i = completedBlockNum; i < totalBlockNum; i++) {
                boolean response = uploadBlock(context, token, filePath, i);
                LogUtil.debug("FileUploadManager", "startUpload response: " + response + " completedBlockNum: " + loadSavedCtxs(context).size() + " totalBlockNum: " + totalBlockNum);
            }
            completedBlockNum = loadSavedCtxs(context).size();
            LogUtil.debug("FileUploadManager", "startUpload completedBlockNum: " + completedBlockNum);
            // The file is completed only when every block has a saved context. Otherwise ALL_CTX
            // is removed and the next run restarts from the first block.
            if (completedBlockNum == totalBlockNum) {
                mkFileSuccess = makeFile(context, token, filePath, callback);
                LogUtil.debug("FileUploadManager", "startUpload: mkFileSuccess = " + mkFileSuccess);
                if (mkFileSuccess) {
                    // Saved contexts are cleared whether completion succeeds or fails. Only
                    // success deletes the local file.
                    clearSavedCtx(context);
                    if (file.exists()) {
                        file.delete();
                    }
                    return true;
                } else {
                    clearSavedCtx(context);
                    return false;
                }
            } else {
                removeSavedCtx(context);
                return false;
            }
        }
        return false;
    }

    /**
     * Reads block i from offset i × 4 MiB into a 4 MiB buffer. The final block may be shorter, so
     * block 2 of a 10 MiB file reads 2097152 bytes, and only length bytes are posted.
     */
    public final boolean uploadBlock(Context context, UploadToken token, String filePath, int i) {
        int requestType = 0;
        int BLOCK_SIZE = 4 * 1024 * 1024;
        LogUtil.debug("FileUploadManager", "mkBlock: " + token.toString());

        int length = 0;
        String token1 = token.getToken();
        String host = token.getHost();
        byte[] content = new byte[BLOCK_SIZE];
        RandomAccessFile randomAccessFile = null;
        try {
            // A read failure ends the block without posting it.
            randomAccessFile = new RandomAccessFile(new File(filePath), "rwd");
            randomAccessFile.seek((long) i * BLOCK_SIZE);
            length = randomAccessFile.read(content);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The block length goes into the path, so a full block posts to host + "/mkblk/4194304".
        String path = host + "/mkblk/" + length;
        LogUtil.debug("FileUploadManager", "mkBlock: path = " + path);
        try {
            LogUtil.debug("FileUploadManager", "mkBlock length: " + length);
            // requestType 0 sends an octet-stream body, and writeData saves the response's ctx as
            // this block's context.
            return writeData(context, token1, path, content, length, requestType, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Completes the upload. The path carries the file length and the Base64-encoded key, MIME type
     * and user variable. The body is every saved ctx joined by commas in stored order.
     */
    public final boolean makeFile(Context context, UploadToken token, String filePath, UploadCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        LogUtil.debug("FileUploadManager", "mkFile getToken: " + token.getToken());
        String token1 = token.getToken();
        String host = token.getHost();
        String path = null;
        try {
            String keyCode = FileUploadManager.encodeText(token.getKey());
            String mimeType = FileUploadManager.encodeText("application/vnd.android.package-archive");
            String extraVar = FileUploadManager.encodeText("test");
            LogUtil.debug("FileUploadManager", "mkFile keyCode: " + keyCode + " mimeType: " + mimeType + " extraVar: " + extraVar);

            path = host + "/mkfile/" + file.length() + "/key/" + keyCode + "/mimeType/" + mimeType + "/x:user-var/" + extraVar;

        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean writeDataSuc;
        LogUtil.debug("FileUploadManager", "mkFile path: " + path);
        List<String> ctxs = loadSavedCtxs(context);
        StringBuilder builder = new StringBuilder();
        // Joining ["a", "b", "c"] gives "a,b,c", with no trailing comma.
        for (int i = 0; i < ctxs.size(); i++) {
            builder.append(ctxs.get(i));
            if (i < ctxs.size() - 1) {
                builder.append(",");
            }
        }
        String data = builder.toString();
        LogUtil.debug("FileUploadManager", "mkFile data: " + data);
        byte[] charData = data.getBytes();
        // Type 2 selects the text/plain body and the completion-response handling in writeData.
        int requestType = 2;
        writeDataSuc = writeData(context, token1, path, charData, charData.length, requestType, callback);
        LogUtil.debug("FileUploadManager", "mkFile writeData: " + writeDataSuc);
        return writeDataSuc;

    }

    /**
     * POSTs the bytes with an "UpToken" Authorization header and 60-second timeouts. Types 0 and 1
     * store the JSON response as a block context. Type 2 accepts the literal "200", or JSON
     * holding a key or hash whose key goes to the callback. Any exception, such as a malformed
     * URL, network error or bad JSON, returns false.
     */
    public final boolean writeData(Context context, String token, String path, byte[] data, int length, int requestType, UploadCallback callback) {
        try {
            URL url = new URL(path);
            applyTlsCompat();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // HTTPS connections also get the socket factory from TlsSockets for this connection
            // alone.
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory NoSSLv3Factory = TlsSockets.getSocketFactory();
                ((HttpsURLConnection) conn).setSSLSocketFactory(NoSSLv3Factory);
            }
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setUseCaches(false);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Uses length rather than data.length, because a block buffer is always 4 MiB but may
            // hold fewer bytes.
            conn.setRequestProperty("Content-Length", String.valueOf(length));
            conn.setRequestProperty("Authorization", "UpToken " + token);

            if (requestType == 2) {
                conn.setRequestProperty("Content-Type", "text/plain");
                conn.setRequestProperty("Charsert", "UTF-8");
            } else {
                conn.setRequestProperty("Content-Type", "application/octet-stream");
            }
            conn.connect();
            OutputStream os = conn.getOutputStream();
            if (requestType == 2) {
                os.write(data, 0, length);
                os.flush();
            } else {
                DataOutputStream dos = new DataOutputStream(os);
                dos.write(data, 0, length);
                dos.flush();

            }
            String response = getResponseString(conn);
            LogUtil.debug("FileUploadManager", "writeData response：" + " " + response + ", type: " + requestType);
            // Any non-200 status reaches here as "", so a failed request returns false before any
            // response is saved.
            if (TextUtils.isEmpty(response) || TextUtils.isEmpty(response.trim())) {
                return false;
            }
            if (requestType == 0 || requestType == 1) {
                boolean saveResponseSuc = saveResponse(context, response);
                LogUtil.debug("FileUploadManager", "writeData saveResponse: " + saveResponseSuc);
                return saveResponseSuc;
            } else {
                LogUtil.debug("FileUploadManager", "writeData: " + response);
                if (TextUtils.equals("200", response)) {
                    return true;
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    String key = jsonObject.optString("key");
                    String hash = jsonObject.optString("hash");
                    // Fails only when both key and hash are missing. With only a hash present, the
                    // callback receives an empty key.
                    if (TextUtils.isEmpty(hash) && TextUtils.isEmpty(key)) {
                        return false;
                    }
                    if (callback != null) {
                        callback.onUploadKey(key);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends the response's ctx to the saved list and writes the list back. Malformed JSON
     * returns false and leaves the saved list unchanged.
     */
    public final boolean saveResponse(Context context, String response) {
        LogUtil.debug("FileUploadManager", "saveResponse: " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject ctxJson = new JSONObject(response);
                String checkSum = ctxJson.optString("checksum");
                String host = ctxJson.optString("host");
                String ctx = ctxJson.optString("ctx");
                long expiredAt = ctxJson.optLong("expired_at");
                int offset = ctxJson.optInt("offset");
                int crc32 = ctxJson.optInt("crc32");

                List<String> list = loadSavedCtxs(context);
                list.add(ctx);
                LogUtil.debug("FileUploadManager", "saveResponse: " + list);
                LogUtil.debug("FileUploadManager", "saveResponse ctx: " + ctx);
                boolean saveUploadBlockPro = saveCtxList(context, list);
                LogUtil.debug("FileUploadManager", "saveResponse saveUploadBlockPro: " + saveUploadBlockPro);
                return saveUploadBlockPro;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A null or empty list writes nothing and returns false. Otherwise the list is stored as a
     * JSON array string under ALL_CTX.
     */
    public final boolean saveCtxList(Context context, List<String> list) {
        boolean cmmit = false;
        if (list != null && list.size() > 0) {
            SharedPreferences uploadFile = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE);
            JSONArray jsonArray = new JSONArray();
            LogUtil.debug("FileUploadManager", "saveUploadBlockPro list.size: " + list.size());
            for (String val : list) {
                jsonArray.put(val);
            }
            String value = jsonArray.toString();
            LogUtil.debug("FileUploadManager", "saveUploadBlockPro value: " + value);
            // apply() updates the in-memory preferences at once and writes to disk later. A
            // loadSavedCtxs call that follows in the same process therefore already sees the new
            // entry.
            uploadFile.edit().putString("ALL_CTX", value).apply();
            cmmit = true;
        }
        return cmmit;
    }

}
