/*
 * Shows a six-page tutorial in a swipeable ViewPager, where each page is a TraderTutorialFragment
 * built with its own image, text and button drawable. Every page gets this activity as its
 * listener. A page button calls onNextButtonClicked to move forward one page, or, on the last
 * page, onValidateButtonClicked to close the screen. Back steps the pager one page to the left and
 * only leaves the activity from the first page. The adapter and onNextButtonClicked both read
 * PAGE_COUNT, so adding a page means changing that constant and adding a branch in getItem.
 */
package com.dordaren.activities.consumer.tutorials;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.tutorial.TraderTutorialFragment;

public class TraderTutorialActivity extends DordarenActivity implements TraderTutorialFragment.TraderTutorialFragmentInterface {

    // region Constants *****************************

    private final int PAGE_COUNT = 6;

    // endregion

    // region Views *******************************************

    @BindView(R.id.trader_tutorial_view_pager) ViewPager mViewPager;

    // endregion

    // region Adapter ******************************************

    private PagerAdapter mPagerAdapter;

    // endregion

    // region Lifecycle ***********************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trader_tutorial);
        // Binding must come after setContentView, because it looks up the pager in the inflated
        // layout; mViewPager is null until this call.
        ButterKnife.bind(this);

        // FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of
        // the others, rather than holding all six at once.
        mPagerAdapter = new TraderTutorialFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // On the first page the base back behaviour runs and leaves the tutorial; on any later
        // page, for example page 3, back moves to page 2 instead.
        if (mViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    // endregion

    // region TraderTutorialFragmentInterface ****************************************

    @Override
    public void onNextButtonClicked() {
        // Moves forward only while a next page exists: on page 4, 4 + 1 = 5 < 6 scrolls with
        // animation to page 5; on page 5, 6 is not below 6, so nothing happens.
        if (mViewPager.getCurrentItem() + 1 < PAGE_COUNT) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void onValidateButtonClicked() {
        // Calls the superclass back handling directly and skips this class's onBackPressed, so the
        // screen closes from the last page instead of stepping back one page.
        super.onBackPressed();
    }

    // endregion

    // region Nested classes **************************************************

    public class TraderTutorialFragmentAdapter extends FragmentStatePagerAdapter {

        public TraderTutorialFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions 0 to 5 each build one page. Only position 5 uses the check drawable and
            // passes true; the others use the next drawable and false.
            TraderTutorialFragment fragment = null;

            if (position == 0) {
                fragment = TraderTutorialFragment.newInstance(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_01),
                        getString(R.string.trader_tutorial_part_one),
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_next_button),
                        false);
                // Setting the listener on each new fragment routes its button clicks back to
                // onNextButtonClicked or onValidateButtonClicked in this activity.
                fragment.setListener(TraderTutorialActivity.this);
            } else if (position == 1) {
                fragment = TraderTutorialFragment.newInstance(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_02),
                        getString(R.string.trader_tutorial_part_two),
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_next_button),
                        false);
                fragment.setListener(TraderTutorialActivity.this);
            } else if (position == 2) {
                fragment = TraderTutorialFragment.newInstance(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_03),
                        getString(R.string.trader_tutorial_part_three),
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_next_button),
                        false);
                fragment.setListener(TraderTutorialActivity.this);
            } else if (position == 3) {
                fragment = TraderTutorialFragment.newInstance(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_04),
                        getString(R.string.trader_tutorial_part_four),
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_next_button),
                        false);
                fragment.setListener(TraderTutorialActivity.this);
            } else if (position == 4) {
                fragment = TraderTutorialFragment.newInstance(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_05),
                        getString(R.string.trader_tutorial_part_five),
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_next_button),
                        false);
                fragment.setListener(TraderTutorialActivity.this);
            } else if (position == 5) {
                fragment = TraderTutorialFragment.newInstance(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_06),
                        getString(R.string.trader_tutorial_part_six),
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.trader_tutorial_check_button),
                        true);
                fragment.setListener(TraderTutorialActivity.this);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    // endregion
}
