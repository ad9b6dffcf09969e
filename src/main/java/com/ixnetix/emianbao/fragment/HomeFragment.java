/*
 * Shows a home screen with an auto-advancing advert carousel above a paged list of sale items, all
 * inside one scroll view. When the view is created, the fragment injects its views and registers
 * on the event bus. It then builds the image options, wires the listeners and sends two posts: one
 * fetches the adverts, padded at both ends so the carousel can wrap, and one fetches the first
 * page of items. Pull-to-refresh resets to page 1, and reaching the bottom of the scroll view asks
 * for the next page. The flags isRefreshing and isLoadMore keep those two loads from overlapping,
 * while a main-thread Handler moves the carousel on a timer until the view is destroyed.
 */
package com.ixnetix.emianbao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.SellDetialActivity;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.modle.SellModle;
import com.ixnetix.emianbao.seek.MinuteSeekActivity1;
import com.ixnetix.emianbao.ui.BrowseActivity;
import com.renlavex.common.SystemHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.AdModle;
import com.renlavex.modle.ResponseData;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.AutoListView;
import com.renlavex.widget.ClipViewPager;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout2;
import com.renlavex.widget.ObservableScrollView;
import com.renlavex.widget.RecyclingPagerAdapter;
import com.renlavex.widget.RoundImageView;
import com.renlavex.widget.ScalePageTransformer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 默认界面
 */
public class HomeFragment extends Fragment implements ObservableScrollView.Callbacks {


    private static final String TAG = "HomeFragment";
    private View view;

