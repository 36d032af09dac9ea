/*
 * Looks up the sheet's views once, by id, and keeps each one in a public final field. The public
 * constructor has the data binding library walk the root's view tree into an array indexed by the
 * slot numbers of the static table. The private constructor then casts each slot to its field's
 * type and stores this binding on the root view.
 */
package quadetra.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;

import quadetra.android.app.R;

/**
 * Binds the add profile info sheet: the name and email fields with their input layouts and
 * the sheet's buttons.
 */
public class AddProfileInfoBinding extends StaticLayoutBinding {

    /**
     * No included layouts, so every slot holds a plain view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots; slot 0 is the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 1 to 10 run from the close icon down to the cancel text; each number must match
        // the index read in the private constructor.
        sViewsWithIds.put(R.id.iv_close, 1);
        sViewsWithIds.put(R.id.firstname_TextInputLayout, 2);
        sViewsWithIds.put(R.id.editText_firstname, 3);
        sViewsWithIds.put(R.id.lastname_TextInputLayout, 4);
        sViewsWithIds.put(R.id.editText_lastname, 5);
        sViewsWithIds.put(R.id.email_TextInputLayout, 6);
        sViewsWithIds.put(R.id.editText_email, 7);
        sViewsWithIds.put(R.id.btn_login, 8);
        sViewsWithIds.put(R.id.btn_cancel, 9);
        sViewsWithIds.put(R.id.cancel_action_button_textView, 10);
    }

    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final TextInputLayout firstnameTextInputLayout;
    @NonNull
    public final EditText editTextFirstname;
    @NonNull
    public final TextInputLayout lastnameTextInputLayout;
    @NonNull
    public final EditText editTextLastname;
    @NonNull
    public final TextInputLayout emailTextInputLayout;
    @NonNull
    public final EditText editTextEmail;
    @NonNull
    public final TextView btnLogin;
    @NonNull
    public final TextView btnCancel;
    @NonNull
    public final TextView cancelActionButtonTextView;


    public AddProfileInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root at 0 plus the ten views, so the count must stay one above the highest
        // slot, 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private AddProfileInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast must agree with the view's class in the layout, or construction throws
        // ClassCastException.
        this.ivClose = (ImageView) bindings[1];
        this.firstnameTextInputLayout = (TextInputLayout) bindings[2];
        this.editTextFirstname = (EditText) bindings[3];
        this.lastnameTextInputLayout = (TextInputLayout) bindings[4];
        this.editTextLastname = (EditText) bindings[5];
        this.emailTextInputLayout = (TextInputLayout) bindings[6];
        this.editTextEmail = (EditText) bindings[7];
        this.btnLogin = (TextView) bindings[8];
        this.btnCancel = (TextView) bindings[9];
        this.cancelActionButtonTextView = (TextView) bindings[10];
        ((View) bindings[0]).setTag(null);
        // Once the root's tag is cleared above, this binding is stored on the root view so it can
        // be found from that view again.
        setRootTag(root);
        invalidateAll();
    }
}
