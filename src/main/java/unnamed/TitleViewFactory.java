/*
 * Supplies the child views a ViewSwitcher requests from makeView; each variant builds a text view
 * with its own style and a size read from a dimension resource. Variant 0 uses title_str_size in
 * the primary color, with at most two lines and an ellipsis at the end. Variants 1 and 2 use white
 * text, sized by remaining_time_str_size and remaining_time_size. A ViewSwitcher asks its factory
 * for both of its children, so each call returns a new view.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;

import tr.gov.elbedor.namazvaktim.R;
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainActivity;

/**
 * Makes the text views of a ViewSwitcher: 0 the title, 1 the remaining-time label, 2 the remaining time.
 */
public final class TitleViewFactory implements ViewSwitcher.ViewFactory {
    /**
     * One of 0, 1 or 2; other values throw.
     */
    public final int variant;
    /**
     * The MainActivity whose context and resources style the views.
     */
    public final Object owner;

    public TitleViewFactory(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final View makeView() {
        int variant = this.variant;
        if (variant != 0) {
            if (variant != 1) {
                if (variant != 2) {
                    throw null;
                }
                // A new view is built on each call, because one view cannot be added to the
                // switcher twice.
                AppCompatTextView textView = new AppCompatTextView(((MainActivity) owner).getBaseContext());
                // The size unit is pixels, which matches the pixel value from getDimensionPixelSize.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((MainActivity) owner).getResources().getDimensionPixelSize(R.dimen.remaining_time_size));
                textView.setTextColor(Color.WHITE);
                return textView;
            }
            AppCompatTextView textView = new AppCompatTextView(((MainActivity) owner).getBaseContext());
            // The same settings as variant 2, except for the size resource.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((MainActivity) owner).getResources().getDimensionPixelSize(R.dimen.remaining_time_str_size));
            textView.setTextColor(Color.WHITE);
            return textView;
        }
        AppCompatTextView textView = new AppCompatTextView(((MainActivity) owner).getBaseContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((MainActivity) owner).getResources().getDimensionPixelSize(R.dimen.title_str_size));
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(((MainActivity) owner).getApplicationContext(), R.color.colorPrimary));
        // Longer titles are cut after the second line, with an ellipsis at the end.
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
