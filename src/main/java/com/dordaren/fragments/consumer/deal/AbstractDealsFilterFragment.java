/*
 * Base fragment for a bar of five category filter buttons, each with a label, of which it
 * highlights one, and which it slides in and out with animations. A click passes a category code
 * to the host MainActivity, reads the activity's current filter back, repaints the buttons from
 * that value, then calls the subclass hook onFilterSelected. The show and hide animations share
 * mAnimationStarted, so neither starts while the other runs. Their listeners set the bar's
 * visibility, and the fields they use are filled by AbstractDealsFilterFragment_ViewBinding from
 * the inflated view.
 */
package com.dordaren.fragments.consumer.deal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;

public abstract class AbstractDealsFilterFragment extends Fragment {

    /**
     * Container whose visibility the two animations switch between VISIBLE and GONE.
     */
    @BindView(R.id.filter_bar_layout)
    View mFilterBarLayout;

    /**
     * Each button and label pair below is repainted together by selectFilter.
     */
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
    @BindView(R.id.filter_optibox_button)
    ImageButton mFilterOptiBoxButton;
    @BindView(R.id.filter_optibox_label)
    TextView mFilterOptiBoxLabel;

    /**
     * Both animations are loaded once in onCreate and reused on every show or hide.
     */
    private Animation mAnimShow;
    private Animation mAnimHide;

    /**
     * True from the start until the end of either animation, so that a second animation cannot
     * begin over a running one.
     */
    private boolean mAnimationStarted = false;

    /**
     * Set only when the host is a MainActivity, and the five click handlers call it without a
     * check, so they need such a host.
     */
    protected MainActivity mMainActivity;

    protected String mLastUsedFilter;