    @ViewInject(R.id.topTitle) MyTitleLayout2 topTitle;
    @ViewInject(R.id.viewpager) ClipViewPager viewPager;
    @ViewInject(R.id.indicater) LinearLayout indicater;
    @ViewInject(R.id.listView) AutoListView listView;
    @ViewInject(R.id.swipeRefresh) SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.rlRefresh) RelativeLayout rlRefresh;
    @ViewInject(R.id.tvHint) TextView tvHint;
    @ViewInject(R.id.scrollView) ObservableScrollView scrollView;
    @ViewInject(R.id.container) LinearLayout container;
    @ViewInject(R.id.pull_refresh_view) LinearLayout pull_refresh_view;
    @ViewInject(R.id.rlNoNet) RelativeLayout rlNoNet;

    private Context context;
    private MyProcessDialog dialog;
    private ImageView[] imgs;
    private int currentIndex;
    List<AdModle> ads;
    private List<SellModle> sells;

    private MyListAdapter adapter;
    private int currentPage = 1;
    private int pageSize = 10;
    public static Bitmap bitmap;
    private boolean isFirstIn = true;   //第一次进入
    private boolean isRunning = false;
    private boolean isRefreshing;  //是否正在刷新
    private boolean isLoadMore;     //是否正在加载更多

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for dialogs, adapters, intents and the background
        // bitmap decode, so every later step relies on onAttach having run first.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_safeguard, container,false);
        ViewUtils.inject(this, view);
        // Registration here is paired with unregister in onDestroy, not in onDestroyView, so the
        // subscriber can still be called between those two callbacks.
        EventBus.getDefault().register(this);

        // The order matters: init builds the static image options that the adapters use, initView
        // creates the dialog that getSellList shows, and only then are the two network requests
        // sent.
        init();
        initView();
        getSysAd();
        getSellList();
        return view;
    }

    private void init() {
        // The options for the wide carousel images and for the square list thumbnails differ only
        // in their placeholder drawables; both cache in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_long)
                .showImageForEmptyUri(R.drawable.zanwu_long)
                .showImageOnFail(R.drawable.zanwu_long)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.zanwu)
                .showImageOnFail(R.drawable.zanwu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();

        // The placeholder background is decoded off the main thread into the static bitmap, and
        // createBitmap checks it for null, so thumbnails drawn before the decode finishes get the
        // letter on a transparent square.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.project_no_pic);
            }
        }).start();
    }

    private void initView() {
        dialog = new MyProcessDialog(context);

        // The adapter keeps this same list instance, so getSellList changes sells in place and
        // then calls notifyDataSetChanged instead of replacing the adapter.
        sells = new ArrayList<>();
        adapter = new MyListAdapter(sells, context);
        listView.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(R.color.base_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull is ignored while a refresh or a load-more is already running;
                // isRefreshing is cleared only when the response arrives.
                if (isRefreshing) return;
                if (isLoadMore) return;
                isRefreshing = true;
                // The reload is posted 500 ms later, and only then is the page reset to 1, so a
                // page-1 response clears the old items before filling in new ones.
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getSellList();
                    }
                }, 500);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into sells because the list has no header views, and
                // the tapped item's id is passed as the extra "sellid".
                SellModle sellModle = sells.get(position);
                int sellid = sellModle.getSellid();
                Intent i = new Intent(context, SellDetialActivity.class);
                i.putExtra("sellid", sellid);
                startActivity(i);
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch y is relative to the carousel, so swipe-to-refresh is disabled while a
                // finger is inside the carousel's height and enabled again outside it; returning
                // false lets the pager still handle the event.
                int height = viewPager.getHeight();
                float y = event.getY();
                if (y>=0 && y<=height) {
                    swipeRefresh.setEnabled(false);
                }else{
                    swipeRefresh.setEnabled(true);
                }

                return false;
            }
        });

        // The scroll view reports its position to onScrollChanged, which drives load-more and the
        // footer view.
        scrollView.setCallbacks(this);
        
    }

    @OnClick({R.id.tvHint, R.id.jiansuo})
    public void click(View v) {
        switch (v.getId()) {
        case R.id.tvHint:    //重新加载
            // The retry hint sets isFirstIn again so that getSellList shows the progress dialog
            // for the reload.
            isFirstIn = true;
            currentPage = 1;
            getSellList();
            break;
        case R.id.jiansuo:   //点击搜索
            startActivity(new Intent(context, MinuteSeekActivity1.class));
            break;
        }
    }

    /**
     * These are static so that the static adapter classes below can read them; init must fill them
     * before any image is displayed.
     */
    private static DisplayImageOptions options;
    private static DisplayImageOptions options1;

    private void displayViewPager() {
        Log.d(TAG, "displayViewPager ...");

        // ads already holds the two padding copies, so with server adverts [A, B, C] the list is
        // [C, A, B, C, A] and pageCount is 5.
        int pageCount = ads.size();

        // imgs has one indicator per padded page, so its indexes match pager positions; hiding the
        // first and last leaves one visible dot per real advert.
        imgs = new ImageView[pageCount];
        indicater.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            imgs[i] = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 10, 0);
            imgs[i] .setLayoutParams(lp);
            imgs[i].setBackgroundResource(R.drawable.viewpager_indicater_selector);
            //不能让最左和最右显示指示器
            if (i == 0 || i == imgs.length - 1) {
                imgs[i].setVisibility(View.GONE);
            }
            indicater.addView(imgs[i]);

        }

        //设置viewPager
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // The pager is 72% of the screen width with a page margin of 7.4%, which leaves room for
        // the neighbouring pages to show at the sides; on a 1080 px screen that is 777 px wide
        // with an 79 px margin.
        lp.width = (int) (MyApp.getScreenWidth() * 0.72f);
        viewPager.setLayoutParams(lp);
        viewPager.setPageMargin((int) (MyApp.getScreenWidth() * 0.074f));
        // Keeping every page offscreen stops the pager from recreating pages as the carousel
        // wraps.
        viewPager.setOffscreenPageLimit(pageCount);

        viewPager.setPageTransformer(true, new ScalePageTransformer());

        viewPager.setAdapter(new MyPagerAdapter(ads, context));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The wrap works by jumping without animation from a padding copy to the real page
                // it copies: with 5 pages, selecting 0 jumps to 3 and selecting 4 jumps to 1, and
                // currentIndex always ends on a real page.
                imgs[currentIndex].setSelected(false);  //还原之前的指示器
                if (arg0 == 0) {
                    currentIndex = viewPager.getAdapter().getCount() - 2;
                    viewPager.setCurrentItem(currentIndex, false);
                } else if (arg0 == viewPager.getAdapter().getCount() - 1) {
                    currentIndex = 1;
                    viewPager.setCurrentItem(currentIndex, false);
                } else {
                    currentIndex = arg0;
                }
                imgs[currentIndex].setSelected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // Position 1 is the first real advert, because position 0 is the copy of the last one.
        currentIndex = 1;
        imgs[currentIndex].setSelected(true);

        viewPager.setCurrentItem(1);
        isRunning = true;
        // Clearing any pending tick before posting a new one keeps a second ad load from running
        // two timers; the first move comes after 6 seconds.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 6000);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (isRunning) {
                    imgs[currentIndex].setSelected(false);
                    // On a real page the index just moves forward; if that lands on the last
                    // padding copy, such as 3 to 4 of 5, onPageSelected then jumps back to 1. The
                    // first two branches handle an index that is already sitting on a padding
                    // copy.
                    if (currentIndex == 0) {
                        currentIndex = viewPager.getAdapter().getCount() - 2;
                    } else if (currentIndex == viewPager.getAdapter().getCount() - 1) {
                        currentIndex = 1;
                    } else {
                        currentIndex++;
                    }
                    viewPager.setCurrentItem(currentIndex, true);
                    handler.sendEmptyMessageDelayed(0, 4000);
                }
                break;
            default:
                break;
            }
        }

    };

    private void getSysAd() {
        String url_ad = "http://203.0.113.10:80/emianbao/sysAd/getList.json";
        // The request sends no parameters, and the callback parses the body only when it is not
        // empty.
        RemoteDataHandler.asyncPost(url_ad, null, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();

                if (json != null && !"".equals(json)) {
                    try {
                        JSONObject jso = new JSONObject(json);

                        int status = jso.getInt("status");

                        // Only a status of 1 is parsed; any other status, or a JSONException from
                        // a missing key, leaves ads as it was and the carousel is not shown.
                        if (status == 1) {
                            JSONArray jsonArray = jso.getJSONArray("data");

                            int len = jsonArray.length();

                            // A new list is built on each successful load, so earlier adverts are
                            // replaced rather than added to.
                            ads = new ArrayList<AdModle>();

                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String adpostion = jsonObject.getString("adpostion");
                                int adid = jsonObject.getInt("adid");
                                String adtitle = jsonObject.getString("adtitle");
                                int adtype = jsonObject.getInt("adtype");
                                String adcontents = jsonObject.getString("adcontents");
                                String adpicture = jsonObject.getString("adpicture");
                                String accountid = jsonObject.getString("accountid");


                                AdModle modle = new AdModle(adid, adtitle, adpostion, adtype, adcontents, adpicture, accountid);
                                ads.add(modle);
                            }

                            // The last advert is put at the front and the first is added at the
                            // end; the list is read from the original ends before inserting. With
                            // a single advert A, the result is [A, A, A].
                            if (ads.size() > 0) {
                                AdModle adModle = ads.get(0);
                                AdModle adModle2 = ads.get(ads.size() - 1);

                                ads.add(0, adModle2);
                                ads.add(adModle);

                                displayViewPager();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getSellList() {
        // The progress dialog is shown only on the first load and on an explicit retry; pull
        // refreshes and load-more rely on their own indicators.
        if (isFirstIn) {
            dialog.show();
            isFirstIn = false;
        }

        String url = "http://203.0.113.10:80/emianbao/news/sellList.json";

        // Paging is 1-based, and both values are sent as decimal strings; currentPage is changed
        // by the callers before this runs.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("currentPage", currentPage+"");
        params.put("pageSize", pageSize+"");

        RemoteDataHandler.asyncPost(url, params, context, true, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                String json = data.getJson();


                // A body that is empty or the literal text "null" skips parsing and just dismisses
                // the dialog.
                if (json != null && !"".equals(json) && !"null".equals(json)) {
                    try {
                        JSONObject jso = new JSONObject(json);

                        int status = jso.getInt("status");

                        if (status == 1) {
                            JSONArray jsonArray = jso.getJSONArray("data");

                            int len = jsonArray.length();

                            // Only a page-1 response clears the list, so refresh and retry replace
                            // the items while later pages are added after them.
                            if (currentPage == 1) {
                                sells.clear();
                            }

                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // The server's news* keys and "sellMain" are mapped onto SellModle
                                // fields in the constructor's argument order.
                                int sellid = jsonObject.getInt("newsid");
                                String selltitle = jsonObject.getString("newstitle");
                                long createtime = jsonObject.getLong("createtime");
                                String sellcontent = jsonObject.getString("newscontent");
                                String sellpicurl = jsonObject.getString("newspicurl");
                                String bundlenum = jsonObject.getString("sellMain");

                                SellModle modle = new SellModle(sellid, selltitle, createtime, sellcontent, bundlenum, sellpicurl);

                                sells.add(modle);
                            }

                            // The emptiness check uses the whole list after this page was added,
                            // so an empty later page keeps the earlier items visible.
                            if (sells.size() <= 0) {
                                swipeRefresh.setEnabled(false);
                                listView.setVisibility(View.GONE);
                                rlRefresh.setVisibility(View.VISIBLE);
                            }else{
                                swipeRefresh.setEnabled(true);
                                listView.setVisibility(View.VISIBLE);
                                rlRefresh.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();

                            // isRefreshing and isLoadMore are cleared here after a response with
                            // status 1, and below after any other answer.
                            if (isRefreshing) {
                                isRefreshing = false;
                                swipeRefresh.setRefreshing(false);
                            }
                            if (isLoadMore) {
                                isLoadMore = false;
                    
                                // An empty load-more page moves the page number back, so the next
                                // bottom-of-scroll asks for the same page again, and the footer is
                                // hidden after 400 ms.
                                if (len <= 0) {
                                    currentPage--;
                                    pull_refresh_view.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pull_refresh_view.setVisibility(View.GONE);
                                        }
                                    }, 400);
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed after every parsed response, including ones whose
                    // status is not 1 and ones that threw during parsing.
                    dialog.dismiss();
                }else{
                    dialog.dismiss();
                }
                // A request that failed stops the spinner, and the next load-more asks for the
                // same page again.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipeRefresh.setRefreshing(false);
                }
                if (isLoadMore) {
                    isLoadMore = false;
                    currentPage--;
                }

            }
        });
    }

    /**
     * Caches one list row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ListHolder {
        View v;
        RelativeLayout item;
        RoundImageView image;
        TextView title, createTime, content;

        public ListHolder(View v) {
            this.v = v;
            image = (RoundImageView) v.findViewById(R.id.image);
            image.setType(1);
            title = (TextView) v.findViewById(R.id.title);
            createTime = (TextView) v.findViewById(R.id.createTime);
            content = (TextView) v.findViewById(R.id.content);
        }

    }

    /**
     * Static so it holds no reference to the fragment; it reads the fragment's static options1 and
     * bitmap instead.
     */
    static class MyListAdapter extends BaseAdapter {
        List<SellModle> list;
        Context context;
        ImageLoadingListener animateFirstListener1 = new AnimateFirstDisplayListener1();
        SimpleDateFormat sdf;

        public MyListAdapter(List<SellModle> list, Context context) {
            this.list = list;
            this.context = context;
            // Dates are shown as year-month-day in the device's default locale and time zone.
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListHolder holder = null;
            // Rows are inflated only when the list has no recycled view, and the holder travels
            // with the view through its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.project_list_item, parent, false);
                holder = new ListHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ListHolder) convertView.getTag();
            }

            SellModle modle = list.get(position);

            String title = modle.getSelltitle();
            // The server can send the literal text "null", which is shown as an empty string.
            holder.title.setText("null".equals(title) ? "" : title);

            String sellcontent = modle.getSellcontent();
            holder.content.setText("null".equals(sellcontent) ? "" : sellcontent);

            long createtime = modle.getCreatetime();
            // createtime is read as milliseconds since the epoch, so 86400000 becomes 1970-01-02
            // in a UTC time zone.
            holder.createTime.setText(sdf.format(new Date(createtime)));

            // The title's first character becomes the placeholder letter (none for an empty title).
            // It is also kept as the image's tag so a failed load can redraw it.
            String substring = holder.title.getText().length() > 0 ? title.substring(0, 1) : "";

            // The letter is stored on the image view so the failure callback, which receives only
            // the view, can redraw it.
            holder.image.setTag(substring);
            // The placeholder is set first so a recycled row does not keep showing the previous
            // item's picture while the new one loads.
            holder.image.setImageResource(R.drawable.zanwu);
            // Concatenation turns a null URL into the text "null", which the check below treats
            // the same as an empty URL.
            String url = "" + modle.getSellpicurl();
            if (url == null || "".equals(url) || "null".equals(url)) {
                Bitmap bitmap = createBitmap(substring);
                holder.image.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(url, holder.image,
                        options1, animateFirstListener1);
            }

            return convertView;
        }

        Bitmap createBitmap(String s) {
            // Draws an 80 dp square placeholder: the top-left square of the shared background
            // bitmap, if it has been decoded, with one bold white character centred on it.
            int w = CommonUtils.dip2px(context, 80);
            Bitmap b = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            // src and dst are the same size, so the background is copied 1:1 from its top-left
            // corner and not scaled.
            Rect src = new Rect(0, 0, w, w);
            Rect dst = new Rect(0, 0, w, w);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, src, dst, paint);
            }

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            int sp2px = CommonUtils.sp2px(context, 30);
            textPaint.setTextSize(sp2px);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setColor(Color.parseColor("#ffffff"));
            Rect bounds = new Rect();
            textPaint.getTextBounds(s, 0, s.length(), bounds);
            int width = bounds.width();
            int height = bounds.height();
            // The text is centred from its measured bounds: with w = 240 px and bounds of 60 x 64,
            // x is (240 - 60) / 2 = 90 and the baseline y is 120 + 32 = 152.
            canvas.drawText(s, ((w - width) / 2), (w / 2) + (height / 2),
                    textPaint);

            return b;
        }

        /**
         * An inner, non-static class so it can call the enclosing adapter's createBitmap. It
         * remembers each URI it has shown in a synchronized list because the loader can call back
         * from other threads.
         */
        class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {
            final List<String> displayedImages = Collections
                    .synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    // Each URI fades in over 500 ms only the first time it is shown; later
                    // displays, such as from a cache, appear at once.
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                } else {
                    // When loading ends without a bitmap, the title letter stored in the view's
                    // tag is drawn in place of the picture.
                    String s = (String) view.getTag();
                    ImageView imageView = (ImageView) view;
                    Bitmap bitmap = createBitmap(s);
                    imageView.setImageBitmap(bitmap);
                }
            }

        }

    }

    /**
     * This is a shared static listener for the carousel images; its behaviour is defined in
     * AnimateFirstDisplayListener.
     */
    private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Caches one carousel page's views and the advert currently bound to it, so that the click
     * handler can find the advert from the clicked view.
     */
    static class ViewHolder {
        View v;
        RoundImageView image;
        TextView desc;
        AdModle adModle;

        public ViewHolder(View v) {
            this.v = v;
            image = (RoundImageView) v.findViewById(R.id.viewpager_round_img);
            image.setType(1);
            desc = (TextView) v.findViewById(R.id.viewpager_desc_tv);
        }
    }

    static class MyPagerAdapter extends RecyclingPagerAdapter implements View.OnClickListener {
        List<AdModle> ads;
        Context context;

        public MyPagerAdapter(List<AdModle> ads, Context context) {
            super();
            this.ads = ads;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.clipviewpager_item,
                        container, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The adapter indexes the padded list directly, so the padding pages show copies of
            // the real adverts.
            AdModle adModle = ads.get(position);
            viewHolder.adModle = adModle;

            viewHolder.image.setImageResource(R.drawable.zanwu);
            String adpicture = adModle.getAdpicture();
            // Only a real URL starts a load; otherwise the placeholder set just above stays on the
            // page.
            if (adpicture != null && !"".equals(adpicture) && !"null".equals(adpicture)) {
                ImageLoader.getInstance()
                        .displayImage(adpicture, viewHolder.image,
                                options, animateFirstListener);
            }

            String adtitle = adModle.getAdtitle();
            viewHolder.desc.setText("null".equals(adtitle) ? "" : adtitle);

            // The adapter itself handles every page click, reading the advert from the holder that
            // getView last bound to that view.
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            AdModle ad = holder.adModle;
            String adcontents = ad.getAdcontents();
            int adtype = ad.getAdtype();
            
            // Type 0 opens adcontents as a URL in the browse screen, and type 1 reads adcontents
            // as a decimal sale id for the detail screen. Any other type does nothing.
            if (adtype == 0) {  //网页
                context.startActivity(new Intent(context, BrowseActivity.class).putExtra("url", adcontents));
            }else if (adtype == 1) {  //出售信息
                context.startActivity(new Intent(context, SellDetialActivity.class).putExtra("sellid", Integer.parseInt(adcontents)));
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag and every pending message stops the carousel timer, so no tick touches
        // views that no longer exist.
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Counts successive scroll events at the bottom, so loadMore fires once per arrival and not on
     * every event while the view stays there.
     */
    int count = 0;
    @Override
    public void onScrollChanged(int scrollY) {

        if (scrollY > 0) {
            // Load-more applies only when the content is taller than the viewport; otherwise the
            // footer is hidden.
            if (scrollView.getChildAt(0).getHeight() > scrollView.getHeight()) {
                // The bottom is reached when the viewport's height plus the scroll offset covers
                // the content height: for a 1000 px viewport and 2500 px content, that happens at
                // scrollY 1500.
                if ((scrollView.getHeight() + scrollY) >= scrollView.getChildAt(0).getHeight()) {
                    if (count == 0) {
                        loadMore();
                    }
                    count++;
                }else{
                    // Leaving the bottom allows the next arrival to load again and shows the
                    // footer again if an earlier empty page hid it.
                    count = 0;
                    if (pull_refresh_view.getVisibility() != View.VISIBLE) {
                        pull_refresh_view.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                pull_refresh_view.setVisibility(View.GONE);
            }

        }else {
            pull_refresh_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    /**
     * The page number goes up before the request; getSellList's callback moves it back when the
     * page is empty or the request fails.
     */
    private void loadMore() {
        if (isRefreshing) return;
        if (isLoadMore) return;
        isLoadMore = true;
        ++currentPage;
        getSellList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The nested list cannot take focus, so it does not pull the scroll view's position, and
        // each resume returns the page to the top.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        scrollView.scrollTo(0,0);
    }

    /**
     * 监听网络变化
     */
    @Subscriber(tag = TAG)
    private void checkNetWork(int type) {
        // The int carried by the event is not used; the connection state is read again each time
        // an event with this tag arrives.
        boolean connected = SystemHelper.isConnected(context);
        if (!connected) {
            rlNoNet.setVisibility(View.VISIBLE);
            rlNoNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Above API level 10 the standard wireless-settings action is used; older
                    // devices get an explicit component for the settings app's wireless screen.
                    if(Build.VERSION.SDK_INT > 10 ) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    context.startActivity(intent);
                }
            });
        }else{
            rlNoNet.setVisibility(View.GONE);
            // The click listener is removed together with the banner, so a hidden banner keeps no
            // handler.
            rlNoNet.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
