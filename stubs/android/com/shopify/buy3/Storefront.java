// Stand-in for the Shopify Buy SDK (com.shopify.mobilebuysdk:buy3), which is not served:
// only the Storefront types and members that the app calls.
package com.shopify.buy3;

import java.io.Serializable;

public class Storefront {

    /**
     * CustomerUpdateInput keeps each field as a plain value, so a field never set and one set to
     * null look the same here; the SDK's generated input types wrap such fields so that an
     * explicit null can still be sent apart from an unset field.
     */
    public static class CustomerUpdateInput implements Serializable {
        private String password;
        private String phone;

        public CustomerUpdateInput() {
        }

        public String getPassword() {
            return password;
        }

        public CustomerUpdateInput setPassword(String password) {
            this.password = password;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        public CustomerUpdateInput setPhone(String phone) {
            this.phone = phone;
            return this;
        }
    }

    public static class Customer implements Serializable {
        private String email;

        public String getEmail() {
            return email;
        }

        public Customer setEmail(String email) {
            this.email = email;
            return this;
        }
    }

    public static class HasMetafieldsIdentifier implements Serializable {
        private final String namespace;
        private final String key;

        public HasMetafieldsIdentifier(String namespace, String key) {
            this.namespace = namespace;
            this.key = key;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getKey() {
            return key;
        }
    }

    public static class ProductFilter implements Serializable {
        private VariantOptionFilter variantOption;
        private String productVendor;
        private String productType;
        private String tag;
        private PriceRangeFilter price;

        public VariantOptionFilter getVariantOption() {
            return variantOption;
        }

        public ProductFilter setVariantOption(VariantOptionFilter variantOption) {
            this.variantOption = variantOption;
            return this;
        }

        public String getProductVendor() {
            return productVendor;
        }

        public ProductFilter setProductVendor(String productVendor) {
            this.productVendor = productVendor;
            return this;
        }

        public String getProductType() {
            return productType;
        }

        public ProductFilter setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public ProductFilter setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public PriceRangeFilter getPrice() {
            return price;
        }

        public ProductFilter setPrice(PriceRangeFilter price) {
            this.price = price;
            return this;
        }
    }

    public static class VariantOptionFilter implements Serializable {
        private final String name;
        private final String value;

        public VariantOptionFilter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class PriceRangeFilter implements Serializable {
        private Double min;
        private Double max;

        public Double getMin() {
            return min;
        }

        public PriceRangeFilter setMin(Double min) {
            this.min = min;
            return this;
        }

        public Double getMax() {
            return max;
        }

        public PriceRangeFilter setMax(Double max) {
            this.max = max;
            return this;
        }
    }

    public static class SellingPlanOption implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public SellingPlanOption setName(String name) {
            this.name = name;
            return this;
        }
    }
}
