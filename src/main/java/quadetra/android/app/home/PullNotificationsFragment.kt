/*
 * Shows a paged list of pull notifications fetched from a remote service and opens the screen each
 * one points to. onCreateView sets up the RecyclerView, adapter and scroll listener, and starts
 * the first fetch when the adapter is empty. The scroll listener reads isLoading and isEndOfList
 * and calls loadNotifications for more. loadNotifications passes the id of the last loaded item as
 * the paging cursor, appends each page on the main thread and updates the cursor, end-of-list and
 * refresh-pending flags. Failures and empty results switch to an error layout whose retry button
 * acts on errorType. markAsRead clears the shared notification count, broadcasts an update and
 * saves the current time in seconds.
 */
package quadetra.android.app.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import quadetra.android.app.MainMenuTypeSeven
import quadetra.android.app.R
import quadetra.android.app.activities.MainActivityContainer
import quadetra.android.app.activities.ProductActivity
import quadetra.android.app.activities.ProductDetailsActivity
import quadetra.android.app.adapters.NotificationAdapter
import quadetra.android.app.binding.FragmentPullNotificationsBinding
import quadetra.android.app.AppHelper
import quadetra.android.app.utils.AnalyticsLogger
import quadetra.android.app.utils.AppConfig
import quadetra.android.app.utils.EndlessScrollListener
import quadetra.android.app.utils.CartRepository
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.network.notifications.ShopifyCommonApiService
import io.reactivex.observers.DisposableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.customView.PALinearLayoutManager
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.utils.AnalyticsTracker
import privaza.android.baselib.utils.AppConfigHolder
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask

class PullNotificationsFragment : BaseFragment2() {

    /**
     * The hosting activity, cast to CartRepository in onCreateView; used to switch tabs or open
     * features when the host is not a main container.
     */
    private var fragmentCallback: CartRepository? = null
    private var appConfig: AppConfig? = null
    private var notificationsAdapter: NotificationAdapter? = null
    private var binding: FragmentPullNotificationsBinding? = null
    /**
     * True while a fetch is in flight; the scroll listener reads it so scrolling does not start a
     * second page request on top of a running one.
     */
    private var isLoading: Boolean = false
    /**
     * Set once a fetch returns an empty page; from then on the scroll listener stops asking for
     * more items.
     */
    private var isEndOfList: Boolean = false
    /**
     * Paging cursor: id of the last item in the adapter. Empty means the next fetch is the first
     * page, which also decides whether the progress bar or the loading footer is removed on
     * success.
     */
    private var lastNotificationId:String?=""
    /**
     * True when the host is MainActivityContainer or MainMenuTypeSeven, or after a feature link
     * sets it from isStandaloneFeature; it decides how retry on an empty list leaves the screen
     * and how features are opened.
     */
    private var isMainContainer: Boolean = false
    /**
     * Set by showPendingUpdates and cleared in onDestroy; while true, the first page marks
     * notifications read as soon as it arrives.
     */
    private var isShown=false
    /**
     * Holds fetch subscriptions so onDestroyView can dispose them before the binding is used
     * again.
     */
    private val disposables = CompositeDisposable()

    //set once notifications have been loaded, so they can be marked as read when the screen is shown
    private var refreshPending=false

    /**
     * Kind of the last error shown: -1 no connection, 0 request failure, 1 no notifications. Retry
     * on 1 leaves the screen; any other value reloads. Reset to 2 after each retry.
     */
    private var errorType = 2

