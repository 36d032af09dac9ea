package quadetra.android.app.vision.barcode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import quadetra.android.app.R;
import quadetra.android.app.binding.BarcodeScanBinding;

/**
 * The barcode search screen (from the home search bar and the search screen, extras "AutoFocus"
 * and "UseFlash"): the activity_barcode_main layout with its camera preview area and its search
 * box; the back arrow closes it.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private BarcodeScanBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_barcode_main);
        binding.barcodeSearchTextView.setText(R.string.barcode_search_title);
        binding.barcodeOrTextView.setText(R.string.barcode_or);
        binding.barcodeScanTextView.setText(R.string.barcode_scan_title);
        binding.barcodeBackarrowImageview.setImageResource(R.drawable.back_arrow);
        binding.barcodeBackarrowImageview.setOnClickListener(v -> finish());
    }
}
