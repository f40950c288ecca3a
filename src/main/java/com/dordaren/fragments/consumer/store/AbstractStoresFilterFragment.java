/*
 * Drives a bar of four store-category filter buttons (general, independent, chain, supermarket)
 * with a text label under each, for subclasses to extend. A click stores the category on the host
 * MainActivity, reads the activity's filter back, highlights exactly one button and label pair,
 * then calls the subclass hook onFilterSelected. Show and hide animations, loaded once in
 * onCreate, slide the bar in and out and switch its visibility; a shared flag stops either one
 * from starting while the other runs. Subclasses set mIsLoading to ignore clicks and
 * mAnimateFilterLayout to switch the animations off. The view fields are filled by the binding
 * class, so onViewCreated and the show and hide methods need binding to have happened first.
 */
package com.dordaren.fragments.consumer.store;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;

public abstract class AbstractStoresFilterFragment extends Fragment {
    @BindView(R.id.filter_general_button)
    ImageButton mFilterGeneralButton;

    @BindView(R.id.filter_general_label)
    TextView mFilterGeneralLabel;

    @BindView(R.id.filter_chain_button)
    ImageButton mFilterChainButton;

    @BindView(R.id.filter_chain_label)
    TextView mFilterChainLabel;

    @BindView(R.id.filter_indep_button)
    ImageButton mFilterIndepButton;

    @BindView(R.id.filter_indep_label)
    TextView mFilterIndepLabel;

    @BindView(R.id.filter_supermarket_button)
    ImageButton mFilterSupermarketButton;

    @BindView(R.id.filter_supermarket_label)
    TextView mFilterSupermarketLabel;

    @BindView(R.id.filter_bar_layout)
    View mFilterBarLayout;

    protected MainActivity mMainActivity;

    private Animation mAnimShow;
    private Animation mAnimHide;

    /**
     * When false, hideFilterLayout and showFilterLayout return at once, so the bar keeps whatever
     * visibility it already has.
     */
    protected boolean mAnimateFilterLayout = true;
    /**
     * While true, all four click handlers return at once, so the category cannot change during a
     * load.
     */
    protected boolean mIsLoading = false;
    protected String mLastUsedFilter;
    /**
     * Set by both animations' start callbacks and cleared by their end callbacks; show and hide
     * each refuse to start while it is true, so a hide never cuts into a running show, or the
     * reverse.
     */
    private boolean mAnimationStarted = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            // The click handlers read and write the category through this host reference.
            mMainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both Animation objects are created once per fragment and reused for every later show and
        // hide.
        mAnimShow = AnimationUtils.loadAnimation(getContext(), R.anim.show_filter_layout);
        mAnimShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimationStarted = true;
                // The bar is made visible as soon as the show animation starts, so it is drawn
                // while it moves in.
                mFilterBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationStarted = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mAnimHide = AnimationUtils.loadAnimation(getContext(), R.anim.hide_filter_layout);
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimationStarted = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationStarted = false;
                // The bar becomes GONE only when the hide animation ends, so it stays drawn while
                // it moves out; showFilterLayout then relies on seeing GONE.
                mFilterBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFilterBarLayout.setClickable(false);
    }

    /**
     * Maps a filter code to one highlighted pair: null or "OPTIBOX" picks the general button, and
     * "INDEP", "CHAINE" and "SUPER" pick their own; every branch deselects the other three.
     * Example: "CHAINE" marks the chain button selected with a red label and greys the other three
     * labels. Any other string matches no branch and leaves the current highlight as it is.
     */
    protected void updateFilter(String filter) {
        if ((filter == null) || "OPTIBOX".equals(filter)) {
            selectFilter(true, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(false, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(false, mFilterChainButton, mFilterChainLabel);
            selectFilter(false, mFilterSupermarketButton, mFilterSupermarketLabel);
        } else if ("INDEP".equals(filter)) {
            selectFilter(false, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(true, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(false, mFilterChainButton, mFilterChainLabel);
            selectFilter(false, mFilterSupermarketButton, mFilterSupermarketLabel);
        } else if ("CHAINE".equals(filter)) {
            selectFilter(false, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(false, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(true, mFilterChainButton, mFilterChainLabel);
            selectFilter(false, mFilterSupermarketButton, mFilterSupermarketLabel);
        } else if ("SUPER".equals(filter)) {
            selectFilter(false, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(false, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(false, mFilterChainButton, mFilterChainLabel);
            selectFilter(true, mFilterSupermarketButton, mFilterSupermarketLabel);
        }
    }

    /**
     * The button's selected state drives its own drawable state; the label turns red when selected
     * and dark grey otherwise. A null button or label is skipped on its own, without affecting the
     * other.
     */
    protected void selectFilter(boolean select, ImageButton button, TextView view) {
        // nothing to update once the fragment is no longer attached
        if (!isAdded()) {
            return;
        }

        if (select) {
            if (button != null) {
                button.setSelected(true);
            }
            if (view != null && (getResources() != null)) {
                view.setTextColor(getResources().getColor(R.color.text_color_red));
            }
        } else {
            if (button != null) {
                button.setSelected(false);
            }
            if (view != null && (getResources() != null)) {
                view.setTextColor(getResources().getColor(R.color.grey_darker));
            }
        }
    }

    /**
     * All four handlers keep the same order: store the category, read it back with getFilter so
     * the highlight shows what the activity actually holds, then notify the subclass. The general
     * button stores null, which updateFilter shows as the general choice.
     */
    @OnClick(R.id.filter_general_button)
    void onClickGeneral() {
        if (mIsLoading) return;

        mMainActivity.setCategoryFilter(null);
        updateFilter(mMainActivity.getFilter());
        onFilterSelected();
    }

    @OnClick(R.id.filter_indep_button)
    void onClickIndep() {
        if (mIsLoading) return;

        mMainActivity.setCategoryFilter("INDEP");
        updateFilter(mMainActivity.getFilter());
        onFilterSelected();
    }

    @OnClick(R.id.filter_chain_button)
    void onClickChain() {
        if (mIsLoading) return;

        mMainActivity.setCategoryFilter("CHAINE");
        updateFilter(mMainActivity.getFilter());
        onFilterSelected();
    }

    @OnClick(R.id.filter_supermarket_button)
    void onClickSupermarket() {
        if (mIsLoading) return;

        mMainActivity.setCategoryFilter("SUPER");
        updateFilter(mMainActivity.getFilter());
        onFilterSelected();
    }


    /**
     * Runs only when animation is on, no animation is running and the bar is VISIBLE; the end
     * callback of mAnimHide then sets it to GONE.
     */
    protected void hideFilterLayout() {
        if (!mAnimateFilterLayout) return;
        if (mAnimationStarted) return;
        if (mFilterBarLayout.getVisibility() != View.VISIBLE) return;

        mFilterBarLayout.startAnimation(mAnimHide);
    }

    /**
     * Starts only from GONE; because the start callback sets VISIBLE at once, repeated calls while
     * it runs are also refused.
     */
    protected void showFilterLayout() {
        if (!mAnimateFilterLayout) return;
        if (mAnimationStarted) return;
        if (mFilterBarLayout.getVisibility() != View.GONE) return;

        mFilterBarLayout.startAnimation(mAnimShow);
    }

    /**
     * Called after each accepted click, once the highlight already matches the activity's filter.
     */
    protected abstract void  onFilterSelected();
    protected abstract void updateFilterIfNeeded();
}
