/*
 * Covers the ride records and bike map screens: RentRecordActivity's paged order list,
 * CarListActivity's nearby bikes, and the map screens LocationModeSourceActivity,
 * CarLocationActivity, CarMapActivity and ReturnMapActivity. Private fields are read by
 * reflection. marker waits until a screen's marker field has been filled, and rentButtonHeight
 * renders the info window the screen's map gives that marker to check that its rent button takes
 * space. setUp resets the backend and logs in member 13800000001 before each test.
 */
package com.alrenia.customer.main;

import static com.alrenia.customer.TestSupport.press;
import static com.alrenia.customer.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrenia.customer.R;
import com.alrenia.customer.TestSupport;
import com.alrenia.customer.view.XListView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import java.util.IdentityHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Ride orders, the nearby-bike list and the bike/car map screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordsRideTest {
    @Before
    public void setUp() {
        TestSupport.waitForBackend();
        TestSupport.reset();
        TestSupport.login("13800000001", "tok-verified");
    }


    static Intent in(Class<?> screen, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    static Marker marker(Object screen, String field) {
        // Markers are placed after asynchronous loads, so the field is polled for up to 10 s; its
        // name differs by screen.
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(screen, field) != null, 10000);
        return ReflectionHelpers.getField(screen, field);
    }

    /** The rent button's height in the info window the screen's map builds for m. */
    static int rentButtonHeight(Object screen, Marker m) {
        // HomeTest.find locates the InfoWindowAdapter reachable from the screen's aMap field,
        // which builds the window content for m.
        View info = HomeTest.find(ReflectionHelpers.getField(screen, "aMap"), AMap.InfoWindowAdapter.class,
                new IdentityHashMap<>(), 6).getInfoContents(m);
        // Zero measure specs are UNSPECIFIED, so the window sizes itself to its content and the
        // button's measured height reflects whether it takes space.
        info.measure(0, 0);
        return info.findViewById(R.id.btn_rent_car).getMeasuredHeight();
    }

    @Test
    public void ordersArePagedNewestFirst() {
        RentRecordActivity a = Robolectric.buildActivity(RentRecordActivity.class).setup().get();
        XListView list = a.findViewById(R.id.order_list);
        ListAdapter rows = list.getAdapter();
        // The adapter count includes two rows besides the orders, so 15 + 2 is a first page of 15
        // orders.
        TestSupport.idleUntil(() -> rows.getCount() == 15 + 2, 10000);
        TextView row = rows.getView(1, null, list).findViewById(R.id.tv_use_time);
        // Row 1 is the newest order, whose ride lasted 1 h 49 min.
        assertEquals("行程时间：1小时49分", row.getText().toString());
        // a load-more that fails offline asks the same page again next time
        TestSupport.loadMoreOfflineThenOnline(a);
        // After the retried load-more, the list holds all 17 orders.
        TestSupport.idleUntil(() -> rows.getCount() == 17 + 2, 10000);
        a.onLoadMore();
        TestSupport.advance(1000);
        // Loading more past the last order leaves the page counter at 2.
        TestSupport.idleUntil(() -> (int) ReflectionHelpers.getField(a, "page") == 2, 10000);
        a.onRefresh();
        TestSupport.advance(1000);
        // A refresh goes back to the first page of 15.
        TestSupport.idleUntil(() -> rows.getCount() == 15 + 2, 10000);
    }

    @Test
    public void nearbyBikesListAndOpenOnTheMap() {
        CarListActivity a = Robolectric.buildActivity(CarListActivity.class).setup().get();
        // A location fix near the bikes lets the list load; the wait is 20 s because location and
        // loading both come first.
        TestSupport.simulateFix(30.2700, 120.1500);
        RecyclerView rv = a.findViewById(R.id.rv_car);
        TestSupport.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5, 20000);
        // Marks bike 4 as rented so the refresh below drops it from the list.
        TestSupport.set("bikes.4.rented", "\"1\"");
        SwipeRefreshLayout srl = a.findViewById(R.id.srl_car);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 4, 10000);
        rv.measure(0, 0);
        // Measuring and laying out the RecyclerView creates the view holders that
        // findViewHolderForAdapterPosition needs.
        rv.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        // Characters 3 to 8 of the row text are the bike code, expected as the licence_plate
        // passed to the map screen.
        String code = ((TextView) first.itemView).getText().toString().substring(3, 9);
        first.itemView.performClick();
        assertEquals(code, started(a, "LocationModeSourceActivity").getStringExtra("licence_plate"));
    }

    @Test
    public void bikeOnTheMapClosesWhenRented() {
        LocationModeSourceActivity a = Robolectric.buildActivity(LocationModeSourceActivity.class,
                in(LocationModeSourceActivity.class, "licence_plate", "100002")).setup().get();
        TestSupport.simulateFix(30.2700, 120.1500);
        Marker m = marker(a, "marker");
        assertEquals("100002", m.getTitle());
        // The marker snippet shows the range and the battery on two lines.
        assertEquals("可行驶里程:340km\r\n剩余电量:65%", m.getSnippet());
        assertTrue(rentButtonHeight(a, m) > 0);
        TestSupport.set("bikes.1.rented", "\"1\"");
        // Once bike 1 is marked rented, 20 s of clock time lets the screen notice it and raise the
        // warning, whose confirm closes the screen.
        TestSupport.advance(20000);
        press("警告: 此车已被出租!", true);
        assertTrue(a.isFinishing());
    }

    @Test
    public void carByPlateThroughTheOlderApi() {
        CarLocationActivity a = Robolectric.buildActivity(CarLocationActivity.class,
                in(CarLocationActivity.class, "licence_plate", "100002")).setup().get();
        // CarLocationActivity takes the plate under "licence_plate", CarMapActivity under
        // "licencePlate".
        assertEquals("可用里程:340km", marker(a, "marker").getSnippet());
        assertTrue(rentButtonHeight(a, marker(a, "marker")) > 0);
        CarMapActivity b = Robolectric.buildActivity(CarMapActivity.class,
                in(CarMapActivity.class, "licencePlate", "200001")).setup().get();
        assertEquals("200001", marker(b, "marker").getTitle());
        // An unknown plate makes CarMapActivity toast that the car does not exist.
        Robolectric.buildActivity(CarMapActivity.class, in(CarMapActivity.class, "licencePlate", "X1")).setup();
        TestSupport.idleUntil(() -> "车辆不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void returnRangeMarksTheCar() {
        ReturnMapActivity a = Robolectric.buildActivity(ReturnMapActivity.class,
                in(ReturnMapActivity.class, "car_number", "200001")).setup().get();
        // The return-range screen places locationMarker for car 200001 at latitude 30.2750.
        assertEquals(30.2750, marker(a, "locationMarker").getPosition().latitude, 1e-9);
        Robolectric.buildActivity(ReturnMapActivity.class, in(ReturnMapActivity.class, "car_number", "900001")).setup();
        // A car with no return range gets a toast instead.
        TestSupport.idleUntil(() -> "没有该车的还车范围".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
