/*
 * Binds the caller's product list to carousel cards and opens the product screen on a tap. Binding
 * first resets the image, price and compare price of the reused card and then fills them from the
 * product and its first variant, so a card never shows a previous product's values. The click
 * handler reads the same list at the tapped position and passes the product, its first variant id,
 * the carousel type and the source page as intent extras.
 */
package quadetra.android.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import quadetra.android.app.R;

/**
 * A horizontal carousel of product cards (recommendations on the product and cart screens): image,
 * title, the first variant's price and its compare-at price. The list is the caller's, so a
 * notifyDataSetChanged after the caller fills it in shows the new details. A tap opens the product.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private final Context context;
    private final ArrayList<ProductModel> products;
    private final String type;
    private final String sourcePage;
    /**
     * Chooses between a transparent card background and the views_item_background colour, once per
     * created card.
     */
    private final boolean transparentBackground;

    /**
     * type is the carousel's kind (Upsell, CrossSell, ...), handed on as the product screen's "TYPE";
     * sourcePage its analytics page. The reviews config is the caller's: these cards show no reviews.
     */
    public ProductAdapter(Context context, ArrayList<ProductModel> products, String type, String sourcePage,
                          JSONObject reviewsConfig, boolean transparentBackground) {
        this.context = context;
        this.products = products;
        this.type = type;
        this.sourcePage = sourcePage;
        this.transparentBackground = transparentBackground;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_carousel_item, parent, false);
        view.setBackgroundColor(transparentBackground ? Color.TRANSPARENT : ContextCompat.getColor(context, R.color.views_item_background));
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        ProductModel product = products.get(position);
        holder.titleView.setText(TextUtils.isEmpty(product.getTitle()) ? "" : Html.fromHtml(product.getTitle()));
        // Cleared before the asynchronous Picasso load, so a recycled card shows no old picture
        // while loading or when the product has no image.
        holder.imageView.setImageDrawable(null);
        if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            Picasso.with(context).load(product.getImageInfo().getSrc()).into(holder.imageView);
        }
        // Out-of-stock products stay tappable, but their image is drawn at half opacity.
        holder.imageView.setAlpha(product.isOutOfStock() ? 0.5f : 1f);
        // Price and compare price are reset here because a product without variants would
        // otherwise show the values of the card's last product.
        holder.priceView.setText("");
        holder.comparePriceView.setVisibility(View.GONE);
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = product.getVariantList().get(0);
            holder.priceView.setText(formatPrice(variant.getPrice()));
            // Shown only when strictly higher: price 19.99 with original 29.99 shows a
            // struck-through "29.99"; an original of 0 or 19.99 keeps it hidden.
            if (variant.getOriginal_price() > variant.getPrice()) {
                holder.comparePriceView.setText(formatPrice(variant.getOriginal_price()));
                // ORs the flag into the existing paint flags so the other text flags survive.
                holder.comparePriceView.setPaintFlags(holder.comparePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.comparePriceView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    private static String formatPrice(float price) {
        // Two decimals in the device locale and no currency symbol: 19.5 becomes "19.50", or
        // "19,50" under a German locale.
        return String.format(Locale.getDefault(), "%.2f", price);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;
        final TextView priceView;
        final TextView comparePriceView;

        ProductViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.product_carousel_item_imageView);
            titleView = itemView.findViewById(R.id.product_carousel_item_title_textView);
            priceView = itemView.findViewById(R.id.product_carousel_item_price_textView);
            comparePriceView = itemView.findViewById(R.id.product_carousel_item_compare_price_textView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Skips taps on a card that is no longer bound to a list position.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ProductModel product = products.get(position);
                    Intent intent = new Intent();
                    intent.setClass(context, quadetra.android.app.activities.ProductDetailsActivity.class);
                    // The callers hand in the application context, which starts activities only in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The whole product goes in as an extra, so ProductModel has to be a type an
                    // Intent can carry.
                    intent.putExtra("TAG", product);
                    // A product without variants opens with no "ID" extra.
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        intent.putExtra("ID", product.getVariantList().get(0).getVariants_Id());
                    }
                    intent.putExtra("TYPE", type);
                    intent.putExtra("SOURCE PAGE", sourcePage);
                    // Started from the context given at construction, which also inflates the
                    // cards and loads their images.
                    context.startActivity(intent);
                }
            });
        }
    }
}
