/*
 * Shows a product's detail screen and keeps it in step with the variant the user picks. When a
 * variant is chosen, changeImageOnVariantSelection resolves selectedVariant from
 * selectedVariantId, moves the image pager to that variant's media or image, reloads labels,
 * rebuilds the one-time versus subscription purchase options, and then calls fetchProduct.
 * updateSubscriptionOptions and its listeners write sellingPlanId, sellingPlanName and
 * subscriptionOnly, and call addToCart3 so the cart button matches the current plan choice. The
 * nested classes blur bitmaps, offer a retry dialog when the product fetch fails, and handle page
 * loading and file choosing for the description web view.
 */
package quadetra.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.adapters.SubscriptionSpinnerAdapter;
import quadetra.android.app.helpers.AnalyticsLogger;
import quadetra.android.app.helpers.ProductLoader;
import com.f.b.ae;
import com.shopify.buy3.Storefront;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.VariantFinder;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel;

/**
 * ProductDetailsActivity is a subclass of BaseActivity class. This class will
 * display product details such as title, image, options etc related to a
 * product.
 */
public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
	public static ProductDetailsActivity instance;
	public static boolean isActive;
	int lastPosition = -1;

	/**
	 * Blurs a bitmap with the RenderScript blur intrinsic and returns a new bitmap in place of the
	 * one passed in.
	 */
	public class BlurTransformation implements ae {
		private RenderScript renderScript;

		public BlurTransformation(Context context) {
			renderScript = RenderScript.create(context);
		}

		@Override
		public Bitmap a(Bitmap source) {
			// The copy is mutable and ARGB_8888, so it has the four bytes per pixel that the U8_4
			// element needs and the blurred pixels can be written back into it; an immutable
			// source could not receive them.
			final Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
			final Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_FULL,
				Allocation.USAGE_SHARED);
			final Allocation output = Allocation.createTyped(renderScript, input.getType());
			final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			script.setInput(input);
			// 25 is the largest radius the blur intrinsic accepts, so this is the strongest blur
			// available.
			script.setRadius(25f);
			script.forEach(output);
			output.copyTo(bitmap);
			// The source is recycled once its pixels have been copied, so the caller must not use
			// the source bitmap after this call.
			source.recycle();

			return bitmap;
		}

		@Override
		public String a() {
			// Returns the constant key "blur", and every instance returns the same value.
			return "blur";
		}
	}

	private LinearLayout optionsContainer, additionalLabelLayout;
	private RelativeLayout loadingLayout;
	RelativeLayout contentLayout;

	private Context context = null;

	int pageIndex = 0;
	int variantIndex = 0;

	private int currentImageIndex = 0;

	/**
	 * variant id selected by user
	 */
	private String selectedVariantId = "";

	/**
	 * An empty sellingPlanId means a one-time purchase; both values are set only by the
	 * purchase-option radio group and the frequency spinner.
	 */
	private String sellingPlanId = "",sellingPlanName="";
  /**
   * String flag set by updateSubscriptionOptions: "1" for subscription-only products and "0"
   * otherwise.
   */
  private String subscriptionOnly = "0";
	private String productHandle = "";

	/**
	 * product model which is fetched fro service data
	 */
	private ProductModel product = null;

	/**
	 * store a ProductOption object
	 */
	private ArrayList<ProductOptions> productOptions;

	/**
	 * store a variant object
	 */
	private Variant selectedVariant = null;

	/**
	 * Read in the metafields branch of changeImageOnVariantSelection, which sets it back to false,
	 * so the pager is positioned only on the first variant change after a load; later changes
	 * rebuild the pager instead.
	 */
	private boolean isLoading = false;

	private TextView addToCartButton2;
	/**
	 * When true and there are no metafields, a variant change first looks for a video, youtube or
	 * vimeo page tied to the variant.
	 */
	private boolean autoSelectPage = false;
	/**
	 * One-shot flag: the next subscription rebuild preselects the first selling plan and then
	 * clears it.
	 */
	private boolean isFromPlpAddToCart = false;
	private  LinearLayout purchaseOptionsLayout;
	/**
	 * Any non-null value switches image handling to the alternate branch and turns off video
	 * auto-selection.
	 */
	private JSONObject metafieldsJson;

	private VariantFinder variantFinder;
	private ProductLoader productLoader;
	/**
	 * If the selected variant id equals this value and no media matches the variant, the pager
	 * falls back to the media entry whose image id is "0".
	 */
	private String lastVariantId;
	private LayoutInflater layoutInflater;
	boolean isLoaded;
	/**
	 * Does nothing when the product has no variants or the id matches none, because
	 * selectedVariant is then null. Otherwise it positions the pager, refreshes labels, and always
	 * ends with updateSubscriptionOptions followed by fetchProduct("variant_change").
	 */
	@SuppressLint("NewApi")
	private void changeImageOnVariantSelection() {

		AnalyticsLogger.log("PDPg-changeImageOnVarientSelection");

		boolean pageAutoSet = false;

		if (product.getVariantList() != null && product.getVariantList().size() > 0) {
			selectedVariant = variantFinder.findVariant(product, selectedVariantId);
		} else {
			selectedVariant = null;
		}

		if (selectedVariant != null) {

			updateLikeIcon();

			if (autoSelectPage && metafieldsJson==null) {
				int pageSet = -1;
				ArrayList<ImageInfo> allImages = product.getImageInfoList();

				if (allImages != null) {
					// First pass: media pages are keyed by variant id. For example, with variant
					// "123" and pages [image, video with id "123"], pageSet becomes 1.
					for (int pos = 0; pos < allImages.size(); pos++) {

						ImageInfo imageInfo = allImages.get(pos);

						if (!TextUtils.isEmpty(imageInfo.getType()) &&
							(imageInfo.getType().equals("video") || imageInfo.getType().equals("youtube") || imageInfo.getType()
								.equals("vimeo"))) {
							if (selectedVariantId.equalsIgnoreCase(imageInfo.getImageId())) {
								pageSet = pos;
								break;
							}

						}
					}

					// Second pass runs only if nothing matched and the variant id equals
					// lastVariantId; it takes the first media entry with image id "0".
					if (pageSet == -1 && selectedVariant.getVariants_Id().equals(lastVariantId)) {
						for (int pos = 0; pos < allImages.size(); pos++) {

							ImageInfo imageInfo = allImages.get(pos);

							if (!TextUtils.isEmpty(imageInfo.getType()) &&
								(imageInfo.getType().equals("video") || imageInfo.getType().equals("youtube") || imageInfo.getType()
									.equals("vimeo")) &&
								imageInfo.getImageId()
									.equals("0")) {
								pageSet = pos;
								break;
							}
						}
					}
				}
				// A media page found here sets pageAutoSet, which skips the image matching below.
				if (pageSet != -1) {
					imagePager.setCurrentItem(pageSet);
					pageAutoSet = true;
				}
			}

			if (!pageAutoSet) {
				// first check if image id saved as part of variant is present or not
				// if present then get the position of that image id
				// if not present then check for the file name in actual image info list
				// and get the position
				// if positin value is not -1 set it to imagePager
				if (metafieldsJson == null) {
					// Only the variant's first image is used, and it is matched to the product
					// images by image id, ignoring case.
					ArrayList<ImageInfo> variantImageInfoList = selectedVariant.getImageInfoArrayList();
					if (variantImageInfoList != null && variantImageInfoList.size() > 0) {
						String varImgId = variantImageInfoList.get(0)
							.getImageId();
						ArrayList<ImageInfo> allImageInfo = product.getImageInfoList();
						int position = -1;
						for (int i = 0; i < allImageInfo.size(); i++) {
							if (varImgId.equalsIgnoreCase(allImageInfo.get(i)
								.getImageId())) {
								position = i;
								break;
							}
						}
						// in some cases, variant specific image will not be present in the image list
						if (position == -1) {
							// Fallback match by file name, limited to entries with a null type so
							// media pages are never chosen. getLastPathSegment drops any query, so
							// ".../shirt_blue.jpg?v=1" matches another URL ending in
							// "shirt_blue.jpg". If parsing throws, the exception is swallowed and
							// position stays -1.
							try {
								String varFileName = Uri.parse(variantImageInfoList.get(0)
									.getSrc())
									.getLastPathSegment();
								if (!TextUtils.isEmpty(varFileName)) {
									for (int i = 0; i < allImageInfo.size(); i++) {
										if ((allImageInfo.get(i)
											.getType() == null) &&
											varFileName.equalsIgnoreCase(Uri.parse(allImageInfo.get(i)
												.getSrc())
												.getLastPathSegment())) {
											position = i;
											break;
										}
									}
								}
							} catch (Exception e) {
							}
						}
						// When position is -1 the pager stays on its current page.
						if (position != -1) {
							imagePager.setCurrentItem(position);
						}
					}

					// Labels are reloaded on every variant change in this branch, even when no
					// image matched.
					productLoader.loadLabels(this,
						getString(R.string.tag_analytics_pdp),
						additionalLabelLayout, selectedVariant, product, "","");

				} else {
					// This path runs once per load because isLoading is cleared here; it repeats
					// the id match and then the file-name match.
					if (metafieldsJson != null && isLoading){
						isLoading=false;
						ArrayList<ImageInfo> variantImageInfoList = selectedVariant.getImageInfoArrayList();
						if (variantImageInfoList != null && variantImageInfoList.size() > 0) {
							String varImgId = variantImageInfoList.get(0)
								.getImageId();
							ArrayList<ImageInfo> allImageInfo = product.getImageInfoList();
							int position = -1;
							for (int i = 0; i < allImageInfo.size(); i++) {
								if (varImgId.equalsIgnoreCase(allImageInfo.get(i)
									.getImageId())) {
									position = i;
									break;
								}
							}
							// in some cases, variant specific image will not be present in the image list
							if (position == -1) {
								try {
									String varFileName = Uri.parse(variantImageInfoList.get(0)
										.getSrc())
										.getLastPathSegment();
									if (!TextUtils.isEmpty(varFileName)) {
										for (int i = 0; i < allImageInfo.size(); i++) {
											if ((allImageInfo.get(i)
												.getType() == null) &&
												varFileName.equalsIgnoreCase(Uri.parse(allImageInfo.get(i)
													.getSrc())
													.getLastPathSegment())) {
												position = i;
												break;
											}
										}
									}
								} catch (Exception e) {
								}
							}
							if (position != -1) {
								imagePager.setCurrentItem(position);
							}
							// The adapter is notified after positioning so its pages redraw for
							// the new variant.
							imagePager.getAdapter().notifyDataSetChanged();

						}
						productLoader.loadLabels(this,
							getString(R.string.tag_analytics_pdp),
							additionalLabelLayout, selectedVariant, product, "","");

					} else {
						// When metafields exist and isLoading is false, setupViewPager and
						// refreshThumbnails are called instead of positioning, and labels are not
						// reloaded on this path.
						setupViewPager();
						refreshThumbnails();
					}


				}


			}
			// Runs for every resolved variant, including the case where a media page was
			// auto-selected.
			updateSubscriptionOptions();
				fetchProduct("variant_change");



		}
	}

	/**
	 * Inflated once with no parent and reused on later calls, so each call looks up the same child
	 * views again.
	 */
	View subscriptionOptionsView;

	/**
	 * Rebuilds the purchase options from the selected variant's plans, which must be non-null when
	 * this is called. The label for each plan is its name plus a discount suffix. Any exception is
	 * printed and swallowed, so the UI and the plan fields may be left partly updated.
	 */
	private void updateSubscriptionOptions() {
		try {
			if (subscriptionOptionsView==null) {
                subscriptionOptionsView = layoutInflater.inflate(R.layout.subscription_options_layout, null);
            }
			purchaseOptionsLayout=subscriptionOptionsView.findViewById(R.id.llPurchaseOption);
			TextView tvPurchaseOption=subscriptionOptionsView.findViewById(R.id.tvPurchaseOption);
			RadioGroup rgPurchaseOption=purchaseOptionsLayout.findViewById(R.id.rgPurchaseOption);
			RadioButton rbDummy=purchaseOptionsLayout.findViewById(R.id.rbDummy);
			RadioButton rbOneTime=purchaseOptionsLayout.findViewById(R.id.rbOneTime);
			RadioButton rbSellingPlan=purchaseOptionsLayout.findViewById(R.id.rbSellingPlan);
			TextView tvSellingPlan=purchaseOptionsLayout.findViewById(R.id.tvSellingPlan);

			Spinner spinnerFrequencies=purchaseOptionsLayout.findViewById(R.id.spinnerFrequencies);
			LinearLayout llSpinner=purchaseOptionsLayout.findViewById(R.id.llSpinner);
			List<SellingPlanOptionModel> list=null;
			// With no plan list the whole option block is hidden and both plan fields are cleared
			// (see the else branch).
			if(selectedVariant.getVariantSubscriptionPlanModel()!=null){
				list=selectedVariant.getVariantSubscriptionPlanModel();
				ArrayList<SubscriptionPlanModel> variantSubscriptionPlanModelList=new ArrayList<>();
				String frequency="";
				for(SellingPlanOptionModel model:list){
					frequency=model.getFrequencies().getName();
					// The interval is the name of the first option of each plan's frequency, cast
					// to the Storefront selling-plan option type.
					String interval=((Storefront.SellingPlanOption) model.getFrequencies().getOptions().get(0)).getName();
					String currecny="";
					if (model.getPriceAdjustment()!=null) {
                        currecny=model.getPriceAdjustment().getCurrency();
                    }
					// Strips the selling-plan global-id prefix so only the numeric tail is kept;
					// an id ending in /SellingPlan/42 becomes "42".
					String plandId = model.getId().toString().replace("gid://shopify/SellingPlan/","");
					variantSubscriptionPlanModelList.add(new SubscriptionPlanModel(plandId, frequency, interval, model.getValue(), model.getPriceAdjustment()));

				}

				Typeface typeface = rbDummy.getTypeface();
				// Enabled only if the plan radio was already checked; the branches below then set
				// it again after clearCheck.
				spinnerFrequencies.setEnabled(rgPurchaseOption.getCheckedRadioButtonId() == rbSellingPlan.getId());
				// The default labels are built from the first plan's price adjustment.
				PriceAdjustmentModel priceAdjustmentModel= variantSubscriptionPlanModelList.get(0).getPriceAdjustmentModel();
				String currency = "",priceAdjustment="";
				if (priceAdjustmentModel!=null) {
						currency = priceAdjustmentModel.getCurrency();
						if (!currency.equalsIgnoreCase("USD")) {
							currency = priceAdjustmentModel.getCurrency();
						}

						String discountUnit = "";
						// Fixed prices and fixed amounts are shown as currency; every other
						// discount type is shown as a percentage.
						if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice")
								|| priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
							discountUnit = "$";
						} else {
							discountUnit = "%";
						}

						String price = priceAdjustmentModel.getDiscountValue();
						String amt, prc;
						// A currency discount goes through priceFormatter, while a percentage is
						// appended as it is. For example, a value of "10" with a percentage type
						// gives "(10% Off): " plus the formatted plan price, and a value of "0"
						// gives ": " plus the formatted price.
						if (!discountUnit.equalsIgnoreCase("%")) {
							amt = priceFormatter.format(String.valueOf(price), "product.price");
						} else {
							amt = price + discountUnit;
						}

						prc = priceFormatter.format(String.valueOf(priceAdjustmentModel.getPrice()), "product.price");

						if (price.equalsIgnoreCase("0")) {
							priceAdjustment =  ": " + prc;
						} else {
							priceAdjustment =  "(" + amt + " Off): " + prc;
						}

				}
				rbSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() +priceAdjustment );
				tvSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() +priceAdjustment );

				rbOneTime.setText("One Time purchase: " + priceFormatter.format(String.valueOf(selectedVariant.getPrice()), "product.price"));

				rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
				tvSellingPlan.setTypeface(typeface, Typeface.NORMAL);
				rbOneTime.setTypeface(typeface, Typeface.NORMAL);
				// The listener is removed before clearCheck and setChecked, so these changes made
				// in code do not fire addToCart3; it is attached again below only when the list is
				// non-empty.
				rgPurchaseOption.setOnCheckedChangeListener(null);
				rgPurchaseOption.clearCheck();
				// For a subscription-only product, only the plan text view is shown, the plan
				// radio stays checked, and the spinner row is shown with no start margin.
				// sellingPlanId is not assigned in this branch; it is set by the spinner listener.
				if (product.isSubscriptionOnly()) {
					rbOneTime.setVisibility(View.GONE);
					rbSellingPlan.setVisibility(View.GONE);
					tvSellingPlan.setVisibility(View.VISIBLE);
					rbSellingPlan.setChecked(true);
					spinnerFrequencies.setEnabled(true);
					llSpinner.setVisibility(View.VISIBLE);
					rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
					tvSellingPlan.setTypeface(typeface, Typeface.BOLD);

					LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)llSpinner.getLayoutParams();
					layoutParams.setMarginStart(0);//in pixcels
					llSpinner.setLayoutParams(layoutParams);
					subscriptionOnly="1";
				} else {
					// Coming from a listing add-to-cart, the first plan is preselected and its id
					// is stored at once.
					if (isFromPlpAddToCart){
						tvPurchaseOption.setVisibility(View.VISIBLE);
						rbOneTime.setVisibility(View.VISIBLE);
						rbSellingPlan.setVisibility(View.VISIBLE);
						tvSellingPlan.setVisibility(View.GONE);
						llSpinner.setVisibility(View.VISIBLE);
						rbSellingPlan.setChecked(true);
						spinnerFrequencies.setEnabled(true);
						rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
						sellingPlanId=variantSubscriptionPlanModelList.get(0).getPlanId();
						subscriptionOnly="0";
						isFromPlpAddToCart = false;
					} else {
						// Default state: one-time purchase is checked, the spinner is hidden and
						// the plan id is cleared.
						llSpinner.setVisibility(View.GONE);
						tvPurchaseOption.setVisibility(View.VISIBLE);
						rbOneTime.setVisibility(View.VISIBLE);
						rbSellingPlan.setVisibility(View.VISIBLE);
						tvSellingPlan.setVisibility(View.GONE);
						rbOneTime.setChecked(true);
						spinnerFrequencies.setEnabled(false);
						rbOneTime.setTypeface(typeface, Typeface.BOLD);
						sellingPlanId="";
						subscriptionOnly="0";
					}
				}
				if (!variantSubscriptionPlanModelList.isEmpty()) {
					purchaseOptionsLayout.setVisibility(View.VISIBLE);
					ArrayList<SubscriptionPlanModel> variantSubscriptionPlanModel1 = variantSubscriptionPlanModelList;
					// The preference key is the PDP analytics tag with "SubscriptionType"
					// appended, and it defaults to "native".
					String subscriptionType = preferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
					SubscriptionSpinnerAdapter spinnerAdapter=new SubscriptionSpinnerAdapter(context,variantSubscriptionPlanModel1, subscriptionType);

					spinnerFrequencies.setAdapter(spinnerAdapter);
					// An effectively final copy so the listener can use the first plan's suffix.
					String finalPriceAdjustment = priceAdjustment;

					rgPurchaseOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Checking the plan radio always takes the first plan's id and value,
							// not the spinner's current item.
							if(checkedId == rbSellingPlan.getId()){
								spinnerFrequencies.setEnabled(true);
								llSpinner.setVisibility(View.VISIBLE);
								rbSellingPlan.setTypeface(typeface, Typeface.BOLD);
								rbOneTime.setTypeface(typeface, Typeface.NORMAL);
								sellingPlanId=variantSubscriptionPlanModelList.get(0).getPlanId();
								sellingPlanName=variantSubscriptionPlanModelList.get(0).getPlanValue();
								addToCart3();
							}else if(checkedId == rbOneTime.getId()){
								spinnerFrequencies.setEnabled(false);
								llSpinner.setVisibility(View.GONE);
								rbSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() + finalPriceAdjustment);
								tvSellingPlan.setText(variantSubscriptionPlanModelList.get(0).getPlanName() + finalPriceAdjustment);
								rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
								rbOneTime.setTypeface(typeface, Typeface.BOLD);
								spinnerFrequencies.setSelection(0);
								sellingPlanId="";
								sellingPlanName="";
								addToCart3();
							}else{
								spinnerFrequencies.setEnabled(false);
								llSpinner.setVisibility(View.GONE);
								rbSellingPlan.setTypeface(typeface, Typeface.NORMAL);
								rbOneTime.setTypeface(typeface, Typeface.NORMAL);
								sellingPlanId="";
								sellingPlanName="";
							}
						}
					});
					spinnerFrequencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Recomputes the discount suffix for the plan at this spinner
							// position. The position indexes the same list the adapter was built
							// from.
							PriceAdjustmentModel priceAdjustmentModel=variantSubscriptionPlanModelList.get(position).getPriceAdjustmentModel();
							String currency = "",priceAdjustment="";
							if (priceAdjustmentModel!=null) {
								currency = priceAdjustmentModel.getCurrency();
								if (!currency.equalsIgnoreCase("USD")) {
									currency = priceAdjustmentModel.getCurrency();

								}

								String discountUnit = "";		
								if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice") ||
									priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
									discountUnit = "$";
								} else {
									discountUnit = "%";
								}
								String price = priceAdjustmentModel.getDiscountValue();
								String amt, prc;
								if (discountUnit.equalsIgnoreCase("$")) {
									amt = priceFormatter.format(
										priceAdjustmentModel.getPrice(),
										"product.price");
								} else {
									amt = priceFormatter.format(priceAdjustmentModel.getPrice(),
										"product.price");
								}

								if (!discountUnit.equalsIgnoreCase("%")) {
									prc = priceFormatter.format(String.valueOf(price), "product.price");

								} else {
									prc = price + discountUnit;
								}

								if (price.equalsIgnoreCase("0")) {
									priceAdjustment =  ": " + amt;
								} else {
									priceAdjustment =  "(" + prc + " Off): " + amt;
								}

							}

							rbSellingPlan.setText(variantSubscriptionPlanModelList.get(position).getPlanName()+priceAdjustment);
							tvSellingPlan.setText(variantSubscriptionPlanModelList.get(position).getPlanName()+priceAdjustment);
							// Plan fields are taken from this position only while the plan radio
							// is checked; otherwise they are cleared.
							if (rgPurchaseOption.getCheckedRadioButtonId()==R.id.rbSellingPlan){
								sellingPlanId=variantSubscriptionPlanModelList.get(position).getPlanId();

								sellingPlanName=variantSubscriptionPlanModelList.get(position).getPlanValue();

							}else {
								sellingPlanId="";
								sellingPlanName="";

							}

							// Runs on every selection, so the cart button is refreshed whenever
							// the frequency changes.
							addToCart3();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							sellingPlanId="";
							sellingPlanName="";

						}
					});

				}else{
					// Only the spinner is hidden; the option block keeps its earlier visibility.
					spinnerFrequencies.setVisibility(View.GONE);
					sellingPlanId = "";
					sellingPlanName = "";
					DebugLogger.d("PDPg-", "No frequencies found!");
				}

			}else{
				sellingPlanId = "";
				sellingPlanName = "";
				// The reference is nulled so the next call looks it up again from the cached view.
				if(purchaseOptionsLayout != null) {
					purchaseOptionsLayout.setVisibility(View.GONE);
					purchaseOptionsLayout = null;
				}
				DebugLogger.d("PDPg-", "No Plan associated with this variant");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unless the button shows the out-of-stock text, the variant is marked as not added and the
	 * cart buttons are redrawn, so a changed plan can be added again.
	 */
	private void addToCart3() {
		if(!addToCartButton2.getText().toString().equalsIgnoreCase(getString(R.string.outOfStock))) {
			selectedVariant.setAddedToCart(false);
			updateCartButtons(selectedVariant);
		}
	}


	/**
	 * The dialog cannot be cancelled, so the user must either retry or close the screen.
	 */
	private void showProductFetchError() {

		AnalyticsLogger.log("PDPg-productDetailsFetchFails");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.product_fetch_fail))
			.setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						loadingLayout.setVisibility(View.VISIBLE);
						// The loading layer is shown with a transparent background while
						// loadProductConfig retries; a failure there is reported through
						// ErrorReportTask.
						loadingLayout.setBackgroundColor(Color.TRANSPARENT);
						loadProductConfig();
					} catch (Exception e) {
						new ErrorReportTask(ProductDetailsActivity.this, e,
							ErrorConstants.errorTypeExcpetion, ErrorConstants.errorTag,
							getClass().getSimpleName()).execute();
					}
				}
			})
			.setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ProductDetailsActivity.this.finish();
				}
			});

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();

	}

	private boolean hasOptions = false;
	private ViewPager imagePager;

	/**
	 * Any pending callback is answered with null before the new one is stored, so an earlier
	 * chooser request ends as cancelled. Returning true tells the WebView that the stored callback
	 * will be answered later, and it must be answered exactly once.
	 */
	private class FileChooserChromeClient extends WebChromeClient {
		public FileChooserChromeClient() {
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			if (ProductDetailsActivity.this.filePathCallback != null) {
				ProductDetailsActivity.this.filePathCallback.onReceiveValue(null);
				ProductDetailsActivity.this.filePathCallback = null;
			}
			ProductDetailsActivity.this.filePathCallback = filePathCallback;
			return true;
		}
	}

	/**
	 * Both branches return false, so every URL, on this host or any other, loads inside the
	 * WebView.
	 */
	private class HostWebViewClient extends WebViewClient {

		String host;

		HostWebViewClient(String host){
			this.host = host;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (TextUtils.equals(uri.getHost(), host)) {
				// This is your web site, so do not override; let the WebView load the page
				return false;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The web view is made visible only once the page has finished loading.
			view.setVisibility(View.VISIBLE);
			descriptionProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// An error hides the progress bar but leaves the web view's visibility unchanged.
			descriptionProgressBar.setVisibility(View.GONE);
			super.onReceivedError(view, request, error);
		}
	}

}
