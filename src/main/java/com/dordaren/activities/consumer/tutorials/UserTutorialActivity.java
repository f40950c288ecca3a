/*
 * Runs a four-page onboarding tutorial in a ViewPager with a spring dots indicator, and each page
 * is a UserTutorialFragment chosen by its position. When the last page is selected, a button and a
 * text link appear. Each click sends a tracking event, returns RESULT_OK with a boolean extra that
 * tells the caller whether to launch sponsoring, and finishes. Back only steps to the previous
 * page, so those two clicks are the only ways out that this class sets up.
 */
package com.dordaren.activities.consumer.tutorials;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.tutorials.UserTutorialFragment;
import com.dordaren.network.Mixpanel;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class UserTutorialActivity extends DordarenActivity {

    // region Constants

    private final int PAGE_COUNT = 4;
    public static final int USER_TUTORIAL_REQUEST = 20;

    // endregion Constants

    // region Views

    @BindView(R.id.user_tutorial_view_pager) ViewPager mViewPager;
    @BindView(R.id.user_tutorial_indicator) SpringDotsIndicator mPageIndicator;
    @BindView(R.id.user_tutorial_bt) Button mSponsoringButton;
    @BindView(R.id.user_tutorial_tv) TextView mDealsTextView;

    // endregion Views

    // region Adapter

    private PagerAdapter mPagerAdapter;

    // endregion Adapter

    // region View pager change listener

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Position 3 is the last page (PAGE_COUNT - 1). Leaving it hides both actions again,
            // so they show only on that page. The callback fires on page changes and not for the
            // starting page, so on launch these views keep the visibility set in the layout.
            if (position == 3) {
                mSponsoringButton.setVisibility(View.VISIBLE);
                mDealsTextView.setVisibility(View.VISIBLE);
            } else {
                mSponsoringButton.setVisibility(View.GONE);
                mDealsTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // endregion View pager change listener

    View.OnClickListener onClickButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The true extra tells the caller to launch sponsoring. The result is set before
            // finish so that the caller receives it.
            Mixpanel.sendTracking("A - I win my dish", null);

            Intent intent = new Intent();
            intent.putExtra("shouldLaunchSponsoring", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener onClickTextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Mixpanel.sendTracking("A - I want to see promotions", null);

            Intent intent = new Intent();
            // Uses the same result code as the button but with the extra set to false, so the
            // caller can tell the two choices apart only by this boolean.
            intent.putExtra("shouldLaunchSponsoring", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    // region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tutorial);
        ButterKnife.bind(this);

        mSponsoringButton.setOnClickListener(onClickButtonListener);
        mDealsTextView.setOnClickListener(onClickTextViewListener);

        mPagerAdapter = new UserTutorialFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The change listener is added after setAdapter, and the indicator is attached once the
        // pager already has its pages.
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onBackPressed() {

        if (mViewPager.getCurrentItem() == 0) {
            // Back does not leave the tutorial from the first page
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    // endregion Lifecycle

    // region Nested classes

    public class UserTutorialFragmentAdapter extends FragmentStatePagerAdapter {

        public UserTutorialFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets its own fragment; with a PAGE_COUNT of 4 the pager asks for
            // positions 0 to 3.
            return UserTutorialFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    // endregion Nested classes
}
