/*
 * Holds one checkout payment option, an id and a display name, and passes it between Android
 * components as a Parcelable: writeToParcel writes id then name, and the Parcel constructor,
 * reached through CREATOR, reads them back in that order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment option of the checkout.
 */
public class PaymentOptionsModel implements Parcelable {
    private String id;
    private String name;

    public PaymentOptionsModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Either field may be null; writeString and readString carry a null through unchanged, so a
     * missing id comes back as null, not as an empty string.
     */
    protected PaymentOptionsModel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return new PaymentOptionsModel(in);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };
}
