/*
 * Shows one product with an image pager and optional thumbnail strip, a row of related-product
 * swatches, and a "shop the look" price total across a list of products. setupRelatedProducts
 * reads the related_products config, turns matching product tags into handles, inflates one swatch
 * per handle and fetches each swatch's first image asynchronously. Tapping a swatch goes to
 * switchProduct, which records the choice in selectedProductHandles, resets the variant and image
 * state and refetches the product. productList, currentIndex, selectedProductHandles, variantByKey
 * and imageAssigned are shared by the swatch callbacks, getSelectedHandle and updateLookTotal, so
 * product and layoutInflater must be set before the swatch row is built.
 */
package quadetra.android.app.activities;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.f.b.ae;

import ecommerce.plobalapps.shopify.analytics.tracking.AnalyticsTracker;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.services.products.ProductsService;

import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.ShareHelper;
import io.a.h_2;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ScreenHelper;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.listeners.OnTaskCompleteListener;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {

	/**
	 * Starts null, yet layoutThumbnails and the swatch image callbacks call it directly, so it
	 * must be assigned before either runs.
	 */
	private Context context = null;

	int primaryCount = 0;
	int secondaryCount = 0;

	/**
	 * An empty string means no variant is chosen; switchProduct puts it back to "" whenever
	 * another product is loaded.
	 */
	private String selectedVariantId = "";

	private String selectedProductKey = "";

	private ProductModel product = null;
	private Variant selectedVariant = null;
	private ProductImagesAdapter thumbnailAdapter;

	private RelativeLayout loadingLayout;
	RelativeLayout container;
	boolean flagged;
	private ProductDetailsActivity.CartClickListener addToCartListener = null;
	private ShareClickListener shareListener = null;
	private ImageView likeImageView = null;

	/**
	 * Products of the look; the entry at currentIndex is the one this screen is showing.
	 */
	private ArrayList<ProductModel> productList;
	private ShopTheLookAdapter shopTheLookAdapter;

	/**
	 * Maps a look entry's product id to the related-product handle chosen for it;
	 * getSelectedHandle reads it when the swatches are rebuilt, so a choice survives a product
	 * switch.
	 */
	private HashMap<String, String> selectedProductHandles;
	/**
	 * Maps a look entry's product id to its chosen variant; updateLookTotal takes prices from here
	 * before falling back to the first variant.
	 */
	private HashMap<String, Variant> variantByKey;
	private int failureCount;

	private boolean transparentBackground = false;
	private boolean showOutOfStock = true;
	/**
	 * Makes sure the current look entry's image is replaced at most once per loaded product;
	 * switchProduct clears it so the next product can set it again.
	 */
	private boolean imageAssigned;

	/**
	 * Only the value "image_thumbnails", compared without case, turns on the thumbnail strip in
	 * refreshThumbnails.
	 */
	private String imageDisplayMode = "";
	private LayoutInflater layoutInflater;

	private ViewPager imagePager;
	private RecyclerView thumbnailList;
	/**
	 * layoutThumbnails acts on "left", "right" or "bottom"; any other value leaves the strip's
	 * layout as it is.
	 */
	private String thumbnailPosition = "";
	/**
	 * Set by layoutThumbnails to the screen width minus the strip margins for vertical strips, and
	 * to -1 for a bottom strip.
	 */
	int lastPosition = -1;
	private TextView priceView;
	private int currentIndex = 0;

	/**
	 * Makes a blurred copy of a bitmap with the RenderScript blur intrinsic, reusing one
	 * RenderScript context for each transformation.
	 */
	public class BlurTransformation implements ae {

		private RenderScript renderScript;

		public BlurTransformation(Context context) {
			renderScript = RenderScript.create(context);
		}

		@Override
		public String a() {
			// Returns the same constant for every instance, so two instances cannot be told apart
			// by this value.
			return "blur";
		}

		@Override
		public Bitmap a(Bitmap bitmap) {
			// The copy is ARGB_8888 and mutable because the blur runs on U8_4 (four bytes per
			// pixel) elements and the result is written back into this copy.
			Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			// Allocate memory for Renderscript to work with
			Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap,
					Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
			Allocation output = Allocation.createTyped(renderScript, input.getType());

			// Load up an instance of the specific script that we want to use.
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			script.setInput(input);

			// Set the blur radius
			script.setRadius(25f);

			// Start the ScriptIntrinisicBlur
			script.forEach(output);

			// Copy the output to the blurred bitmap
			output.copyTo(blurredBitmap);

			// The input bitmap is recycled here, so callers get back a new bitmap and must not
			// touch the one they passed in.
			bitmap.recycle();

			return blurredBitmap;
		}
	}

	private class FileChooserChromeClient extends WebChromeClient {

		public FileChooserChromeClient() {
		}

		/**
		 * Returning true tells the WebView that this client handles the chooser; the stored
		 * callback has to be answered later with the picked files or null.
		 */
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
				WebChromeClient.FileChooserParams params) {
			// drop any pending chooser callback before keeping the new one
			if (fileChooserCallback != null) {
				// Passing null tells the WebView the earlier request is cancelled, since every
				// callback needs exactly one answer.
				fileChooserCallback.onReceiveValue(null);
				fileChooserCallback = null;
			}
			fileChooserCallback = callback;
			return true;
		}
	}

	private class ProductWebViewClient extends WebViewClient {

		String host;

		ProductWebViewClient(String host) {
			this.host = host;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The method returns false for every URL, so the WebView always loads links itself
			// whatever the host is.
			if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The page view is shown, and the progress bar hidden, only once loading finishes.
			view.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// On an error only the progress bar is hidden; the view's visibility is left as it
			// was.
			progressBar.setVisibility(View.GONE);
			super.onReceivedError(view, request, error);
		}
	}

	class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Hands the current product and the PDP analytics tag to the shared ShareHelper, then
			// logs the product id; product must be non-null when tapped.
			ShareHelper shareHelper = ShareHelper.INSTANCE;
			ProductDetailsActivity activity = ProductDetailsActivity.this;
			shareHelper.shareProduct(activity, activity.product, getString(R.string.tag_analytics_pdp));
			AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
		}
	}

	/**
	 * for setting up related products
	 */
	private void setupRelatedProducts() {
		// Any exception is swallowed here, which leaves the row hidden as set just below.
		try {
			failureCount = 0;
			final RelativeLayout relOptionRl = (RelativeLayout) findViewById(R.id.action_product_related_option_RelativeLayout);
			final FlowLayout flowLayout = (FlowLayout) findViewById(R.id.action_product_related_option_FlowLayout);
			// Clears the swatches of the previous product and hides the row; only a successful
			// image result in showRelatedProducts shows it again.
			flowLayout.removeAllViews();
			relOptionRl.setVisibility(View.GONE);
			if (transparentBackground) {
				relOptionRl.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
			}
			String productTags = product.getTags();
			if (!TextUtils.isEmpty(productTags)) {
				String prodTagPrefix = "";
				int limit = -1;
				String related_products = getConfigValue("related_products", "");
				boolean showRelProducts = true;
				String design_format = "";
				String bottom_configuration = "";
				JSONObject jsonRequest = null;
				JSONObject imageObject = null;
				try {
					// Reads tag_format, limit, enabled, design_format and image_config.crop_type
					// from the config. If the config cannot be parsed, the prefix stays "" and no
					// tag is picked. If limit is missing, optInt gives 0, so every tag hits the
					// limit branch.
					jsonRequest = new JSONObject(related_products);
					prodTagPrefix = jsonRequest.optString("tag_format");
					limit = jsonRequest.optInt("limit");
					showRelProducts = jsonRequest.optBoolean("enabled");
					design_format = jsonRequest.optString("design_format");
					imageObject = jsonRequest.optJSONObject("image_config");
					bottom_configuration = imageObject.optString("crop_type", "center");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final String bottomConfig = bottom_configuration;

				// Example: tags "rel-red,sale,rel-blue" with tag_format "rel-" and limit 5 give
				// the handles "red" and "blue"; the prefix test ignores case.
				String[] tagsArray = productTags.split(",");
				ArrayList<String> selectTagsNew = new ArrayList<String>();

				for (String tags : tagsArray) {
					if (limit != -1 && selectTagsNew.size() >= limit) {
						DebugLogger.log("PDPg-", "related product limit restricted " + limit);
					} else if (!prodTagPrefix.isEmpty() && showRelProducts) {
						if (tags.toLowerCase().startsWith(prodTagPrefix.toLowerCase())) {
							tags = tags.replaceFirst(prodTagPrefix, "");
							selectTagsNew.add(tags);
						}
					} else {
						DebugLogger.log("PDPg-", "showRelProducts >> " + showRelProducts + " prodTagPrefix >> " + prodTagPrefix);
					}
				}
				// A one-element array, so the asynchronous callbacks below can read and update
				// whether a swatch already matched the stored selection.
				final boolean[] isSelected = {false};
				if (selectTagsNew.size() > 0) {
					for (int i = 0; i < selectTagsNew.size(); i++) {
						final String handle = selectTagsNew.get(i);
						// Inflated without a parent, which is why layout params are set by hand
						// before the view is added.
						final View v = layoutInflater.inflate(R.layout.circular_xml, null);
						String related_products_design_format = getConfigValue("related_products_design_format", "circle");
						final ImageView circularImage = v.findViewById(R.id.circular_image);
						final RelativeLayout rlImageBorder = v.findViewById(R.id.rlImageBorder);

						FlowLayout.LayoutParams llp = new FlowLayout.LayoutParams(
								FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
						v.setLayoutParams(llp);
						v.setTag(handle);
						flowLayout.addView(v);

						// The handle stored for the current look entry is marked as selected. If
						// it is the product being shown, that product's image is copied into the
						// look entry once.
						if (!TextUtils.isEmpty(getSelectedHandle()) && getSelectedHandle().equalsIgnoreCase(handle)) {
							final TextView selectedView = v.findViewById(R.id.selected_view);
							selectedView.setVisibility(View.VISIBLE);
							isSelected[0] = true;
							try {
								if (handle.equalsIgnoreCase(product.getProductHandle()) && productList != null && !imageAssigned) {
									imageAssigned = true;
									productList.get(currentIndex).setImageInfo(this.product.getImageInfo());
									shopTheLookAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Each swatch captures its own handle; tapping the swatch of the product
						// already shown does nothing (see switchProduct).
						v.setOnClickListener(view -> switchProduct(handle, view));

						// getInstance is called, and its result thrown away, before graphClient()
						// is read.
						SDKUtility.getInstance(this);
						ProductsService service = new ProductsService(SDKUtility.graphClient(),
								getApplicationContext());
						// One request per swatch, passing the out-of-stock setting and the crop
						// type from the config (default "center").
						service.fetchImageForRelatedProduct(handle, showOutOfStock, bottomConfig).b()
								.b(io.a.i.a_2.b())
								.a(io.a.a.b.a_2.a())
								.a(new h_2() {
									@Override
									public void onNext(Object o_) {
										showRelatedProducts((ArrayList<ImageInfo>) o_);
									}

									@Override
									public void onError(Throwable e) {
										// A failed fetch removes its swatch, so handles whose
										// image cannot be loaded leave no empty placeholder.
										flowLayout.removeView(v);
									}

									@Override
									public void onComplete() {
									}

									@Override
									public void onSubscribe(io.a.b.b_2 disposable) {
									}

									public void showRelatedProducts(ArrayList<ImageInfo> imageList) {

										// A null list removes the swatch, an empty list shows the
										// no-image drawable, and otherwise only the first image is
										// used.
										if (imageList == null) {
											flowLayout.removeView(v);
											return;
										}

										if (imageList == null || imageList.size() <= 0) {
											((com.bumptech.glide.i) com.bumptech.glide.b_2.b(context)
													.a(Integer.valueOf(R.drawable.new_no_img))
													.h()).a(circularImage);
										} else {
											ImageInfo image = imageList.get(0);
											if (image != null && !TextUtils.isEmpty(image.getSrc())) {

												// Fallback when no stored selection matched: the
												// swatch of the product being shown is marked,
												// recorded for the current look entry, and its image
												// copied into that entry once.
												if (!isSelected[0] && handle.equalsIgnoreCase(product.productHandle)) {
													final TextView selectedView = v.findViewById(R.id.selected_view);
													selectedView.setVisibility(View.VISIBLE);
													if (!(productList == null) && (productList.size() > 0)) {
														selectedProductHandles.put(productList.get(currentIndex).getProduct_id(), handle);
														try {
															if (!imageAssigned) {
																imageAssigned = true;
																productList.get(currentIndex).setImageInfo(image);
																shopTheLookAdapter.notifyDataSetChanged();
															}
														} catch (Exception exception) {
														}
													}
												}

												((com.bumptech.glide.i) com.bumptech.glide.b_2.b(context).h()
														.a(image.getSrc()).a(R.drawable.new_no_img))
														.a(new com.bumptech.glide.f.a.c_2<Bitmap>() {
															@Override
															public void a(Bitmap bitmap, com.bumptech.glide.f.b.b_2<? super Bitmap> transition) {
																// The loaded bitmap is wrapped in a rounded drawable
																// that is made circular only when
																// related_products_design_format is "circle".
																androidx.core.graphics.drawable.b_2 roundedBitmapDrawable = androidx.core.graphics.drawable.d_2
																		.a(context.getResources(), bitmap);
																roundedBitmapDrawable.a(related_products_design_format.equalsIgnoreCase("circle"));
																circularImage.setImageDrawable(roundedBitmapDrawable);
															}

															@Override
															public void b(Drawable errorDrawable) {
																super.b(errorDrawable);
																// On load failure the no-image resource is decoded
																// and given the same rounding, so failed swatches
																// keep the shape of the others.
																Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
																androidx.core.graphics.drawable.b_2 roundedBitmapDrawable = androidx.core.graphics.drawable.d_2
																		.a(context.getResources(), bitmap);
																roundedBitmapDrawable.a(related_products_design_format.equalsIgnoreCase("circle"));
																circularImage.setImageDrawable(roundedBitmapDrawable);

															}

															@Override
															public void a(Drawable placeholder) {

															}
														});
											}
										}
										// The row becomes visible as soon as any swatch gets a
										// non-null image list.
										relOptionRl.setVisibility(View.VISIBLE);
									}
								});

						// The swatch shape comes from the separate related_products_design_format
						// key (default "circle"), not from design_format in the JSON, and square
						// or circle border drawables are chosen to match.
						if (!related_products_design_format.equalsIgnoreCase("circle")) {

							TextView selectedView = v.findViewById(R.id.selected_view);
							rlImageBorder.setBackground(androidx.core.content.a_2.a(getApplicationContext(), R.drawable.related_swatch_square));
							selectedView.setBackground(androidx.core.content.a_2.a(getApplicationContext(), R.drawable.related_swatch_square_black_border));

						} else {

							TextView selectedView = v.findViewById(R.id.selected_view);
							rlImageBorder.setBackground(androidx.core.content.a_2.a(getApplicationContext(), R.drawable.related_swatch_circle));
							selectedView.setBackground(androidx.core.content.a_2.a(getApplicationContext(), R.drawable.related_swatch_circle_black_border));
						}
					}
				} else {
					relOptionRl.setVisibility(View.GONE);
				}
			} else {
				DebugLogger.log("PDPg-", "productTags IS EMPTY OR NULL <<");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void switchProduct(String handle, View view) {
		// Records the choice before product is replaced so getSelectedHandle finds it when the
		// swatches are rebuilt. The new model holds only the handle until fetchProduct fills it
		// in.
		if (!handle.equals(product.productHandle)) {
			loadingLayout.setVisibility(View.VISIBLE);
			if (!(productList == null) && (productList.size() > 0)) {
				selectedProductHandles.put(productList.get(currentIndex).getProduct_id(), handle);
			}

			imageAssigned = false;
			selectedVariant = null;
			selectedVariantId = "";
			product = new ProductModel();
			product.setProductHandle(handle);
			fetchProduct();
		}
	}

	public static boolean isActive;

	public void refreshThumbnails() {
		// A new adapter is made on every call, and c(0) is posted 50 ms later with any exception
		// ignored.
		if (!TextUtils.isEmpty(imageDisplayMode) && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
			if (product != null) {
				layoutThumbnails();
				thumbnailList.setHasFixedSize(true);
				thumbnailAdapter = new ProductImagesAdapter(getApplicationContext());
				thumbnailList.setAdapter(thumbnailAdapter);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							thumbnailList.c(0);
						} catch (Exception exception) {
						}
					}
				}, 50);
			}
		}

		// This runs at once, so its c(currentItem) call happens before the delayed c(0) posted
		// above.
		if (!TextUtils.isEmpty(imageDisplayMode) && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
			if (thumbnailAdapter != null) {
				thumbnailList.c(imagePager.getCurrentItem());
				thumbnailAdapter.notifyDataSetChanged();
			}
		}
	}

	public void layoutThumbnails() {
		// Both casts need RelativeLayout params, so thumbnailList and container must sit in a
		// RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailList.getLayoutParams();
		RelativeLayout.LayoutParams viewPagerLayoutParam = (RelativeLayout.LayoutParams) container.getLayoutParams();
		Resources resources = context.getResources();
		Float top_margin_60 = resources.getDimension(R.dimen.top_margin_60);
		Float top_margin_5 = resources.getDimension(R.dimen.top_margin_5) * 2;
		Float top_margin_10 = resources.getDimension(R.dimen.top_margin_10) * 2;
		// Example: dimens of 60, 5 and 10 px give 60 + 10 + 20 = 90, so a 1080 px screen gives
		// lastPosition 990 for left or right strips.
		Float totalMargin = (top_margin_60 + top_margin_5 + top_margin_10);

		if (thumbnailPosition.equalsIgnoreCase("left")) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
					LinearLayoutManager.VERTICAL, false);
			thumbnailList.setLayoutManager(layoutManager);
			lastPosition = ScreenHelper.getInstance(getApplicationContext()).getScreenWidth() - totalMargin.intValue();
		} else if (thumbnailPosition.equalsIgnoreCase("right")) {
			// For the right side the pager is pinned to the left edge and placed left of the
			// strip, and the strip moves to the right edge.
			viewPagerLayoutParam.removeRule(RelativeLayout.RIGHT_OF);
			viewPagerLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			viewPagerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			viewPagerLayoutParam.addRule(RelativeLayout.LEFT_OF, thumbnailList.getId());
			layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			container.setLayoutParams(viewPagerLayoutParam);
			thumbnailList.setLayoutParams(layoutParams);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,
					false);
			thumbnailList.setLayoutManager(layoutManager);
			lastPosition = ScreenHelper.getInstance(getApplicationContext()).getScreenWidth() - totalMargin.intValue();
		} else if (thumbnailPosition.equalsIgnoreCase("bottom")) {
			// For the bottom the strip spans the full width below container and scrolls
			// horizontally; lastPosition -1 marks this case.
			viewPagerLayoutParam.removeRule(RelativeLayout.RIGHT_OF);
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.BELOW, container.getId());
			thumbnailList.setLayoutParams(layoutParams);
			container.setLayoutParams(viewPagerLayoutParam);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,
					false);
			thumbnailList.setLayoutManager(layoutManager);
			lastPosition = -1;
		}
	}

	private void fetchImage(String imageUrl, final OnTaskCompleteListener listener) {
		URI uri = null;
		try {
			uri = new URI(imageUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		String path = uri.getPath();
		final String fileName = path.substring(path.lastIndexOf('/') + 1);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(fileName)) {
					com.g.a.c_2.a().a(fileName, null, new com.g.a.a_2() {
						@Override
						public void a(com.g.a.g generatedImageResponse) {
							// Only the "540p" entry of the response is passed on; any failure
							// reports "" to the listener.
							String url = (String) generatedImageResponse.a().get("540p");
							listener.onTaskCompleted(url);
						}

						@Override
						public void a(Throwable throwable) {
							listener.onTaskFailed("");
						}
					});
				} else if (!TextUtils.isEmpty(imageUrl)) {
					com.g.a.c_2.a().b(imageUrl, null, new com.g.a.a_2() {
						@Override
						public void a(com.g.a.g generatedImageResponse) {

							String url = (String) generatedImageResponse.a().get("540p");
							listener.onTaskCompleted(url);
						}

						@Override
						public void a(Throwable throwable) {
							listener.onTaskFailed("");
						}
					});
				}
			}
		});

	}

	private float totalPrice = 0.0f;

	private void updateLookTotal() {
		// Each look item adds the price of its chosen variant from variantByKey, or else of its
		// first variant. Example: A chosen at 20.0 and B unchosen with first variant 15.0 give
		// 35.0.
		totalPrice = 0.0f;
		int checkCounter = 0;
		try {
			for (int i = 0; i < productList.size(); i++) {
				if (variantByKey != null && variantByKey.size() > 0 && variantByKey.containsKey(productList.get(i).getProduct_id())) {
					for (HashMap.Entry<String, Variant> entry : variantByKey.entrySet()) {
						if (productList.get(i).getProduct_id().equalsIgnoreCase(entry.getKey())) {
							checkCounter++;
							totalPrice += entry.getValue().getPrice();
							break;
						} else {
							if (productList.get(i).getVariantList().size() > 0) {
								for (int j = 0; j < productList.get(i).getVariantList().size(); j++) {
									if (entry.getValue().getVariants_Id().equalsIgnoreCase(((Variant) productList.get(i).getVariantList().get(j)).getVariants_Id())) {
										checkCounter++;
										totalPrice += ((Variant) productList.get(i).getVariantList().get(j)).getPrice();
										break;
									}
								}
							}
						}
					}
				} else {
					checkCounter++;
					totalPrice += ((Variant) productList.get(i).getVariantList().get(0)).getPrice();
				}

				// The check runs inside the loop, so the last iteration decides visibility; the
				// price shows only when every item was counted and the total is above zero.
				if (checkCounter == productList.size()) {
					if (totalPrice > 0) {
						priceView.setText(getString(R.string.shop_the_look) + " - " + (AnalyticsTracker.formatPrice(String.valueOf(totalPrice))));
						priceView.setVisibility(View.VISIBLE);
					} else {
						priceView.setVisibility(View.GONE);
					}
				} else {
					priceView.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the handle stored for the product id at currentIndex (compared without case), or ""
	 * when none is stored; a null productList or an index out of range also gives "" because the
	 * exception is swallowed.
	 */
	private String getSelectedHandle() {
		String mSelectedProductHandle = "";
		try {
			if (!(selectedProductHandles == null) && (selectedProductHandles.size() > 0)) {
				for (HashMap.Entry<String, String> entry : selectedProductHandles
						.entrySet()) {
					if (productList.get(currentIndex).getProduct_id().equalsIgnoreCase(entry.getKey())) {
						mSelectedProductHandle = entry.getValue();
						break;
					}
				}
			}
		} catch (Exception ex) {

		}
		return mSelectedProductHandle;
	}

	public static ProductDetailsActivity getInstance() {
		return instance;
	}

	/**
	 * Static, so it is shared across the process and holds only the last activity assigned to it.
	 */
	public static ProductDetailsActivity instance;
}
