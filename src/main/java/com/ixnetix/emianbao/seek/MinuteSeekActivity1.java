/*
 * Builds a detailed search screen: on creation it posts once for the condition data, then fills
 * option lists for year, origin, strength, value range, length range, a grid of grade cells and a
 * three-level area tree. Every filter row shares one drop-down popup, which initPopupWindowData
 * fills with that row's list before showSpinWindow shows it. A pick writes the label into the row,
 * and refreshData maps the shown labels back to ids and min/max values taken from dataObject.
 * Grade cells toggle entries in selectHashMap and hashMap, and seekSkip joins the chosen grades
 * and sends every criterion to SeekResult. The empty button resets texts and state.
 */
package com.ixnetix.emianbao.seek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.AbstractSpineAdapter;
import com.ixnetix.emianbao.adapter.CustemObject;
import com.ixnetix.emianbao.adapter.CustemSpinerAdapter;
import com.ixnetix.emianbao.modle.AreaTree;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.renlavex.widget.SpinePopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on all filter rows and buttons, and for the shared popup's dismissal. Because
 * one popup serves every row, a row's data must be loaded into it before it is shown.
 */
public class MinuteSeekActivity1 extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = "MinuteSeekActivity1";
    @ViewInject(R.id.topTitle)
    MyTitleLayout topTitle;
    @ViewInject(R.id.activity_guest_orders_type1_layout)
            RelativeLayout mType1;
    @ViewInject(R.id.activity_guest_orders_text1_tv)
    TextView mText1_tv;
    @ViewInject(R.id.seek_1)
    ImageView seek1;

    @ViewInject(R.id.seek_yield)
    RelativeLayout yieldAll;
    @ViewInject(R.id.yield_text)
//	产地
            TextView yieldTe;
    @ViewInject(R.id.seek_2)
    ImageView seek2;

    @ViewInject(R.id.seek_area1)
    RelativeLayout areaAll;
    @ViewInject(R.id.area_text1)
//		片区
            TextView areaTe;

    @ViewInject(R.id.seek_area2)
    RelativeLayout areaAllTo;
    @ViewInject(R.id.seek_3_2)
    ImageView seek3To;
    @ViewInject(R.id.area_text2)
//		场区
            TextView areaTeTo;
    @ViewInject(R.id.seek_area3)
    RelativeLayout areaAllThree;
    @ViewInject(R.id.seek_3_3)
    ImageView seek3Three;
    @ViewInject(R.id.area_text3)
//		场区
            TextView areaTeThree;
    @ViewInject(R.id.seek_3)
    ImageView seek3;
    @ViewInject(R.id.seek_length)
    RelativeLayout lengthAll;
    @ViewInject(R.id.length_text)