    companion object {
        private const val logTag = "PullNoti-"
        private const val requestCode = 201
        private const val pageSize = 10
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsLogger.log(logTag + "onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pull_notifications, container, false)
        val layoutManager = PALinearLayoutManager(activity)

        // The cast throws if the activity does not implement CartRepository.
        fragmentCallback = activity as CartRepository
        appConfig = AppConfig.getInstance()
        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.setHasFixedSize(true)

        val dividerItemDecoration = DividerItemDecoration(binding!!.recyclerView.getContext(),
                DividerItemDecoration.VERTICAL)
        val mDivider = ContextCompat.getDrawable(activity.baseContext, R.drawable.recylerview_gray_divider)
        dividerItemDecoration.setDrawable(mDivider!!)
        binding!!.recyclerView.addItemDecoration(dividerItemDecoration)

        // Clicks are passed on with the adapter position; handleItemClick looks the item up again.
        notificationsAdapter = NotificationAdapter(activity) { view, position ->
            handleItemClick(view, position)
        }

        //paging starts again from the first page whenever the view is created
        lastNotificationId = ""

        binding!!.recyclerView.adapter = notificationsAdapter

        // Only an empty adapter triggers a fetch; otherwise the existing rows are shown and the
        // spinner hidden without any request.
        when {
            //load notifications only when the list is empty
            notificationsAdapter!!.itemCount == 0 -> {
                loadNotifications()
            }
            else -> {
                if (binding!!.progressBar.visibility == View.VISIBLE)
                    binding!!.progressBar.visibility = View.GONE
                binding!!.recyclerView.visibility = View.VISIBLE
            }
        }
        // The listener checks isLoading, so a scroll during the first fetch started above does not
        // request another page.
        binding!!.recyclerView.addOnScrollListener(NotificationsScrollListener(layoutManager))

        //check whether the hosting activity is one of the main containers
        if (activity.javaClass.simpleName == MainActivityContainer::class.java.simpleName || activity.javaClass.simpleName == MainMenuTypeSeven::class.java.simpleName) {
            // The match is by simple class name, so only activities whose class is named exactly
            // like one of these two count as main containers.
            isMainContainer = true
        }


        binding!!.retryButton.setOnClickListener { view -> handleRetryClick(view) }
        //Calling log event for screen view
        AnalyticsTracker.trackScreen(this.getString(R.string.source_screen_pull_notifications), activity)

        return binding!!.root
    }

    private fun handleItemClick(view: View, position: Int) {
        // A null item from getItem makes the click a no-op.
        notificationsAdapter!!.getItem(position)?.let {
            //handle notification click
            openNotification(it)
        }
    }


    /**
     * Hides the error layout, then acts on the last error. Online with errorType 1 (empty list),
     * it leaves for shopping by finishing the activity in a main container or switching to the
     * home tab otherwise; online with any other type it shows the spinner and refetches from the
     * current cursor. Offline, it shows the no-connection error again.
     */
    private fun handleRetryClick(view: View) {
        AnalyticsLogger.log(logTag + "error_screen_retry_btn")
        binding!!.errorLayout.visibility = View.GONE
        when {
            networkUtil.isConnected() -> {
                when (errorType) {
                    1 -> {
                        if (isMainContainer)
                            activity.finish()
                        else
                            fragmentCallback!!.switchTab(activity.getString(R.string.config_shop_home), "change_tab_to_home")
                    }
                    else -> {
                        binding!!.progressBar.visibility = View.VISIBLE
                        loadNotifications()
                    }
                }
                errorType = 2
            }
            else -> {
                // showErrorState just below overwrites this with -1.
                errorType = 2
                binding!!.progressBar.visibility = View.GONE
                val message = getString(R.string.check_internet)
                showErrorState(-1, message)
            }
        }
        // The button animates on every branch, including offline.
        view.startAnimation(retryAnimation)
    }


    /**
     * Only logs the request code; an exception while logging is reported through ErrorReportTask
     * rather than thrown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log(logTag + "onActivityResult-requestCode-" + requestCode)
        } catch (e: Exception) {
            ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, javaClass.simpleName).execute()
        }
    }

    override fun onResume() {
        AnalyticsLogger.log(logTag + "onResume")
        super.onResume()
    }

    /**
     * Fetches one page after lastNotificationId. isLoading is set before subscribing and cleared
     * on success or error. Offline, an empty list shows the no-connection error, while a non-empty
     * list just drops the loading footer the scroll listener added.
     */
    fun loadNotifications() {
        if (networkUtil.isConnected()) {
            setLoading(true)
            // A null cursor is treated as the first page.
            if (lastNotificationId == null)
                lastNotificationId = ""

            //fetch the notifications
            disposables.add(ShopifyCommonApiService(activity.applicationContext, "").fetchNotifications(lastNotificationId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        // The payload is cast to a list of NotificationModel; only the list type
                        // is checked at runtime, not the element type.
                        override fun onNext(o: Any) {
                            @Suppress("UNCHECKED_CAST")
                            onNotifications(o as ArrayList<NotificationModel>)
                        }

                        // With nothing on screen, shows error type 0 when online or -1 when
                        // offline; with rows already shown, only the loading footer is removed and
                        // the list stays.
                        override fun onError(e: Throwable) {
                            setLoading(false)
                            if (notificationsAdapter!!.itemCount == 0) {
                                if (networkUtil.isConnected()) {
                                    val message: String = getString(R.string.base_url_failure)
                                    invokeShowErrorState(0, message)
                                } else {
                                    val message: String = getString(R.string.check_internet)
                                    invokeShowErrorState(-1, message)
                                }
                            } else
                                notificationsAdapter!!.removeLoadingFooter()
                        }

                        // Removes whichever indicator this request showed: the footer for later
                        // pages (cursor non-empty) or the progress bar for the first page.
                        fun onNotifications(notificationsList: ArrayList<NotificationModel>) {

                            if (!TextUtils.isEmpty(lastNotificationId))
                                notificationsAdapter!!.removeLoadingFooter()
                            else if (binding!!.progressBar.visibility == View.VISIBLE)
                                binding!!.progressBar.visibility = View.GONE

                            // A non-empty page is appended, marks a refresh as pending, and its
                            // last row's id becomes the next cursor.
                            if (notificationsList.size > 0) {
                                notificationsAdapter!!.addAll(notificationsList as List<NotificationModel>)
                                setRefreshPending(true)
                                val lastNotiId = notificationsAdapter!!.getItem(notificationsAdapter!!.itemCount - 1).notificationId
                                // Runs only for the first page, because the cursor is still empty
                                // until the setter below. Example: first page of 10 rows with
                                // cursor "" and isShown true marks them read, then the cursor
                                // becomes the 10th row's id, so later pages skip this.
                                if (TextUtils.isEmpty(lastNotificationId)&&(isShown || isMainContainer)) {
                                    markAsRead()
                                }
                                setLastNotificationId(lastNotiId)

                            } else {
                                // An empty page stops paging; the end-of-list footer is shown only
                                // when rows already exist.
                                if (notificationsAdapter!!.itemCount > 0)
                                    notificationsAdapter!!.showEndOfList()
                                setEndOfList(true)
                            }
                            setLoading(false)

                            // An empty first page ends in error type 1 with the no-notifications
                            // text and a continue-shopping button.
                            if (notificationsAdapter!!.itemCount > 0)
                                binding!!.recyclerView.visibility = View.VISIBLE
                            else {
                                val errorMessage: String = getString(R.string.no_notifications)
                                invokeShowErrorState(1, errorMessage)
                            }
                        }

                        override fun onComplete() {

                        }
                    }))
        } else {
            if (notificationsAdapter!!.itemCount == 0) {
                val message: String = getString(R.string.check_internet)
                showErrorState(-1, message)
            } else
                notificationsAdapter!!.removeLoadingFooter()
        }
    }

