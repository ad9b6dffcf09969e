/*
 * Runs the user-centre screen. It shows either a logged-out panel with login and register entries,
 * or a logged-in panel filled from a remote user-info request, plus rows that open other screens.
 * Login state is read each time from the ticket held by the MyApp application object.
 * onViewCreated injects the views and calls operation, which swaps the panels and, when logged in,
 * calls loadUserInfo. Both of those methods are also EventBus subscribers by tag, so other code
 * can trigger a refresh between the register call in onCreate and the unregister call in
 * onDestroy.
 */
package com.ixnetix.emianbao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.user.CompileActivity;
import com.ixnetix.emianbao.user.LoginActivity;
import com.ixnetix.emianbao.user.MyCollect;
import com.ixnetix.emianbao.user.MyComment;
import com.ixnetix.emianbao.user.MyIssueMsg;
import com.ixnetix.emianbao.user.RegActivity;
import com.ixnetix.emianbao.user.SetSystemActivity;
import com.ixnetix.emianbao.user.SysMessageActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyFragment extends Fragment {
    /**
     * These view fields are filled by ViewUtils.inject in onViewCreated and stay null until it
     * runs.
     */
    @ViewInject(R.id.user_login)
    RelativeLayout userLogin;
    @ViewInject(R.id.user_reg)
    RelativeLayout userReg;
    @ViewInject(R.id.rlUser)
    RelativeLayout rlUser;
    @ViewInject(R.id.llUser)
    LinearLayout llUser;
    @ViewInject(R.id.rlMessage)
    RelativeLayout rlMessage;
    @ViewInject(R.id.rlMyProject)
    RelativeLayout rlMyProject;
    @ViewInject(R.id.rlMyCollect)
    RelativeLayout rlMyCollect;
    @ViewInject(R.id.rlComment)
    RelativeLayout rlComment;
    @ViewInject(R.id.rlSetSystem)
    RelativeLayout rlSetSystem;
    @ViewInject(R.id.tvMyProject2)
    TextView tvMyProject;
    @ViewInject(R.id.imgHead)
    RoundImageView imgHead;
    @ViewInject(R.id.tvName)
    TextView tvName;
    @ViewInject(R.id.tvCollege)
    TextView tvCollege;
    @ViewInject(R.id.tvTime)
    TextView tvTime;
    @ViewInject(R.id.approve)
    ImageView approve;
    /**
     * The host activity, saved in onAttach, serves as the Context for inflating, Intents, dialogs
     * and reaching the application object.
     */
    private Activity context;
    private MyApp myApp;
    /**
     * Holds the certification code from the last successful user-info reply and stays "" until one
     * arrives; onClick forwards it to MyCollect as the "userIscert" extra.
     */
    private String userIscert = "";// 用户认证状态，交给我的收藏
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy, so the tagged subscriber
        // methods are reachable only while the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.activity_user_center, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Injection must come before operation(0), because operation touches rlUser, llUser and
        // tvMyProject right away.
        ViewUtils.inject(this, view);
        operation(0);
    }

    // 进入界面加载数据
    @Subscriber(tag = "loadUserInfo")
    public void loadUserInfo(int flag) {
        // A ticket counts as present only when it is non-null, non-empty and not the text "null";
        // tokenLogin and operation use the same three checks. With no ticket, only the unread
        // badge is hidden.
        myApp = (MyApp) context.getApplication();
        if (myApp.getUserTicket() != null && !myApp.getUserTicket().equals("") && !myApp.getUserTicket().equals("null")) {
            String url = "http://203.0.113.10:80/emianbao/mbuser/auth/userinfoEx.json";
            HashMap<String, String> params = new HashMap<>();
            // The ticket is posted under the key "token", and the reply is handled in the callback
            // below.
            params.put("token", myApp.getUserTicket());
            RemoteDataHandler.asyncLoginPost(url, params, new RemoteDataHandler.Callback() {
                @Override
                public void dataLoaded(ResponseData data) {
                    final String json = data.getJson();
                    // A null or empty reply body is ignored, which leaves every view as it was.
                    if (json != null && !json.equals("")) {

                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(json);
                            // Only status "1" updates the screen; any other status leaves the old
                            // content, and a missing key throws JSONException, which is caught
                            // below.
                            if (obj.getString("status").equals("1")) {
                                String datas = obj.getString("data");
                                // "data" is read as text and parsed again into its own object.
                                JSONObject obj2 = new JSONObject(datas);
                                String userpic = obj2.getString("userpic");
                                // The default head image is set first, so a missing picture never
                                // leaves an earlier image in place; a usable remote picture then
                                // loads over it.
                                imgHead.setImageResource(R.drawable.head_default);
                                if (userpic != "null" && !userpic.equals("null") && !"".equals(userpic)) {
                                    ImageLoader.getInstance().displayImage(userpic, imgHead, options, animateFirstListener);
                                }
                                String username = obj2.getString("username");
                                // When username is the text "null", the mobile number is shown
                                // instead; an empty username is still shown, as empty text.
                                if (username != "null" && !username.equals("null")) {
                                    tvName.setText(username);
                                } else {
                                    tvName.setText(obj2.getString("usermobile"));
                                }

                                // "null" or "0" hides the badge. Otherwise counts above 9 show
                                // "9+" and smaller ones show the number, so 12 gives "9+" and 5
                                // gives "5". A negative count makes the badge visible but keeps
                                // its previous text.
                                if (!obj2.getString("msgnum").equals("null") && !obj2.getString("msgnum").equals("0")) {
                                    tvMyProject.setVisibility(View.VISIBLE);
                                    // getInt throws for non-numeric text, which skips the
                                    // certification update that follows.
                                    int msgNum = obj2.getInt("msgnum");
                                    if (msgNum > 0) {
                                        if (msgNum > 9) {
                                            String maxMsg = "9+";
                                            tvMyProject.setText(maxMsg);
                                        } else {
                                            tvMyProject.setText(msgNum + "");
                                        }
                                    }
                                } else {
                                    tvMyProject.setVisibility(View.GONE);
                                }

                                // 认证不通过 等于3
                                String usercontactjob = obj2.getString("useriscert");
                                // The code is stored before it is checked, so userIscert may hold
                                // "null" or an unlisted value. Codes 1 to 3 show the not-approved
                                // icon with their status text and 4 shows the approved icon; any
                                // other non-null code leaves icon and text unchanged.
                                userIscert = usercontactjob;
                                if (usercontactjob != null && !usercontactjob.equals("null")) {
                                    if (usercontactjob.equals("1")) {
                                        approve.setImageResource(R.drawable.approve_no);
                                        tvCollege.setText("未审核");
                                    } else if (usercontactjob.equals("2")) {
                                        approve.setImageResource(R.drawable.approve_no);
                                        tvCollege.setText("审核中");
                                    } else if (usercontactjob.equals("3")) {
                                        approve.setImageResource(R.drawable.approve_no);
                                        tvCollege.setText("审核未通过");
                                    } else if ("4".equals(usercontactjob)) {
                                        approve.setImageResource(R.drawable.approve_yes);
                                        tvCollege.setText("已认证用户");
                                    }
                                } else {
                                    approve.setImageResource(R.drawable.approve_no);
                                    tvCollege.setText("请填写审核资料");
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged, and views already updated before the
                            // failing key keep their new values.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Without a ticket no request is made, so only the badge is reset here.
            tvMyProject.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.user_login, R.id.user_reg, R.id.rlUser, R.id.rlMessage, R.id.rlMyProject, R.id.rlMyCollect, R.id.rlComment, R.id.rlSetSystem})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_login:// 登录
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.user_reg:// 注册
                startActivity(new Intent(context, RegActivity.class));
                break;
            case R.id.rlUser:// 个人资料
                if (tokenLogin()) {
                    startActivity(new Intent(context, CompileActivity.class));
                }
                break;
            case R.id.rlMessage:// 系统消息
                if (tokenLogin()) {
                    startActivity(new Intent(context, SysMessageActivity.class));
                }
                break;
            case R.id.rlMyProject:// 我的项目
                if (tokenLogin()) {
                    startActivity(new Intent(context, MyIssueMsg.class));
                }
                break;
            case R.id.rlMyCollect:// 我的收藏
                if (tokenLogin()) {
                    // Passes the certification code from the last loaded user info, or "" if none
                    // has loaded yet.
                    startActivity(new Intent(context, MyCollect.class).putExtra("userIscert", userIscert));
                }

                break;
            case R.id.rlComment:// 我的评论
                if (tokenLogin()) {
                    startActivity(new Intent(context, MyComment.class));
                }
                break;
            case R.id.rlSetSystem:// 设置
                startActivity(new Intent(context, SetSystemActivity.class));
                break;
        }
    }

    // true为已登录，false为未登录
    private boolean tokenLogin() {
        // When there is no ticket, a dialog is shown and false is returned at once, without
        // waiting for it. The listener registered through setNegativeButtonListener opens
        // LoginActivity and then dismisses the dialog.
        myApp = (MyApp) context.getApplication();
        if (myApp.getUserTicket() != null && !myApp.getUserTicket().equals("null") && !myApp.getUserTicket().equals("")) {
            return true;
        } else {
            final CallDialog dialog = new CallDialog(context, "");
            dialog.setTitle(R.string.dialog_login);
            dialog.setOkText("确定");
            dialog.setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, LoginActivity.class));
                    dialog.dismissDialog();
                }
            });
            dialog.showDialog();
            return false;
        }
    }

    /**
     * Reached from onViewCreated and through the "operation" tag. With a ticket it shows rlUser,
     * hides llUser and reloads user info; without one it does the reverse and hides the badge. The
     * flag argument is never read.
     */
    @Subscriber(tag = "operation")
    private void operation(int flag) {
        myApp = (MyApp) context.getApplication();
        if (myApp.getUserTicket() != null && !myApp.getUserTicket().equals("null") && !myApp.getUserTicket().equals("")) {
            rlUser.setVisibility(View.VISIBLE);
            llUser.setVisibility(View.GONE);
            loadUserInfo(0);
        } else {
            rlUser.setVisibility(View.GONE);
            llUser.setVisibility(View.VISIBLE);
            tvMyProject.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering balances onCreate, so the bus stops delivering tagged events to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

}
