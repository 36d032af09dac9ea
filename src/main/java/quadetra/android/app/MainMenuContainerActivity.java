/*
 * Hosts features described by JSON in a single frame container, showing one fragment at a time and
 * keeping the others hidden behind it. onCreate reads the "feature_details" extra and passes it to
 * openFeature. openFeature asks AppConfig for a fragment, and openFragment attaches it, hides the
 * one below, and pushes it onto the static AppConfigHolder.fragmentStack. onBackPressed pops that
 * stack to show the previous feature again. Stack order always matches the order fragments were
 * added, and onDestroy empties the stack.
 */
package quadetra.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quadetra.android.app.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.listeners.ActivityCallback;
import privaza.android.baselib.utils.AppConfigHolder;
import privaza.android.baselib.utils.DebugLogger;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class MainMenuContainerActivity extends BaseActivity implements ActivityCallback {

    /**
     * Assigned in openFragment and reused by onBackPressed to begin the pop transaction.
     */
    protected FragmentManager fragmentManager;
    private AppConfig appConfig;
    /**
     * Start empty and are filled from AppConfig in onCreate. openFeature and onBackPressed report
     * errors with these values, while onCreate and openFragment use the ErrorConstants values
     * instead.
     */
    private String appId = "";
    private String appSecret = "";
    /**
     * Holds app_feature_id of the feature last opened, and is reset to the new top's value after a
     * back pop.
     */
    private String appFeatureId = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main_menu_container);
        initToolbar();
        toolbar.setNavigationIcon(R.drawable.navigation_back);
        // The toolbar's back arrow goes through onBackPressed, so it pops features exactly like
        // the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        try {
            appConfig = AppConfig.getInstance();
            Intent featureIntent = getIntent();
            appId = appConfig.getAppId();
            appSecret = appConfig.getAppSecret();
            if (featureIntent != null) {
                // The extra holds the feature as a JSON string. If it is missing or fails to
                // parse, control jumps to the catch: completeSetup is skipped and the error is
                // reported.
                String jsonData = featureIntent.getExtras().getString("feature_details");
                openFeature(new JSONObject(jsonData));
            }
            completeSetup();
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.appSecret, getClass().getSimpleName());
        }
    }

    public void openFragment(Fragment fragment, JSONObject featureDetails) {
        try {
            if (fragment != null) {
                // feature_name does three jobs: it is the fragment tag, the key for removing
                // duplicates from the stack, and the toolbar title.
                String fragmentTag = featureDetails.getString("feature_name");
                featureHelper.setCurrentFeature(fragmentTag);
                Bundle bundle = new Bundle();
                // Each fragment carries its own feature JSON as "feature_details". The duplicate
                // check below and onBackPressed both read it back from the fragment's arguments.
                bundle.putString("app_details", appConfig.getAppDetails(this).toString());
                bundle.putString("feature_details", featureDetails.toString());
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (AppConfigHolder.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppConfigHolder.fragmentStack.size(); i++) {
                        String fragmentDetails = AppConfigHolder.fragmentStack.get(i).getArguments().getString("feature_details");
                        String name = new JSONObject(fragmentDetails).getString("feature_name");
                        // Matching ignores case, so an older fragment with the same feature_name
                        // is taken off the stack and out of the container. For example, with stack
                        // [A, B], opening "b" removes B, hides A, and ends with [A, b].
                        if (fragmentTag.equalsIgnoreCase(name)) {
                            transaction.remove(AppConfigHolder.fragmentStack.remove(i));
                        }
                    }
                    // Skipped when the only entry was just removed as a duplicate.
                    if (!AppConfigHolder.fragmentStack.isEmpty()) {
                        // The previous top is paused directly and only hidden, not removed, so it
                        // keeps its state and can be shown again on back.
                        AppConfigHolder.fragmentStack.lastElement().onPause();
                        transaction.hide(AppConfigHolder.fragmentStack.lastElement());
                    }
                }
                // The add, the push and the commit happen together, so the top of the stack is
                // always the fragment visible in main_frame_container.
                transaction.add(R.id.main_frame_container, fragment, fragmentTag);
                AppConfigHolder.fragmentStack.push(fragment);
                transaction.commit();
                String featureName = featureDetails.getString("feature_name");
                if (!TextUtils.isEmpty(featureName)) {
                    setToolbarTitle(featureName);
                } else {
                    // A single space replaces the previous feature's title when the new feature
                    // has no name.
                    setToolbarTitle(" ");
                }
            } else {
                DebugLogger.log("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            DebugLogger.log("", e.getLocalizedMessage());
            new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.appSecret, getClass().getSimpleName());
        }
    }

    @Override
    public void setToolbarTitle(String str) {
        getSupportActionBar().setTitle(str);
    }

    public void openFeature(JSONObject featureJson) {
        try {
            String featureId = featureJson.getString("feature_id");
            appFeatureId = featureJson.getString("app_feature_id");
            // Gallery features are not opened as they are. The gallery entry gets the parent's
            // ids, layout_id, communication details and optional call_widget, and its "name"
            // becomes feature_name.
            if (featureId.equals(getResources().getString(R.string.config_gallery))) {
                JSONObject commDetails = featureJson.getJSONObject("communication_details_json");
                JSONObject elementsJson = featureJson.getJSONObject("elements_json");
                JSONArray galleryArray = elementsJson.getJSONArray("gallery");
                int arrayLength = galleryArray.length();
                if (arrayLength > 0) {
                    // Only the first gallery entry is opened
                    for (int i = 0; i <= 0; i++) {
                        JSONObject galleryJson = galleryArray.getJSONObject(i);
                        galleryJson.put("feature_id", featureId);
                        galleryJson.put("app_feature_id", appFeatureId);
                        galleryJson.put("layout_id", featureJson.getString("layout_id"));
                        galleryJson.put("communication_details_json", commDetails);
                        if (elementsJson.has("call_widget")) {
                            galleryJson.put("call_widget", elementsJson.getJSONObject("call_widget"));
                        }
                        galleryJson.put("feature_name", galleryJson.getString("name"));
                        // If createFragment returns null, nothing is opened and no error is
                        // reported.
                        Fragment fragment = appConfig.createFragment(this, galleryJson);
                        if (fragment != null) {
                            openFragment(fragment, galleryJson);
                        }
                    }
                }
            } else {
                Fragment fragment2 = appConfig.createFragment(this, featureJson);
                if (fragment2 != null) {
                    openFragment(fragment2, featureJson);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, appSecret, getClass().getSimpleName());
        }
    }

    @Override
    public void onBackPressed() {
        // With fewer than two fragments there is nothing to reveal beneath the top, so the default
        // back handling runs.
        if (AppConfigHolder.fragmentStack.size() < 2) {
            super.onBackPressed();
        } else {
            try {
                Fragment currentFragment = AppConfigHolder.fragmentStack.get(AppConfigHolder.fragmentStack.size() - 1);
                Bundle arguments = currentFragment.getArguments();
                String featureDetails = arguments.getString("feature_details");
                String featureId = new JSONObject(featureDetails).getString("feature_id");
                // When the top fragment is a gallery feature, the default back handling runs too,
                // instead of popping the stack.
                if (featureId.equals(getResources().getString(R.string.config_gallery))) {
                    super.onBackPressed();
                } else {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // This is the reverse of openFragment: the top is paused and removed, and the
                    // fragment beneath is resumed and shown in the same transaction.
                    AppConfigHolder.fragmentStack.lastElement().onPause();
                    transaction.remove(AppConfigHolder.fragmentStack.pop());
                    AppConfigHolder.fragmentStack.lastElement().onResume();
                    transaction.show(AppConfigHolder.fragmentStack.lastElement());
                    transaction.commit();
                    Fragment newCurrentFragment = AppConfigHolder.fragmentStack.get(AppConfigHolder.fragmentStack.size() - 1);
                    Bundle newArguments = newCurrentFragment.getArguments();
                    String newFeatureDetails = newArguments.getString("feature_details");
                    JSONObject newJson = new JSONObject(newFeatureDetails);
                    String newFeatureName = newJson.getString("feature_name");
                    // The title and appFeatureId are taken from the newly exposed fragment's
                    // arguments, so they match what is on screen.
                    appFeatureId = newJson.getString("app_feature_id");
                    setToolbarTitle(newFeatureName);
                }
            } catch (Exception e) {
                new ErrorReportTask(this, e, appId, appSecret, getClass().getSimpleName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack is static and shared, so it is cleared here to keep this activity's fragments
        // out of the next instance.
        AppConfigHolder.fragmentStack.clear();
    }

    @Override
    public void onUpdate() {
    }
}
