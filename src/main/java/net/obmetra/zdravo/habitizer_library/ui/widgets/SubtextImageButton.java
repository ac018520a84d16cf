/*
 * Compound view that shows an image with a text and a subtext, all taken from XML attributes. The
 * constructor reads the styled attributes, inflates the subtext_image_button layout, fills its
 * three child views and adds the inflated layout centred in this one; setSubText changes the
 * subtext afterwards.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.obmetra.zdravo.habitizer_library.R;

public class SubtextImageButton extends RelativeLayout {

    private TextView wText;
    private TextView wSubText;
    private ImageView wImage;

    private String mText;
    private String mSubText;
    private float mTextSize;
    private float mSubTextSize;
    private int mImageRecource;

    public SubtextImageButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        // получит атрибуты для заполнения своих значений

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SubtextImageButton, 0, 0);

        // Unset attributes give null texts, the sp defaults for the sizes and 0 for the image.
        try {
            mText = a.getString(R.styleable.SubtextImageButton_text);
            mSubText = a.getString(R.styleable.SubtextImageButton_subText);
            // Sizes are kept in pixels, as getDimension gives them; the defaults are 14sp and 12sp.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            mTextSize = a.getDimension(R.styleable.SubtextImageButton_textSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, metrics));
            mSubTextSize = a.getDimension(R.styleable.SubtextImageButton_subTextSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, metrics));
            mImageRecource = a.getResourceId(R.styleable.SubtextImageButton_image, 0);
        } finally {
            // Recycled in finally so the attribute array is released even if reading throws.
            a.recycle();
        }

        // теперь инфлейтит функтональную вью
        LayoutInflater inflater = LayoutInflater.from(context);

        FrameLayout texts;

        // Inflated with no parent, so the layout's own root params are dropped and centred params
        // are set below.
        texts = (FrameLayout) inflater.inflate(R.layout.subtext_image_button, null);

        wText = (TextView) texts.findViewById(R.id.sub_txt_img_btn_text);
        // The pixel unit matches the stored sizes, so they are not scaled a second time.
        wText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        wText.setText(mText);

        wSubText = (TextView) texts.findViewById(R.id.sub_txt_img_btn_sub_text);
        wSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTextSize);
        wSubText.setText(mSubText);

        wImage = (ImageView) texts.findViewById(R.id.sub_txt_img_btn_img);
        wImage.setImageResource(mImageRecource);

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        texts.setLayoutParams(params);

        addView(texts);

        invalidate();


    }

    public void setSubText(CharSequence subtext) {
        // subtext must not be null, since toString is called on it; the field keeps a String copy.
        mSubText = subtext.toString();
        wSubText.setText(subtext);
    }

    public void setSubText(int id) {
        // Resolves the string resource and delegates to the CharSequence overload.
        setSubText(getContext().getString(id));
    }

}
