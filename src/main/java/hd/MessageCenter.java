package hd;

import android.content.Context;

import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormetec.wskai.ParamsUtil;
import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import id.MessageItem;

/**
 * The user's message list from the server.
 */
public final class MessageCenter {

    private static final String TAG = "MessageCenter";
    private static final MessageCenter instance = new MessageCenter();

    public interface MessageListCallback {
        /** The messages, or null when they could not be loaded. */
        void onLoaded(List<MessageItem> messages);
    }

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return instance;
    }

    /**
     * POSTs ParamsUtil's block (AES) to CommonData.MESSAGE_LIST_URL; the answer is
     * {code:1, data:[MessageItem]}. Any other answer or a failed request gives null.
     */
    public void loadMessages(Context context, MessageListCallback callback) {
        String body = AES.encrypt(new JSONObject(ParamsUtil.buildParams(context)).toString());
        OkNetUtil.getInstance().post(CommonData.MESSAGE_LIST_URL, body, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                List<MessageItem> messages = null;
                try {
                    ApiResponse<List<MessageItem>> answer = new Gson().fromJson(response,
                            new TypeToken<ApiResponse<List<MessageItem>>>() {}.getType());
                    if (answer != null && answer.code == 1) {
                        messages = answer.data;
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "loadMessages: bad answer", e);
                }
                callback.onLoaded(messages);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log(TAG, "loadMessages failed: " + info);
                callback.onLoaded(null);
            }
        });
    }

    /**
     * POSTs ParamsUtil's block plus the messages' "ids" (AES) to CommonData.MESSAGE_READ_URL, which
     * sets them read (status 1), so the next list counts none of them unread.
     */
    public void markRead(Context context, List<MessageItem> messages) {
        JSONArray ids = new JSONArray();
        for (MessageItem item : messages) {
            ids.put(item.getId());
        }
        JSONObject request = new JSONObject(ParamsUtil.buildParams(context));
        try {
            request.put("ids", ids);
        } catch (Exception e) {
            return;
        }
        OkNetUtil.getInstance().post(CommonData.MESSAGE_READ_URL, AES.encrypt(request.toString()), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.log(TAG, "markRead: " + response);
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log(TAG, "markRead failed: " + info);
            }
        });
    }
}
