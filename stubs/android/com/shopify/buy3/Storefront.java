// Stand-in for the Shopify Buy SDK (com.shopify.mobilebuysdk:buy3), which is not served:
// only the Storefront types and members that the app calls.
package com.shopify.buy3;

import java.io.Serializable;

public class Storefront {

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
