/*
 * Hosts four deal lists under tabs, using three parallel arrays built in onAttach (tab titles,
 * child fragments and tracking tags) that share one index per tab. onViewCreated creates the tabs
 * in array order. Selecting a tab swaps the matching child into the container and sends its tag.
 * An optional page argument picks the starting tab. The add button shows a blocking progress
 * dialog, fetches the store's EAN group, then starts CreateDealActivity for a result with that
 * group.
 */
package com.dordaren.fragments.business.deals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dordaren.Application;
import com.dordaren.activities.business.CreateDealActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment is the global view for the different possible states of deals (current, futur, past and recurrent promos)
 */
public class DealsWrapperFragment extends Fragment {
  /**
   * Bundle key holding the index of the tab to open first.
   */
  private static final String POS_ARG = "pos_arg";

  @BindView(R.id.sliding_tabs)
  TabLayout tabLayout;

  @BindView(R.id.fragment_container)
  FrameLayout frameLayout;

  @BindView(R.id.fab_add)
  FloatingActionButton addButton;

  private Unbinder mUnbinder;

  /**
   * promosFragments, nameFragments and mixPanelTags must keep the same order and length, because
   * one tab position indexes all three.
   */
  private Fragment[] promosFragments;
  private String[] nameFragments;
  private String[] mixPanelTags;
  private static final String TRACK_ADD_PROMO = "A - Add";

  /**
   * Created anew on each add click and dismissed by whichever callback of the EAN request runs.
   */
  ProgressDialog mProgressDialog;
  private static final String TRACK_DISPLAY_CURRENT = "D - Deals owner";
  private static final String TRACK_DISPLAY_NEXT = "D - Next";
  private static final String TRACK_DISPLAY_PREVIOUS = "D - Previous";
  private static final String TRACK_DISPLAY_RECURRENT = "D - Recurrent";

  public DealsWrapperFragment() {
  }

  public static DealsWrapperFragment newInstance() {
    DealsWrapperFragment fragment = new DealsWrapperFragment();
    return fragment;
  }

  /**
   * page is a tab index from 0 to 3; a value of 4 or more falls back to the first tab.
   */
  public static DealsWrapperFragment newInstance(int page) {
    DealsWrapperFragment fragment = new DealsWrapperFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(POS_ARG, page);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title is set on every resume, so it is restored when returning from another screen.
    getActivity().setTitle(getString(R.string.title_promos_warper_fragment));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_promos_wraper, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come first, because the tab code below uses tabLayout; the unbinder is kept for
    // onDestroyView.
    mUnbinder = ButterKnife.bind(this, view);

    // Init tab name
    for (String name : nameFragments) {
      // Tabs are added in array order, so a tab's position equals its index in the arrays.
      tabLayout.addTab(tabLayout.newTab().setText(name));
    }

    // Listener for changing fragment regarding the selected tab
    tabLayout.addOnTabSelectedListener(
        new TabLayout.OnTabSelectedListener() {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            replaceFragment(promosFragments[tab.getPosition()]);
            Mixpanel.sendTracking(mixPanelTags[tab.getPosition()],null);

          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {
          }

          @Override
          public void onTabReselected(TabLayout.Tab tab) {
          }
        });

    // Init fragment for the requested tab, current promos by default
    if (getArguments() != null) {
      // Trace: with arg 2, select() on tab 2 fires the listener, which shows PreviousDealsFragment
      // and sends "D - Previous". With arg 0, the first tab is already selected when it is added,
      // so no selection event fires and the code must replace the fragment itself.
      int arg = getArguments().getInt(POS_ARG, 0);
      if (arg < promosFragments.length) {
        // For a tab other than the first, select() fires the listener above, which replaces
        // the fragment and sends the tag.
        tabLayout.getTabAt(arg).select();
        if (arg == 0) {
          replaceFragment(promosFragments[arg]);
          Mixpanel.sendTracking(mixPanelTags[arg],null);
        }
      } else {
        // Out-of-range page: tab 0 is already selected, so only the fragment swap and tracking are
        // needed.
        replaceFragment(promosFragments[0]);
        Mixpanel.sendTracking(mixPanelTags[0],null);
      }
    } else {
      replaceFragment(promosFragments[0]);
      Mixpanel.sendTracking(mixPanelTags[0],null);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound views so the fragment does not keep them past the view's lifetime.
    mUnbinder.unbind();
  }

  @OnClick(R.id.fab_add)
  void onCreatePromo() {
    Mixpanel.sendTracking(TRACK_ADD_PROMO, null);
    // The current-fragment update happens only when the host is a MainActivity.
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).setCurrentFragment(R.id.container_fragment);
    }
    mProgressDialog = new ProgressDialog(getActivity());
    // The dialog cannot be cancelled, so the user waits until the EAN request answers either way.
    mProgressDialog.setCancelable(false);
    mProgressDialog.setMessage("");
    mProgressDialog.show();
    getEanGroup();
  }

  private void getEanGroup() {
    Application.getRestClient().getEanService().getEanGroup(Session.getStoreId()).enqueue(new Callback<EANGroupModel>() {
      @Override
      public void onResponse(Call<EANGroupModel> call, Response<EANGroupModel> response) {
        // The dismissal is skipped once the fragment is detached.
        if (mProgressDialog != null && isAdded()) {
          mProgressDialog.dismiss();
        }
        if (response.isSuccessful()) {
          onGetEanGroupSuccess(response.body());
        } else if (response.code() == 401) {
          Application.logOut(true);
        } else {
          onGetEanGroupFailure(WSResponseHelper.getErrorModel(response));
        }
      }

      @Override
      public void onFailure(Call<EANGroupModel> call, Throwable t) {
        if (mProgressDialog != null && isAdded()) {
          mProgressDialog.dismiss();
        }
        if (t instanceof IOException) {
          Application.makeToast(R.string.error_network_problem);
        } else {
          Application.makeToast(R.string.error_unexpected_behavior);
        }
      }
    });
  }

  private void onGetEanGroupSuccess(EANGroupModel response) {
    if (isAdded()) {
      // Started from the fragment, so the result returns to this fragment under
      // CREATE_DEAL_REQUEST_CODE.
      startActivityForResult(CreateDealActivity.newStartIntent(getActivity(), null, false, false, response), CreateDealActivity.CREATE_DEAL_REQUEST_CODE);
    }
  }

  private void onGetEanGroupFailure(ErrorModel error) {
    if (error != null && error.getError() != null && !error.getError().equals("")) {
      Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
    } else {
      Application.makeToast(R.string.error_unexpected_behavior);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Rebuilt on each attach, so every attach gets fresh child fragment instances.
    nameFragments = new String[]{getString(R.string.title_current_promo), getString(R.string.title_futur_promo),
        getString(R.string.title_past_promo), getString(R.string.title_recurence_promo)};
    promosFragments = new Fragment[]{CurrentDealsFragment.newInstance(), PlannedDealsFragment.newInstance(),
        PreviousDealsFragment.newInstance(), RecurrentDealsFragment.newInstance()};
    mixPanelTags = new String[]{TRACK_DISPLAY_CURRENT, TRACK_DISPLAY_NEXT, TRACK_DISPLAY_PREVIOUS, TRACK_DISPLAY_RECURRENT};

  }

  private void replaceFragment(Fragment fragment) {
    // commit() only schedules the swap, which runs later on the main thread; whatever child was in
    // the container is removed.
    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
  }
}
