package stubs.server;

import org.junit.rules.ExternalResource;

/**
 * Test helper: the stand-in shop backend for a test class, on a free localhost port, with the data
 * layer pointed at it.
 */
public class ShopRule extends ExternalResource {

    private ShopServer shop;

    @Override
    protected void before() throws Throwable {
        shop = ShopServer.start();
        System.setProperty("shop.backend.url", shop.baseUrl());
    }

    @Override
    protected void after() {
        shop.stop();
    }

    public String baseUrl() {
        return shop.baseUrl();
    }
}
