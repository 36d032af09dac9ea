/*
 * Holds orders as plain value objects. Order carries the number, date, line items, currency, total
 * and two status strings, and can travel between Android components as a Parcelable; each LineItem
 * wraps only an image. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so the two must change together.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;

/**
 * The customer's data as the shop returns it; holds the customer's orders.
 */
public class Customer {

    /** One order of the customer: number, date, lines, total and fulfilment. */
    public static class Order implements Parcelable {
        private String orderNumber;
        private Date createdAt;
        /**
         * Replaced by the constructor's list, which is kept as given rather than copied.
         */
        private List<LineItem> lineItems = new ArrayList<>();
        private String currencyCode;
        private BigDecimal totalPrice;
        private String fulfillmentStatus;
        private String status;

        public Order(String orderNumber, Date createdAt, List<LineItem> lineItems, String currencyCode,
                     BigDecimal totalPrice, String fulfillmentStatus, String status) {
            this.orderNumber = orderNumber;
            this.createdAt = createdAt;
            this.lineItems = lineItems;
            this.currencyCode = currencyCode;
            this.totalPrice = totalPrice;
            this.fulfillmentStatus = fulfillmentStatus;
            this.status = status;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public Date getCreatedAt() {
            return createdAt;
        }

        public List<LineItem> getLineItems() {
            return lineItems;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public BigDecimal getTotalPrice() {
            return totalPrice;
        }

        public String getFulfillmentStatus() {
            return fulfillmentStatus;
        }

        public String getStatus() {
            return status;
        }

        @SuppressWarnings("unchecked")
        protected Order(Parcel in) {
            orderNumber = in.readString();
            long created = in.readLong();
            // -1 is the marker writeToParcel uses for a missing date.
            createdAt = created == -1 ? null : new Date(created);
            // readValue rebuilds the list that writeValue wrote. Each LineItem goes through Java
            // serialization because it implements Serializable.
            lineItems = (List<LineItem>) in.readValue(Order.class.getClassLoader());
            currencyCode = in.readString();
            // BigDecimal round-trips through writeValue as a Serializable, keeping its exact
            // value.
            totalPrice = (BigDecimal) in.readValue(Order.class.getClassLoader());
            fulfillmentStatus = in.readString();
            status = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderNumber);
            // Dates travel as epoch milliseconds, with -1 standing for null.
            dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
            dest.writeValue(lineItems);
            dest.writeString(currencyCode);
            dest.writeValue(totalPrice);
            dest.writeString(fulfillmentStatus);
            dest.writeString(status);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * The Parcelable contract requires this public static CREATOR to rebuild Orders, and
         * arrays of them, from a Parcel.
         */
        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel in) {
                return new Order(in);
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };
    }

    /** One line of an order, shown by its image. */
    public static class LineItem implements Serializable {
        /**
         * Null when the ordered variant has no image.
         */
        private ImageInfo imageInfo;

        public LineItem(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        public ImageInfo getImageInfo() {
            return imageInfo;
        }
    }
}
