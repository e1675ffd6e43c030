/*
 * Tests an indoor map view under Robolectric, with its data served by the shared stub file server.
 * The tests cover loading retail "1", stepping between its two floors, tapping stores and tracing
 * routes. They also check the user-position marker. Loads finish asynchronously and report back on
 * the main looper. So each test uses await, which idles the main looper and polls a condition.
 * Recorder collects the load listener's callbacks so the tests can assert on their order and
 * content.
 */
package in.ubee.api.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.meltetra.words.R;

import in.ubee.api.exception.InvalidFloorException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.models.Location;
import in.ubee.api.ui.listener.OnMapViewLoadListener;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class IndoorMapViewTest {

    private InternalIndoorMapView view;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // start() launches the file server only once per run, tracked by a system property.
        // Calling it before every test just makes sure the server is up before the view requests
        // retail data.
        TestServer.start();
        view = new InternalIndoorMapView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void floorsAreListedInFloorOrderAndShown() {
        view.setRetailById("1", recorder);
        // The floor list comes back asynchronously, so the test waits until onRetailLoadFinished
        // has stored it.
        await(() -> recorder.maps != null);
        assertEquals("m0", recorder.maps.get(0).getId());
        assertEquals("m1", recorder.maps.get(1).getId());

        // With no floor picked yet, the first setNextFloor shows the first map, m0. That is why
        // there is a next floor but no previous one.
        view.setNextFloor();
        await(() -> recorder.shown.size() == 1);
        assertEquals("m0", recorder.shown.get(0).getId());
        assertTrue(view.hasNextFloor());
        assertFalse(view.hasPreviousFloor());

        view.setNextFloor();
        await(() -> recorder.shown.size() == 2);
        assertEquals("m1", recorder.shown.get(1).getId());

        // Stepping past the last floor shows no map and reports InvalidFloorException through
        // onLoadError. The current floor stays m1, so setPreviousFloor then shows m0 as the third
        // shown map.
        view.setNextFloor();
        await(() -> recorder.errors.size() == 1);
        assertTrue(recorder.errors.get(0) instanceof InvalidFloorException);
        view.setPreviousFloor();
        await(() -> recorder.shown.size() == 3);
        assertEquals("m0", recorder.shown.get(2).getId());

        // Loading the retail again: no floor is picked until its first map is shown.
        view.setRetailById("1", recorder);
        assertFalse(view.hasNextFloor());
        assertFalse(view.hasPreviousFloor());

        // After clear the view has no children left and reports no retail loaded.
        view.clear();
        assertEquals(0, view.getChildCount());
        assertFalse(view.isRetailLoaded());
    }

    @Test
    public void aTapOnAStoreSelectsItAndOpensItsBalloon() {
        List<Store> clicked = new ArrayList<Store>();
        // The method reference makes clicked record every store the view reports as clicked.
        view.setOnStoreClickListener(clicked::add);
        view.setBalloonLayoutResId(R.layout.ub_balloon);
        // No load listener: the stores load all the same.
        view.setRetailById("1");
        RetailMap ground = new RetailMap();
        ground.setId("m0");
        // setRetailMap is called again on each poll until hasRetailMapLoaded turns true, because
        // the retail loads asynchronously.
        await(() -> {
            view.setRetailMap(ground);
            return view.hasRetailMapLoaded();
        });
        // Gives the view a 400x300 size so the tap coordinates fall inside it.
        layout();
        // The tap is repeated on each poll until the listener reports a store. The test expects
        // Books at (80,70).
        await(() -> tap(80, 70) && !clicked.isEmpty());
        assertEquals("Books", clicked.get(0).getName());
        assertEquals("Books", ((TextView) balloon().findViewById(android.R.id.text1)).getText().toString());

        // A tap at (200,250) is expected to close the open balloon.
        tap(200, 250);
        assertNull(balloon());
    }

    @Test
    public void aRouteIsTracedBetweenTwoStoresAcrossFloors() {
        view.setRetailById("1", recorder);
        await(() -> recorder.maps != null);
        RetailMap ground = recorder.maps.get(0), first = recorder.maps.get(1);
        view.setNextFloor();
        await(() -> recorder.shown.size() == 1);

        // Books (80,70) on the ground floor to Toys (320,70) on the first, up the stairs at (380,260).
        await(() -> view.traceRoute(new PointF(80, 70), ground, new PointF(320, 70), first) == 0);
        assertEquals(800, route().calculateDistance(new PointF(80, 70), ground));
        // From (320,150) on the first floor the expected distance is 80, the straight gap up to
        // Toys at (320,70).
        assertEquals(80, route().calculateDistance(new PointF(320, 150), first));
        assertEquals(1, view.traceRoute(new PointF(80, 70), ground, new PointF(82, 70), ground));
    }

    @Test
    public void theBalloonButtonTracesTheRouteFromTheUserUntilTheGoalIsReached() throws Exception {
        view.setBalloonLayoutResId(R.layout.ub_balloon);
        view.setCloseRouteLayout(R.layout.ub_close_route);
        view.setRetailById("1", recorder);
        await(() -> recorder.maps != null);
        view.setNextFloor();
        await(() -> recorder.shown.size() == 1);
        view.setUserLocation(new Location(80, 150, 0, null, 0, "1", null, null));
        layout();
        View marker = child(UserPositionView.class);
        // The marker's centre is its layout position plus translation plus half its size. It must
        // land within half a pixel of the location's point (80,150).
        assertEquals(80, marker.getLeft() + marker.getTranslationX() + marker.getWidth() / 2F, 0.5F);
        assertEquals(150, marker.getTop() + marker.getTranslationY() + marker.getHeight() / 2F, 0.5F);

        // Tapping Toys at (320,70) opens its balloon, whose button1 starts the route from the
        // user.
        await(() -> tap(320, 70) && balloon() != null);
        View routeButton = balloon().findViewById(android.R.id.button1);
        await(() -> routeButton.performClick() && child(CloseRouteView.class) != null);
        View bar = child(CloseRouteView.class);
        assertEquals(View.VISIBLE, bar.findViewById(android.R.id.button1).getVisibility());
        assertEquals(View.GONE, bar.findViewById(android.R.id.message).getVisibility());

        // setUserLocation takes at most one location per 16 ms.
        Thread.sleep(20);
        // The new location (320,73) is 3 from Toys. The bar then swaps button1 for its message.
        view.setUserLocation(new Location(320, 73, 0, null, 0, "1", null, null));
        assertEquals(View.VISIBLE, bar.findViewById(android.R.id.message).getVisibility());
        assertEquals(View.GONE, bar.findViewById(android.R.id.button1).getVisibility());

        // The bar's button2 closes the route and hides the bar.
        bar.findViewById(android.R.id.button2).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    private void layout() {
        // Both specs are EXACTLY, so the view is sized 400x300 whatever it asks for.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
    }

    private boolean tap(float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Laying out again gives any view the tap added, such as a balloon, its size and position.
        layout();
        // Always true, so a tap can be chained with && inside an await condition.
        return true;
    }

    private StoreBalloonView balloon() {
        return child(StoreBalloonView.class);
    }

    private RouteView route() {
        return child(RouteView.class);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (type.isInstance(view.getChildAt(i))) {
                return (T) view.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Polls every 10 ms for up to 10 s. It idles the main looper before each check so that posted
     * callbacks run first. fail throws, which ends the loop on timeout.
     */
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static class Recorder implements OnMapViewLoadListener {
        /**
         * volatile so a write from another thread is seen by the polling await loop.
         */
        volatile List<RetailMap> maps;
        final List<RetailMap> shown = new ArrayList<RetailMap>();
        final List<UbeeAPIException> errors = new ArrayList<UbeeAPIException>();

        @Override
        public void onRetailLoadFinished(Retail retail, List<RetailMap> retailMaps) {
            maps = retailMaps;
        }

        @Override
        public void onRetailMapLoadFinished(RetailMap map) {
            shown.add(map);
        }

        @Override
        public void onLoadError(UbeeAPIException error) {
            errors.add(error);
        }
    }
}