    private fun invokeShowErrorState(type: Int, message: String) {
        showErrorState(type, message)
    }

    /**
     * Records the type for handleRetryClick. Types below 1 (-1, 0) show try-again with the image
     * hidden; type 1 and above show the image and continue-shopping. An empty message keeps the
     * previous text.
     */
    private fun showErrorState(type: Int, message: String) {
        errorType = type
        binding!!.progressBar.visibility = View.GONE
        binding!!.errorLayout.visibility = View.VISIBLE

        if (!TextUtils.isEmpty(message))
            binding!!.errorMessage.text = message

        if (type < 1) {
            binding!!.retryButton.text = getString(R.string.tryagain)
            binding!!.errorImage.visibility = View.INVISIBLE
        } else {
            binding!!.errorImage.visibility = View.VISIBLE
            binding!!.retryButton.text = this.getString(R.string.continue_shopping)
        }
    }


    //pagination of the notification list
    internal inner class NotificationsScrollListener(layoutManager: PALinearLayoutManager) : EndlessScrollListener(layoutManager) {
        override fun isLastPage(): Boolean {
            // Reads the fragment's flag, set when a fetch returned an empty page.
            return this@PullNotificationsFragment.isEndOfList
        }

        override fun isLoading(): Boolean {
            // Reads the fragment's flag, so paging waits for the running fetch.
            return this@PullNotificationsFragment.isLoading
        }

        override fun loadMoreItems() {
            // The footer goes in before the fetch; loadNotifications removes it again when the
            // page arrives, fails, or the device is offline.
            notificationsAdapter!!.addLoadingFooter()
            loadNotifications()
        }
    }

