package com.webank.facelight.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.facelight.R;

/** The title bar at the top of the verification screens: the title, centred. */
public class TitleBar extends LinearLayout {
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setText(R.string.wbcf_title);
        title.setTextColor(context.getColor(R.color.wbcf_title_text));
        addView(title);
    }
}
