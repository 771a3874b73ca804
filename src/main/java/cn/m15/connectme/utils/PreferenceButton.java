package cn.m15.connectme.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.m15.connectme.R;

/**
 * A preference whose layout holds a TextView with id PreferenceButton. The label comes from the
 * first styled attribute.
 */
public class PreferenceButton extends Preference {
    private String text;
    private OnClickListener clickListener;
    public PreferenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceButton);
        text = array.getString(0);
        array.recycle();
    }

    /**
     * This constructor reads no attributes, so text stays null.
     */
    public PreferenceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Text and click listener are reapplied on every bind, because the view may be recycled.
        TextView textView = (TextView) view.findViewById(R.id.PreferenceButton);
        textView.setText(text);
        textView.setOnClickListener(clickListener);
    }
}
