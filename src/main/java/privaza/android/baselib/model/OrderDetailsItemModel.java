/*
 * Holds one row of an order summary and passes it between Android components as a Parcelable:
 * writeToParcel writes the four fields in a fixed order, and CREATOR rebuilds the row through the
 * protected Parcel constructor, which reads them back in that same order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of an order summary: its id (what the row is, e.g. the shipping rate), name, amount and
 * whether it adds to the total or takes off.
 */
public class OrderDetailsItemModel implements Parcelable {
    private String id;
    private String name;
    /**
     * Kept as a float, so a value like 19.99 is held as the nearest float, about 19.9899998, and
     * sums of many rows can drift in the last digits.
     */
    private float amount;
    private boolean add;

    public OrderDetailsItemModel() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, name, amount, add); a new field must go
     * at the same place in both methods, or every later value is read from the wrong bytes.
     */
    protected OrderDetailsItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        amount = in.readFloat();
        // The flag travels as a byte, 1 for true and 0 for false, so any non-zero byte reads back
        // as true.
        add = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(amount);
        dest.writeByte((byte) (add ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return new OrderDetailsItemModel(in);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }
}
