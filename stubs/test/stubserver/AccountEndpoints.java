// Stand-in for the backend's account endpoints (part of StubServer): accounts, SMS codes, password
// reset, phone binding, profile, personal-info download, cancellation, and the block upload
// (mkblk/mkfile) under /upload. All state lives in memory for the server's class loader.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public final class AccountEndpoints {

    /** Codes a phone may be sent a day before the server answers "limit reached" (flag 1). */
    static final int CODE_LIMIT = 5;

    /**
     * Accounts by user name: {rid, userName, pwd, phoneNumber, nickname, sex, birthday, province,
     * city, job, email, ad_free, reg_time, device (aid of the device logged in, "" for none)}.
     */
    public static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** The last SMS code sent to each phone. */
    public static final Map<String, String> codes = new HashMap<>();
    /** Files joined by mkfile, by key. */
    public static final Map<String, byte[]> uploads = new HashMap<>();

    private static final Map<String, Integer> codesSent = new HashMap<>();
    private static final Map<String, byte[]> blocks = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextRid = 1001;
    private static int nextCtx = 1;

    private AccountEndpoints() {
    }

    /** The answer for an account path, or null when the path is not one of these. */
    static MockResponse handle(StubServer server, String path, JSONObject request, RecordedRequest raw) throws Exception {
        switch (path) {
            case "/user/switch_device":
                // the account check names the account typed in; the state sync is StubServer's
                return request.has("userName") ? check(server, request) : null;
            case "/user/login":
                return new MockResponse().setBody(StubServer.encrypt(login(server, request).toString()));
            case "/user/register":
                return json(register(request));
            case "/user/identify_code":
                return new MockResponse().setBody(StubServer.encrypt(identifyCode(request).toString()));
            case "/user/get_back_pwd":
                return json(getBackPwd(request));
            case "/user/bound_phone":
                return json(boundPhone(request));
            case "/user/info":
                return json(updateInfo(request));
            case "/user/info_down":
                return new MockResponse().setBody(StubServer.encrypt(infoDown(request).toString()));
            case "/user/cancellation":
                return new MockResponse().setBody(StubServer.encrypt(cancel(request).toString()));
            default:
                if (path.startsWith("/upload/mkblk/") || path.startsWith("/upload/mkfile/")) {
                    return upload(path, raw);
                }
                return null;
        }
    }

    /** The account whose user name or bound phone is name; null when there is none. */
    static JSONObject find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        JSONObject account = accounts.get(name);
        if (account != null) {
            return account;
        }
        for (JSONObject a : accounts.values()) {
            if (name.equals(a.optString("phoneNumber"))) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject byRid(JSONObject request) {
        int rid = request.optInt("rid", 0);
        for (JSONObject a : accounts.values()) {
            if (rid != 0 && a.optInt("rid") == rid) {
                return a;
            }
        }
        return null;
    }

    private static int vip(StubServer server, JSONObject account) {
        long end = server.vipEnd.getOrDefault(account.optString("rid"), 0L);
        return end > System.currentTimeMillis() / 1000 ? 1 : 0;
    }

    /** Known account: flag 1 with its VIP state (password login); unknown: flag 3 (register). */
    private static MockResponse check(StubServer server, JSONObject request) throws Exception {
        JSONObject account = find(request.optString("userName"));
        if (account == null) {
            return json(new JSONObject().put("flag", 3));
        }
        long end = server.vipEnd.getOrDefault(account.optString("rid"), 0L);
        return json(new JSONObject().put("flag", 1).put("vip", vip(server, account))
                .put("email", account.optString("email")).put("endtime", String.valueOf(end))
                .put("ad_end_time", "0").put("current", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    /**
     * flag 1 with the profile; 2 no such account; 3 wrong password. mustUpd 3 is a login by SMS
     * code (checked on the phone). od 1 when another device is logged in, unless mustUpd 2 takes over.
     */
    private static JSONObject login(StubServer server, JSONObject request) throws Exception {
        JSONObject account = find(request.optString("userName"));
        int mustUpd = request.optInt("mustUpd", 1);
        if (account == null) {
            return new JSONObject().put("od", 0).put("flag", 2);
        }
        if (mustUpd != 3 && !account.optString("pwd").equals(request.optString("pwd"))) {
            return new JSONObject().put("od", 0).put("flag", 3);
        }
        String device = account.optString("device");
        String aid = request.optString("aid");
        if (mustUpd != 2 && !device.isEmpty() && !device.equals(aid)) {
            return new JSONObject().put("od", 1);
        }
        account.put("device", aid);
        JSONObject answer = new JSONObject(account.toString());
        answer.remove("pwd");
        answer.remove("device");
        return answer.put("od", 0).put("flag", 1).put("vip", vip(server, account));
    }

    /** flag 1 and the new rid; 2 when the name is taken. An 11-digit name is also the bound phone. */
    public static JSONObject register(JSONObject request) throws Exception {
        String name = request.optString("userName");
        if (find(name) != null) {
            return new JSONObject().put("flag", 2);
        }
        int rid = nextRid++;
        accounts.put(name, new JSONObject().put("rid", rid).put("userName", name).put("pwd", request.optString("pwd"))
                .put("phoneNumber", name.matches("\\d{11}") ? name : "").put("nickname", "").put("sex", 0)
                .put("birthday", "").put("province", "").put("city", "").put("job", "").put("email", "")
                .put("ad_free", 0).put("reg_time", String.valueOf(System.currentTimeMillis() / 1000)).put("device", ""));
        return new JSONObject().put("flag", 1).put("rid", rid);
    }

    /**
     * Sends a new code (flag 0, the code in the answer) unless the phone reached today's limit (flag 1)
     * or does not fit the purpose (flag 2): position 1 register (phone taken), 2 login or reset
     * (phone not bound), 3 bind (phone bound to another account).
     */
    private static JSONObject identifyCode(JSONObject request) throws Exception {
        String phone = request.optString("phoneNum");
        int position = request.optInt("position");
        JSONObject owner = find(phone);
        boolean refused;
        if (position == 1) {
            refused = owner != null;
        } else if (position == 3) {
            JSONObject self = byRid(request);
            if (self == null) {
                self = find(request.optString("originalPhoneNum"));
            }
            refused = owner != null && owner != self;
        } else {
            refused = owner == null;
        }
        if (refused) {
            return new JSONObject().put("status", "1").put("flag", "2");
        }
        String today = phone + "@" + LocalDate.now();
        int sent = codesSent.getOrDefault(today, 0);
        if (sent >= CODE_LIMIT) {
            return new JSONObject().put("status", "1").put("flag", "1");
        }
        codesSent.put(today, sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return new JSONObject().put("status", "1").put("flag", "0").put("code", code);
    }

    /** flag 1 new password kept; 2 phone not bound; 3 the same as the current one. */
    private static JSONObject getBackPwd(JSONObject request) throws Exception {
        JSONObject account = find(request.optString("phoneNum"));
        String flag;
        if (account == null || !request.optString("phoneNum").equals(account.optString("phoneNumber"))) {
            flag = "2";
        } else if (account.optString("pwd").equals(request.optString("pwd"))) {
            flag = "3";
        } else {
            account.put("pwd", request.optString("pwd"));
            flag = "1";
        }
        return new JSONObject().put("status", "1").put("flag", flag);
    }

    /** flag 1 bound; 2 the phone belongs to another account; 3 no account to bind it to. */
    private static JSONObject boundPhone(JSONObject request) throws Exception {
        JSONObject account = byRid(request);
        if (account == null) {
            account = find(request.optString("originalPhoneNum"));
        }
        String phone = request.optString("phoneNum");
        JSONObject owner = find(phone);
        String flag;
        if (account == null) {
            flag = "3";
        } else if (owner != null && owner != account) {
            flag = "2";
        } else {
            account.put("phoneNumber", phone);
            flag = "1";
        }
        return new JSONObject().put("status", "1").put("flag", flag);
    }

    /** Keeps the profile fields sent for the account (by rid, else user name): flag 1, or 0. */
    private static JSONObject updateInfo(JSONObject request) throws Exception {
        JSONObject account = byRid(request);
        if (account == null) {
            account = find(request.optString("userName"));
        }
        if (account == null) {
            return new JSONObject().put("flag", 0);
        }
        for (String key : new String[]{"nickname", "birthday", "province", "city", "job"}) {
            account.put(key, request.optString(key));
        }
        account.put("sex", request.optInt("sex"));
        return new JSONObject().put("flag", 1);
    }

    private static JSONObject infoDown(JSONObject request) throws Exception {
        JSONObject account = find(request.optString("account"));
        if (account == null) {
            return new JSONObject().put("code", 0);
        }
        return new JSONObject().put("code", 1).put("data", new JSONObject().put("user_name", account.optString("userName"))
                .put("phone_num", account.optString("phoneNumber")).put("reg_time", account.optString("reg_time")));
    }

    /** Deletes the account when the password is its own: flag 1; 3 wrong password; 4 no such account. */
    private static JSONObject cancel(JSONObject request) throws Exception {
        JSONObject account = find(request.optString("account"));
        int flag;
        if (account == null) {
            flag = 4;
        } else if (!account.optString("pwd").equals(request.optString("pwd"))) {
            flag = 3;
        } else {
            accounts.remove(account.optString("userName"));
            flag = 1;
        }
        return new JSONObject().put("code", 1).put("data", new JSONObject().put("flag", flag));
    }

    /**
     * mkblk/<length>: keeps one block, answers its ctx. mkfile/<size>/key/<base64 key>/...: joins
     * the blocks the body lists (comma-separated ctxs) into the file under that key, answers key and
     * hash (SHA-1). Both need an "UpToken" authorization.
     */
    private static MockResponse upload(String path, RecordedRequest raw) throws Exception {
        String auth = raw.getHeader("Authorization");
        if (auth == null || !auth.startsWith("UpToken ") || auth.length() <= "UpToken ".length()) {
            return new MockResponse().setResponseCode(401);
        }
        String[] parts = path.split("/");
        byte[] body = raw.getBody().readByteArray();
        if ("mkblk".equals(parts[2])) {
            if (body.length != Integer.parseInt(parts[3])) {
                return new MockResponse().setResponseCode(400);
            }
            String ctx = "ctx" + nextCtx++;
            blocks.put(ctx, body);
            CRC32 crc = new CRC32();
            crc.update(body);
            return json(new JSONObject().put("ctx", ctx).put("crc32", crc.getValue()).put("offset", body.length));
        }
        List<byte[]> parts2 = new ArrayList<>();
        int size = 0;
        String[] ctxs = new String(body, StandardCharsets.UTF_8).split(",");
        for (String ctx : ctxs) {
            byte[] block = blocks.get(ctx);
            if (block == null) {
                return new MockResponse().setResponseCode(400);
            }
            parts2.add(block);
            size += block.length;
        }
        if (size != Long.parseLong(parts[3])) {
            return new MockResponse().setResponseCode(400);
        }
        byte[] file = new byte[size];
        int at = 0;
        for (byte[] block : parts2) {
            System.arraycopy(block, 0, file, at, block.length);
            at += block.length;
        }
        for (String ctx : ctxs) {
            blocks.remove(ctx);
        }
        String key = new String(Base64.getUrlDecoder().decode(parts[5]), StandardCharsets.UTF_8);
        uploads.put(key, file);
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) {
            hash.append(String.format("%02x", b));
        }
        return json(new JSONObject().put("key", key).put("hash", hash.toString()));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
