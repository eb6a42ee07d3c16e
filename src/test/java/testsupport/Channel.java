/*
 * Resets the static state that tests share in one process. It clears the singleton field of the
 * platform state class by reflection, empties the channel user id, and puts the vendor stub's
 * account, pay, age, exit and order fields back to fixed values.
 */
package testsupport;

import com.taltevel.helper.utils.User;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;

/** Puts the channel plugin and the vendor stand-in back to a fresh start: tests share one process. */
public class Channel {

    public static void reset() throws Exception {
        Field single = Class.forName("com.taltevel.helper.PlatformState").getDeclaredField("_instanceSingle");
        single.setAccessible(true);
        // The first null is the target, as the field is static; the second null clears the held
        // instance.
        single.set(null, null);
        User.channelUserId = "";
        VivoUnionSDK.account = new String[]{"player", "vivo-uid-1001", "vivo-token-1001"};
        VivoUnionSDK.payCode = -2;
        VivoUnionSDK.payTransNo = "";
        VivoUnionSDK.missOrders.clear();
        VivoUnionSDK.realName = true;
        VivoUnionSDK.age = 20;
        VivoUnionSDK.lastPayInfo = null;
        VivoUnionSDK.exitConfirm = false;
        VivoUnionSDK.roleInfos.clear();
        VivoUnionSDK.completedOrders.clear();
    }
}
