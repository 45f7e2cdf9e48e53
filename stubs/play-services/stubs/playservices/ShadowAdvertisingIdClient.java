// Stand-in for the Google Play services app, which answers the advertising ID client on a device
// and is not here: a Robolectric shadow of AdvertisingIdClient that gives one random ID per process,
// as the service keeps one ID per device. Named in src/test/resources/robolectric.properties.
package stubs.playservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    private static final String DEVICE_ADVERTISING_ID = UUID.randomUUID().toString();

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        // This stub never throws and skips the real client's main-thread check, which throws
        // IllegalStateException.
        return new AdvertisingIdClient.Info(DEVICE_ADVERTISING_ID, false);
    }
}
