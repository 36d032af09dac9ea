package ecommerce.plobalapps.shopify;

import quadetra.android.app.R;

/** Keys shared by the data layer's requests. */
public final class AppConstants {

    private AppConstants() {
    }

    public static final class Keys {
        /** The Bundle key (a string resource) under which a request's source screen id is passed. */
        public static final int sourceIdKey = R.string.key_source_id;

        private Keys() {
        }
    }
}
