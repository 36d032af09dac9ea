/*
 * Holds the twelve string fields of an address and lets an address travel inside a Bundle or
 * Intent as a Parcelable. The no-argument constructor leaves every field null, and each field is
 * then filled through its setter; setId sits at the end of the class but works like the others.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them. CREATOR
 * is what the platform calls to rebuild one address, or an array of them, from a Parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address of the customer, used for shipping and billing.
 */
public class AddressModel implements Parcelable {
    /**
     * First field written and first field read; a new field must be added at the same position in
     * both writeToParcel and the Parcel constructor.
     */
    private String id;
    private String first_name;
    private String last_name;
    private String company;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String country;
    private String pincode;
    private String mobile;
    private String email;

    public AddressModel() {
    }

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Reads each string at the position writeToParcel wrote it, and readString gives back null for
     * a field written as null, so unset fields stay null after the round trip.
     */
    protected AddressModel(Parcel in) {
        id = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        company = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        pincode = in.readString();
        mobile = in.readString();
        email = in.readString();
    }

    /**
     * Writes the fields in a fixed order with no names attached; swapping two writes without
     * swapping the matching reads would, for example, put the city into the state field on the
     * receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(company);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(pincode);
        dest.writeString(mobile);
        dest.writeString(email);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Bundle code looks this up to rebuild addresses; newArray lets typed address
     * arrays be unparcelled.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }
}
