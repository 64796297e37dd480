/*
 * Exercises channel payment functions through callGalaBaseSdkFunction on a started GameEntry. Each
 * call returns an empty string at once and answers later with a Unity message; call idles the main
 * looper, waits for the first message and keeps its payload, whose fields are split on {|}.
 * ASDKManager.store is replaced by a lambda to make a purchase succeed.
 */
package com.rendario.galabasesdk.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rendario.championsfc.renrinex.GameEntry;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.renrinex.android.asdk.core.ASDKManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private GameEntry activity;

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration with no preparation delay, so the
        // GameEntry splash video can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(GameEntry.class).setup().get();
    }

    /** Calls the function as the game does and answers the next event the game receives. */
    private static String call(String name, String data) throws Exception {
        // Earlier messages are dropped so index 0 is this call's answer.
        UnityPlayer.messages.clear();
        assertEquals("", GalaBaseSdkManager.callGalaBaseSdkFunction(name, data));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && UnityPlayer.messages.isEmpty(); i++) Thread.sleep(10);
        // The limit of 3 keeps any | inside the payload; a message has the form
        // target|method|payload.
        return UnityPlayer.messages.get(0).split("\\|", 3)[2];
    }

    @Test
    public void initPayAnswersPricesOrFails() throws Exception {
        // Product ids are joined with {#}; zz is expected to have no price, leaving a, b and
        // currency as the three keys.
        String[] answer = call("gala_base_sdk_init_pay", "{\"payIds\":\"a{#}b{#}zz\"}").split("\\{\\|\\}");
        assertEquals("gala_base_sdk_init_pay_success", answer[0]);
        JSONObject prices = new JSONObject(answer[1]);
        assertEquals(0.99, prices.getDouble("a"), 0);
        assertEquals(4.99, prices.getDouble("b"), 0);
        assertEquals("USD", prices.getString("currency"));
        assertEquals(3, prices.length());
        // Ids that all lack a price, or a payload that is not JSON, answer the failure event with
        // no data.
        assertEquals("gala_base_sdk_init_pay_fail", call("gala_base_sdk_init_pay", "{\"payIds\":\"x{#}y\"}"));
        assertEquals("gala_base_sdk_init_pay_fail", call("gala_base_sdk_init_pay", "{payIds"));
    }

    @Test
    public void payIsUnpaidUnlessTheStorePays() throws Exception {
        // Without a store result the order fails and echoes its orderId; a payload that is not
        // JSON has no id to echo.
        assertEquals("gala_base_sdk_pay_fail{|}o1", call("gala_base_sdk_pay", "{\"orderId\":\"o1\",\"productId\":\"a\"}"));
        assertEquals("gala_base_sdk_pay_fail", call("gala_base_sdk_pay", "not json"));

        // The store succeeds at once with a token built from orderId and productId, for example
        // token-o2-b.
        ASDKManager.store = (orderId, productId, listener) -> listener.onSucceed("token-" + orderId + "-" + productId);
        String[] paid = call("gala_base_sdk_pay", "{\"orderId\":\"o2\",\"productId\":\"b\"}").split("\\{\\|\\}");
        assertEquals("gala_base_sdk_pay_success", paid[0]);
        assertEquals("token-o2-b", new JSONObject(paid[1]).getJSONArray("tokens").getString(0));

        // WEBPAY starts a view intent for webPayUrl and still answers fail with the order id.
        assertEquals("gala_base_sdk_pay_fail{|}o3", call("gala_base_sdk_pay",
                "{\"payWayType\":\"WEBPAY\",\"orderId\":\"o3\",\"webPayUrl\":\"http://127.0.0.1/pay?order=o3\"}"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1/pay?order=o3", page.getDataString());
    }

    @Test
    public void userInfoGivesTheRoleToTheChannelSdk() {
        // roleId is handed to the channel SDK as its user id.
        GalaBaseSdkManager.callGalaBaseSdkFunction("gala_base_sdk_update_userinfo", "{\"roleId\":\"r42\",\"roleName\":\"Kim\"}");
        assertEquals("r42", ASDKManager.getUserid());
    }
}
