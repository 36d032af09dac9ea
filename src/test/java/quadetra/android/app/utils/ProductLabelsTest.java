/*
 * Exercises AppConfig.loadStickers with labels read from the static AppConfigHolder.appConfigJson.
 * It expects one view for each label whose show flag is true and whose conditions all hold, in
 * config order.
 */
package quadetra.android.app.utils;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppConfigHolder;
import quadetra.android.app.R;

@RunWith(RobolectricTestRunner.class)
public class ProductLabelsTest {

    @After
    public void tearDown() {
        // Resets the shared static config so no later test sees these labels.
        AppConfigHolder.appConfigJson = null;
    }

    /**
     * Builds a product with a single variant, whose price and original price feed the price and
     * compare_at_price conditions.
     */
    private static ProductModel product(String tags, float price, float compareAt) {
        Variant variant = new Variant();
        variant.setPrice(price);
        variant.setOriginal_price(compareAt);
        ArrayList<Variant> variants = new ArrayList<>();
        variants.add(variant);
        ProductModel product = new ProductModel();
        product.setTags(tags);
        product.setVariantList(variants);
        return product;
    }

    @Test
    public void labelsShowOnlyWhereAllTheirConditionsHold() throws Exception {
        AppConfigHolder.appConfigJson = new JSONObject("{\"product_labels\": ["
                + "{\"show\": true, \"text\": \"Sale\", \"conditions\": [{\"field\": \"compare_at_price\", \"operator\": \"greater_than\", \"value\": \"0\"}]},"
                + "{\"show\": true, \"text\": \"Winter sale\", \"conditions\": [{\"field\": \"tag\", \"operator\": \"equals\", \"value\": \"winter\"},"
                + " {\"field\": \"price\", \"operator\": \"less_than\", \"value\": \"100\"}]},"
                + "{\"show\": false, \"text\": \"Hidden\"}]}");
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        AppConfig appConfig = AppConfig.getInstance();

        // For the first product, compare-at 35 > 0 passes Sale, and tag winter with 29.5 < 100
        // passes Winter sale. Hidden has show false, so there are two views: Sale, then Winter
        // sale.
        appConfig.loadStickers(container.getContext(), "home", container, null, product("accessories, winter", 29.5f, 35f), "1", "left");
        assertEquals(2, container.getChildCount());
        assertEquals("Sale", ((TextView) container.getChildAt(0).findViewById(R.id.txt_discount_message)).getText().toString());
        assertEquals("Winter sale", ((TextView) container.getChildAt(1).findViewById(R.id.txt_discount_message)).getText().toString());

        // Winter but too dear, and no compare-at price: no label.
        appConfig.loadStickers(container.getContext(), "home", container, null, product("jackets, winter", 120f, 0f), "1", "left");
        // Zero also shows that each call clears the container first, since it still held the two
        // labels from the first call.
        assertEquals(0, container.getChildCount());
    }
}
