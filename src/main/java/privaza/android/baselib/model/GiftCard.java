package privaza.android.baselib.model;

/**
 * A gift card applied to the checkout: the amount used from it, its balance and its last characters.
 */
public class GiftCard {
    private String amount_used;
    private String balance;
    private String id;
    private String lastCharacters;

    public GiftCard(String amount_used, String balance, String id, String lastCharacters) {
        this.amount_used = amount_used;
        this.balance = balance;
        this.id = id;
        this.lastCharacters = lastCharacters;
    }

    public String getAmount_used() {
        return amount_used;
    }

    public String getBalance() {
        return balance;
    }

    public String getId() {
        return id;
    }

    public String getLastCharacters() {
        return lastCharacters;
    }
}
