package quadetra.android.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.model.ProductModel;
import quadetra.android.app.AppRun;
import quadetra.android.app.MainMenuTypeSeven;
import quadetra.android.app.R;

/** The home screen's jobs, from the app's start against the stand-in shop (seed home_page layouts L1-L4). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private AppRun run;
    private HomeFragment home;

    @After
    public void stop() {
        run.close();
    }

    /** The home screen once its delayed config fetch has run. */
    private RecyclerView home() throws Exception {
        run = AppRun.start(AppRun.SEED);
        home = (HomeFragment) AppRun.fragment((MainMenuTypeSeven) run.first, "101");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return AppRun.waitFor(() -> home.layoutModels == null ? null
                : home.getView().findViewById(R.id.home_screen_collections_popular_product_gridview));
    }

    /** The product row at position, once its products came back. */
    private RecyclerView row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        return AppRun.waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            RecyclerView row = holder == null ? null : holder.itemView.findViewById(R.id.recyclerView);
            return row != null && row.getAdapter().getItemCount() > 0 && row.getChildCount() > 0 ? row : null;
        });
    }

    @Test
    public void homeShowsTheConfigsLayoutsWithTheirProducts() throws Exception {
        RecyclerView list = home();
        assertEquals(4, list.getAdapter().getItemCount());
        String newArrivals = AppRun.texts(row(list, 1));
        assertTrue(newArrivals, newArrivals.contains("Denim Jacket"));
        String picked = AppRun.texts(row(list, 2));
        assertTrue(picked, picked.contains("Leather Belt") && picked.contains("Chino Trousers"));
    }

    @Test
    public void productCellOpensItsDetailsAndViewAllOpensTheCollection() throws Exception {
        RecyclerView row = row(home(), 1);
        row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_grid_item_cardview).performClick();
        Intent details = shadowOf(run.first).getNextStartedActivity();
        assertEquals("gid://shopify/Product/2", ((ProductModel) details.getParcelableExtra("TAG")).getProduct_id());
        row.scrollToPosition(4);
        AppRun.waitFor(() -> row.findViewHolderForAdapterPosition(4)).itemView
                .findViewById(R.id.product_grid_item_LinearLayout).performClick();
        Intent all = shadowOf(run.first).getNextStartedActivity();
        assertEquals("New Arrivals", all.getStringExtra("title"));
    }
}
