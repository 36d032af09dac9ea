// Stand-in for the Shopify Buy SDK's CreditCard (com.shopify.mobilebuysdk:buy3, not served):
// the card fields the checkout fills and serialises with Gson.
package com.shopify.buy3;

public final class CreditCard {
    private final String number;
    private final String firstName;
    private final String lastName;
    private final String expireMonth;
    private final String expireYear;
    private final String verificationCode;

    public CreditCard(String number, String firstName, String lastName, String expireMonth, String expireYear,
                      String verificationCode) {
        this.number = number;
        this.firstName = firstName;
        this.lastName = lastName;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.verificationCode = verificationCode;
    }

    public String getNumber() {
        return number;
    }
}
