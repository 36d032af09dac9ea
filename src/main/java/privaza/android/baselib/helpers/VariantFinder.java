package privaza.android.baselib.helpers;

import android.text.TextUtils;

import java.util.ArrayList;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Finds a product's variant by its id.
 */
public class VariantFinder {

    private static final VariantFinder INSTANCE = new VariantFinder();

    public static VariantFinder getInstance() {
        return INSTANCE;
    }

    /** The variant of product with id variantId, or null when it has none. */
    public Variant getVariant(ProductModel product, String variantId) {
        int index = getVariantIndex(product, variantId);
        return index < 0 ? null : product.getVariantList().get(index);
    }

    /** Position of the variant with id variantId among product's variants, or -1. */
    public int getVariantIndex(ProductModel product, String variantId) {
        if (product == null || TextUtils.isEmpty(variantId)) {
            return -1;
        }
        ArrayList<Variant> variants = product.getVariantList();
        for (int i = 0; i < variants.size(); i++) {
            if (variantId.equals(variants.get(i).getVariants_Id())) {
                return i;
            }
        }
        return -1;
    }
}
