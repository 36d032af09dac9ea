package quadetra.android.app.home;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import quadetra.android.app.R;
import quadetra.android.app.common.AnalyticsLogger;
import quadetra.android.app.common.CartRepository;
import java.util.ArrayList;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.reporting.ErrorConstants;
import privaza.android.baselib.reporting.ErrorReportTask;

public class CartFragment extends BaseFragment2 implements OnCartUpdateListener
{
	private int pagePosition = -1;
	private CartRepository cartRepository;

	private int actionState = 0;
	private ArrayList<ShoppingCartItem> cartItems = null;
	float touchStartX, paymentAmount, totalAmount;

	private View footerView = null, integrationsView = null;
	private ImageConfigModel imageConfig;

	private boolean editable;
	private LinearLayout cartContainer;
	private String extraMessage;

	class CartItemClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The row's tag holds its position in cartItems. A missing or negative tag opens
			// nothing.
			Integer position = (Integer) v.getTag();
			if (position != null && position >= 0){
				new CartDialog(CartFragment.this, position).show();
			}
		}
	}

	public class CartDialog extends Dialog{

		int position = 0;
		EditText quantityInput = null;
		Variant selectedVariant = null;
		CartFragment cartFragment;
		
		public CartDialog(CartFragment cartFragment, int position) {
			super(getActivity());
			this.cartFragment = cartFragment;
			this.position = position;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.shopping_cart_edit_item);
			populate();
		}

		private void populate(){
			// Any failure while filling the dialog is reported rather than thrown, which can leave
			// the dialog partly populated.
			try {
				ShoppingCartItem item = cartItems.get(position);
				ProductModel product = item.getProduct();
				TextView title = (TextView) findViewById(R.id.txt_product_title);
				if(!TextUtils.isEmpty(product.getTitle())){
					title.setText(Html.fromHtml(product.getTitle()));
				}else{
					title.setText("");
				}

				if (product.getVariantList() != null && product.getVariantList().size() > 0){
					selectedVariant = product.getVariantList().get(0);
					ArrayList<Variant> variants = product.getVariantList();
					// The first variant is the fallback. The last variant whose id matches the
					// cart item's id, ignoring case, wins.
					for (int i = 0; i < variants.size(); i++) {
						if(!TextUtils.isEmpty(variants.get(i).getVariants_Id()) && !TextUtils.isEmpty(item.getVariant_id())){
							String variantId = variants.get(i).getVariants_Id();
							if(item.getVariant_id().equalsIgnoreCase(variantId)){
								selectedVariant = variants.get(i);
							}
						}
					}
				}

				if(product.getOptionList() != null && selectedVariant != null){
					TextView tvOption1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
					TextView tvOption2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
					TextView tvOption3 = (TextView) findViewById(R.id.txt_product_variant_option_3);
					ArrayList<ProductOptions> options = selectedVariant.getOptionList();
					String optionsString = "";
					// The separator is added based on the option's index and not on whether a
					// later option is kept, so the result depends on which names are skipped.
					for (int i = 0; i < options.size(); i++) {
						if(options.get(i).getName() != null && !TextUtils.isEmpty(options.get(i).getName())){
							String optionName = options.get(i).getName();
							// Options whose name contains the default title string are left out of
							// the summary line.
							if(!optionName.contains(getResources().getString(R.string.default_title_value))){
								optionsString += Html.fromHtml(optionName);
								if(i < options.size() - 1){
									optionsString += " / ";
								}
							}
						}
					}

					if(!TextUtils.isEmpty(optionsString)){
						tvOption1.setVisibility(View.VISIBLE);
						tvOption1.setText(optionsString);
					}else{
						tvOption1.setVisibility(View.GONE);
					}
				}else{
					View productInfo = findViewById(R.id.layout_product_info);
					productInfo.setVisibility(View.GONE);
				}

				quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
				quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
				quantityInput.setSelection(quantityInput.getText().length());
				
				Button addItem = (Button) findViewById(R.id.btn_add_edited_item);
				addItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(quantityInput.getText().toString())){
							// Non-numeric or overflowing input throws NumberFormatException here,
							// and the surrounding try does not catch it because the listener runs
							// after populate returns.
							int quantity = Integer.parseInt(quantityInput.getText().toString());
							AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);
							// Zero and negative quantities are rejected and the dialog stays open.
							// An unchanged quantity just closes the dialog without an update.
							if (quantity < 1) {
								showMessage(getString(R.string.cart_edit_quantity));
							}else if(quantity != cartItems.get(position).getQuantity()){
								actionState = 0;
								cartFragment.updateCartItem(position, quantity, "FROM_USER_ACTION");
								dismiss();
							}else{
								dismiss();
							}
						}else{
							showMessage(getString(R.string.cart_edit_quantity_empty));
						}

					}
				});
				
				Button cancel = (Button) findViewById(R.id.btn_cancel_edit_item);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} catch (Exception e) {
				new ErrorReportTask(getActivity(), e, ErrorConstants.CATEGORY, ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute(new String[0]);
			}
		}
	}

	private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private com.f.b.t picasso;
		private int footerCount = 2;

		CartAdapter() {
			picasso = ImageLoader.get(getContext());
		}

		public class HeaderViewHolder extends RecyclerView.ViewHolder {

			public HeaderViewHolder(View view) {
				super(view);
				favoriteLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
				favoriteLayout.setOnClickListener(favoriteClickListener);
				itemsContainer = (LinearLayout)view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
			}
		}

		public class ExtraMessageHolder extends RecyclerView.ViewHolder{
			TextView messageText;

			public ExtraMessageHolder(View itemView) {
				super(itemView);
				messageText = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);
			}
		}

		public class BlankViewHolder extends RecyclerView.ViewHolder {

			public BlankViewHolder(View view) {
				super(view);
			}
		}

		public void setItems(ArrayList<ShoppingCartItem> items, boolean editable) {
			cartItems = items;
			// setItems and the boolean constructor both write the fragment's editable flag, so
			// whichever call happens last decides it.
			CartFragment.this.editable=editable;
			this.notifyDataSetChanged();
		}

		public CartAdapter(boolean editable) {
			CartFragment.this.editable=editable;
		}

		// View types: 1 cart item, 2 order details footer, 3 integrations view, 4 extra message
		@Override
		public int getItemViewType(int position) {
			// Positions are counted from the end of the list, so the cart items always come first
			// and the trailing rows are fixed. Example: 3 items and no extra message give 5 rows,
			// so position 4 is type 3, position 3 is type 2, and positions 0 to 2 are type 1.
			int itemCount = 0;
			if (cartItems != null) {
				// footerCount is only refreshed in getItemCount. This relies on RecyclerView
				// asking for the count before it asks for view types, so changing extraMessage
				// without notifying the adapter leaves the two methods disagreeing.
				itemCount = cartItems.size() + footerCount;
			}

			if(TextUtils.isEmpty(extraMessage)){
				if (position == itemCount - 1) {
					return 3;
				} else if (position == itemCount - 2) {
					return 2;
				} else {
					return 1;
				}
			}else{
				// With a message, the message row becomes the last row and the integrations and
				// footer rows each move up by one.
				if(position == itemCount - 1){
					return 4;
				}else if (position == itemCount - 2) {
					return 3;
				} else if (position == itemCount - 3) {
					return 2;
				} else {
					return 1;
				}
			}

		}

		@Override
		public int getItemCount() {
			int size = 0;
			// An empty or null cart shows no rows at all, not even the footer or integrations
			// views.
			if (cartItems != null && cartItems.size() > 0) {
				if(TextUtils.isEmpty(extraMessage)){
					footerCount = 2;
				}else{
					footerCount = 3;
				}
				size = cartItems.size() + footerCount;
			}
			return size;
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
				case 1:
					int width = -1, height = -1;
					if (imageConfig != null) {
						String imageType = imageConfig.getImage_view_type();

						// imageType must not be null here, because a switch on a null String
						// throws. Any unrecognised type leaves width and height at -1.
						switch (imageType) {
							case "square":
								width = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
								height = width;
								break;
							case "vertical":
								width = (int) context.getResources().getDimension(R.dimen.product_listitem_width);
								// Vertical images are one and a half times as tall as they are
								// wide, e.g. a 100 px width gives a 150 px height.
								height = (int) (width * 1.5);
								break;
							default:
								width = -1;
								height = -1;
								break;
						}
					}
					View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
					holder = new ItemViewHolder(productView, width, height);
					break;
				case 2:
					// The same footerView instance backs every type 2 holder, so it must be
					// created before the adapter binds and must not already have a parent.
					holder = new HeaderViewHolder(footerView);
					break;
				case 3:
					holder = new BlankViewHolder(integrationsView);
					break;
				case 4:
					View extraMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
					holder = new CartAdapter.ExtraMessageHolder(extraMessageView);
			}
			return holder;
		}
	}
}
