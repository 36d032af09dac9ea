package quadetra.android.app.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import quadetra.android.app.R;
import quadetra.android.app.utils.AnalyticsLogger;
import quadetra.android.app.utils.AppConfig;
import quadetra.android.app.utils.LayoutPositionHelper;
import quadetra.android.app.view.CustomVideoPlayer;

import com.chahinem.pageindicator.PageIndicator;
import com.f.b.ae;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.helpers.AppConfigHolder;
import privaza.android.baselib.helpers.CartHelper;
import privaza.android.baselib.helpers.VariantFinder;
import privaza.android.baselib.listeners.OnCartUpdateListener;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements OnCartUpdateListener {
	public static ProductDetailsActivity instance = null;
	public static boolean isActive = false;

	private Context context = null;
	private String productHandle = "";
	private ProductModel product = null;
	boolean isLoaded;
	int pageIndex = 0;
	int variantIndex = 0;

	private Bitmap bitmap = null;
	private Bitmap likeBitmap = null;
	private OptionClickListener clickHandler = null;
	private CartClickListener addToCartListener = null;
	private ShareClickListener shareListener = null;
	private PageIndicator pageIndicator;
	private ImageView likeImageView = null;
	private ImageView stickerImage = null;
	private boolean transparentBackground = false;
	private String addToCartLabel = "";
	private Messenger serviceMessenger;
	private int currentImageIndex = 0;
	private WebView descriptionWebView;
	private RelativeLayout loadingLayout;
	private LinearLayout contentLayout;
	private TextView sizeChartTextView;
	private View sizeChartLine;
	private DotProgressBar progressBar, descriptionProgressBar;

	private CartHelper cartItemIdResolver;
	private ArrayList<IntegrationsModel> integrations;
	private LinearLayout belowOptionsLayout;
	private LinearLayout belowImagesLayout;
	private LinearLayout belowHeaderLayout;
	private LinearLayout belowImageGalleryLayout;
	private LinearLayout stickerContainer;
	private LinearLayout mainContentLayout;
	private TextView reviewTextView;
	private RatingBar ratingBar2;
	private LinearLayout ratingLayout;
	private TextView variantDetailsTextView;
	private ImageView shareLikeImage = null;
	private boolean showOutOfStock = true;
	private JSONObject displayConfig;
	private RelativeLayout shippingChargesLayout;
	private TextView shippingChargesTextView;
	private long startTimeSeconds;
	private ScrollView productScrollView;
	private HashMap<String, String> checkoutHooks;
	private HashMap<String, HashMap<Variant, String[]>> selectionsByProduct;
	private HashMap<String, String> selectedProductHandles;
	private TextView comparePriceView;
	private TextView discountedPriceTextView;
	private TextView discountPercentTextView;
	private HashMap<String, Variant> variantByKey;
	private boolean autoSelectPage = false;

	private LinkedHashMap<String, String> customAttributes;
	private HashMap<String, String> orderAttributes;
	private HashMap<String, String> validationErrors;
	private RelativeLayout descriptionLayout;
	private TextView placeholderText;
	private TextView priceView;
	private ImageView backgroundImage;
	private boolean priceVisible = true;
	private boolean autoPlay;
	private boolean originalPriceVisible = true;
	private boolean percentageVisible = true;
	private DotProgressBar dotProgressBar;
	private ArrayList<String> optionNames;
	private int selectedOptionIndex = 0;
	private String selectedOptionName = "";
	private String preselectedOptionName = "";
	private LinearLayout optionsContainer;
	private TextView preOrderButton;
	private TextView bottomBuyNowButton;
	private TextView bottomVariantTextView;
	private RelativeLayout bottomBarLayout;
	private RelativeLayout bottomBuyNowLayout;
	private ImageView bottomPreOrderIcon;
	private String addToCartLayoutMode = "no_padding";
	private String imageDisplayMode = "";
	int lastPosition = -1;
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handle the PDP update broadcast
			loadProductConfig();
			applyOutOfStockSetting();
		}
	};
	private TextView addToCartButton;
	private TextView addToCartButton2;
	private ImageView bottomAddToCartIcon;
	private ImageView addToCartIcon;
	private RelativeLayout addToCartButton3;
	private ImageView arrowIcon;
	private ImageView bottomArrowIcon;
	private AppConfig productLoader;
	private int selectedTextColor;
	private LinearLayout additionalLabelLayout;
	private RelativeLayout bottomVariantLayout;
	private AnimatorSet flipAnimator;
	private RecyclerView thumbnailList;
	private ProductImagesAdapter thumbnailAdapter;
	private ViewPager.f_2 pageChangeListener;
	private HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2> youtubePlayers;
	private LinearLayout bottomLayout;
	private RelativeLayout indicatorContainer;
	RelativeLayout container;
	private ViewPager imagePager;
	private RelativeLayout indicatorLayout;
	private VariantFinder variantFinder;
	private LayoutInflater layoutInflater;

	// Blurs a bitmap with RenderScript; the key identifies this transformation.
	public class BlurTransformation implements ae {
		private RenderScript renderScript;

		@Override
		public Bitmap a(Bitmap bitmap) {
			Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Allocation input = Allocation.createFromBitmap(renderScript, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
			Allocation output = Allocation.createTyped(renderScript, input.getType());
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			blur.setInput(input);
			blur.setRadius(25.0F);
			blur.forEach(output);
			output.copyTo(blurred);
			bitmap.recycle();
			return blurred;
		}

		public BlurTransformation(Context context) {
			renderScript = RenderScript.create(context);
		}

		@Override
		public String a() {
			return "blur";
		}
	}

	private class DescriptionWebViewClient extends WebViewClient {
		String host;

		DescriptionWebViewClient(String host) {
			this.host = host;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Uri.parse(url).getHost().equals(host)) {
			}
			// Every URL is loaded in this web view
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.setVisibility(View.VISIBLE);
			descriptionProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			descriptionProgressBar.setVisibility(View.GONE);
			super.onReceivedError(view, request, error);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		AnalyticsLogger.log("PDPg-onCreate");
		context = getApplicationContext();
		cartItemIdResolver = CartHelper.getInstance(context);
		instance = this;
		isActive = true;
		serviceMessenger = new Messenger(new MessageHandler());
		variantFinder = VariantFinder.getInstance();
		loadingLayout = findViewById(R.id.product_details_transparent_view);
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Swallow clicks so they don't reach the views below
			}
		});
		layoutInflater = getLayoutInflater();
		checkoutHooks = new HashMap<>();
		selectionsByProduct = new HashMap<>();
		selectedProductHandles = new HashMap<>();
		variantByKey = new HashMap<>();
		startTimeSeconds = Calendar.getInstance().getTimeInMillis() / 1000L;
		descriptionProgressBar = (DotProgressBar) findViewById(R.id.progressbar_description_webview);
		bottomBuyNowButton = (TextView) findViewById(R.id.btn_bottom_buy_now);
		preOrderButton = (TextView) findViewById(R.id.btn_pre_order);
		priceView = (TextView) findViewById(R.id.txt_shop_the_look_price);
		isLoaded = AppPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);
		transparentBackground = AppPreferences.getBoolean(getString(R.string.tag_analytics_pdp) + "is_transparent_bg", false);
		addToCartLabel = getString(R.string.addToCart);
		productScrollView = (ScrollView) findViewById(R.id.scrollview_product_details);
		displayConfig = AppConfigHolder.productDetailsConfig;
		descriptionLayout = (RelativeLayout) findViewById(R.id.layout_description);
		descriptionWebView = (WebView) findViewById(R.id.txt_description_value);
		ProductDetailsContextHolder contextHolder = new ProductDetailsContextHolder(this);
		descriptionWebView.addJavascriptInterface(contextHolder, "AndroidBridge");
		mainContentLayout = (LinearLayout) findViewById(R.id.layout_wishlist_bottom_share_addtocart);
		reviewTextView = (TextView) findViewById(R.id.product_review_TextView);
		ratingBar2 = (RatingBar) findViewById(R.id.product_review_ratingbar);
		ratingLayout = (LinearLayout) findViewById(R.id.layout_ratingPDP);
		contentLayout = (LinearLayout) findViewById(R.id.activity_product_details_integrations);
		variantDetailsTextView = (TextView) findViewById(R.id.product_details_variant_details_textview);
		belowOptionsLayout = (LinearLayout) findViewById(R.id.activity_product_details_Middle);
		belowImagesLayout = (LinearLayout) findViewById(R.id.activity_product_details_Top);
		belowHeaderLayout = (LinearLayout) findViewById(R.id.activity_product_details_below_header);
		belowImageGalleryLayout = (LinearLayout) findViewById(R.id.activity_product_details_BelowImageGallery);
		stickerContainer = (LinearLayout) findViewById(R.id.layout_sticker);
		integrations = new ArrayList<>();
		showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));
		productLoader = AppConfig.getInstance();
		selectedTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
		imagePager = (ViewPager) findViewById(R.id.viewpager_product_images);
		container = (RelativeLayout) findViewById(R.id.viewpager_product_images_rl);
		pageIndicator = (PageIndicator) findViewById(R.id.viewpager_product_indicator);
		indicatorLayout = (RelativeLayout) findViewById(R.id.linearlayout_indicator);
		optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_share_like_share);
		placeholderText = (TextView) findViewById(R.id.txt_sticker_title);
		sizeChartTextView = (TextView) findViewById(R.id.product_details_size_char_tv);
		sizeChartTextView.setOnClickListener(sizeChartClickListener);
		sizeChartLine = (View) findViewById(R.id.line_size_chart);
		shippingChargesTextView = (TextView) findViewById(R.id.shipping_charges_product_details_value_textview);
		shippingChargesLayout = (RelativeLayout) findViewById(R.id.shipping_charges_product_details_relative_layout);
		bottomVariantTextView = (TextView) findViewById(R.id.txt_bottom_variant);
		discountedPriceTextView = (TextView) findViewById(R.id.txt_price_discounted);
		additionalLabelLayout = (LinearLayout) findViewById(R.id.layout_addtional_lable);
		comparePriceView = (TextView) findViewById(R.id.txt_price_mrp);
		discountPercentTextView = (TextView) findViewById(R.id.txt_discount_percent);
		customAttributes = new LinkedHashMap<>();
		orderAttributes = new HashMap<>();
		validationErrors = new HashMap<>();
		dotProgressBar = (DotProgressBar) findViewById(R.id.progressbar_viewpager_product_images);
		thumbnailList = findViewById(R.id.vartical_scroll_products_recyclerView);
		pageIndicator.setSelectedColor(tracker.getThemeColor());
		comparePriceView.setPaintFlags(comparePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.like_icon);
		likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
		clickHandler = new OptionClickListener();
		likeImageView = (ImageView) findViewById(R.id.imageview_wish_icon);
		backgroundImage = (ImageView) findViewById(R.id.product_background_image);
		shareLikeImage = findViewById(R.id.pdp_share_like_share_iv);
		indicatorContainer = (RelativeLayout) findViewById(R.id.layout_viewpager_product_images);
		stickerImage = (ImageView) findViewById(R.id.pdp_image_sticker);
		progressBar = (DotProgressBar) findViewById(R.id.progressbar_pdp_image_sticker);

		if (getIntent().hasExtra("product_id")) {
			loadProduct(getIntent().getStringExtra("product_id"));
		} else {
			loadProductConfig();
		}

		likeImageView.setTag("unlike");
		flipAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.getApplicationContext(), R.animator.flip);
		addToCartListener = new CartClickListener();
		shareListener = new ShareClickListener();
		shareLikeImage.setOnClickListener(shareListener);
		bottomBarLayout = (RelativeLayout) findViewById(R.id.rl_bottom_pre_order);
		bottomPreOrderIcon = (ImageView) findViewById(R.id.iv_bottom_pre_order_icon);
		bottomBuyNowLayout = (RelativeLayout) findViewById(R.id.rl_bottom_buy_now);
		bottomBuyNowLayout.setOnClickListener(buyNowClickListener);
		ImageView bottomBuyNowIcon = findViewById(R.id.iv_bottom_buy_now_icon);
		bottomBuyNowIcon.setColorFilter(ContextCompat.getColor(this, R.color.solid_style_text_color));
		likeImageView = (ImageView) findViewById(R.id.imageview_wish_icon);
		likeImageView.setOnClickListener(clickHandler);
		bottomBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleButtonClick();
			}
		});
		addToCartButton2 = (TextView) findViewById(R.id.btn_add_to_cart);
		addToCartButton = (TextView) findViewById(R.id.btn_bottom_add_to_cart);
		addToCartButton3 = (RelativeLayout) findViewById(R.id.rl_bottom_add_to_cart);
		bottomVariantLayout = (RelativeLayout) findViewById(R.id.rl_bottom_variant);
		bottomAddToCartIcon = (ImageView) findViewById(R.id.iv_bottom_add_to_cart_icon);
		bottomAddToCartIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
		addToCartIcon = (ImageView) findViewById(R.id.iv_add_to_cart_icon);
		arrowIcon = findViewById(R.id.iv_arrow);
		bottomArrowIcon = (ImageView) findViewById(R.id.iv_bottom_arrow);
		bottomArrowIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
		addToCartButton3.setOnClickListener(addToCartListener);
		bottomVariantLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showOptionsBottomSheet(optionNames, selectedOptionName, selectedOptionIndex);
			}
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(integrationsReceiver, new IntentFilter("limespot_apicall_broadcast"));
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("pdp_update_broadcast"));
		String layoutConfig = "YOUR_PRODUCT_DETAILS_ACTIONS_HERE";

		try {
			if (!TextUtils.isEmpty(layoutConfig)) {
				JSONObject json = new JSONObject(layoutConfig);
				String orientation = "";

				if (json.has("orientation")) {
					orientation = json.getString("orientation");

					switch (orientation) {
						case "horizontal":
							bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

							break;
						case "vertical":
							bottomLayout.setOrientation(LinearLayout.VERTICAL);

							break;
						case "none":
							bottomLayout.setVisibility(View.GONE);
							break;
					}
				}


				if (!TextUtils.isEmpty(orientation) && !orientation.equals("none")) {
					if (json.has("position")) {
						String position = json.getString("position");
						LayoutPositionHelper.INSTANCE.applyPosition(bottomLayout, position);
					}

				}
			}
		} catch (Exception e) {

			e.getMessage();
		}
		pageChangeListener = new ViewPager.f_2() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				try {
					if (autoSelectPage) {
						final ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
						if (imageInfoList != null && imageInfoList.size() > 0) {

							ImageInfo currentInfo = imageInfoList.get(currentImageIndex);
							if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("video")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("youtube")) {
								if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
									com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 youtubeHolder = youtubePlayers.get(currentImageIndex);
									com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youtubePlayer = youtubeHolder.a;
									if (youtubePlayer != null) {
										youtubePlayer.b();
									}
								}
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("vimeo")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							}
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										ImageInfo info = imageInfoList.get(position);
										if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
											View targetView = findPageView(position);
											CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
											if (autoPlay) {
												videoPlayer.prepare();
												videoPlayer.play();
											} else {
												videoPlayer.pause();
											}
										} else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
											if (youtubePlayers != null && youtubePlayers.containsKey(position)) {
												com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 youtubeHolder = youtubePlayers.get(position);
												com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youtubePlayer = youtubeHolder.a;
												if (youtubePlayer != null) {
													if (autoPlay) {
														com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youtubePlayer, getLifecycle(), info.getVideoUrl(), youtubeHolder.b);
													} else {
														com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youtubePlayer, autoPlay, info.getVideoUrl(), youtubeHolder.b);
													}
												}
											}
										}
										if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
											View targetView = findPageView(position);
											CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
											if (autoPlay) {
												videoPlayer.prepare();
												videoPlayer.play();
											} else {
												videoPlayer.pause();
											}
										}
									} catch (Exception e) {
									}
								}
							}, 1000);
						}
					}
				} catch (Exception e) {
				}
				currentImageIndex = position;
				if (!TextUtils.isEmpty(imageDisplayMode) && imageDisplayMode.equalsIgnoreCase("image_thumbnails")) {
					if (thumbnailAdapter != null) {
						thumbnailList.c(currentImageIndex);
						thumbnailAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		if (AppConfigHolder.priceSettings != null) {
			if (AppConfigHolder.priceSettings.percentageConfigJsonObject != null && !AppConfigHolder.priceSettings.percentageConfigJsonObject.isNull("show")) {
				try {
					percentageVisible = AppConfigHolder.priceSettings.percentageConfigJsonObject.getBoolean("show");
				} catch (Exception ignore) {
				}
			}
			if (AppConfigHolder.priceSettings.originalPriceConfigJsonObject != null && !AppConfigHolder.priceSettings.originalPriceConfigJsonObject.isNull("show")) {
				try {
					originalPriceVisible = AppConfigHolder.priceSettings.originalPriceConfigJsonObject.getBoolean("show");
				} catch (Exception ignore) {
				}
			}
			if (AppConfigHolder.priceSettings.priceConfigJsonObject != null && !AppConfigHolder.priceSettings.priceConfigJsonObject.isNull("show")) {
				try {
					priceVisible = AppConfigHolder.priceSettings.priceConfigJsonObject.getBoolean("show");
				} catch (Exception ignore) {
				}
			}
		}
		imagePager.addOnPageChangeListener(pageChangeListener);
		try {
			String ctaTypeConfig = AppPreferences.getString("cta_type", "");
			if (!TextUtils.isEmpty(ctaTypeConfig)) {

				JSONObject json = new JSONObject(ctaTypeConfig);
				if (json.has("type")) {
					addToCartLayoutMode = json.getString("type");

				}
				if (json.has("variants_option")) {
					preselectedOptionName = json.getString("variants_option");
				}
			}
			if (!TextUtils.isEmpty(addToCartLayoutMode)) {
				if (addToCartLayoutMode.equalsIgnoreCase("padding")) {
					mainContentLayout.setPadding((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
				}
				setButtonOutOfStock(false);
			}

			autoPlay = AppPreferences.getBoolean("video_config", false);
		} catch (Exception e) {
		}
		productScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {

				try {
					int scrollY = productScrollView.getScrollY();
					final ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();

					// Pause the current media once the gallery scrolls out of view, resume it near the top
					if (scrollY > (tracker.getScreenHeight() / 3)) {
						if (imageInfoList != null && imageInfoList.size() > 0) {

							ImageInfo currentInfo = imageInfoList.get(currentImageIndex);
							if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("video")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("youtube")) {
								if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
									com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 youtubeHolder = youtubePlayers.get(currentImageIndex);
									com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youtubePlayer = youtubeHolder.a;
									if (youtubePlayer != null) {
										youtubePlayer.b();
									}
								}
							} else if (!TextUtils.isEmpty(currentInfo.getType()) && currentInfo.getType().equals("vimeo")) {
								View currentView = findPageView(currentImageIndex);
								CustomVideoPlayer videoPlayer = currentView.findViewById(R.id.customVideoPlayer);
								videoPlayer.pause();
							}
						}
					} else {
						if (scrollY < 500 && scrollY > 100) {
							if (imageInfoList != null && imageInfoList.size() > 0) {
								ImageInfo info = imageInfoList.get(currentImageIndex);
								if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
									View targetView = findPageView(currentImageIndex);
									CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
									if (autoPlay) {

										if (!videoPlayer.isPrepared()) {
											videoPlayer.prepare();
										}
										videoPlayer.play();
									} else {

										videoPlayer.pause();
									}
								} else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
									if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
										com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 youtubeHolder = youtubePlayers.get(currentImageIndex);
										com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youtubePlayer = youtubeHolder.a;
										if (youtubePlayer != null) {
											if (autoPlay) {
												youtubePlayer.a();
											} else {
												youtubePlayer.b();
											}
										}
									}
								} else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
									View targetView = findPageView(currentImageIndex);
									CustomVideoPlayer videoPlayer = targetView.findViewById(R.id.customVideoPlayer);
									if (autoPlay) {

										if (!videoPlayer.isPrepared()) {
											videoPlayer.prepare();
										}
										videoPlayer.play();
									} else {
										videoPlayer.pause();
									}
								}
							}
						}
					}


				} catch (Exception e) {
				}
			}
		});


	}

}
