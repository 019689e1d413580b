/*
 * Base for screens built from a toolbar, a ViewPager and a TabLayout, whose pages are BaseFragment
 * instances added through addTab or addFragment after onCreate has created pagerAdapter. fragments
 * and fragmentTitles are the lists handed to the adapter, and each addition notifies it. Selecting
 * a page calls onTabSelected, which by default clears the highlight of getCurrentFile on the
 * fragments at indexes 1 and 2. refreshFragment uses the same indexes, 1 for music files and 2 for
 * all others.
 */
package com.music.free.musify.activities.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.music.free.musify.R;
import com.music.free.musify.adapters.PagerAdapter;
import com.music.free.musify.converter.FragmentFactory;
import com.music.free.musify.fragments.BaseFragment;
import com.music.free.musify.models.MediaFile;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabActivity extends BaseActivity {
    /**
     * Main views
     */
    protected Toolbar toolbar;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    /**
     * Pager adapter
     */
    protected PagerAdapter pagerAdapter;
    /**
     * Fragments
     */
    protected final List<BaseFragment> fragments = new ArrayList<>();
    protected final List<String> fragmentTitles = new ArrayList<>();

    /**
     * Subclasses must call addTab only after this runs, because addFragment uses pagerAdapter,
     * which is null until here. The layout from getLayoutId must contain views with the ids
     * toolbar, container and tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content view
        setContentView(getLayoutId());
        // find views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // initialize adapter
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, fragmentTitles);
        // pager
        viewPager = (ViewPager) findViewById(R.id.container);
        // Keeps up to three pages on each side of the current one alive, so with four tabs no
        // fragment is destroyed while switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // tabs
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Only page selection matters here; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // connect tab layout
        tabLayout.setupWithViewPager(viewPager);
    }

    protected abstract int getLayoutId();

    protected void onTabSelected(int position) {
        // remove highlight from previous selected file
        unhighlightFile(getCurrentFile());
    }

    protected abstract MediaFile getCurrentFile();

    /**
     * Returns early for a null file or when either slot holds null. It expects at least three
     * fragments, since it calls get(1) and get(2). The file object is changed in place and then
     * passed to both tabs, so their adapters redraw it.
     */
    protected void unhighlightFile(MediaFile file) {
        if (file == null || fragments.get(1) == null || fragments.get(2) == null)
            return;

        // disable hightlighted option on selected file
        file.setHighlighted(false);
        // update second and third tab
        fragments.get(1).updateFile(file);
        fragments.get(2).updateFile(file);
    }

    public void addFragment(BaseFragment fragment, String title) {
        // add fragment
        fragments.add(fragment);
        fragmentTitles.add(title);
        // notify pager adapter
        pagerAdapter.notifyDataSetChanged();
    }

    public void addTab(Class<? extends BaseFragment> fragmentClass,
                       int title, int layoutId) {
        // add fragment
        addFragment(FragmentFactory.createFragment(fragmentClass, layoutId),
                getString(title));
    }

    /**
     * file.isMusic() picks the tab: true refreshes index 1 and false refreshes index 2.
     */
    public void refreshFragment(MediaFile file) {
        // check music or video?
        if (file.isMusic()) {
            fragments.get(1).refresh();
        } else {
            fragments.get(2).refresh();
        }
    }
}
