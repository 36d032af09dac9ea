/*
 * Builds a category list screen from the feature arguments. onCreateView inflates the layout,
 * keeps the title and list views in fields and fills them through showArguments, and refreshData
 * runs the same fill again later. Everything shown comes from FeatureArgs reads of the arguments,
 * so a refresh reflects whatever arguments the fragment holds at that moment. Each fill builds a
 * new list of LayoutModel rows and a new adapter rather than updating the old ones.
 */
package quadetra.android.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.LayoutModel;
import quadetra.android.app.R;
import quadetra.android.app.adapters.CategoryRecyclerAdapter;

/**
 * The categories screen of the category layouts other than 2, 3 and 4: the feature's banner rows
 * ("banners", promo layouts) above its categories ("categories"), themed by its "configuration",
 * in a CategoryRecyclerAdapter; a tap opens the category's product list.
 */
public class CategoryFragment extends Fragment {

    /**
     * Set in onCreateView and null until then, which is what showArguments checks before drawing.
     */
    private TextView titleView;
    /**
     * Gets a vertical LinearLayoutManager once in onCreateView and a fresh adapter on every
     * showArguments call.
     */
    private RecyclerView categoryList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        titleView = rootView.findViewById(R.id.screen_title_textView);
        categoryList = rootView.findViewById(R.id.category_recyclerview);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fills the views before the root is returned, so the screen first appears with the
        // arguments already shown.
        showArguments();
        return rootView;
    }

    /** Redraws from the arguments; the host calls it when the menu or content needs a refresh. */
    public void refreshData() {
        showArguments();
    }

    private void showArguments() {
        // refreshData can be called before onCreateView has found the views; with no title view
        // there is nothing to draw into, so it returns.
        if (titleView == null) {
            return;
        }
        titleView.setText(FeatureArgs.title(getArguments()));
        JSONObject elements = FeatureArgs.elements(getArguments());
        JSONObject configuration = elements.optJSONObject("configuration");
        DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
        // A missing "configuration" object is replaced by an empty one, so the theme helper always
        // receives a JSON object.
        CategoryConfigModel categoryConfig = layoutUtility.getCategoryThemeConfig(configuration != null ? configuration : new JSONObject(), null);
        ArrayList<LayoutModel> layouts = new ArrayList<>();
        // Banners are added first, so they sit above the categories; each banner object becomes a
        // LayoutModel by passing its JSON text through Gson. With no "banners" array the loop does
        // not run.
        JSONArray banners = elements.optJSONArray("banners");
        for (int i = 0; banners != null && i < banners.length(); i++) {
            layouts.add(new Gson().fromJson(banners.optJSONObject(i).toString(), LayoutModel.class));
        }
        JSONArray categories = elements.optJSONArray("categories");
        // Without a "categories" array only the banners are listed; with neither array the adapter
        // gets an empty list.
        if (categories != null) {
            layouts.addAll(layoutUtility.getCategoryElementsList(getActivity(), categories, "-1"));
        }
        // The layout id is read from the feature JSON itself, not from elements_json; optString
        // gives "" when it is missing.
        categoryList.setAdapter(new CategoryRecyclerAdapter(getActivity(), layouts, true, categoryConfig,
                FeatureArgs.feature(getArguments()).optString("layout_id"), getString(R.string.tag_analytics_category)));
    }
}
