package quadetra.android.app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import quadetra.android.app.R;

/**
 * The panel that tells the shopper a newer version of the app is out (the account page shows it
 * when the stored "latest_app_version" is newer); its button opens the app's store page.
 */
public class InAppUpdateFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_app_update, container, false);
        view.findViewById(R.id.in_app_update_button).setOnClickListener(v -> {
            Uri storePage = Uri.parse(getString(R.string.play_store_base_url) + requireContext().getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, storePage));
        });
        return view;
    }
}
