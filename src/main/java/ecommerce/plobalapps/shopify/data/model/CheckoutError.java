package ecommerce.plobalapps.shopify.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A checkout that needs the shopper's action to go on, e.g. a 3-D Secure payment: where to send the
 * shopper and the payment data to resume with.
 */
public class CheckoutError implements Parcelable {
    private String redirectUrl;
    private String paymentData;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getPaymentData() {
        return paymentData;
    }

    protected CheckoutError(Parcel in) {
        redirectUrl = in.readString();
        paymentData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redirectUrl);
        dest.writeString(paymentData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckoutError> CREATOR = new Creator<CheckoutError>() {
        @Override
        public CheckoutError createFromParcel(Parcel in) {
            return new CheckoutError(in);
        }

        @Override
        public CheckoutError[] newArray(int size) {
            return new CheckoutError[size];
        }
    };
}
