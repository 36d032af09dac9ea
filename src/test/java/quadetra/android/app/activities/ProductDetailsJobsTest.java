package quadetra.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.ProductModel;
import quadetra.android.app.AppRun;
import quadetra.android.app.R;

/** Issue 7: the product page's jobs from the app's start, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsJobsTest {

    private AppRun run;

    @After
    public void stop() {
        run.close();
    }

    /** The product page as a deep link or product banner opens it (TAG = a model with the id, ID 0), once shown. */
    private ProductDetailsActivity open(String productId) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        run = AppRun.start(AppRun.SEED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class);
        ProductModel model = new ProductModel();
        model.setProduct_id(productId);
        intent.putExtra("TAG", model);
        intent.putExtra("ID", 0);
        ProductDetailsActivity pdp = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        AppRun.waitFor(() -> ((TextView) pdp.findViewById(R.id.txt_price_discounted)).getText().length() > 0 ? pdp : null);
        return pdp;
    }

    private static String texts(ProductDetailsActivity pdp) {
        return AppRun.texts(pdp.getWindow().getDecorView());
    }

    /** Clicks the option button showing text (or its nearest clickable parent). */
    private static void tapOption(ViewGroup root, String text) {
        View found = find(root, text);
        while (!found.isClickable()) found = (View) found.getParent();
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheProductOpenedByItsId() throws Exception {
        ProductDetailsActivity pdp = open("gid://shopify/Product/2");
        String texts = texts(pdp);
        System.out.println("--- PDP ---\n" + texts);
        assertTrue(texts, texts.contains("Denim Jacket\n"));
        assertTrue(texts, texts.contains("$89.00\n$110.00\n19% off\n"));
        assertTrue(texts, texts.contains("Size - M, Color - Blue"));
    }

    @Test
    public void pickingOptionsShowsThatVariant() throws Exception {
        ProductDetailsActivity pdp = open("gid://shopify/Product/2");
        ViewGroup root = (ViewGroup) pdp.getWindow().getDecorView();
        tapOption(root, "L");
        AppRun.waitFor(() -> texts(pdp).contains("Size - L") ? pdp : null);
        tapOption(root, "Black");
        AppRun.waitFor(() -> texts(pdp).contains("$92.00") ? pdp : null);
        System.out.println("--- PDP L/Black ---\n" + texts(pdp));
    }

    @Test
    public void addToCartPutsTheVariantInTheCart() throws Exception {
        ProductDetailsActivity pdp = open("gid://shopify/Product/2");
        pdp.findViewById(R.id.rl_bottom_add_to_cart).performClick();
        AppRun.waitFor(() -> pdp.getCartItems() != null && pdp.getCartItems().size() == 1 ? pdp : null);
        System.out.println("--- PDP after add ---\n" + texts(pdp));
        assertEquals("gid://shopify/ProductVariant/104", pdp.getCartItems().get(0).getVariant_id());
    }
}
