/*
 * Shows a tab strip with one LocationTabFragment per title in tabTitles, switched through a
 * ViewPager. onViewCreated binds the views and then calls showContent, which hides the retry and
 * progress views and builds the pager from the current titles. bindViews must run first because
 * showContent uses the fields it fills. currentFragment and currentTitle track the selected page:
 * the page listener refreshes the page being left, moves both fields to the new page, and reports
 * the title to titleListener when one is set.
 */
package com.mibelor.naos.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.naos.ui.presenter.LocationAndVipPresenter;
import com.galtenor.kxqp.ui.widget.ProgressWheel;
import com.google.android.material.tabs.TabLayout;
import com.calsatra.android.R;
import com.calsatra.android.pager.TabPagerAdapter;
import com.calsatra.android.base.BaseFragment;
import com.calsatra.android.listener.TitleChangeListener;
import com.calsatra.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationAndVipFragment extends BaseFragment implements View.OnClickListener,
        LocationAndVipPresenter.View2 {
    /**
     * Holds string resource ids, not text; by position, each becomes a tab label and the index of
     * its LocationTabFragment.
     */
    List<Integer> tabTitles = Arrays.asList(R.string.tab_locations, R.string.tab_videos, R.string.tab_games);

    private Fragment currentFragment;
    private String currentTitle;
    private TitleChangeListener titleListener;
    private TabPagerAdapter pagerAdapter;

    private View tabDividerOne;
    private View tabDividerTwo;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressWheel progressWheel;
    private View tryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.frg_locations_and_vip, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        showContent();
    }

    private void showContent() {
        tryView.setVisibility(View.GONE);
        hideProgress();
        setTabTitles(tabTitles);
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) ViewUtils.findView(R.id.viewPager, view);
        tabLayout = view.findViewById(R.id.tabs);
        tabDividerOne = view.findViewById(R.id.v_tab_divider1);
        tabDividerTwo = view.findViewById(R.id.v_tab_divider2);
        progressWheel = (ProgressWheel) ViewUtils.findView(R.id.progress_bar, view);
        tryView = view.findViewById(R.id.tv_try);
        ViewUtils.bindClick(tryView, this, "click_failure_retray");
    }

    private void setupViewPager(final List<Integer> tabTitles) {
        List<String> tagList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        int fragmentSize = tabTitles.size();
        for (int i = 0; i < fragmentSize; i++) {
            Integer strId = tabTitles.get(i);
            // Each fragment gets its loop index i, so fragment 0 goes with the first title.
            Fragment fragment = LocationTabFragment.newInstance(i);
            fragmentList.add(fragment);
            tagList.add(getString(strId));
        }
        // Because the pager starts on the first page, currentFragment and currentTitle point at
        // page 0 before any selection event fires; with an empty list both keep their previous
        // values.
        if (!tagList.isEmpty()) {
            currentFragment = fragmentList.get(0);
            currentTitle = tagList.get(0);
        }
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragmentList, tagList, getContext());
        viewPager.setAdapter(pagerAdapter);
        // With the three default titles the limit is 2, so every tab's fragment is kept off screen
        // instead of being rebuilt.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates the tabs from the adapter, so the custom item view is applied
        // afterwards and its text is set from the same resource ids.
        int tabSize = tabLayout.getTabCount();
        for (int i = 0; i < tabSize; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.location_and_vip_tab_item);
                if (tab.getCustomView() != null) {
                    View tabItemView = tab.getCustomView().findViewById(R.id.item);
                    if (tabItemView instanceof TextView) {
                        ((TextView) tabItemView).setText(this.tabTitles.get(i));
                    }
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The refresh runs before currentFragment is reassigned, so it reaches the page
                // being left, not the one just selected.
                refreshCurrentFragment();
                currentFragment = pagerAdapter.getFragment(position);
                // onShown is called only when this check passes and the new page is a
                // LocationTabFragment.
                if (com.github.shadowsocks.preference.b.a_4.v()) {
                    if (currentFragment instanceof LocationTabFragment) {
                        ((LocationTabFragment) currentFragment).onShown();
                    }
                }
                currentTitle = getString(tabTitles.get(position));
                if (titleListener != null) {
                    titleListener.onTitleChanged(currentTitle);
                }
                // Position 0 shows only the second divider, position 2 only the first, and
                // position 1 hides both.
                tabDividerOne.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
                tabDividerTwo.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    public void refreshCurrentFragment() {
        if (currentFragment != null) {
            ((LocationTabFragment) currentFragment).refresh();
        }
    }

    @Override
    public void onClick(View view) {
        // String.valueOf turns a missing tag into "null", which the switch sends to default
        // instead of throwing.
        String source = String.valueOf(view.getTag(ViewUtils.getTagKey()));
        switch (source) {
            case "click_failure_retray":
                break;
            case "click_more_cate":
                break;
            default:
                break;
        }
    }


    public void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }


    public void setTabTitles(List<Integer> tabTitles) {
        // The field is replaced before the pager is built because setupViewPager reads tab labels
        // from this field, while page titles come from the argument.
        this.tabTitles = tabTitles;
        setupViewPager(tabTitles);
    }




    @Override
    public void onAttach(Context context) {
        // The presenter is given this fragment as its View2 before super.onAttach runs; the new
        // instance is not stored here.
        new LocationAndVipPresenter(this);
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
