/*
 * Hosts a two-page ViewPager (AuctionRim, then AuctionState) with two tab labels, a sliding
 * indicator and a search box. onViewCreated injects the annotated views, registers with EventBus
 * and wires everything in initView. A search posts the trimmed text to tag "initDataRin" or
 * "initDataState", chosen by currentIndex. Tab clicks and page changes keep currentIndex in step.
 * An event tagged "AuctionFragment" runs a connectivity check. It shows a no-network bar that
 * opens wireless settings, and on the first connected check it posts empty text to both tags.
 */
package com.ixnetix.emianbao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.seek.MinuteSeekActivity1;
import com.ixnetix.emianbao.user.AuctionRim;
import com.ixnetix.emianbao.user.AuctionState;
import com.renlavex.common.SystemHelper;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.KeyboardLayout1;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@SuppressLint("InflateParams")
public class AuctionFragment extends Fragment {
    @ViewInject(R.id.activity_charter_search_et)
    EditText searchEt;
    @ViewInject(R.id.rlNoNet)
    RelativeLayout rlNoNet;
    /**
     * Set in onAttach; used for starting activities, reading window metrics and checking
     * connectivity.
     */
    private Activity context;
    private View view;
    /**
     * Page index 0 or 1; picks the search event tag and the selected tab.
     */
    private int currentIndex;
    private ViewPager viewPager;
    private TextView[] tabs;
    /**
     * Indicator view that is moved horizontally as the pager scrolls.
     */
    private View tab;
    @ViewInject(R.id.lla)
    KeyboardLayout1 lla;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, which is why InflateParams is suppressed on the class.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_recive_order, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Injection must come before initView, which uses searchEt; the registration is undone in
        // onDestroy.
        ViewUtils.inject(this, view);
        EventBus.getDefault().register(this);
        initView(view);
    }

    private void initView(View view) {

        // Giving the image focus keeps the search field from taking initial focus.
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView minute = (TextView) view.findViewById(R.id.minute);
        image.setFocusable(true);
        image.setFocusableInTouchMode(true);
        image.requestFocus();

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; false is returned so default editor handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imms = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imms.isActive()) {
                        imms.hideSoftInputFromWindow(searchEt.getWindowToken(),0);
                    }
                    String textEt = searchEt.getText().toString().trim();
                    if(currentIndex == 0){
                        EventBus.getDefault().post(textEt,"initDataRin");
                    }else{
                        EventBus.getDefault().post(textEt,"initDataState");
                    }
                }
                return false;
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tab = view.findViewById(R.id.message_tab0);
        minute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,MinuteSeekActivity1.class));
            }
        });
        // Array indices match pager positions, so tabs[currentIndex] is always the label for the
        // shown page.
        tabs = new TextView[2];
        tabs[0] = (TextView) view.findViewById(R.id.message_tv01);
        tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPageSelected runs afterwards and sets the same selection again from the new
                // position.
                currentIndex = 0;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
                tabs[1].setSelected(false);
            }
        });
        tabs[1] = (TextView) view.findViewById(R.id.message_tv02);
        tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = 1;
                tabs[currentIndex].setSelected(true);
                viewPager.setCurrentItem(currentIndex, true);
                tabs[0].setSelected(false);
            }
        });

        // List order fixes the page order and the index each tab maps to.
        List<Fragment> list = new ArrayList<>();
        list.add(new AuctionRim());
        list.add(new AuctionState());
        viewPager.setAdapter(new MsgPageAdapter(getChildFragmentManager(), list));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int widthUnit;
                DisplayMetrics outMetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                int length = CommonUtils.dip2px(context, 90);
                // For example, 90dp at density 2 is 180px; with a 120px indicator, widthUnit is
                // 300.
                widthUnit = length + tab.getWidth();
                // Slide the tab indicator along with the page scroll
                int widtoffset = (int) (widthUnit * positionOffset) + position * widthUnit;
                ViewHelper.setTranslationX(tab, widtoffset);
            }

            @Override
            public void onPageSelected(int position) {
                tab.clearAnimation();
                // Moves the selection from the old index to the new position, covering both swipes
                // and tab clicks.
                tabs[currentIndex].setSelected(false);
                tabs[position].setSelected(true);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the first page with its tab selected.
        currentIndex = 0;
        viewPager.setCurrentItem(currentIndex);
        tabs[currentIndex].setSelected(true);
    }
    /**
     * Ensures the initial load for both pages is posted only once per fragment instance.
     */
    private boolean firstVisit = true;
    @Subscriber(tag = "AuctionFragment")
    private void checkNetWork(int id){
        boolean connected = SystemHelper.isConnected(context);
        if(!connected){
            rlNoNet.setVisibility(View.VISIBLE);
            rlNoNet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // API levels above 10 use the wireless settings action; older ones target the
                    // settings component directly.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    context.startActivity(intent);
                }
            });
        }else{
            rlNoNet.setVisibility(View.GONE);
            // Drops the settings shortcut while connected.
            rlNoNet.setOnClickListener(null);
            // Load both lists once, the first time the network is available
            if(firstVisit){
                // Posts empty text to both tags, so each page loads with no search text.
                EventBus.getDefault().post("","initDataRin");
                EventBus.getDefault().post("","initDataState");
                firstVisit=false;
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static so the adapter holds no reference to the enclosing fragment; it serves pages from the
     * given list.
     */
    static class MsgPageAdapter extends FragmentPagerAdapter {

        List<Fragment> list;

        public MsgPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Position ranges from 0 to getCount() - 1.
            Fragment fg = list.get(position);
            return fg;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
