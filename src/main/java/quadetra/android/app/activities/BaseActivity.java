package quadetra.android.app.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ecommerce.plobalapps.shopify.services.DataService;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.NetworkUtil;
import quadetra.android.app.R;

/**
 * Base of the app's screens. While started it is bound to the background DataService and sends it
 * requests by Messenger (what = request code, a data Bundle, replyTo = the Messenger that gets the
 * answer); requests sent before the service is bound wait and go once it is. It sets the layout's
 * toolbar as the action bar with the cart badge on it, and gives the screens their shared
 * preferences, the network check and the saved cart.
 */
public class BaseActivity extends AppCompatActivity implements privaza.android.baselib.callbacks.CartCallback {

    private static final String TAG = "BaseActivity";

    /** The layout's toolbar (R.id.toolbar), set as the action bar; null when the layout has none. */
    protected Toolbar toolbar;
    /** The back icon on the toolbar (R.id.toolbar_back_icon), when the layout has one. */
    protected ImageView toolbarBackIcon;
    /** The cart entry of the toolbar menu (the action view of R.id.action_cart) and its count. */
    protected View cartView;
    protected TextView cartBadge;
    /** The cart edit entry, set by the screens that show it. */
    protected TextView cartEditView;
    /** The bar at the bottom of the screen (R.id.bottom_bar when the layout has one). */
    protected View bottomBarView;
    /** The app's preferences (the file named after the package). */
    protected SharedPreferences sharedPreferences;
    protected NetworkUtil networkUtil;

    private Messenger dataService;
    private boolean bindRequested;
    private final ArrayList<Message> pendingRequests = new ArrayList<>();
    private final Messenger replyMessenger = new Messenger(new ReplyHandler(this));

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dataService = new Messenger(service);
            ArrayList<Message> waiting = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
            for (Message request : waiting) {
                deliver(request);
            }
            BaseActivity.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            dataService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        networkUtil = new NetworkUtil(this);
        cartBadge = (TextView) getLayoutInflater().inflate(R.layout.menu_cart_action, null);
        cartView = cartBadge;
        // Screens whose layout has no bottom bar still show and hide one: they get a detached view.
        bottomBarView = new View(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    private void initViews() {
        View found = findViewById(R.id.toolbar);
        if (found instanceof Toolbar) {
            toolbar = (Toolbar) found;
            setSupportActionBar(toolbar);
        }
        View back = findViewById(R.id.toolbar_back_icon);
        if (back instanceof ImageView) {
            toolbarBackIcon = (ImageView) back;
            toolbarBackIcon.setOnClickListener(v -> handleBackPress());
        }
        View bar = findViewById(R.id.bottom_bar);
        if (bar != null) {
            bottomBarView = bar;
        }
    }

    /**
     * The toolbar menu (R.menu.main: search, grid/list, cart, cart edit); the cart item shows
     * cartView with the cart's count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        if (cartView.getParent() instanceof ViewGroup) {
            ((ViewGroup) cartView.getParent()).removeView(cartView);
        }
        menu.findItem(R.id.action_cart).setActionView(cartView);
        showCartCount();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindDataService();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onLayoutRefresh();
    }

    @Override
    protected void onStop() {
        unbindDataService();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A request sent while stopped binds the service again: it is let go here at the latest.
        unbindDataService();
        super.onDestroy();
    }

    private void unbindDataService() {
        if (bindRequested) {
            unbindService(connection);
            bindRequested = false;
            dataService = null;
        }
    }

    /** Binds the background DataService unless this screen is bound already. */
    public void bindDataService() {
        if (!bindRequested) {
            bindRequested = bindService(new Intent(this, DataService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Called once the DataService is bound and the requests that waited for it went out. By
     * default the screen shows what it saved last.
     */
    protected void onServiceConnected(ComponentName name, IBinder service) {
        loadSavedResponse();
    }

    /** Sends request what with data to the DataService; the reply comes to onServiceReply. */
    public void sendMessage(int what, Bundle data) {
        sendServiceMessage(what, data, replyMessenger);
    }

    /** The option picker's add to cart: the cart request (9) for the item, answered to this screen. */
    @Override
    public void onAddToCart(Bundle cartBundle) {
        sendMessage(9, cartBundle);
    }

    /** Sends request what with data to the DataService; the reply goes to replyTo. */
    public void sendServiceMessage(int what, Bundle data, Messenger replyTo) {
        Message request = Message.obtain(null, what);
        request.setData(data != null ? data : new Bundle());
        request.replyTo = replyTo;
        if (dataService == null) {
            pendingRequests.add(request);
            bindDataService();
        } else {
            deliver(request);
        }
    }

    private void deliver(Message request) {
        try {
            dataService.send(request);
        } catch (RemoteException e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * A reply to a request sent with sendMessage. By default the cart badge follows cart replies
     * (request code 9), and the screen's fragment gets them through passBundleToFragment.
     */
    protected void onServiceReply(Message reply) {
        DebugLogger.log(TAG, getClass().getSimpleName() + " reply " + reply.what + ": " + reply.getData());
        if (reply.what == 9) {
            refreshLayout();
            passBundleToFragment(reply.getData());
        }
    }

    /** Hands a cart reply on to the current fragment; the screens that host fragments do. */
    public void passBundleToFragment(Bundle bundle) {
    }

    /** The items of the saved cart. */
    public ArrayList<ShoppingCartItem> getCartItems() {
        return CartHelper.getInstance(this).getShoppingCartItems();
    }

    public void setToolbarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows message in a dialog with an OK button; onOk runs when it is pressed, and with
     * finishOnClose true the screen closes then.
     */
    public void showAlertDialog(String message, Boolean finishOnClose, DialogInterface.OnClickListener onOk) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onOk != null) {
                        onOk.onClick(dialog, which);
                    }
                    dialog.dismiss();
                    if (Boolean.TRUE.equals(finishOnClose)) {
                        finish();
                    }
                })
                .show();
    }

    public void saveBooleanPreference(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /** A back request from a fragment: handled as the back key. */
    public void handleBackPress() {
        onBackPressed();
    }

    /** Redraws the toolbar: the cart badge shows the saved cart's count, and the menu is rebuilt. */
    public void refreshLayout() {
        showCartCount();
        invalidateOptionsMenu();
    }

    private void showCartCount() {
        int count = getCartItems().size();
        cartBadge.setText(count > 0 ? String.valueOf(count) : "");
    }

    /** Called when the screen comes back to the front; by default the toolbar is redrawn. */
    protected void onLayoutRefresh() {
        refreshLayout();
    }

    /** The screen's content is to be shown again; by default the saved content is reloaded. */
    protected void refreshContent() {
        reloadContent();
    }

    /** Shows again what the screen saved last. */
    public void reloadContent() {
        loadSavedResponse();
    }

    /** Shows the screen's new state (the cart badge, the login state) without creating it again. */
    public void reloadData() {
        refreshContent();
    }

    /** Shows the content saved from the last replies; by default the toolbar's cart badge. */
    protected void loadSavedResponse() {
        refreshLayout();
    }

    private static class ReplyHandler extends Handler {
        private final WeakReference<BaseActivity> activity;

        ReplyHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity screen = activity.get();
            if (screen != null && !screen.isFinishing()) {
                screen.onServiceReply(msg);
            }
        }
    }
    /** The line under the toolbar title (for example the number of products a filter left). */
    public void setToolbarSubtitle(CharSequence subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        } else if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }
}
