/*
 * Base fragment that inflates a shared layout with a title bar and a content container and lets
 * each subclass add its own layout. onCreateView stores the inflater and finds the container
 * before calling initViews. findView, findViewWithClick and addContent therefore work only from
 * initViews onward.
 */
package com.webank.facelight.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.webank.facelight.R;
import com.webank.facelight.ui.component.TitleBar;

public abstract class WbBaseFragment extends Fragment implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TitleBar titleBar;
    private LayoutInflater inflater;

    /**
     * This is an unchecked cast: the caller's expected type must match the view with that id, or a
     * ClassCastException is thrown where the result is used.
     */
    public <T> T findView(int id) {
        return (T) contentLayout.findViewById(id);
    }

    /**
     * Registers this fragment as the click handler, so subclasses receive the click in onClick; an
     * id not found in the container causes a NullPointerException.
     */
    public <T extends View> T findViewWithClick(int viewId) {
        View v = contentLayout.findViewById(viewId);
        v.setOnClickListener(this);
        return (T) v;
    }

    public View addContent(int layoutId) {
        // Inflated without a parent, so the layout params are set by hand.
        // The container is returned, not the inflated view.
        View v = inflater.inflate(layoutId, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(v);
        return contentLayout;
    }

    public abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.wbcf_base_fragment_layout, container, false);
        this.contentLayout = root.findViewById(R.id.wbcf_contain);
        // The title bar is looked up inside the content container, so the base layout must place
        // it there.
        this.titleBar = findView(R.id.wbcf_title_bar);
        initViews();
        return root;
    }

    public void hideTitleBar() {
        this.titleBar.setVisibility(View.GONE);
    }
}