    /**
     * When false, showFilterLayout and hideFilterLayout return at once and leave the bar as it is.
     */
    protected boolean mAnimateFilterLayout = true;
    /**
     * While true, all five click handlers ignore the click, so the selection cannot change.
     */
    protected boolean mIsLoading = false;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnimShow = AnimationUtils.loadAnimation(getContext(), R.anim.show_filter_layout);
        // The bar is made visible as soon as the show animation starts, so it can be seen sliding
        // in.
        mAnimShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                mAnimationStarted = true;
                mFilterBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                mAnimationStarted = false;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                // Nothing
            }
        });

        mAnimHide = AnimationUtils.loadAnimation(getContext(), R.anim.hide_filter_layout);
        // GONE is set only when the hide animation ends, so the bar stays on screen while it
        // animates out. That GONE state is what showFilterLayout checks for.
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                mAnimationStarted = true;
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                mAnimationStarted = false;
                mFilterBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                // Nothing
            }
        });

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the container is made non-clickable, and the listeners the binding put on the
        // buttons are not touched.
        mFilterBarLayout.setClickable(false);

    }

    /**
     * Maps a filter code to exactly one highlighted button: null selects general, and "INDEP",
     * "CHAINE", "SUPER" and "OPTIBOX" select their own buttons. For example, "SUPER" paints the
     * supermarket pair red and the other four grey. Any other string matches no branch and leaves
     * all five as they were.
     */
    protected void updateFilter(final String filter) {
        if (filter == null) {
            selectFilter(true, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(false, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(false, mFilterChainButton, mFilterChainLabel);
            selectFilter(false, mFilterSupermarketButton, mFilterSupermarketLabel);
            selectFilter(false, mFilterOptiBoxButton, mFilterOptiBoxLabel);

        } else if ("INDEP".equals(filter)) {
            selectFilter(false, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(true, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(false, mFilterChainButton, mFilterChainLabel);
            selectFilter(false, mFilterSupermarketButton, mFilterSupermarketLabel);
            selectFilter(false, mFilterOptiBoxButton, mFilterOptiBoxLabel);

        } else if ("CHAINE".equals(filter)) {
            selectFilter(false, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(false, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(true, mFilterChainButton, mFilterChainLabel);
            selectFilter(false, mFilterSupermarketButton, mFilterSupermarketLabel);
            selectFilter(false, mFilterOptiBoxButton, mFilterOptiBoxLabel);

        } else if ("SUPER".equals(filter)) {
            selectFilter(false, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(false, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(false, mFilterChainButton, mFilterChainLabel);
            selectFilter(true, mFilterSupermarketButton, mFilterSupermarketLabel);
            selectFilter(false, mFilterOptiBoxButton, mFilterOptiBoxLabel);

        } else if ("OPTIBOX".equals(filter)) {
            selectFilter(false, mFilterGeneralButton, mFilterGeneralLabel);
            selectFilter(false, mFilterIndepButton, mFilterIndepLabel);
            selectFilter(false, mFilterChainButton, mFilterChainLabel);
            selectFilter(false, mFilterSupermarketButton, mFilterSupermarketLabel);
            selectFilter(true, mFilterOptiBoxButton, mFilterOptiBoxLabel);

        }

    }

    /**
     * Does nothing unless the fragment is added, because it needs resources. A null button or
     * label is skipped on its own. Selected means the button's selected state plus red text, and
     * otherwise the state is cleared and the text is grey_darker.
     */
    protected void selectFilter(final boolean selected, ImageButton button, TextView label) {
        if (!isAdded()) {
            return;
        }

        if (selected) {
            if (button != null) {
                button.setSelected(true);
            }
            if (label != null && getResources() != null) {
                label.setTextColor(getResources().getColor(R.color.text_color_red));
            }

        } else {
            if (button != null) {
                button.setSelected(false);
            }
            if (label != null && getResources() != null) {
                label.setTextColor(getResources().getColor(R.color.grey_darker));
            }
        }

    }

    /**
     * A null category means no category. The buttons are repainted from what getFilter returns
     * rather than from the clicked code, so the highlight follows the activity's state. The
     * subclass is told only after that.
     */
    @OnClick(R.id.filter_general_button)
    void onClickGeneral() {
        if (mIsLoading) {
            return;
        }

        final String filterCategory = null;
        mMainActivity.setCategoryFilter(filterCategory);

        final String filter = mMainActivity.getFilter();
        updateFilter(filter);

        onFilterSelected();
    }

    /**
     * Same steps as onClickGeneral with the code "INDEP".
     */
    @OnClick(R.id.filter_indep_button)
    void onClickIndep() {
        if (mIsLoading) {
            return;
        }

        final String filterCategory = "INDEP";
        mMainActivity.setCategoryFilter(filterCategory);

        final String filter = mMainActivity.getFilter();
        updateFilter(filter);

        onFilterSelected();
    }

    /**
     * Same steps with "CHAINE", which updateFilter maps to the chain button.
     */
    @OnClick(R.id.filter_chain_button)
    void onClickChain() {
        if (mIsLoading) {
            return;
        }

        final String filterCategory = "CHAINE";
        mMainActivity.setCategoryFilter(filterCategory);

        final String filter = mMainActivity.getFilter();
        updateFilter(filter);

        onFilterSelected();
    }

    /**
     * Same steps with "SUPER", the supermarket button.
     */
    @OnClick(R.id.filter_supermarket_button)
    void onClickSupermarket() {
        if (mIsLoading) {
            return;
        }

        final String filterCategory = "SUPER";
        mMainActivity.setCategoryFilter(filterCategory);

        final String filter = mMainActivity.getFilter();
        updateFilter(filter);

        onFilterSelected();
    }

    /**
     * Same steps with "OPTIBOX", the last of the five.
     */
    @OnClick(R.id.filter_optibox_button)
    void onClickOptiBox() {
        if (mIsLoading) {
            return;
        }

        final String filterCategory = "OPTIBOX";
        mMainActivity.setCategoryFilter(filterCategory);

        final String filter = mMainActivity.getFilter();
        updateFilter(filter);

        onFilterSelected();
    }

    /**
     * Called after each accepted click, once the activity holds the new category and the buttons
     * are repainted.
     */
    protected abstract void onFilterSelected();

    protected abstract void updateFilterIfNeeded();

    /**
     * Starts the hide animation only when animation is enabled, none is running and the bar is
     * VISIBLE. A call made during the show animation is dropped, not queued.
     */
    protected void hideFilterLayout() {
        if (!mAnimateFilterLayout) {
            return;
        }
        if (mAnimationStarted) {
            return;
        }
        if (mFilterBarLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        mFilterBarLayout.startAnimation(mAnimHide);
    }

    /**
     * The mirror of hideFilterLayout, which starts only from GONE. A bar left INVISIBLE passes
     * neither check, so neither method moves it.
     */
    protected void showFilterLayout() {
        if (!mAnimateFilterLayout) {
            return;
        }
        if (mAnimationStarted) {
            return;
        }
        if (mFilterBarLayout.getVisibility() != View.GONE) {
            return;
        }

        mFilterBarLayout.startAnimation(mAnimShow);
    }

}
