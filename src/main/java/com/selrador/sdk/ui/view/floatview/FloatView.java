/*
 * Shows a draggable logo in an application-level window that snaps to the left or right screen
 * edge and, when tapped while docked, slides out a row of six menu items. Each item either posts
 * an EventBus event to a running WingActivity or starts that activity with a type extra and, for
 * page items, a JSON data extra. The constructor builds the window parameters and view tree,
 * show() adds the view to the window manager, and onTouchEvent records touch coordinates in fields
 * that updateViewPosition() and startLogoAnim() read to move the window and choose which way the
 * logo slides. The window manager and its layout params are static, so every instance shares them
 * and the latest constructor's values win. After deStory() nulls the manager, show() only logs an
 * error until a new instance is built.
 */
package com.selrador.sdk.ui.view.floatview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotec.bsyblhwhy.R;
import com.selrador.sdk.manager.DeviceManager;
import com.selrador.sdk.manager.sdk.WingSdkManager;
import com.selrador.sdk.model.event.EventCode;
import com.selrador.sdk.model.event.EventModel;
import com.selrador.sdk.model.type.TypeCode;
import com.selrador.sdk.ui.WingActivity;
import com.selrador.sdk.ui.view.base.BaseView;
import com.selrador.sdk.utils.DimensionUtils;
import com.selrador.sdk.utils.ResourceHelper;
import com.selrador.sdk.utils.ScreenUtils;
import com.zt.tool.logger.LoggerUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 悬浮窗主界面
 */
public class FloatView extends BaseView {
    /**
     * 当前context
     */
    private Context mContext;
    /**
     * 显示状态
     */
    private boolean isShow = false;
    /**
     * 内容显示状态
     */
    private boolean isShowContent = false;
    /**
     * 悬浮窗管理者
     */
    private static WindowManager mWindowManager;
    /**
     * 悬浮窗参数
     */
    private static WindowManager.LayoutParams mLayoutParams;

    /**
     * 悬浮窗显示X轴坐标
     */
    private int xShowScreen;
    /**
     * 悬浮窗显示Y轴坐标
     */
    private int yShowScreen;
    /**
     * 相对布局
     */
    private RelativeLayout contentLayout;
    /**
     * 图标
     */
    private ImageView logoImg;
    /**
     * 点击事件显示布局
     */
    private LinearLayout floatContentLayout;

    /**
     * Resource constant used only as the logo image's view id, which the END_OF rule for the menu
     * row refers to.
     */
    private int id_logo_img = R.xml.permission_file_paths;

    private RelativeLayout.LayoutParams floatContentLayoutParams;
    /**
     * 悬浮窗相对视图的X轴坐标
     */
    private float xInView;
    /**
     * 悬浮窗相对视图的Y轴坐标
     */
    private float yInView;
    /**
     * 悬浮窗相对屏幕X轴坐标
     */
    private float xInScreen;
    /**
     * 悬浮窗相对屏幕Y轴坐标
     */
    private float yInScreen;

    /**
     * Rebuilt on every startLogoAnim() call and started later from a background thread, so it
     * always holds the most recently built fade-and-slide set.
     */
    private AnimationSet logoAnimation;

    /**
     * Any exception while building is caught and logged, which can leave a partly built view. The
     * two flags let touches outside the window pass to the game underneath and keep the window
     * from taking key focus.
     */
    public FloatView(Context context) {
        super(context);
        try {
            mContext = context;
            // 取得WindowManager对象
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mLayoutParams.format = PixelFormat.RGBA_8888;
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mLayoutParams.gravity = Gravity.START | Gravity.TOP;
            mLayoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
            // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
            xShowScreen = 0;
            //初始化显示时，处于屏幕最左侧，Y轴垂直居中
            yShowScreen = ScreenUtils.getScreenHeight(context) / 2 - mLayoutParams.height / 2;
            // 设置悬浮窗初始位置
            mLayoutParams.x = xShowScreen;
            mLayoutParams.y = yShowScreen;

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayout=new RelativeLayout(context);
            addView(contentLayout,contentParams);

            logoImg = new ImageView(context);
            logoImg.setId(id_logo_img);
            logoImg.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, "wing_icon"));

