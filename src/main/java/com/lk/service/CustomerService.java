/*
 * Opens a SobotApi chat for a user described by a JSON string, either for a Java caller that
 * supplies its own Activity or for Unity, where the Activity is read by reflection from
 * UnityPlayer.currentActivity. UnityCallService resolves that Activity and hands off to
 * callService, which posts the work to the main thread, fills an Information object from the JSON
 * and starts the chat. One shared instance is reached through getInstance.
 */
package com.lk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.listener.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class CustomerService {

    private static final String TAG = CustomerService.class.getSimpleName();
    private CustomerService() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once, under the JVM's class-initialization guarantee.
     */
    public static final CustomerService getInstance() {
        return CustomerServiceHolder.INSTANCE;
    }

    @Deprecated
    public void initService(Context context) {
    }

    public void callService(final Activity context, final String jsonParams){
        Log.d(TAG, "callService: " + jsonParams);
        // Posting to the main looper lets callers on any thread, such as a Unity call thread,
        // start the chat; the work runs later, after this method has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Information info = new Information();
                try {
                    // A malformed string throws here and the catch below only prints it, so no
                    // chat starts. optString yields an empty string for absent keys, e.g. JSON
                    // holding only appKey and userId leaves phone and email empty.
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    info.setAppKey(jsonObject.optString("appKey"));
                    info.setColor("");
                    // userId fills both uid and uname.
                    info.setUid(jsonObject.optString("userId"));
                    info.setUname(jsonObject.optString("userId"));
                    info.setRealname(jsonObject.optString("nickname"));
                    info.setPhone(jsonObject.optString("phoneNum"));
                    info.setEmail(jsonObject.optString("email"));
                    SobotApi.startSobotChat(context, info);
                    SobotApi.setMessageListener(new MessageListener() {
                        @Override
                        public void onReceiveMessage(int noReadCount) {
                            Log.i(TAG, "onReceiveMessage :: noReadNum: " + noReadCount);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Throws IllegalStateException when the class or field is missing or the field holds null;
     * access and argument errors are only printed and then reach the same null check.
     */
    private Activity getUnityCurrentActivity() {
        Activity activity = null;
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Field field = classtype.getField("currentActivity");
            activity = (Activity) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("not in unity environment!");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new IllegalStateException("Unity is not offical!");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (activity != null) {
            return activity;
        }
        throw new IllegalStateException("Please call init function after unity has been launched!");
    }

    /**
     * The Activity is resolved on the calling thread, so this throws before anything is posted
     * when Unity is not running.
     */
    public void UnityCallService(final String jsonParams) {
        Log.d(TAG, "UnityCallService: " + jsonParams);
        Activity activity = getUnityCurrentActivity();
        callService(activity, jsonParams);
    }

    /**
     * INSTANCE is built when this class is first touched, which only getInstance does.
     */
    private static final class CustomerServiceHolder{
        private static CustomerService INSTANCE = new CustomerService();
    }

}
