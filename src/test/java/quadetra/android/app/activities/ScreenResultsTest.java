/*
 * Starts two screens under Robolectric with prepared intents, presses their action buttons and
 * reads back the result code and result intent each one sets for its caller. The order details
 * test builds its order by writing a parcel and reading it back through the order's creator. It
 * then checks that the position and the order come back unchanged. The filter test feeds one
 * intent to both filter screens to compare what apply and clear return.
 */
package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import quadetra.android.app.R;

/** The results the callers read back from the screens they start for a result. */
@RunWith(RobolectricTestRunner.class)
public class ScreenResultsTest {

    /**
     * Resolves a string resource through the application; the list extra's key is such a resource
     * rather than a literal.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void orderDetailsGivesBackTheOrderAtItsListPosition() {
        // Parcel reads are sequential, so these writes must follow the order and types in which
        // the creator reads its fields; one mismatch shifts every later value.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("1001");
        parcel.writeLong(-1);
        parcel.writeValue(new ArrayList<>());
        parcel.writeString("USD");
        parcel.writeValue(new BigDecimal("25.00"));
        parcel.writeString("FULFILLED");
        parcel.writeString("FULFILLED");
        // Rewinds to the start so the creator reads from the first written value instead of past
        // the end.
        parcel.setDataPosition(0);
        Customer.Order order = Customer.Order.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersDetailsActivity.class);
        intent.putExtra("extra_details", order);
        // The result must carry position 3 back unchanged, alongside the order itself.
        intent.putExtra("Position", 3);
        MyOrdersDetailsActivity activity = Robolectric.buildActivity(MyOrdersDetailsActivity.class, intent).setup().get();
        activity.findViewById(R.id.screen_action_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(3, data.getIntExtra("Position", -1));
        Customer.Order returned = data.getParcelableExtra("extra_details");
        assertEquals("1001", returned.getOrderNumber());
    }

    @Test
    public void filterApplyKeepsTheSortAndClearDropsTheSort() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity3.class);
        intent.putExtra(string(R.string.list), new ArrayList<>());
        intent.putExtra("sort_order", "PRICE");
        FilterActivity3 applied = Robolectric.buildActivity(FilterActivity3.class, intent).setup().get();
        applied.findViewById(R.id.screen_action_button).performClick();
        assertEquals("PRICE", shadowOf(applied).getResultIntent().getStringExtra("sort_order"));
        assertTrue(shadowOf(applied).getResultIntent().hasExtra(string(R.string.list)));

        // The same intent, still holding sort_order PRICE, starts the clearing screen, so the
        // missing extra shows that clear drops a sort it was given while the list comes back
        // empty.
        FilterActivity2 cleared = Robolectric.buildActivity(FilterActivity2.class, intent).setup().get();
        cleared.findViewById(R.id.screen_second_button).performClick();
        Intent data = shadowOf(cleared).getResultIntent();
        assertFalse(data.hasExtra("sort_order"));
        assertEquals(0, ((List<?>) data.getSerializableExtra(string(R.string.list))).size());
    }
}