            floatContentLayout = new LinearLayout(mContext);
            floatContentLayout.setGravity(Gravity.CENTER);
            floatContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            floatContentLayout.setBackgroundResource(ResourceHelper.getRes(mContext, ResourceHelper.ResourceType.DRAWABLE, "wing_float_bg"));
            // The row starts GONE; it first becomes visible only when the expand animation's
            // listener sets it VISIBLE at the end of the slide.
            floatContentLayout.setVisibility(GONE);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Places the menu row after the logo; the rule resolves by id, so it works even though
            // the logo is added to the layout afterwards.
            params.addRule(RelativeLayout.END_OF,logoImg.getId());
            contentLayout.addView(floatContentLayout,params);

            // Startup size of the 45dp square logo; startLogoAnim and ACTION_UP read these params
            // to get the logo size in pixels.
            RelativeLayout.LayoutParams logoLayoutParams=new RelativeLayout.LayoutParams(DimensionUtils.dp2px(context,45),
                    DimensionUtils.dp2px(context,45));
            contentLayout.addView(logoImg,logoLayoutParams);
        } catch (Exception e) {
            error(e, "FloatView");
        }
    }

    /**
     * 添加点击悬浮窗时，显示的内容
     */
    private void addFloatContentLayout() {
        // Acts as a toggle: an empty, hidden row is filled with six items and slid in; otherwise
        // the row is emptied, the flag reset and the idle logo animation restarted. An empty row
        // is what the rest of the class treats as collapsed.
        try {
            if (floatContentLayout.getChildCount() == 0 && !isShowContent) {
                // The icon and label arrays are parallel, and the click switch below depends on
                // the same order, with the last index meaning logout.
                final String[] imageRes = new String[]{"wing_user_account", "wing_game",
                        "wing_notice", "wing_gift",
                        "wing_custom_service", "wing_logout"
                };
                final String[] imageTitle = new String[]{"账户", "游戏",
                        "公告", "礼包",
                        "客服", "注销"
                };
                for (int i = 0; i < imageRes.length; i++) {
                    LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(DimensionUtils.dp2px(mContext, 45), DimensionUtils.dp2px(mContext, 45));
                    final LinearLayout logoLayout = initItemLayout(mContext, imageRes[i], imageTitle[i]);
                    final int finalI = i;
                    logoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            log("onClick", "item:" + imageTitle[finalI]);
                            // Index 5 logs out: it posts Logout when WingActivity is alive,
                            // otherwise it starts the activity with the logout type.
                            if (finalI == imageTitle.length - 1) {
                                if (WingSdkManager.getInstance().isWingActivityAlive()) {
                                    EventBus.getDefault().post(new EventModel(EventCode.Logout));
                                } else {
                                    Intent intent = new Intent(mContext, WingActivity.class);
                                    intent.putExtra("type", TypeCode.logout);
                                    mContext.startActivity(intent);
                                }
                            } else {
                                String title = "";
                                String service = "";
                                // Maps the item index to a page title and service key for the JSON
                                // payload; for example index 3 yields a title of 礼包 and service
                                // "gifts", the two keys UserCenterView reads.
                                switch (finalI) {
                                    case 0:
                                        title = "用户中心";
                                        service = "user";
                                        break;
                                    case 1:
                                        title = "游戏";
                                        service = "games";
                                        break;
                                    case 2:
                                        title = "公告";
                                        service = "news";
                                        break;
                                    case 3:
                                        title = "礼包";
                                        service = "gifts";
                                        break;
                                    case 4:
                                        title = "客服中心";
                                        service = "services";
                                        break;
                                    default:
                                        break;
                                }
                                if (WingSdkManager.getInstance().isWingActivityAlive()) {
                                    EventBus.getDefault().post(new EventModel(EventCode.UserCenter, "{\n" +
                                            "\"title\": \"" + title + "\",\n" +
                                            "\"service\": \"" + service + "\"\n" +
                                            "}"));
                                } else {
                                    Intent intent = new Intent(mContext, WingActivity.class);
                                    intent.putExtra("type", TypeCode.play_floatView);
                                    intent.putExtra("data", "{\n" +
                                            "\"title\": \"" + title + "\",\n" +
                                            "\"service\": \"" + service + "\"\n" +
                                            "}");
                                    mContext.startActivity(intent);
                                }
                            }
                            // Any item click collapses the menu and restarts the idle logo
                            // animation.
                            floatContentLayout.removeAllViews();
                            isShowContent = false;
                            startLogoAnim();
                        }
                    });
                    floatContentLayout.addView(logoLayout, imgParam);
                }
                // The row's params are WRAP_CONTENT (-2), so this falls back to six 45dp items; at
                // a density of 3 that is 6 × 135 = 810 pixels.
                int floatContentWidth = floatContentLayout.getLayoutParams().width;
                if (floatContentWidth <= 0) {
                    floatContentWidth = DimensionUtils.dp2px(mContext, 45) * 6;
                }
                //平移动画
                TranslateAnimation animation = new TranslateAnimation(-floatContentWidth, 0, 0, 0);
                //保持动画结束时的状态
                animation.setFillAfter(true);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The row is kept invisible while the slide runs and made visible only
                        // when it ends.
                        if (floatContentLayout != null) {
                            floatContentLayout.setVisibility(INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (floatContentLayout != null) {
                            floatContentLayout.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                floatContentLayout.startAnimation(animation);
                isShowContent = true;
            } else {
                floatContentLayout.removeAllViews();
                isShowContent = false;
                startLogoAnim();
            }
        } catch (Exception e) {
            error(e, "addFloatContentLayout");
        }
    }

    /**
     * 添加点击悬浮窗时，显示的Item布局
     */
    private LinearLayout initItemLayout(Context context, String imageRes, String title) {
        // Builds one vertical item with a 20dp icon above a white label. Exceptions are logged and
        // the partly filled column is still returned, so the caller never gets null.
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        try {
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(DimensionUtils.dp2px(context, 20), DimensionUtils.dp2px(context, 20));
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // An empty resource name leaves the item without an image.
            if (!TextUtils.isEmpty(imageRes)) {
                imageView.setImageResource(ResourceHelper.getRes(context, ResourceHelper.ResourceType.DRAWABLE, imageRes));
            }
            contentLayout.addView(imageView, imgParam);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
            // setTextSize interprets its argument in sp, so the pixel value returned by sp2px is
            // applied as an sp size.
            tvTitle.setTextSize(DimensionUtils.sp2px(context, 3));
            contentLayout.addView(tvTitle, textParam);
        } catch (Exception e) {
            error(e, "initItemLayout");
        }
        return contentLayout;
    }

    /**
     * 播放logo动画
     */
    private void startLogoAnim() {
        // Builds a fade to half opacity plus a half-icon slide toward the nearer edge. It then
        // waits two seconds on a new thread and starts the animation on the game activity's UI
        // thread only if the menu is still empty. The thread is never cancelled, which is why
        // every touch action calls clearAnimation on the logo.
        try {
            logoAnimation = new AnimationSet(true);
            AlphaAnimation aa = new AlphaAnimation(1, 0.5f);
            logoAnimation.addAnimation(aa);
            //根据所在屏幕一侧，将logo向屏幕外平移半个图标
            int canvasWidth = logoImg.getLayoutParams().height;
            // xInScreen - xInView is the window's left x, as set by updateViewPosition. On a
            // 1080-pixel-wide screen with a 135-pixel logo docked at 945, 945 > 540, so the logo
            // slides 67 pixels right; at 0 it slides 67 pixels left.
            if (xInScreen - xInView > ScreenUtils.getScreenWidth(mContext) / 2) {
                TranslateAnimation animation = new TranslateAnimation(0, canvasWidth / 2, 0, 0);
                logoAnimation.addAnimation(animation);
            } else {
                TranslateAnimation animation = new TranslateAnimation(0, -canvasWidth / 2, 0, 0);
                logoAnimation.addAnimation(animation);
            }
            logoAnimation.setDuration(2000);
            //保持动画结束时的状态
            logoAnimation.setFillAfter(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SystemClock.sleep(2000);
                        //当前内容布局未显示/未添加时显示logo动画
                        if (floatContentLayout.getChildCount() == 0) {
                            // Needs the game activity from the SDK init params; any failure here
                            // is logged under "sleep".
                            WingSdkManager.getInstance().getInitParams().getGameActivity().
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            logoImg.startAnimation(logoAnimation);
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        error(e, "sleep");
                    }
                }
            }).start();
        } catch (Exception e) {
            error(e, "startLogoAnim");
        }
    }

    /**
     * Adds the window once, at the last saved position. If the view is already attached while
     * isShow is false, it only updates the layout. The idle animation starts on every successful
     * show.
     */
    public void show() {
        log("show", "显示悬浮窗");
        try {
            // Routes a nulled manager, as left by deStory(), into the catch block so it is logged
            // rather than crashing.
            if (mWindowManager == null) {
                throw new NullPointerException();
            }
            if (isShow) {
                log("show", "已经显示了");
            } else {
                if (this.getParent() == null) {
                    mLayoutParams.x = xShowScreen;
                    mLayoutParams.y = yShowScreen;
                    mWindowManager.addView(this, mLayoutParams);
                } else {
                    mWindowManager.updateViewLayout(this, mLayoutParams);
                }
                isShow = true;
                startLogoAnim();
            }
        } catch (Exception e) {
            error(e, "show");
        }
    }

    /**
     * Removes the window only when it is attached and marked shown, but always clears isShow so a
     * later show() can add it again.
     */
    public void hide() {
        log("hide", "移除悬浮窗");
        try {
            if (this.getParent() != null) {
                if (isShow) {
                    mWindowManager.removeViewImmediate(this);
                }
            }
            isShow = false;
        } catch (Exception e) {
            error(e, "hide");
        }
    }

    /**
     * Removes the window if shown, drops all child views and nulls the static manager shared by
     * every instance.
     */
    public void deStory() {
        log("deStory", "回收悬浮窗");
        try {
            if (isShow) {
                mWindowManager.removeViewImmediate(this);
            }
            this.removeAllViews();
            mWindowManager = null;
            isShow = false;
        } catch (Exception e) {
            error(e, "deStory");
        }
    }

    /**
     * The window's top-left corner is the finger's screen position minus the finger's offset
     * inside the view; for example raw x 300 with offset 20 gives x 280. The result is saved so
     * show() restores it.
     */
    private void updateViewPosition() {
        xShowScreen = (int) (xInScreen - xInView);
        yShowScreen = (int) (yInScreen - yInView);
        mLayoutParams.x = xShowScreen;
        mLayoutParams.y = yShowScreen;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * DOWN records the finger's offsets. MOVE drags the window while the menu is collapsed and
     * otherwise collapses it. UP either snaps to the nearer edge or, if the window is already at
     * an edge, toggles the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                logoImg.clearAnimation();
                xInView = event.getX();
                yInView = event.getY();
                xInScreen = event.getRawX();
                //获取相对屏幕的坐标，即以屏幕左上角为原点
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if ("Xiaomi".equals(DeviceManager.getInstance().getDeviceBean().getBrand()) && "MI 8 SE".equals(DeviceManager.getInstance().getDeviceBean().getModel())) {
                        xInView = event.getX() + ScreenUtils.getStatusHeight(mContext);
                        yInScreen = event.getRawY();
                    } else {
                        yInScreen = event.getRawY() - ScreenUtils.getStatusHeight(mContext);
                    }
                } else {
                    yInScreen = event.getRawY() - ScreenUtils.getStatusHeight(mContext);
                }
                log("ACTION_DOWN", "xInView : " + xInView + "\nxInScreen : " + xInScreen +
                        "\nyInView : " + yInView + "\nyInScreen : " + yInScreen + "\n");
                break;
            case MotionEvent.ACTION_MOVE:
                logoImg.clearAnimation();
                // Dragging is allowed only while the menu is empty; moving with the menu open
                // clears the menu instead.
                if (floatContentLayout.getChildCount() == 0) {
                    xInScreen = event.getRawX();
                    // In landscape, and for a few listed device models, raw Y is used without
                    // subtracting the status bar.
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        yInScreen = event.getRawY();
                    } else if (("OnePlus".equals(DeviceManager.getInstance().getDeviceBean().getBrand()) && "GM1910".equals(DeviceManager.getInstance().getDeviceBean().getModel()))
                            || ("Xiaomi".equals(DeviceManager.getInstance().getDeviceBean().getBrand()) && "MI 8 SE".equals(DeviceManager.getInstance().getDeviceBean().getModel()))
                            || ("Xiaomi".equals(DeviceManager.getInstance().getDeviceBean().getBrand()) && "MI 6".equals(DeviceManager.getInstance().getDeviceBean().getModel()))) {
                        yInScreen = event.getRawY();
                    } else {
                        yInScreen = event.getRawY() - ScreenUtils.getStatusHeight(mContext);
                    }
                    updateViewPosition();
                } else {
                    floatContentLayout.removeAllViews();
                }
                break;
            case MotionEvent.ACTION_UP:
                logoImg.clearAnimation();
                // Left x of the window, the same value updateViewPosition assigned.
                float xPosition = xInScreen - xInView;
                log("ACTION_UP", "x : " + xPosition +
                        "\nindex : " + (ScreenUtils.getScreenWidth(mContext) - logoImg.getLayoutParams().width));
                if (floatContentLayout.getChildCount() == 0) {
                    // Every drag ends snapped to exactly 0 or to screen width minus logo width
                    // (1080 - 135 = 945 in the earlier example), so an UP with no move from a
                    // docked position counts as a tap.
                    if (xPosition == 0 || xPosition == ScreenUtils.getScreenWidth(mContext) - logoImg.getLayoutParams().width) {
                        log("点击", "");
                        addFloatContentLayout();
                    } else {
                        // Snaps to the nearer edge. xInView is zeroed so updateViewPosition sets x
                        // exactly to the target.
                        if (xPosition <= ScreenUtils.getScreenWidth(mContext) / 2) {
                            xInScreen = 0;
                            xInView = 0;
                        } else {
                            xInScreen = ScreenUtils.getScreenWidth(mContext) - logoImg.getLayoutParams().width;
                            xInView = 0;
                        }
                        updateViewPosition();
                        startLogoAnim();
                    }
                } else {
                    // A tap while the menu is open collapses it; unlike an item click, this path
                    // does not restart the idle logo animation.
                    floatContentLayout.removeAllViews();
                    isShowContent = false;
                }
                break;
        }
        return false;
    }

    @Override
    public void log(String methodName, Object msg) {
        // Sets the shared logger's tag to this class name before delegating, so entries are
        // labelled by the calling view.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.log(methodName, msg);
    }

    @Override
    public void warn(String methodName, String msg) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.warn(methodName, msg);
    }

    @Override
    public void error(Throwable e, String methodName) {
        LoggerUtils.getInstance().setTag(getClass().getSimpleName());
        super.error(e, methodName);
    }
}