    // function navigates to the screen that the notification points to
    private fun openNotification(notification: NotificationModel) {
        // Dispatches on type: "collections" opens ProductActivity, "products" opens
        // ProductDetailsActivity, the external-webview type opens a Custom Tab, and "feature_link"
        // navigates to a configured feature. Empty or other types do nothing; the comparisons are
        // case-sensitive.
        when {
            !TextUtils.isEmpty(notification.type) -> {
                val notificationType = notification.type
                when {
                    notificationType.equals("collections") -> {
                        val collectionIntent = Intent(activity, ProductActivity::class.java)
                        // The link serves as the collection id, both in the "ID" extra and in the
                        // CategoryModel below.
                        collectionIntent.putExtra("ID",notification.link)
                        collectionIntent.putExtra(getString(R.string.title),notification.title)

                        //set up the category model to send to the destination activity
                        val category = CategoryModel()
                        category.setCategory_id(notification.link)
                        category.setCategory_name(notification.title)
                        collectionIntent.putExtra(getString(R.string.categorymodel), category as Parcelable)

                        startActivity(collectionIntent)
                    }

                    notificationType.equals("products") -> {
                        val productIntent = Intent(activity, ProductDetailsActivity::class.java)
                        val productModel = ProductModel()
                        // The link serves as the product id; the title is sent so the screen can
                        // show it before loading.
                        productModel.setProduct_id(notification.link)
                        productModel.setTitle(notification.title)
                        productIntent.putExtra("TAG", productModel as Parcelable)
                        productIntent.putExtra("ID",0)
                        startActivity(productIntent)
                    }

                    // Matched against a string resource value, not a literal like the other
                    // branches.
                    notificationType.equals(getString(R.string.external_webview)) -> {
                        val uri = Uri.parse(notification.link)
                        val customTabsIntent = CustomTabsIntent.Builder()
                        customTabsIntent.setToolbarColor(AppHelper.getPrimaryColor())
                        customTabsIntent.setShowTitle(true)
                        customTabsIntent.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.back_arrow))
                        customTabsIntent.enableUrlBarHiding()
                        val customTabsIntent1 = customTabsIntent.build()
                        customTabsIntent1.launchUrl(activity,uri)
                        // The transition is applied to the activity right after the tab is
                        // launched.
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                    }

                    notificationType.equals("feature_link") -> {
                        if (!TextUtils.isEmpty(notification.link)) {
                            // Looks the feature up by using the link as an app id; a missing
                            // feature or empty data skips navigation.
                            val crossPromotionFeatureLinkData = AppHelper.getFeatureByAppId(notification.link)?.toString()
                            if (!TextUtils.isEmpty(crossPromotionFeatureLinkData)) {

                                val featureLinkData = JSONObject(crossPromotionFeatureLinkData)
                                val appFeatureID = featureLinkData.getString("app_feature_id")
                                val featureID = featureLinkData.getString("feature_id")
                                val featureName = featureLinkData.getString("feature_name")

                                // Replaces the host-based value for the rest of the fragment's
                                // life, so later retries and feature links use it too.
                                isMainContainer = AppHelper.isStandaloneFeature(appFeatureID)
                                navigateToFeature(featureLinkData, featureID, appFeatureID, featureName)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * this function is used for navigating to various features from cross feature promotion section
     */
    fun navigateToFeature(jsonObject: JSONObject, feature_id: String, app_feature_id: String, feature_name: String) {

        try {
            // Maps feature_id, compared case-insensitively with config string resources or the
            // literal "31", to a container_id written into the JSON; an unmatched id leaves the
            // JSON unchanged. Any exception in this method is swallowed, so a failed navigation is
            // silent.
            when {
                getString(R.string.config_shop_more).equals(feature_id, true) -> {
                    jsonObject.put("container_id", "7")
                }

                getString(R.string.config_shop_profile).equals(feature_id, true) -> {
                    jsonObject.put("container_id", "5")
                }

                getString(R.string.config_shop_cart).equals(feature_id, true) -> {
                    jsonObject.put("container_id", "2")
                }

                getString(R.string.config_shop_categories).equals(feature_id, true) -> {
                    jsonObject.put("container_id", "CONTAINER_CATEGORY")
                }

                getString(R.string.config_shop_home).equals(feature_id, true) -> {
                    jsonObject.put("container_id", "8")
                }

                getString(R.string.config_shop_image_gallery).equals(feature_id, true) -> {
                    jsonObject.put("container_id", "CONTAINER_IMAGES_GRID")
                }

                "31".equals(feature_id, true) -> {
                    jsonObject.put("container_id", "31")
                }
            }

            // In a main container, starts MainActivityContainer with the feature JSON; otherwise
            // asks the host to open the feature with an empty ConfigModel.
            if (isMainContainer) {

                val bundleFeature = Bundle()
                bundleFeature.putString("app_details", appConfig!!.getAppDetails(activity).toString())
                bundleFeature.putString("feature_details", jsonObject.toString())
                bundleFeature.putString("app_feature_id", app_feature_id)

                val featureIntent = Intent(activity, MainActivityContainer::class.java)
                featureIntent.putExtra("feature_details", jsonObject.toString())
                activity.startActivity(featureIntent)
            } else {
                val configModel = ConfigModel()
                fragmentCallback!!.openFeature(app_feature_id, "more_page", configModel)
            }

            // Logged only after navigation succeeded, since an earlier exception skips it.
            PAEventLogger.getInstance(activity).sendFeatureLinkedEvent(activity, app_feature_id, feature_name, getString(R.string.source_screen_pull_notifications))

        } catch (e: Exception) {
        }
    }

    fun showPendingUpdates(){
        // If a page has already loaded, it is marked read now; otherwise the first page does it on
        // arrival because isShown is now true.
        isShown=true
        if(refreshPending) markAsRead()
    }

    fun markAsRead() {
        // The broadcast is sent only when the count was non-zero, so repeated calls do not
        // announce again.
        if (AppConfigHolder.notificationCount != 0) {
            AppConfigHolder.notificationCount = 0
            val broadcastIntent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent)
        }
        val today = Date()
        val c = Calendar.getInstance()
        c.time = today
        // The current time is saved in seconds, e.g. 1700000000123 ms becomes 1700000000; commit
        // writes synchronously.
        prefsEditor.putLong("last_visited_notification_id", TimeUnit.MILLISECONDS.toSeconds(c.timeInMillis))
        prefsEditor.commit()
    }

    override fun onDestroyView() {
        // Disposing the subscriptions keeps callbacks from touching the binding after the view is
        // gone.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops later loads from marking notifications read automatically.
        this.isShown = false
    }

    private fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    private fun setEndOfList(isEnd:Boolean){
        this.isEndOfList = isEnd

    }

    private fun setLastNotificationId(lastNotiId:String) {
        this.lastNotificationId = lastNotiId
    }

    private fun setRefreshPending(state:Boolean){
        refreshPending=state

    }
}
