package in.ubee.android.loader;

import static in.ubee.api.UbeeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import in.ubee.android.R;
import in.ubee.android.view.AdvertisementView;
import in.ubee.api.UbeeTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The list wrapper puts an ad row after every third row of the wrapped list once its ad loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementAdapterTest {

    @Test
    public void loadedAdsTakeTheirRowsAndShiftTheListRows() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UbeeTestSupport.init(activity.getApplication());
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            rows.add("row " + i);
        }
        // The app's ad row layout: an AdvertisementView of a native type.
        final LayoutInflater rowLayout = new LayoutInflater(activity) {
            public LayoutInflater cloneInContext(Context context) { return this; }
            public View inflate(int id, ViewGroup root) {
                return new AdvertisementView(activity,
                        Robolectric.buildAttributeSet().addAttribute(R.attr.ubAdType, "native_small").build());
            }
        };
        Context host = new ContextWrapper(activity) {
            public Object getSystemService(String name) {
                return LAYOUT_INFLATER_SERVICE.equals(name) ? rowLayout : super.getSystemService(name);
            }
        };
        final AdvertisementAdapter list = new AdvertisementAdapter(host,
                new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows), 0, 3);
        ViewGroup parent = new FrameLayout(activity);

        // The rows stay as they are until an ad has loaded.
        assertEquals(10, list.getCount());
        assertEquals("row 3", list.getItem(3));
        // A list sizes its recycler once, when the adapter is set: the ad's type is there already.
        assertEquals(2, list.getViewTypeCount());
        list.getView(3, null, parent);
        await("first ad row", () -> list.getCount() == 11);
        assertNull(list.getItem(3));
        assertEquals("row 3", list.getItem(4));
        assertEquals(2, list.getViewTypeCount());
        assertEquals(1, list.getItemViewType(3));
        assertEquals(0, list.getItemViewType(4));
        assertTrue(list.getView(3, null, parent) instanceof AdvertisementView);

        list.getView(7, null, parent);
        await("second ad row", () -> list.getCount() == 12);
        assertNull(list.getItem(7));
        assertEquals("row 5", list.getItem(6));
        assertEquals("row 6", list.getItem(8));
        assertEquals("row 9", list.getItem(11));

        // The list shrinks to four rows: the ad at 7 goes, the one at 3 stays.
        rows.subList(4, 10).clear();
        list.notifyDataSetChanged();
        assertEquals(5, list.getCount());
        assertNull(list.getItem(3));
        assertEquals("row 3", list.getItem(4));
    }
}
