package ecommerce.plobalapps.shopify.api.callbacks;

/**
 * Callbacks of the product requests; they are called on the main thread.
 */
public interface Callbacks {

    /** The product (a ProductModel), or the error. */
    interface ResponseCallback {
        void onResponse(Object object);

        void onError(Throwable t);
    }
}
