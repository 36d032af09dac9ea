/*
 * Puts a menu adapter into a laid-out RecyclerView and checks that the selected row's title is
 * drawn in the colour passed in. Moving the selection recolours rows after a relayout, and a tap
 * reports its adapter position.
 */
package quadetra.android.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quadetra.android.app.R;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

    @Test
    public void selectedFeatureIsDrawnInThePrimaryColourAndTapsReportTheirRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray features = new JSONArray("[{\"feature_name\":\"Home\"},{\"feature_name\":\"Cart\"},{\"feature_name\":\"Profile\"}]");
        // A one-slot array lets the lambda record the tapped row, since captured locals must be
        // effectively final.
        int[] tapped = {-1};
        MenuAdapter adapter = new MenuAdapter(activity, features, Color.RED, 0, (view, position) -> tapped[0] = position);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layout(list);
        assertEquals("Home", title(list, 0).getText().toString());
        assertEquals(Color.RED, title(list, 0).getCurrentTextColor());

        adapter.setSelectedPosition(2);
        // Laying out again rebinds the rows, so the new selection shows: Profile turns red and
        // Home no longer is.
        layout(list);
        assertEquals(Color.RED, title(list, 2).getCurrentTextColor());
        assertNotEquals(Color.RED, title(list, 0).getCurrentTextColor());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, tapped[0]);
    }

    /**
     * Holders exist only after measure and layout; the test relies on the fixed 480 by 800 area
     * holding all three rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static TextView title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so layout()
        // must run first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu_item_title_textView);
    }
}
