/*
 * Hosts the cart and the order history as two swipeable tabs. onCreateView inflates the layout and
 * binds its views. It then attaches a pager adapter built on the child fragment manager, links the
 * tab strip to the pager and hides the search bar. The adapter creates a new page fragment
 * whenever one is requested and takes the tab titles from two string resources, so the length of
 * the title array sets the page count.
 */
package com.dordaren.fragments.consumer.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.astuetz.PagerSlidingTabStrip;
import com.dordaren.consumer.R;

public class SwipeViewOrderFragment extends Fragment {

    @BindView(R.id.pager_store_fragment)
    ViewPager m_ViewPager;

    @BindView(R.id.search_deals_bar_layout)
    LinearLayout mSearchDealsBarLayout;

    private Unbinder mUnbinder;

    public static SwipeViewOrderFragment newInstance() {
        Bundle bundle = new Bundle();
        SwipeViewOrderFragment swipeViewOrderFragment = new SwipeViewOrderFragment();
        swipeViewOrderFragment.setArguments(bundle);
        return swipeViewOrderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_swipe_view, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Uses the child manager so that the pages belong to this fragment rather than to the
        // activity.
        m_ViewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        m_ViewPager.setPageMargin(4);

        // Found directly because it is not a bound field; expanding makes the tabs fill the
        // strip's width.
        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setViewPager(m_ViewPager);
        tabs.setIndicatorColorResource(R.color.color_theme_app);

        mSearchDealsBarLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        m_ViewPager.getCurrentItem();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    private class PageAdapter extends FragmentStatePagerAdapter {

        /**
         * Resolved when the adapter is built, which needs the fragment to be attached to reach its
         * resources.
         */
        private final String[] m_titles = {
                getString(R.string.title_cart),
                getString(R.string.title_history_order)
        };

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Positions 0 and 1 follow the order of the titles; any other index falls back to the
            // cart page.
            switch (i) {
                case 0:
                    return CartFragment.newInstance();
                case 1:
                    return CartHistoryFragment.newInstance();
            }
            return CartFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be 0 or 1, or the array access throws.
            return m_titles[position];
        }

        @Override
        public int getCount() {
            return m_titles.length;
        }
    }
}
