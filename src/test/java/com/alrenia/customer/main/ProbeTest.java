package com.alrenia.customer.main;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.location.LocationManager;
import com.alrenia.customer.TestSupport;
import com.amap.api.location.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        System.out.println("PROBE gps enabled " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        final AMapLocation[] got = new AMapLocation[1];
        AMapLocationClient cl = new AMapLocationClient(c);
        cl.setLocationListener(l -> { got[0] = l; System.out.println("PROBE fix " + l.getErrorCode() + " " + l.getLatitude() + " " + l.getErrorInfo()); });
        AMapLocationClientOption o = new AMapLocationClientOption();
        o.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        o.setInterval(60000);
        cl.setLocationOption(o);
        cl.startLocation();
        for (int i = 0; i < 100 && got[0] == null; i++) {
            TestSupport.simulateFix(30.27, 120.15);
            TestSupport.advance(50);
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        System.out.println("PROBE done " + got[0]);
    }
}
