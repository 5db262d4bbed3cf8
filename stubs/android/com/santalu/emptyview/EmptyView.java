// Stand-in for the EmptyView library widget: not the real library; only the members this app calls.
// A FrameLayout holding one content child (from XML) that it switches against a loading, an empty
// and an error state; the state views are made in code.
package com.santalu.emptyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EmptyView extends FrameLayout {

    private View content;
    private View loadingView;
    private View emptyView;
    private View errorView;

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = addState(new ProgressBar(getContext()));
        }
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = addState(text("No data"));
        }
        show(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = addState(text("Something went wrong"));
        }
        show(errorView);
    }

    private TextView text(String s) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    private View addState(View v) {
        addView(v, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return v;
    }

    /** Shows the given state view, or the content when state is null, and hides the rest. */
    private void show(View state) {
        if (content != null) {
            content.setVisibility(state == null ? VISIBLE : GONE);
        }
        for (View v : new View[]{loadingView, emptyView, errorView}) {
            if (v != null) {
                v.setVisibility(v == state ? VISIBLE : GONE);
            }
        }
    }
}
