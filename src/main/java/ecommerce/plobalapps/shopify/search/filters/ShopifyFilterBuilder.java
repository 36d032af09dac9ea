/*
 * Turns the selected filter values into Storefront ProductFilter objects. build walks each filter
 * and each of its selected values, so a filter with three selected values adds three entries and
 * one with none adds nothing.
 */
package ecommerce.plobalapps.shopify.search.filters;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

/**
 * The selected filter values as Storefront product filters, one per value: "price" ("min,max") a
 * price range, "vendor" a vendor, "product_type" a type, "tag"/"tags" a tag, any other name a
 * variant option.
 */
public class ShopifyFilterBuilder {

    public ArrayList<Storefront.ProductFilter> build(ArrayList<FilterModel> filters) {
        ArrayList<Storefront.ProductFilter> out = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (filters == null) {
            return out;
        }
        for (FilterModel filter : filters) {
            // A null name is treated as "", which matches no named case and so goes to the
            // variant-option branch.
            String name = filter.getName() == null ? "" : filter.getName();
            for (FilterValueModel value : filter.getSelectedValues()) {
                Storefront.ProductFilter productFilter = new Storefront.ProductFilter();
                // Locale.ROOT keeps the case folding independent of the device language, so
                // "Vendor" or "PRICE" still match.
                switch (name.toLowerCase(java.util.Locale.ROOT)) {
                    case "price": {
                        // The value "10,50" gives min 10.0 and max 50.0. "10," splits to one
                        // element because split drops trailing empty strings, so only the minimum
                        // is set.
                        String[] range = value.getValue().split(",");
                        Storefront.PriceRangeFilter price = new Storefront.PriceRangeFilter().setMin(Double.valueOf(range[0].trim()));
                        if (range.length > 1 && !range[1].trim().isEmpty()) {
                            price.setMax(Double.valueOf(range[1].trim()));
                        }
                        productFilter.setPrice(price);
                        break;
                    }
                    case "vendor":
                        productFilter.setProductVendor(value.getValue());
                        break;
                    case "product_type":
                        productFilter.setProductType(value.getValue());
                        break;
                    case "tag":
                    case "tags":
                        productFilter.setTag(value.getValue());
                        break;
                    default:
                        productFilter.setVariantOption(new Storefront.VariantOptionFilter(name, value.getValue()));
                }
                out.add(productFilter);
            }
        }
        return out;
    }
}
