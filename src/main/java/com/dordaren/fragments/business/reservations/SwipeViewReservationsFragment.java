/*
 * Hosts a two-tab pager of current reservations and reservation history inside the shared
 * swipe-view layout. onCreateView binds the views, installs the inner adapter on the child
 * fragment manager and links the tab strip to the pager. It also hides the deals search bar, which
 * this screen does not use. The adapter records the page-0 fragment it creates in
 * mReservationsFragment, and onActivityResult forwards results to it so the reservations page
 * receives results routed to this host.
 */
package com.dordaren.fragments.business.reservations;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.astuetz.PagerSlidingTabStrip;
import com.dordaren.consumer.R;

public class SwipeViewReservationsFragment extends Fragment
{
  private static final int PAGE_COUNT = 2;

  private Unbinder                  mUnbinder;
  /**
   * Set only by the adapter when it builds page 0; while it is still null, activity results are
   * not forwarded to any page.
   */
  private ReservationsFragment      mReservationsFragment;

  public SwipeViewReservationsFragment() {}

  public static SwipeViewReservationsFragment newInstance()
  {
    SwipeViewReservationsFragment fragment = new SwipeViewReservationsFragment();
    return fragment;
  }

  @BindView(R.id.pager_store_fragment)
  ViewPager mViewPager;

  @BindView(R.id.search_deals_bar_layout)
  LinearLayout mSearchDealsBarLayout;

  @BindView(R.id.tabs)
  PagerSlidingTabStrip mPagerSlidingTabStrip;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_swipe_view, container, false);
    mUnbinder = ButterKnife.bind(this, rootView);

    // Using the child fragment manager ties the page fragments to this fragment's lifecycle rather
    // than to the activity's.
    mViewPager.setAdapter(new ReservationsFragmentPageAdapter(getChildFragmentManager()));
    mViewPager.setPageMargin(4);
    mPagerSlidingTabStrip.setShouldExpand(true);
    mPagerSlidingTabStrip.setViewPager(mViewPager);
    mPagerSlidingTabStrip.setIndicatorColorResource(R.color.color_theme_app);

    mSearchDealsBarLayout.setVisibility(View.GONE);

    return rootView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Nulls the bound view fields once the view is gone; the binding object throws if unbind runs
    // a second time.
    mUnbinder.unbind();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    if(mReservationsFragment != null)
    {
      // Passes the request and result codes through unchanged, so the page fragment sees the same
      // values this fragment received.
      mReservationsFragment .onActivityResult(requestCode, resultCode, data);
    }

  }

  private class ReservationsFragmentPageAdapter extends FragmentPagerAdapter
  {

    /**
     * Resolved when the adapter is constructed, which happens in onCreateView while the fragment
     * is attached, so getString has a context; the array index matches the getItem position.
     */
    private final String[] mTitles = { getString(R.string.swipe_view_reservations_tab_reservations), getString(R.string.swipe_view_reservations_tab_history) };

    public ReservationsFragmentPageAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
      return mTitles[position];
    }

    @Override
    public int getCount()
    {
      return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position)
    {
      // With PAGE_COUNT at 2 the pager only asks for positions 0 and 1.
      if (position == 0)
      {
        mReservationsFragment = ReservationsFragment.newInstance();
        return mReservationsFragment ;
      }
      else if (position == 1)
      {
        return ReservationsHistoryFragment.newInstance();
      }

      return null;
    }
  }
}