//	长度
            TextView lengthTe;
    @ViewInject(R.id.seek_4)
    ImageView seek4;
    @ViewInject(R.id.seek_value)
    RelativeLayout valueAll;
    @ViewInject(R.id.value_text)
            TextView valueTe;
    @ViewInject(R.id.seek_5)
    ImageView seek5;
    @ViewInject(R.id.seek_force)
    RelativeLayout forceAll;
    @ViewInject(R.id.force_text)
            TextView forceTe;
    @ViewInject(R.id.seek_6)
    ImageView seek6;
    @ViewInject(R.id.empty)
    Button empty;
    @ViewInject(R.id.grade_gridview)
    GridView gradeView;
    @ViewInject(R.id.number_text)
    EditText numberEd;
    @ViewInject(R.id.start)
    EditText start;
    @ViewInject(R.id.end)
    EditText end;
    @ViewInject(R.id.seek)
    Button seek;
    private CustemSpinerAdapter custemSpinerAdapter;
    private SpinePopWindow mSpinerPopWindow;
    /**
     * Holds the grade entries of the last successful load; the grid adapter wraps this array. It
     * is static, so it outlives any one instance and is replaced, not appended to, on each
     * successful load.
     */
    public static JSONArray jsonArrays = new JSONArray();
    private VehicleAdapter adapter;
    /**
     * The "data" object of the last successful response. refreshData reads maValue, length and
     * originPlace from it again to turn labels into ids and ranges; it stays null until a load
     * succeeds.
     */
    private JSONObject dataObject;
    /**
     * Rows of the popup now shown. It is rebuilt on every open, and the item listener indexes into
     * it, so its order must match the list it was built from.
     */
    private List<CustemObject> typeList = new ArrayList<CustemObject>();
    private List<String> yieldList = new ArrayList<String>();
    /**
     * Top area level, built by traverseAreaTree with a placeholder at index 0. The second level is
     * set to the children of the chosen top node and the third to the children of the chosen
     * second node. Both stay empty until their parent level is picked, so opening them first shows
     * an empty popup.
     */
    private List<AreaTree> areaList = new ArrayList<AreaTree>();
    private List<AreaTree> areaToList = new ArrayList<AreaTree>();
    private List<AreaTree> areaThreeList = new ArrayList<AreaTree>();
    private List<String> lengtList = new ArrayList<String>();
    private List<String> valueList = new ArrayList<String>();
    private List<String> forceList = new ArrayList<String>();
    private List<String> annualList = new ArrayList<String>();
    /**
     * Maps a grid position to its selected flag; hashMap maps the same position to that cell's
     * grade description. A deselect removes the position from both, so a present key in practice
     * maps to true.
     */
    HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();
    HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
    /**
     * Reset by textEmpty; getView declares its own local of the same name.
     */
    private int lastPosition = -1;
    private String gradeserie = "";
    /**
     * Value and length bounds, area ids and origin id sent with the search; an empty string means
     * no filter. refreshData sets them and textEmpty clears them.
     */
    private String mavaluemin = "";
    private String mavaluemax = "";
    private String lengthmin = "";
    private String lengthmax = "";
    private String areaId = "";
    private String areaIdTo = "";
    private String areaIdThree = "";
    private String originpalceid = "";
    /**
     * Comma-joined grade descriptions that seekSkip builds from hashMap.
     */
    private String att_id;
    private MyProcessDialog dialog;
    private JSONArray children;

    /**
     * setContentView must come before ViewUtils.inject, which looks the annotated views up in the
     * content. initView must run before initOnClick, because that sets a dismiss listener on the
     * popup initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_assess);
        ViewUtils.inject(this);
        initView();
        initOnClick();
        initData();

    }

    /**
     * Creates the one popup adapter, popup and progress dialog that every row reuses.
     */
    private void initView() {
        topTitle.setTitle("详细检索");
        topTitle.setRightTextVisible(false);
        custemSpinerAdapter = new CustemSpinerAdapter(this);
        mSpinerPopWindow = new SpinePopWindow(this);
        dialog = new MyProcessDialog(this);
    }

    /**
     * Posts with no parameters. The dialog shown first is dismissed at the end of the callback on
     * every path, including an empty response and a parse failure.
     */
    private void initData() {
        /**请求的条件数据**/
        dialog.show();
        String url = "http://203.0.113.10:80/emianbao/que/condiction.json";
        HashMap<String, String> params = new HashMap<String, String>();
        RemoteDataHandler
                .asyncPost(
                        url,
                        params,
                        this,
                        true,
                        new RemoteDataHandler.Callback() {
                            @Override
                            public void dataLoaded(ResponseData data) {
                                String json = data.getJson();
                                // A null or empty response leaves all lists as they were.
                                if (json == null || json.equals("")) {
                                } else {
                                   /**解析数据**/
                                    try {
                                        JSONObject obj = new JSONObject(json);
                                        String status = obj.getString("status");
                                        // Only status "1" counts as success; any other status
                                        // keeps the previous lists.
                                        if (status.equals("1")) {
                                            // A fresh array gets each grade entry copied in, then
                                            // a new adapter is set. With three grade entries the
                                            // grid shows three cells.
                                            jsonArrays = new JSONArray();
                                            dataObject = obj.getJSONObject("data");
                                            JSONArray grade = dataObject.getJSONArray("grade");
                                            int gradeL = grade.length();
                                            for (int i = 0; i < gradeL; i++) {
                                                jsonArrays.put(grade.get(i));
                                            }
                                            adapter = new VehicleAdapter(MinuteSeekActivity1.this, jsonArrays);
                                            gradeView.setAdapter(adapter);
                                            // Entries are appended without clearing. This runs
                                            // once per onCreate, so each list starts empty.
                                            JSONArray originPlace = dataObject.getJSONArray("originPlace");
                                            int length = originPlace.length();
                                            if (length != 0) {
                                                for (int i = 0; i < length; i++) {
                                                    String originpalcename = originPlace.getJSONObject(i).getString("originpalcename");
                                                    yieldList.add(originpalcename);
                                                }
                                            }
                                            JSONArray annual = dataObject.getJSONArray("annual");
                                            int length2 = annual.length();
                                            if (length2 != 0) {
                                                for (int i = 0; i < length2; i++) {
                                                    String annualdesc = annual.getJSONObject(i).getString("annualdesc");
                                                    annualList.add(annualdesc);
                                                }
                                            }
                                            JSONArray strength = dataObject.getJSONArray("strength");
                                            int length3 = strength.length();
                                            if (length3 != 0) {
                                                for (int i = 0; i < length3; i++) {
                                                    String strengthdesc = strength.getJSONObject(i).getString("strengthdesc");
                                                    forceList.add(strengthdesc);
                                                }
                                            }
                                            JSONArray maValue = dataObject.getJSONArray("maValue");
                                            int length4 = maValue.length();
                                            if (length4 != 0) {
                                                for (int i = 0; i < length4; i++) {
                                                    String mavaluedesc = maValue.getJSONObject(i).getString("mavaluedesc");
                                                    valueList.add(mavaluedesc);
                                                }
                                            }
                                            JSONArray mlength = dataObject.getJSONArray("length");
                                            int length5 = mlength.length();
                                            if (length5 != 0) {
                                                for (int i = 0; i < length5; i++) {
                                                    String lengthdesc = mlength.getJSONObject(i).getString("lengthdesc");
                                                    lengtList.add(lengthdesc);
                                                }
                                            }
                                            //地区
                                            JSONArray areaTree = dataObject.getJSONArray("areaTree");
                                            areaList = traverseAreaTree(areaTree);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                // Runs after both branches, so the dialog closes whatever the
                                // response.
                                dialog.dismiss();
                            }
                        });
    }

    /**
     * 解析地区数据
     */
    private ArrayList<AreaTree> traverseAreaTree(JSONArray areaTree) throws JSONException {
        ArrayList<AreaTree> list = new ArrayList<AreaTree>();
        AreaTree areat = new AreaTree("不限", "", "", null);
        list.add(areat);
        ArrayList<AreaTree> childList = new ArrayList<AreaTree>();
        AreaTree childTree = new AreaTree("不限", "", "", null);
        childList.add(childTree);
        ArrayList<AreaTree> grandchildList = new ArrayList<AreaTree>();
        AreaTree grandchildTree = new AreaTree("不限", "", "", null);
        grandchildList.add(grandchildTree);
        childTree.setList(grandchildList);
        areat.setList(childList);
        int length = areaTree.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = areaTree.getJSONObject(i);
            String areaName = jsonObject.getString("areaName");
            String areaId = jsonObject.getString("areaId");
            String areaorderby = jsonObject.getString("areaorderby");
            // getString gives a nested array as its JSON text and a JSON null as the text "null".
            // That value and empty text both take the else branch, while a missing key throws.
            String children = jsonObject.getString("children");
            ArrayList<AreaTree> traverseAreaTree;
            if (children != null && !"null".equals(children) && !"".equals(children)) {
                JSONArray jsonArray = new JSONArray(children);
                traverseAreaTree = traverseAreaTree(jsonArray);
            } else {
                // Leaves still recurse on an empty array, so every node built here gets a list
                // holding at least the placeholder, never null.
                JSONArray jsonArray = new JSONArray();
                traverseAreaTree = traverseAreaTree(jsonArray);
            }
            AreaTree at = new AreaTree(areaName, areaId, areaorderby, traverseAreaTree);
            list.add(at);
        }
        return list;
    }

    /**
     * Sends every row and button to onClick; dismissing the popup resets the arrows in onDismiss.
     */
    private void initOnClick() {
        mType1.setOnClickListener(this);
        yieldAll.setOnClickListener(this);
        areaAll.setOnClickListener(this);
        areaAllTo.setOnClickListener(this);
        areaAllThree.setOnClickListener(this);
        lengthAll.setOnClickListener(this);
        valueAll.setOnClickListener(this);
        forceAll.setOnClickListener(this);
        seek.setOnClickListener(this);
        empty.setOnClickListener(this);
        mSpinerPopWindow.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // For each row: load its list and level into the popup, show it under the row, and turn
        // that row's arrow up. Level 0 marks rows that are not areas; levels 1 to 3 tell the item
        // listener and refreshData which area id to update.
        switch (v.getId()) {
            case R.id.activity_guest_orders_type1_layout:
                initPopupWindowData(mText1_tv, annualList, 0);
                showSpinWindow(mType1);
                seek1.setImageResource(R.drawable.select_show);
                break;
            case R.id.seek_yield://产地
                initPopupWindowData(yieldTe, yieldList, 0);
                showSpinWindow(yieldAll);
                seek2.setImageResource(R.drawable.select_show);
                break;
            case R.id.seek_area1://片区
                initPopupWindowData(areaTe, areaList, 1);
                showSpinWindow(areaAll);
                seek3.setImageResource(R.drawable.select_show);
                break;
            case R.id.seek_area2://场区
                initPopupWindowData(areaTeTo, areaToList, 2);
                showSpinWindow(areaAllTo);
                seek3To.setImageResource(R.drawable.select_show);
                break;
            case R.id.seek_area3://场区
                initPopupWindowData(areaTeThree, areaThreeList, 3);
                showSpinWindow(areaAllThree);
                seek3Three.setImageResource(R.drawable.select_show);
                break;
            case R.id.seek_length://长度
                initPopupWindowData(lengthTe, lengtList, 0);
                showSpinWindow(lengthAll);
                seek4.setImageResource(R.drawable.select_show);
                break;
            case R.id.seek_value:
                initPopupWindowData(valueTe, valueList, 0);
                showSpinWindow(valueAll);
                seek5.setImageResource(R.drawable.select_show);
                break;
            case R.id.seek_force:
                initPopupWindowData(forceTe, forceList, 0);
                showSpinWindow(forceAll);
                seek6.setImageResource(R.drawable.select_show);
                break;
            case R.id.empty://清空
                // Clears every criterion, including the grade selections.
                textEmpty("不限");
                break;
            case R.id.seek:
                seekSkip();
                break;
            default:
                break;
        }
    }

    /**检索跳转**/
    private void seekSkip() {
        // Before the conditions load there is no adapter, so no grades are collected.
        int conn = adapter == null ? 0 : adapter.getCount();
        att_id = "null";
        for (int i = 0; i < conn; i++) {
            if (hashMap.get(i) == null || hashMap.get(i).equals("")) {
            } else {
                att_id = att_id + "," + hashMap.get(i);
            }
        }
        att_id = att_id.replace("null,", "");
        if (att_id.equals("null")) {
            att_id = "";
        }
        Intent intent = new Intent(this, SeekResult.class);
        // Year, strength, number and the start/end fields go as typed or shown text; origin,
        // value, length and area go as the ids and bounds resolved by refreshData.
        intent.putExtra("mText1_tv", mText1_tv.getText().toString().trim());
        intent.putExtra("yieldTe", originpalceid);
        intent.putExtra("forceTe", forceTe.getText().toString().trim());
        intent.putExtra("numberEd", numberEd.getText().toString().trim());
        intent.putExtra("start", start.getText().toString().trim());
        intent.putExtra("end", end.getText().toString().trim());
        intent.putExtra("gradeserie", att_id);
        intent.putExtra("mavaluemin", mavaluemin);
        intent.putExtra("mavaluemax", mavaluemax);
        intent.putExtra("lengthmin", lengthmin);
        intent.putExtra("lengthmax", lengthmax);
        intent.putExtra("areaId", areaId);
        intent.putExtra("areaIdTo", areaIdTo);
        intent.putExtra("areaIdThree", areaIdThree);
        startActivity(intent);
    }

    /**
     * 清空各项数据
     */
    private void textEmpty(String string) {
        // Empty texts let each view's hint show again; area hints set to "不限" by earlier picks
        // stay.
        mText1_tv.setText("");
        yieldTe.setText("");
        areaTe.setText("");
        areaTeTo.setText("");
        areaTeThree.setText("");
        lengthTe.setText("");
        valueTe.setText("");
        forceTe.setText("");
        numberEd.setText("");
        start.setText("");
        end.setText("");
        lastPosition = -1;
        att_id = "";
        selectHashMap.clear();
        hashMap.clear();
        // the adapter only exists once the conditions have loaded
        if (adapter != null) {
            // With selectHashMap now empty, every cell is drawn grey again.
            adapter.notifyDataSetChanged();
        }
        // The area branch lists are not reset here, so the second and third area rows keep
        // offering the last chosen branch.
        areaId = "";
        areaIdTo = "";
        areaIdThree = "";
        mavaluemin = "";
        mavaluemax = "";
        lengthmin = "";
        lengthmax = "";
        originpalceid = "";
    }

    /**
     * 显示自定义spin弹窗
     */
    private void showSpinWindow(RelativeLayout type) {
        Log.e("", "showSpinWindow");
        mSpinerPopWindow.showAsDropDown(type);
        InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imms.isActive() == true) {
            imms.hideSoftInputFromWindow(numberEd.getWindowToken(), 0);
        }
    }

    /**
     * Turns the given list into popup rows: a String is used as-is and an AreaTree gives its area
     * name. It passes the row's current text to the adapter, and it replaces the item listener on
     * every call, so a pick always goes to the TextView and level of the row opened last.
     */
    private void initPopupWindowData(final TextView mText, List<?> textList, final int level) {
        typeList.clear();
        for (int i = 0; i < textList.size(); i++) {
            CustemObject object = new CustemObject();
            Object item = textList.get(i);
            if (item instanceof String) {
                object.data = (String) item;
            } else if (item instanceof AreaTree) {
                object.data = ((AreaTree) item).getAreaName();
            }
            typeList.add(object);
        }
        custemSpinerAdapter.refreshData(typeList, 0, mText.getText().toString());
        mSpinerPopWindow.setAdatper(custemSpinerAdapter);
        mSpinerPopWindow.setItemListener(new AbstractSpineAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= typeList.size()) {
                    // Choosing a higher area level clears the levels below it, which then show "不限".
                    if (level == 1) {
                        areaTeTo.setHint("不限");
                        areaTeThree.setHint("不限");
                        areaTeTo.setText("");
                        areaTeThree.setText("");
                        areaIdTo = "";
                        areaIdThree = "";
                        // A level-1 pick empties the third level, since refreshData only replaces
                        // that list on a level-2 pick; without this the third row would still
                        // offer the old branch. The second level needs no reset, because
                        // refreshData replaces it.
                        areaThreeList = new ArrayList<AreaTree>();
                    }
                    if (level == 2) {
                        areaTeThree.setHint("不限");
                        areaTeThree.setText("");
                        areaIdThree = "";
                    }
                    // pos indexes typeList, which was built in the same order as the list given to
                    // initPopupWindowData, so it also indexes the area lists in refreshData.
                    CustemObject value = typeList.get(pos);
                    mText.setText(value.toString());
                    // Must run after setText, because refreshData reads the rows' displayed
                    // labels.
                    refreshData(pos, level);
                }
            }
        });
    }

    @Override
    public void onDismiss() {
        seek1.setImageResource(R.drawable.select_down);
        seek3To.setImageResource(R.drawable.select_down);
        seek3Three.setImageResource(R.drawable.select_down);
        seek2.setImageResource(R.drawable.select_down);
        seek3.setImageResource(R.drawable.select_down);
        seek4.setImageResource(R.drawable.select_down);
        seek5.setImageResource(R.drawable.select_down);
        seek6.setImageResource(R.drawable.select_down);
    }

    /**
     * Re-resolves value, length and origin on every pick, not only for the row that changed. It
     * matches each shown label against dataObject entries, and a later match overwrites an earlier
     * one. If no entry matches, for example the text is empty, the previous id or bounds stay.
     * Area levels use position directly; picking the placeholder at index 0 gives an id of "".
     */
    private void refreshData(int position, int type) {
        String value = valueTe.getText().toString().trim();
        String length = lengthTe.getText().toString().trim();
        String yieTe = yieldTe.getText().toString().trim();
        String area = areaTe.getHint().toString().trim();
        String areaTo = areaTeTo.getHint().toString().trim();
        String areaThree = areaTeThree.getHint().toString().trim();
        try {
            // An empty label is skipped, so bounds cleared by textEmpty stay empty until a new
            // value is picked.
            if (!value.equals("")) {
                JSONArray maValue = dataObject.getJSONArray("maValue");
                int length4 = maValue.length();
                if (length4 != 0) {
                    for (int i = 0; i < length4; i++) {
                        if (maValue.getJSONObject(i).getString("mavaluedesc").equals(value)) {
                            String mavaluemin1 = maValue.getJSONObject(i).getString("mavaluemin");
                            mavaluemin = mavaluemin1;
                            String mavaluemax1 = maValue.getJSONObject(i).getString("mavaluemax");
                            mavaluemax = mavaluemax1;
                        }
                    }
                }
            }
            if (!length.equals("")) {
                JSONArray mlength = dataObject.getJSONArray("length");
                int length5 = mlength.length();
                if (length5 != 0) {
                    for (int i = 0; i < length5; i++) {
                        if (mlength.getJSONObject(i).getString("lengthdesc").equals(length)) {
                            String lengthmin1 = mlength.getJSONObject(i).getString("lengthmin");
                            lengthmin = lengthmin1;
                            String lengthmax1 = mlength.getJSONObject(i).getString("lengthmax");
                            lengthmax = lengthmax1;
                        }
                    }
                }
            }
            if (!yieTe.equals("")) {
                JSONArray originPlace = dataObject.getJSONArray("originPlace");
                int length6 = originPlace.length();
                if (length6 != 0) {
                    for (int i = 0; i < length6; i++) {
                        if (originPlace.getJSONObject(i).getString("originpalcename").equals(yieTe)) {
                            String originpalce = originPlace.getJSONObject(i).getString("originpalceid");
                            originpalceid = originpalce;
                        }
                    }
                }
            }
            // A level-1 pick at position 2 takes areaList.get(2), the second real node, and makes
            // its children the choices for the second level.
            if (type == 1) {
                if (areaList != null) {
                    AreaTree areaTree = areaList.get(position);
                    areaId = areaTree.getAreaId();
                    areaToList = areaTree.getList();

                }
            }
            // A level-2 pick makes the chosen node's children the choices for the third level.
            if (type == 2) {
                if (areaToList != null) {
                    AreaTree areaTree = areaToList.get(position);
                    areaIdTo = areaTree.getAreaId();
                    areaThreeList = areaTree.getList();
                }
            }
            if (type == 3) {
                if (areaThreeList != null) {
                    AreaTree areaTree = areaThreeList.get(position);
                    areaIdThree = areaTree.getAreaId();
                }
            }
            Log.d(TAG, "areaId = " + areaId + "  areaIdTo = " + areaIdTo + "  areaIdThree = " + areaIdThree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one cell per grade entry. Selection state lives in the activity's two maps keyed by
     * position, so recycled cells are recoloured from those maps, not from the view.
     */
    public class VehicleAdapter extends BaseAdapter {
        private JSONArray array;
        private Context context;

        class ViewHolder {
            TextView gradeText;
            RelativeLayout gradeRe;
        }

        public VehicleAdapter(Context context, JSONArray array) {
            super();
            this.context = context;
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the entry's JSONObject, or the Integer position if the entry is not an
            // object.
            Object jsonObject;
            try {
                jsonObject = array.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = position;
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vHolder;
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_grade, parent, false);
                vHolder.gradeRe = ((RelativeLayout) convertView.findViewById(R.id.grade_re));
                vHolder.gradeText = ((TextView) convertView.findViewById(R.id.grade_text));
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            try {
                final JSONObject Obj = array.getJSONObject(position);
                vHolder.gradeText.setText(Obj.getString("gragedesc"));
                // A selected cell gets white text on the lanse_duan background; any other cell
                // gets grey text on huise_duan. The key loop only ever acts on the key equal to
                // position.
                if (selectHashMap.get(position) != null) {
                    Iterator<Integer> iterator = selectHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        Integer lastPosition = iterator.next();
                        if (lastPosition == position) {
                            if (selectHashMap.get(lastPosition).booleanValue()) {
                                vHolder.gradeText.setTextColor(0xffffffff);
                                vHolder.gradeRe.setBackgroundResource(R.drawable.lanse_duan);
                            } else {
                                vHolder.gradeText.setTextColor(0xff666666);
                                vHolder.gradeRe.setBackgroundResource(R.drawable.huise_duan);
                            }
                        }
                    }
                } else {
                    vHolder.gradeText.setTextColor(0xff666666);
                    vHolder.gradeRe.setBackgroundResource(R.drawable.huise_duan);
                }
                final TextView gradeText = vHolder.gradeText;
                final RelativeLayout gradeRe = vHolder.gradeRe;
                // The listener is set again on every bind, so the captured position and entry
                // match the row this cell now shows.
                vHolder.gradeRe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a selected cell greys it and removes the position from both
                        // maps. Any other tap stores the description and marks it true. Tapping
                        // cell 1 twice makes hashMap {1: description}, then {}.
                        if (selectHashMap.get(position) != null) {
                            if (selectHashMap.get(position)) {
                                gradeText.setTextColor(0xff666666);
                                gradeRe.setBackgroundResource(R.drawable.huise_duan);
                                selectHashMap.put(position, false);
                                hashMap.remove(position);
                                selectHashMap.remove(position);
                            } else {
                                try {
                                    hashMap.put(position, Obj.getString("gragedesc"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                selectHashMap.put(position, true);
                                gradeText.setTextColor(0xffffffff);
                                gradeRe.setBackgroundResource(R.drawable.lanse_duan);
                            }
                        } else {
                            try {
                                hashMap.put(position, Obj.getString("gragedesc"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            selectHashMap.put(position, true);
                            gradeText.setTextColor(0xffffffff);
                            gradeRe.setBackgroundResource(R.drawable.lanse_duan);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
