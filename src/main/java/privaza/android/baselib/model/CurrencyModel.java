package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A currency the shopper can choose: its code, name and how prices are formatted in it.
 */
public class CurrencyModel implements Parcelable {
    private String name;
    private String currency_code;
    private String decimal;
    private String currency_format;
    private String countryCode;
    private int position;

    public CurrencyModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    /** How a price shows in this currency, with "{{amount}}" for the amount (e.g. "CHF {{amount}}"). */
    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The currency as JSON, as the More page keeps the choice (tag_selected_currency) for the next start. */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }

    protected CurrencyModel(Parcel in) {
        name = in.readString();
        currency_code = in.readString();
        decimal = in.readString();
        currency_format = in.readString();
        countryCode = in.readString();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(currency_code);
        dest.writeString(decimal);
        dest.writeString(currency_format);
        dest.writeString(countryCode);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            return new CurrencyModel(in);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };
}
