/*
 * Builds, shows and hides one full-screen overlay panel that lists pinned apps and shortcuts, plus
 * an edit mode in which items move between that pinned list and two candidate grids (installed
 * apps and unpinned shortcuts). Startup syncs the launcher apps of every user profile into DbUtil
 * row types, then fills three ControllerData lists from those types; each list has its own
 * RecyclerView adapter that holds the same list object. Static entry points either set
 * pending-refresh flags, which showInner and showEdit apply later, or post debounced messages to
 * MyHandler. Every move or reorder writes the new row type and positions back through DbUtil. The
 * pinned order is also published as a settings string through updateListSetting.
 */
package com.talletia.floatassist;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_UNDEFINED;
import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.floatassist.util.ChineseCompare;
import com.talletia.floatassist.util.DbUtil;
import com.talletia.floatassist.util.IconResource;
import com.talletia.floatassist.util.ScrnUtil;
import com.talletia.floatassist.util.ShortcutUtils;
import com.talletia.floatassist.util.ThemeUtil;
import com.talletia.floatassist.util.TrackUtils;
import com.talletia.floatassist.util.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Only one instance lives in mController; the static methods create it on first use and route
 * every show, hide and refresh through it.
 */
public class Controller {
    public static final String TAG = "ZTE_FLOAT_" + Controller.class.getSimpleName();
    private static final String DISPLAY_GAUSSIAN_BLUR = "display_gaussian_blur";
    /**
     * showInner returns early while this flag is true and hideInner returns early while it is
     * false; this class only reads it.
     */
    public static boolean mControllerLayoutAttach = false;
    private static Controller mController = null;
    /**
     * Pending-refresh flags that dataRefresh and resRefresh set. The DB and pinned-list flags are
     * applied and cleared in refreshList when the panel is next shown. The edit and shortcut flags
     * are applied and cleared in showEdit when edit mode is next entered.
     */
    private static boolean mNeedListRefresh = false;
    private static boolean mNeedEditListRefresh = false;
    private static boolean mNeedShortcutListRefresh = false;
    private static boolean mNeedDbRefresh = false;
    /**
     * Set by resPicRefresh; the next FloatingCtlEditAdapter bind forces one icon reload and clears
     * it again.
     */
    private static boolean isThemeChange = false;
    /**
     * Message codes for MyHandler. The three list-change codes can also run at once on the
     * caller's thread through notifyDataChange with a zero delay.
     */
    private final static int HANDLE_CHANGE_LIST = 1;
    private final static int HANDLE_CHANGE_EDIT = 2;
    private final static int HANDLE_CTL_SHOW = 3;
    private final static int HANDLE_RES_REFRESH = 4;
    private final static int HANDLE_CHANGE_SHORTCUT = 5;
    private final static int HANDLE_CALENDAR_REFRESH = 6;
    /**
     * Value of the display_gaussian_blur global setting that makes showEdit use a blurred screen
     * background. Any other value uses a translucent black colour, and a missing setting counts as
     * this value.
     */
    private final static int GAOSI_OPEN_MODE = 0;
    private static final int GAOSI_CLOSE_MODE = 1;
    View mSettingView;
    TextView tvAppName;
    private Context mContext = null;
    private PackageManager mPm = null;
    private Vibrator mVib = null;
    private ControllerToast mControllerToast = null;
    private ControllerMyToast mControllerMyToast = null;
    private MyHandler mMyHandler = null;
    private ControllerLayout mParentView = null;
    private WindowManager.LayoutParams mLayoutParam = null;
    private com.talletia.mifavor.androidx.widget.RecyclerView mListView = null;
    private GridLayoutManager mGridLayout = null;
    private FloatingControllerAdapter mListAdapter = null;
    private GridLayoutManager mGridLayoutEdit = null;
    private FloatingCtlEditAdapter mEditListAdapter = null;
    private com.talletia.mifavor.androidx.widget.RecyclerView mEditListView = null;
    private GridLayoutManager mGridLayoutShortcut = null;
    private FloatingCtlShortcutAdapter mShortcutListAdapter = null;
    private com.talletia.mifavor.androidx.widget.RecyclerView mShortcutListView = null;
    /**
     * Pinned items (TYPE_SELECTED), app candidates (TYPE_EDITED) and unpinned shortcuts. The
     * adapters keep references to these exact list objects, so the lists are cleared and refilled
     * in place and never reassigned.
     */
    private List<ControllerData> mList = new ArrayList<>();
    private List<ControllerData> mEditList = new ArrayList<>();
    private List<ControllerData> mShortcutList = new ArrayList<>();
    private ImageView mEditButton = null;
    private boolean bEditMode = false;
    private DbUtil mDbUtil = null;
    /**
     * Launcher-visible apps found by the last initDb; isInAppList checks stored rows against it
     * before they are shown.
     */
    private List<DbUtil.MemberInfo> mAppList = new ArrayList<>();
    /**
     * Package and user of the visible freeform task, captured each time the panel is shown; a
     * pinned item that matches both is drawn disabled.
     */
    private String mTopFloatApp = "";
    private int mTopFloatAppUserId = 0;
    /**
     * Whether default pinned items were already seeded; see the constructor for when it is read
     * and stored.
     */
    private boolean mDeftAppSet = false;
    private boolean mControllerShow = false;
    /**
     * Time of the last accepted or rejected tap, shared by every click handler through
     * isDoubleClick.
     */
    private long mLastEnterEditTime = 0;
    /**
     * Written by the background task in showEdit and read on the main thread only after that
     * task's latch has been released.
     */
    public Drawable mBlurBg;
    private LinearLayout mEditLay = null;
    /**
     * Collapse state of the shortcut grid. While not expanded and holding more than
     * mShortcutExpLen items, the grid shows mShortcutExpLen cells and the last one becomes a
     * "more" cell. showEdit resets it to collapsed, with 6 cells in portrait and 14 in landscape.
     */
    private boolean mShortcutExpand = false;
    private int mShortcutExpLen = 6;
    /**
     * Date string (yyyy-MM-dd) of the last refreshCalendarPic that reset calendar icons; it starts
     * empty, so the first call always resets them.
     */
    private String mDate = "";
    /**
     * Reorders only the pinned list. Drags are never started by the helper itself; the long-press
     * listeners call startDrag, and only in edit mode.
     */
    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            // 关闭长按拖动
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //允许拖拽的方向 上下左右
            int dragFlags;
            // mListView uses a one-span GridLayoutManager, so the pinned list takes the
            // four-direction branch.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            //不允许侧滑
            int swipeFlags = 0;
            // A zero swipe flag means items can never be swiped away, so onSwiped is never
            // reached.
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            //侧滑事件
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            //拖放事件

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // 交换数据，不执行删除操作，否则拖动时会删除数据
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mList, i, i - 1);
                }
            }

            // Only the adapter is told here. The stored positions are written in onMoved, which
            // runs after every successful onMove step.
            mListAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            //拖拽移动完成后保存位置
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            Log.d(TAG, "onMoved");
            // Rewrites the DB position of every pinned item from its current index and republishes
            // the settings string.
            updateListPosition();
        }
    });
    public boolean mIsLight = false;

    /**
     * Creates MyHandler with the no-argument Handler constructor, so messages run on the looper of
     * the thread that builds the first Controller.
     */
    public Controller(Context context) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mDbUtil = MyApplication.getDb();
        mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mControllerToast = new ControllerToast(mContext);
        mControllerMyToast = new ControllerMyToast(mContext);
        mMyHandler = new MyHandler(this);

        // The in-memory value stays as it was read while the stored value becomes true. Only the
        // first Controller ever built therefore sees false and has initDbApkInCtl seed the
        // defaults.
        mDeftAppSet = Utils.getBoolean(mContext, "default_app_set", false);
        if (!mDeftAppSet) {
            Utils.putBoolean(mContext, "default_app_set", true);
        }

        // Data must load before initView, because initView hands mListAdapter (created in
        // initListAdapter) to the list view. While loading, the list-change messages find no list
        // views and do nothing.
        initData();
        initView();
    }

    private void initData() {
        initDb();
        initListAdapter();
        initEditListAdapter();
        initShortcutAdapter();
    }

    private void initView() {
        Log.w(TAG, "initView");
        mParentView = (ControllerLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.floating_controller_parent_layout, null, false);
        View v = mParentView.findViewById(R.id.floating_controller_layout);
        mListView = v.findViewById(R.id.pop_controller_list);
        mGridLayout = new GridLayoutManager(mContext, 1);
        mListView.setLayoutManager(mGridLayout);
        mListView.setAdapter(mListAdapter);

        // Only the pinned list supports drag reordering; the two candidate grids do not.
        mItemTouchHelper.attachToRecyclerView(mListView);

        mEditButton = mParentView.findViewById(R.id.pop_controller_button);

        View buttonFrame = mParentView.findViewById(R.id.pop_controller_button_frame);
        // Toggles between normal and edit mode and re-renders the panel; isDoubleClick stops rapid
        // taps from toggling it several times.
        buttonFrame.setOnClickListener(v1 -> {
            if (isDoubleClick()) {
                return;
            }
            bEditMode = !bEditMode;
            showEdit();
        });
        mSettingView = mParentView.findViewById(R.id.ctl_edit_set_icon);
        // Hides the overlay before launching the settings activity, so the panel does not stay on
        // top of it. A new task flag is needed when starting an activity from this context, and a
        // launch failure is only logged.
        mSettingView.setOnClickListener(v1 -> {
            hide(mContext);
            Utils.updateFloat(mContext);

            Intent intent = new Intent();
            intent.setClassName("com.talletia.floatassist", "com.talletia.floatassist.FloatActivity");
            intent.putExtra("only_portrait", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "showEdit startActivity e=" + e);
            }
        });
        tvAppName = v.findViewById(R.id.ctl_edit_set_text);
        tvAppName.setText(Utils.isVertu() ? mContext.getString(R.string.vertu_app_name) : mContext.getString(R.string.app_name));
        tvAppName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isPad() ? 19 : 17);
    }

    /**
     * The same LayoutParams object is reused across shows and fully overwritten here each time.
     */
    private void initParams() {
        if (mLayoutParam == null) {
            mLayoutParam = new WindowManager.LayoutParams();
        }

        // A full-screen translucent overlay window that is also laid out into the short-edge
        // display cutout area.
        mLayoutParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        mLayoutParam.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        mLayoutParam.format = PixelFormat.TRANSLUCENT;
        mLayoutParam.x = 0;
        mLayoutParam.y = 0;
        mLayoutParam.gravity = Gravity.LEFT;
        mLayoutParam.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParam.windowAnimations = R.style.pop_animation;
        mLayoutParam.setTitle("FloatControl");

        // The slide-in animation follows the side that Utils.isOnRight reports.
        if (Utils.isOnRight(mContext)) {
            mLayoutParam.windowAnimations = R.style.float_anim_tranx_right;
        } else {
            mLayoutParam.windowAnimations = R.style.float_anim_tranx;
        }

        Utils.Logd(TAG, "initParams mLayoutParam=" + mLayoutParam);
    }

    /**
     * Rebuilds mAppList, the launcher-visible apps of every user profile, and syncs their database
     * type. Rows of TYPE_SELECTED and TYPE_EDITED feed the two lists, TYPE_REMOVED is written for
     * entries that could not be loaded, and TYPE_NOT_SUPPORT marks apps left out.
     */
    private void initDb() {
        // Rebuilt from scratch on every call, so apps that were uninstalled since the last call
        // drop out of isInAppList checks.
        mAppList.clear();

        List<LauncherActivityInfo> allList = new ArrayList<>();
        LauncherApps launcherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // Activities are gathered from every user profile, so one package can appear once per
        // user; DB rows are therefore keyed by both package and user id.
        for (UserHandle user : mContext.getSystemService(UserManager.class).getUserProfiles()) {
            List<LauncherActivityInfo> appList = launcherApps.getActivityList(null, user);
            allList.addAll(appList);
        }
        Log.d(TAG, "initDb addAll.");
        for (LauncherActivityInfo appInfo : allList) {
            String pkg = appInfo.getApplicationInfo().packageName;
            int userId = appInfo.getUser().getIdentifier();
            // Fast path during a requested resync. An app that already has a row is reused without
            // re-checking: not-supported rows stay out, and removed rows are revived as edit
            // candidates. Apps with no row fall through to the full check below.
            if (mNeedDbRefresh) {
                DbUtil.MemberInfo db = mDbUtil.getOneByName(pkg, userId);
                if (db != null) {
                    if (db.type == DbUtil.TYPE_NOT_SUPPORT) {
                        continue;
                    }

                    if (db.type == DbUtil.TYPE_REMOVED) {
                        mDbUtil.addOne(pkg, userId, DbUtil.TYPE_EDITED);
                    }

                    DbUtil.MemberInfo m = new DbUtil.MemberInfo(pkg, userId);
                    mAppList.add(m);
                    continue;
                }
            }

            // Packages with no launch intent are skipped without writing any row.
            Intent launchIntent = mPm.getLaunchIntentForPackage(pkg);
            if (launchIntent == null) {
                continue;
            }
            boolean isSysApp = false;
            // Both preinstalled and updated preinstalled apps count as system apps for
            // Utils.isHiddenApk.
            if ((appInfo.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (appInfo.getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isSysApp = true;
            }

            boolean isBlackPkg = Utils.isHiddenApk(pkg, isSysApp);
            // For user-installed apps that are not already hidden, any activity resolving the
            // launch intent with RESIZE_MODE_UNRESIZEABLE marks the whole package as not
            // supported. A failed query leaves the package supported.
            if (!isBlackPkg && !isSysApp) {
                try {
                    List<ResolveInfo> resolveInfoList = mPm.queryIntentActivities(launchIntent, PackageManager.MATCH_ALL);
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        //判断每个应用的resizeMode,如果resizeMode为0，表示不可调整窗口
                        if (resolveInfo.activityInfo.resizeMode == ActivityInfo.RESIZE_MODE_UNRESIZEABLE) {
                            isBlackPkg = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isBlackPkg) {
                mDbUtil.addOne(pkg, userId, DbUtil.TYPE_NOT_SUPPORT);
                continue;
            }
            // New packages, and ones previously not supported or removed, become edit candidates.
            // Existing selected or edited rows are left alone, so pinned apps stay pinned across
            // resyncs.
            DbUtil.MemberInfo db = mDbUtil.getOneByName(pkg, userId);
            if (db == null || db.type == DbUtil.TYPE_NOT_SUPPORT || db.type == DbUtil.TYPE_REMOVED) {
                mDbUtil.addOne(pkg, userId, DbUtil.TYPE_EDITED);
            }
            DbUtil.MemberInfo m = new DbUtil.MemberInfo(pkg, userId);
            mAppList.add(m);
        }
        // Runs after the sync, so the default packages already have rows and any that are not
        // supported can be skipped.
        initDbApkInCtl();
        Log.d(TAG, "initDb size=" + mAppList.size());
    }

    /**
     * Seeds the first pinned items under user 0. With the attach feature flag on, three built-in
     * shortcut ids take positions 0–2 and at most two default packages fill 3 and 4. With it off,
     * up to five default packages take 0–4. It returns at once when mDeftAppSet is already true.
     */
    private void initDbApkInCtl() {
        if (mDeftAppSet) {
            return;
        }
        int index = 0;
        if (Utils.getFeatureBoolean("ZTE_FEATURE_FLOATASSIST_ATTACH_FUNC", false)) {
            mDbUtil.addOne("ZTE_SC_GIF", 0, DbUtil.TYPE_SELECTED);
            mDbUtil.updateOnePosition("ZTE_SC_GIF", 0, 0);

            mDbUtil.addOne("ZTE_SC_BIANSHENG", 0, DbUtil.TYPE_SELECTED);
            mDbUtil.updateOnePosition("ZTE_SC_BIANSHENG", 0, 1);

            mDbUtil.addOne("ZTE_SC_XPTJ", 0, DbUtil.TYPE_SELECTED);
            mDbUtil.updateOnePosition("ZTE_SC_XPTJ", 0, 2);
            index = 3;
        }

        for (String pkg : Utils.mDeftApkInCtl) {
            DbUtil.MemberInfo db = mDbUtil.getOneByName(pkg, 0);
            // A default package with no row (not found for user 0) or marked not supported is
            // skipped and does not use up a position.
            if (db == null || db.type == DbUtil.TYPE_NOT_SUPPORT) {
                continue;
            }

            Log.d(TAG, "initDbApkInCtl addOne=" + pkg);
            mDbUtil.addOne(pkg, 0, DbUtil.TYPE_SELECTED);
            mDbUtil.updateOnePosition(pkg, 0, index);

            index++;
            if (index == 5) {
                break;
            }
        }

        mDeftAppSet = true;
    }

    /**
     * Refills mList from TYPE_SELECTED rows. Shortcut ids must still exist through ShortcutUtils,
     * and apps must be in mAppList and resolve for their user. Any row that fails these checks is
     * rewritten as TYPE_REMOVED, so it disappears from every later load. Icons are left null and
     * loaded when the item is bound.
     */
    private void initListAdapter() {
        Log.d(TAG, "initListAdapter.");
        List<DbUtil.MemberInfo> itemList = mDbUtil.getListByType(DbUtil.TYPE_SELECTED);

        clearList(mList);
        for (DbUtil.MemberInfo mi : itemList) {
            if (ShortcutUtils.isShortcutApk(mi.pkgName)) {
                if (!ShortcutUtils.isShortcutApkExist(mi.pkgName, mi.userId)) {
                    mDbUtil.addOne(mi.pkgName, mi.userId, DbUtil.TYPE_REMOVED);
                    continue;
                }

                ControllerData c = new ControllerData();
                ShortcutUtils.ShortcutType s = ShortcutUtils.getShortcut(mi.pkgName, mi.userId);
                if (s == null) {
                    mDbUtil.addOne(mi.pkgName, mi.userId, DbUtil.TYPE_REMOVED);
                    continue;
                }

                c.setPkgName(s.packageName);
                c.setUserId(s.userId);
                // Shortcut titles are string resources, resolved in the current locale each time
                // the list is rebuilt.
                c.setTitle(mContext.getResources().getString(s.title));
                c.setImage(null);
                mList.add(c);
                continue;
            } else if (!isInAppList(mi.pkgName, mi.userId)) {
                mDbUtil.addOne(mi.pkgName, mi.userId, DbUtil.TYPE_REMOVED);
                continue;
            }
            try {
                PackageInfo info = mPm.getPackageInfoAsUser(mi.pkgName, 0, mi.userId);
                ControllerData c = new ControllerData();
                c.setUserId(mi.userId);
                c.setPkgName(mi.pkgName);
                c.setTitle(getAppTitle(info, mi.pkgName, mi.userId));
                c.setImage(null);
                mList.add(c);
            } catch (Exception e) {
                Log.d(TAG, "initListAdapter e=" + e);
                mDbUtil.addOne(mi.pkgName, mi.userId, DbUtil.TYPE_REMOVED);
            }
        }
        // The adapter is created once and keeps the mList reference, so later reloads only need a
        // data-change notification.
        if (mListAdapter == null) {
            mListAdapter = new FloatingControllerAdapter(mList);
        }
        Log.d(TAG, "initListAdapter size=" + mList.size());

        // Republishes the settings string without an existence check, since every entry just
        // passed the checks above.
        updateListSetting(false);
        notifyDataChange(HANDLE_CHANGE_LIST, 0);
    }

    /**
     * Refills mEditList from TYPE_EDITED rows, applying the same mAppList and package checks as
     * the pinned list and marking failures TYPE_REMOVED.
     */
    private void initEditListAdapter() {
        Log.d(TAG, "initEditListAdapter.");
        clearList(mEditList);

        List<DbUtil.MemberInfo> itemList = mDbUtil.getListByType(DbUtil.TYPE_EDITED);
        boolean isMonkey = ActivityManager.isUserAMonkey();
        for (DbUtil.MemberInfo mi : itemList) {
            if (!isInAppList(mi.pkgName, mi.userId)) {
                mDbUtil.addOne(mi.pkgName, mi.userId, DbUtil.TYPE_REMOVED);
                continue;
            }

            try {
                PackageInfo info = mPm.getPackageInfoAsUser(mi.pkgName, 0, mi.userId);
                ControllerData c = new ControllerData();
                c.setPkgName(mi.pkgName);
                c.setUserId(mi.userId);
                c.setTitle(getAppTitle(info, mi.pkgName, mi.userId));
                c.setImage(null);
                mEditList.add(c);

                // When ActivityManager.isUserAMonkey reports an automated test run, loading stops
                // once the list passes 30 items, which leaves 31.
                if (isMonkey && mEditList.size() > 30) {
                    Log.d(TAG, "isUserAMonkey!");
                    break;
                }
            } catch (Exception e) {
                Log.d(TAG, "initEditListAdapter e=" + e);
                mDbUtil.addOne(mi.pkgName, mi.userId, DbUtil.TYPE_REMOVED);
            }
        }
        if (mEditListAdapter == null) {
            mEditListAdapter = new FloatingCtlEditAdapter(mEditList);
        }

        if (mGridLayoutEdit == null) {
            // Starts with 4 columns on a tablet and 3 otherwise; updateGridLayoutCount changes
            // this per mode and orientation.
            mGridLayoutEdit = new MyGridLayoutManager(mContext, Utils.isPad() ? 4 : 3);
        }
        Log.d(TAG, "initEditListAdapter size=" + mEditList.size());

        notifyDataChange(HANDLE_CHANGE_EDIT, 0);
    }

    /**
     * Lists the shortcuts that can still be pinned. The selected flags on the shared
     * ShortcutUtils.ALL_SHORTCUT entries are first cleared, then set again from TYPE_SELECTED
     * rows. A shortcut appears here only if it is not selected and ShortcutUtils reports its
     * target as existing.
     */
    private void initShortcutAdapter() {
        Log.d(TAG, "initShortcutAdapter.");
        clearList(mShortcutList);

        for (ShortcutUtils.ShortcutType s : ShortcutUtils.ALL_SHORTCUT) {
            s.selected = false;
        }
        List<DbUtil.MemberInfo> itemList = mDbUtil.getListByType(DbUtil.TYPE_SELECTED);
        for (DbUtil.MemberInfo mi : itemList) {
            if (ShortcutUtils.isShortcutApk(mi.pkgName)) {
                ShortcutUtils.ShortcutType s = ShortcutUtils.getShortcut(mi.pkgName, mi.userId);
                if (s != null) {
                    s.selected = true;
                }
            }
        }

        for (ShortcutUtils.ShortcutType s : ShortcutUtils.ALL_SHORTCUT) {
            if (s.selected || !ShortcutUtils.isShortcutApkExist(s.packageName, s.userId)) {
                continue;
            }

            ControllerData c = new ControllerData();
            c.setPkgName(s.packageName);
            c.setUserId(s.userId);
            c.setTitle(mContext.getResources().getString(s.title));
            c.setImage(null);
            mShortcutList.add(c);
        }

        if (mShortcutListAdapter == null) {
            mShortcutListAdapter = new FloatingCtlShortcutAdapter(mShortcutList);
        }

        if (mGridLayoutShortcut == null) {
            mGridLayoutShortcut = new MyGridLayoutManager(mContext, Utils.isPad() ? 4 : 3);
        }
        Log.d(TAG, "initShortcutAdapter size=" + mShortcutList.size());

        notifyDataChange(HANDLE_CHANGE_SHORTCUT, 0);
    }

    /**
     * Only the two candidate grids are sorted, with the ChineseCompare comparator; the pinned list
     * keeps the order the user gave it. Lists with fewer than two items are left as they are.
     */
    private void sortEditList() {
        if (mEditList.size() >= 2) {
            Collections.sort(mEditList, new ChineseCompare());
        }

        if (mShortcutList.size() >= 2) {
            Collections.sort(mShortcutList, new ChineseCompare());
        }
    }

    /**
     * The DB resync runs before the pinned reload because initListAdapter checks rows against the
     * mAppList that initDb rebuilds. Each flag is cleared only after its reload.
     */
    private void refreshList() {
        if (mNeedDbRefresh) {
            initDb();
            mNeedDbRefresh = false;
        }

        if (mNeedListRefresh) {
            initListAdapter();
            mNeedListRefresh = false;
        }
    }

    /**
     * Drops every cached icon so each item loads a fresh one on its next bind, for example after a
     * theme change.
     */
    private void refreshListPic() {
        for (ControllerData c : mList) {
            c.setImage(null);
        }

        for (ControllerData c : mEditList) {
            c.setImage(null);
        }

        for (ControllerData c : mShortcutList) {
            c.setImage(null);
        }
    }

    /**
     * Resets cached calendar icons at most once per calendar day. Example: calls at 09:00 and
     * 18:00 on the same day produce the same date string, so only the first clears anything. The
     * shortcut list holds no calendar item and is not touched.
     */
    private void refreshCalendarPic() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String date = sdf.format(dt);
        Log.d(TAG, "refreshCalendarPic date=" + date);
        if (TextUtils.isEmpty(date) || date.equals(mDate)) {
            return;
        }

        mDate = date;
        for (ControllerData c : mList) {
            if ("com.android.calendar".equals(c.getPkgName())) {
                c.setImage(null);
            }
        }
        for (ControllerData c : mEditList) {
            if ("com.android.calendar".equals(c.getPkgName())) {
                c.setImage(null);
            }
        }
    }

    /**
     * Detaches each cached drawable's callback before dropping the items, so those drawables stop
     * referring to views of the old rows. A null list is ignored.
     */
    private void clearList(List<ControllerData> list) {
        if (list != null) {
            for (ControllerData c : list) {
                if (c.getImage() != null) {
                    c.getImage().setCallback(null);
                }
            }
            list.clear();
        }
    }

    /**
     * Creates the singleton on first use and ignores the call while the panel is attached.
     * Otherwise it posts HANDLE_CTL_SHOW with a 50 ms delay, and repeated calls inside that window
     * replace each other.
     */
    public static void show(Context context) {
        if (mController == null) {
            mController = new Controller(context);
        }

        if (isShow()) {
            Log.d(TAG, "show error, already show!");
            return;
        }
        mController.notifyShow();
    }

    public static Controller getController() {
        return mController;
    }

    /**
     * When no instance exists yet there is nothing to hide, so the call only creates one.
     */
    public static void hide(Context context) {
        if (mController == null) {
            mController = new Controller(context);
            return;
        }
        mController.hideInner();
    }

    /**
     * Does nothing unless the panel is attached; otherwise it hides the panel and then calls
     * Utils.updateFloat.
     */
    public static void back(Context context) {
        if (isShow()) {
            hide(context);
            Utils.updateFloat(context);
        }
    }

    /**
     * Hides the panel and republishes the settings string, keeping only packages that
     * Utils.checkApkExist still finds. It then marks every list and the DB for reload on the next
     * show or edit.
     */
    public static void dataRefresh(Context context) {
        if (mController == null) {
            return;
        }
        Log.d(TAG, "dataRefresh!");
        hide(context);
        Utils.updateFloat(context);
        mController.updateListSetting(true);

        mNeedDbRefresh = true;
        mNeedListRefresh = true;
        mNeedEditListRefresh = true;
        mNeedShortcutListRefresh = true;
    }

    /**
     * Like dataRefresh but without a DB resync, and it is skipped entirely during an
     * ActivityManager.isUserAMonkey test run.
     */
    public static void resRefresh(Context context) {
        if (mController == null) {
            return;
        }
        if (ActivityManager.isUserAMonkey()) {
            Log.d(TAG, "isUserAMonkey!");
            return;
        }
        Log.d(TAG, "resRefresh!");
        hide(context);
        Utils.updateFloat(context);

        mNeedListRefresh = true;
        mNeedEditListRefresh = true;
        mNeedShortcutListRefresh = true;
    }

    /**
     * Debounced by 100 ms: bursts of calls become one HANDLE_RES_REFRESH, which hides the panel
     * and drops cached icons.
     */
    public static void resPicRefresh(Context context) {
        if (mController == null || mController.mMyHandler == null) {
            return;
        }
        isThemeChange = true;
        Log.d(TAG, "resPicRefresh!");
        mController.mMyHandler.removeMessages(HANDLE_RES_REFRESH);
        mController.mMyHandler.sendEmptyMessageDelayed(HANDLE_RES_REFRESH, 100);
    }

    public static void calendarRefresh(Context context) {
        if (mController == null || mController.mMyHandler == null) {
            return;
        }
        Log.d(TAG, "calendarRefresh!");
        mController.mMyHandler.removeMessages(HANDLE_CALENDAR_REFRESH);
        mController.mMyHandler.sendEmptyMessageDelayed(HANDLE_CALENDAR_REFRESH, 100);
    }

    /**
     * Reports whether the overlay view is attached to a window, not the mControllerShow flag.
     */
    public static boolean isShow() {
        if (mController != null && mController.mParentView != null) {
            return mController.mParentView.isAttachedToWindow();
        }

        return false;
    }

    /**
     * Reports false whenever the panel is not attached, even if bEditMode was left set.
     */
    public static boolean isEditMode() {
        if (mController != null && mController.mParentView != null && mController.mParentView.isAttachedToWindow()) {
            return mController.bEditMode;
        }

        return false;
    }

    /**
     * Only acts in edit mode; useSpringInner applies the setting regardless of mode.
     */
    public static void useSpring(boolean use) {
        if (mController == null || !mController.bEditMode) {
            return;
        }
        Log.d(TAG, "useSpring " + use);
        useSpringInner(use);
    }

    public static void useSpringInner(boolean use) {
        if (mController == null || mController.mParentView == null) {
            return;
        }
        if (mController.mListView == null) {
            return;
        }
        mController.mListView.setUseSpring(use);
    }

    /**
     * Linear scan that needs both the package and the user id to match; duplicate entries are
     * harmless because the scan stops at the first hit.
     */
    private boolean isInAppList(String pkg, int userId) {
        for (DbUtil.MemberInfo m : mAppList) {
            if (m.pkgName.equals(pkg) && m.userId == userId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rejects a tap that comes within Utils.MIN_CLICK_DELAY_TIME of the previous tap. The
     * timestamp is updated on every tap, rejected or not. Example: with a delay of D, taps at 0,
     * D/2 and D mean the second and third are rejected, because each is measured from the tap
     * before it.
     */
    private boolean isDoubleClick() {
        Calendar cd = Calendar.getInstance();
        long thisTime = cd.getTimeInMillis();
        if (thisTime - mLastEnterEditTime > Utils.MIN_CLICK_DELAY_TIME) {
            mLastEnterEditTime = thisTime;
            return false;
        } else {
            Log.d(TAG, "isDoubleClick true!");
            mLastEnterEditTime = thisTime;
            return true;
        }
    }

    private void showInner() {
        // Both the local flag and the shared attach flag must say the panel is hidden; otherwise
        // the request is dropped.
        if (mControllerShow || mControllerLayoutAttach) {
            Log.d(TAG, "showInner error, mControllerShow=" + mControllerShow + " mControllerLayoutAttach=" + mControllerLayoutAttach);
            return;
        }
        Log.d(TAG, "---show");
        // Pending reloads are applied before anything is drawn. The panel always opens in normal
        // mode, attaches, and is then rendered by showEdit.
        refreshList();

        mTopFloatApp = getTopFloatApp();
        initParams();
        bEditMode = false;
        attach(mLayoutParam);
        showEdit();

        mControllerShow = true;
    }

    private void hideInner() {
        // Both flags must say the panel is shown. Toasts are dismissed first, the view is removed
        // only if it is still attached, and edit mode is reset so the next show starts in normal
        // mode.
        if (!mControllerShow || !mControllerLayoutAttach) {
            Log.d(TAG, "hideInner error, mControllerShow=" + mControllerShow + " mControllerLayoutAttach=" + mControllerLayoutAttach);
            return;
        }
        Log.d(TAG, "---hide");
        mControllerToast.hideToast();
        mControllerMyToast.hideMyToast();

        if (mParentView != null) {
            if (mParentView.isAttachedToWindow()) {
                getWindowManager().removeView(mParentView);
                Log.w(TAG, "hide, remove mParentView.");
            }
        }

        bEditMode = false;
        mControllerShow = false;
    }

    /**
     * With a zero delay the handler runs at once on the caller's thread, skipping the message
     * queue. With a delay, any queued message of the same code is dropped first, so bursts
     * collapse into one.
     */
    private void notifyDataChange(int what, int ms) {
        if (mMyHandler != null) {
            if (ms != 0) {
                mMyHandler.removeMessages(what);
                mMyHandler.sendEmptyMessageDelayed(what, ms);
            } else {
                Message m = Message.obtain();
                m.what = what;
                mMyHandler.handleMessage(m);
            }
        }
    }

    private void notifyShow() {
        if (mMyHandler != null) {
            mMyHandler.removeMessages(HANDLE_CTL_SHOW);
            mMyHandler.sendEmptyMessageDelayed(HANDLE_CTL_SHOW, 50);
        }
    }

    /**
     * Uses the given PackageInfo, or fetches it for the user when none is given, and lets
     * Utils.getContactTitle decide the final label. Any failure yields null.
     */
    private String getAppTitle(PackageInfo pi, String pkgName, int userId) {
        String appTitle = null;
        try {
            PackageInfo info = pi;
            if (info == null) {
                info = mPm.getPackageInfoAsUser(pkgName, 0, userId);
            }
            appTitle = Utils.getContactTitle(pkgName, info.applicationInfo.loadLabel(mPm).toString(), userId);
        } catch (Exception e) {
            appTitle = null;
        }
        return appTitle;
    }

    /**
     * Fallback icon from the application info without the profile badge; null when the package
     * cannot be resolved for that user.
     */
    private Drawable getBaseAppIcon(String pkgName, int userId) {
        Drawable icon = null;

        try {
            PackageInfo pi = mPm.getPackageInfoAsUser(pkgName, 0, userId);
            icon = pi.applicationInfo.loadUnbadgedIcon(mPm);
        } catch (Exception e) {
            Log.d(TAG, "getBaseAppIcon pn=" + pkgName + " userId=" + userId + " e=" + e);
            icon = null;
        }

        return icon;
    }

    /**
     * For the calendar app under a theme that ThemeUtil does not report as static, the icon is a
     * bitmap generated by IconResource. Other apps use the launcher icon at the default display
     * density, or the base icon when there is no launcher info, then get the profile badge. Any
     * exception yields null.
     */
    private Drawable getAppIcon(String pkgName, int userId) {
        Drawable icon = null;

        try {
            LauncherActivityInfo info = Utils.getLaunchInfo(mContext, pkgName, userId, null);
            if (info != null && info.getApplicationInfo() != null
                    && "com.android.calendar".equals(info.getApplicationInfo().packageName)
                    && !ThemeUtil.isStaticTheme(ThemeUtil.getCurrentThemeId())) {
                icon = new BitmapDrawable(mContext.getResources(), IconResource.getInstance(mContext).updateCalendarIcon(true));
            } else {
                icon = info != null ? info.getIcon(Utils.getDefaultDisplayDensity()) : getBaseAppIcon(pkgName, userId);
                icon = mPm.getUserBadgedIcon(icon, new UserHandle(userId));
            }
        } catch (Exception e) {
            Log.d(TAG, "getAppIcon pn=" + pkgName + " userId=" + userId + " e=" + e);
            icon = null;
        }

        return icon;
    }

    /**
     * Looks up the root task in freeform windowing mode and reads its top activity only when the
     * task is visible. The user id is reset to 0 first, so it never keeps a stale value. The
     * result is an empty string when there is no such task or the lookup fails.
     */
    private String getTopFloatApp() {
        String ret = "";
        mTopFloatAppUserId = 0;

        try {
            ActivityTaskManager.RootTaskInfo info = ActivityTaskManager.getService().getRootTaskInfo(WINDOWING_MODE_FREEFORM, ACTIVITY_TYPE_UNDEFINED);
            if (info != null && info.visible) {
                ComponentName topActivity = info.topActivity;
                mTopFloatAppUserId = info.userId;
                ret = topActivity.getPackageName();
            }
        } catch (Exception e) {
            Log.d(TAG, "getTop e=" + e);
        }
        Log.d(TAG, "getTop ret=" + ret + ", mTopFloatAppUserId=" + mTopFloatAppUserId);
        return ret;
    }

    /**
     * Hides both side panels, then picks the left one when Utils.isOnRight is true and the right
     * one otherwise.
     */
    private void getEditLay() {
        LinearLayout edit_lay_l = mParentView.findViewById(R.id.pop_controller_editlay_l);
        edit_lay_l.setVisibility(View.GONE);

        LinearLayout edit_lay_r = mParentView.findViewById(R.id.pop_controller_editlay_r);
        edit_lay_r.setVisibility(View.GONE);

        if (Utils.isOnRight(mContext)) {
            mEditLay = edit_lay_l;
        } else {
            mEditLay = edit_lay_r;
        }
    }

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap sized w×h, or, when both are ≤0, at its intrinsic size or 1×1 if that size is
     * unknown. Example: a drawable with a 48×48 intrinsic size and w=h=0 is drawn into a 48×48
     * bitmap. A null drawable returns null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            if (w <= 0 && h <= 0) {
                if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
            } else {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * List views are unbound first because the edit panel can change sides between calls. Normal
     * mode only refreshes the pinned list and clears the background. Edit mode resets the shortcut
     * collapse state, computes the background on a worker thread and reloads pending data
     * meanwhile. It then waits for the worker before applying the background.
     */
    private void showEdit() {
        showEditClrListView();
        if (mParentView == null) {
            return;
        }
        Log.d(TAG, "---showEdit " + bEditMode);

        getEditLay();
        showEditUpdateController();
        showEditRecommand();

        if (!bEditMode) {
            notifyDataChange(HANDLE_CHANGE_LIST, 0);
            mParentView.setBackground(mContext.getDrawable(R.color.transparent));
            mControllerToast.hideToast();
            return;
        }

        mShortcutExpand = false;
        // The collapsed shortcut grid shows 6 cells in portrait and 14 in landscape.
        mShortcutExpLen = Utils.isLandspace(mContext) ? 14 : 6;

        // The main thread blocks on this latch before setting the background, so mBlurBg and
        // mIsLight are always written before they are read. The list and view work in between
        // overlaps with the background computation.
        CountDownLatch latch = new CountDownLatch(1);
        ExecutorService pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
        pool.execute(new Runnable() {
            @Override
            public void run() {
                int state = GAOSI_OPEN_MODE;
                try {
                    // When the setting is missing, state keeps its GAOSI_OPEN_MODE default and the
                    // blurred background is used.
                    state = Settings.Global.getInt(mContext.getContentResolver(), DISPLAY_GAUSSIAN_BLUR);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                if (state == GAOSI_OPEN_MODE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        mBlurBg = ScrnUtil.getBgBlur(MyApplication.getAppContext(), null, false);
                    }
                    // A single pixel of the blurred background decides whether the panel counts as
                    // light; under the water-cutout feature flag, this picks the header text
                    // colour and settings icon below.
                    int pixel = drawableToBitmap(mBlurBg, 0, 0).getPixel(5, 5);
                    mIsLight = ScrnUtil.getLightOrNot(pixel);
                } else {
                    mBlurBg = mContext.getDrawable(R.color.black_70);
                }
                latch.countDown();
            }
        });
        pool.shutdown();

        showEditUpdateEditLay();
        if (mNeedEditListRefresh) {
            initEditListAdapter();
            mNeedEditListRefresh = false;
        }
        if (mNeedShortcutListRefresh) {
            initShortcutAdapter();
            mNeedShortcutListRefresh = false;
        }

        sortEditList();
        showEditInitListView();
        updateEditText(mEditLay);
        mControllerToast.showToast(mParentView);

        notifyDataChange(HANDLE_CHANGE_LIST, 0);
        try {
            latch.await();
        } catch (Exception e) {
            Log.d(TAG, "showEdit e=" + e);
        }
        mParentView.setBackground(mBlurBg);
        if (Utils.getFeatureBoolean("ZTE_FEATRUE_WATER_CUTOUT", false)) {
            if (mIsLight) {
                tvAppName.setTextColor(Color.BLACK);
                mSettingView.setBackgroundResource(R.drawable.float_settings);
            } else {
                tvAppName.setTextColor(Color.parseColor("#E6FFFFFF"));
                mSettingView.setBackgroundResource(R.drawable.float_set);
            }
        }
    }

    /**
     * The same GridLayoutManager instances are reused every time edit mode opens, and RecyclerView
     * allows a layout manager to be attached to only one view at a time. Unbinding them from the
     * old views here makes it legal to attach them again later.
     */
    private void showEditClrListView() {
        if (mEditListView != null) {
            mEditListView.setLayoutManager(null);
            mEditListView.setAdapter(null);
            mEditListView = null;
        }

        if (mShortcutListView != null) {
            mShortcutListView.setLayoutManager(null);
            mShortcutListView.setAdapter(null);
            mShortcutListView = null;
        }
    }

    /**
     * Depends on showEditUpdateEditLay having found both grid views in the current side panel.
     */
    private void showEditInitListView() {
        mEditListView.setLayoutManager(mGridLayoutEdit);
        mEditListView.setAdapter(mEditListAdapter);
        mEditListView.setUseSpring(false);

        mShortcutListView.setLayoutManager(mGridLayoutShortcut);
        mShortcutListView.setAdapter(mShortcutListAdapter);
        mShortcutListView.setUseSpring(false);
    }

    /**
     * Shows the chosen side panel, finds its two grids and scrolls it back to the top. The width
     * is 630 dp in landscape or on a tablet and 270 dp on a phone in portrait.
     */
    private void showEditUpdateEditLay() {
        if (mEditLay == null) {
            Log.w(TAG, "showEditUpdateEditLay edit_lay is null.");
            return;
        }
        mEditLay.setVisibility(View.VISIBLE);
        if (Utils.isPad()) {
            mEditLay.setBackground(mContext.getDrawable(R.drawable.bg_ctler_pad));
        } else {
            mEditLay.setBackground(mContext.getDrawable(R.drawable.bg_ctler));
        }

        mEditListView = mEditLay.findViewById(R.id.pop_controller_edit);
        mShortcutListView = mEditLay.findViewById(R.id.pop_controller_shortcut_edit);
        NestedScrollView scrollView = mEditLay.findViewById(R.id.ctl_edit_scroll);
        scrollView.smoothScrollTo(0, 0);

        ViewGroup.LayoutParams layoutParams = mEditLay.getLayoutParams();
        if (Utils.isLandspace(mContext)) {
            layoutParams.width = Utils.dp2px(mContext, 630.0F);
        } else {
            layoutParams.width = Utils.dp2px(mContext, Utils.isPad() ? 630 : 270);
        }
        mEditLay.setLayoutParams(layoutParams);
    }

    /**
     * Sets the outer margins of the controller area. In landscape, top is 31 dp and bottom is 8
     * dp, with the cutout height added on the left at ROTATION_90 and on the right otherwise. In
     * portrait, top and bottom equal controller_margin_top, and edit mode raises the top by 31 dp.
     * Example: a 100 px margin at density 3 gives an edit-mode top of 100 − 93 = 7 px.
     */
    private void showEditUpdateController() {
        View fixView = mParentView.findViewById(R.id.pop_controller_fix);
        if (Utils.isOnRight(mContext)) {
            fixView.setVisibility(View.VISIBLE);
        } else {
            fixView.setVisibility(View.GONE);
        }

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        View controllerView = mParentView.findViewById(R.id.floating_controller_layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (controllerView != null) {
            if (Utils.isLandspace(mContext)) {
                top = Utils.dp2px(mContext, 31.0F);
                bottom = Utils.dp2px(mContext, 8.0F);

                if (Utils.getRotation(mContext) == Surface.ROTATION_90) {
                    left = Utils.getCutoutHeight();
                } else {
                    right = Utils.getCutoutHeight();
                }
            } else {
                top = (int) mContext.getResources().getDimension(R.dimen.controller_margin_top);
                bottom = top;
                if (bEditMode) {
                    top -= Utils.dp2px(mContext, 31.0F);
                }
            }
            Log.d(TAG, "showEditUpdateController setMargins " + left + " " + top + " " + right + " " + bottom);
            params.setMargins(left, top, right, bottom);
            controllerView.setLayoutParams(params);
        } else {
            Log.w(TAG, "showEditUpdateController view is null.");
        }

        View parentFrame = mParentView.findViewById(R.id.pop_controller_parent_frame);
        if (bEditMode) {
            boolean isWaterCutout = Utils.getFeatureBoolean("ZTE_FEATRUE_WATER_CUTOUT", false);
            Log.d(TAG, "water_cutout = " + isWaterCutout);
            // In edit mode the backdrop is darkened unless the water-cutout feature flag is on; in
            // that case the blurred background from showEdit is the only backdrop.
            if (!isWaterCutout) {
                parentFrame.setBackground(mContext.getDrawable(R.color.float_edit_black));
            }
        } else {
            parentFrame.setBackground(mContext.getDrawable(R.color.transparent));
        }

        updateCtlLay();
        updateCtlSetBtn();
        updateGridLayoutCount();
    }

    /**
     * The recommendation strip appears only in normal mode, and only when FloatingAiRecommand
     * reports a show type other than SHOW_TYPE_NONE.
     */
    private void showEditRecommand() {
        final View flRecmdLayout = mParentView.findViewById(R.id.fl_recmd_layout);
        final View flRecmdIcon = mParentView.findViewById(R.id.fl_recmd_icon);
        final TextView flRecmdTxt = mParentView.findViewById(R.id.fl_recmd_txt);

        if (bEditMode) {
            flRecmdLayout.setVisibility(View.GONE);
        } else {
            if (FloatingAiRecommand.getShowType() == FloatingAiRecommand.SHOW_TYPE_NONE) {
                flRecmdLayout.setVisibility(View.GONE);
            } else {
                flRecmdLayout.setVisibility(View.VISIBLE);
                flRecmdLayout.setBackground(mContext.getDrawable(R.drawable.bg_recmd));
                flRecmdLayout.setOnClickListener(v -> FloatingAiRecommand.handleShowTypeClick());
                flRecmdIcon.setBackgroundResource(FloatingAiRecommand.updateIconId());
                flRecmdTxt.setText(FloatingAiRecommand.updateTitleId());
                flRecmdTxt.setTextColor(mContext.getColor(R.color.float_text_color));
            }
        }
    }

    /**
     * Both candidate grids use 4 columns on a tablet and 3 otherwise, widened to 7 in landscape
     * edit mode.
     */
    private void updateGridLayoutCount() {
        int sc = Utils.isPad() ? 4 : 3;
        if (bEditMode && Utils.isLandspace(mContext)) {
            sc = 7;
        }

        if (mGridLayoutEdit != null) {
            mGridLayoutEdit.setSpanCount(sc);
        }

        if (mGridLayoutShortcut != null) {
            mGridLayoutShortcut.setSpanCount(sc);
        }
    }

    /**
     * Normal mode shows a square settings icon sized by the controller_settings dimensions. Edit
     * mode shows the done button sized from the edit w2 (width) and w1 (height) dimensions.
     */
    private void updateCtlSetBtn() {
        ViewGroup.LayoutParams layoutParams = mEditButton.getLayoutParams();
        if (!bEditMode) {
            layoutParams.width = Utils.isPad() ? MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_settings_pad) :
                    MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_settings);
            layoutParams.height = Utils.isPad() ? MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_settings_pad) :
                    MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_settings);
            mEditButton.setImageDrawable(mContext.getDrawable(R.drawable.float_settings));
        } else {
            layoutParams.width = Utils.isPad() ? MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_edit_w2_pad) :
                    MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_edit_w2);
            layoutParams.height = Utils.isPad() ? MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_edit_w1_pad) :
                    MyApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.controller_edit_w1);
            mEditButton.setImageDrawable(mContext.getDrawable(R.drawable.btn_done));
        }
        mEditButton.setLayoutParams(layoutParams);
    }

    /**
     * The pinned column fills the full height in edit mode and wraps its content otherwise. It
     * gets 38 dp of bottom padding only on a tablet in landscape split-screen.
     */
    private void updateCtlLay() {
        LinearLayout ctl_lay = mParentView.findViewById(R.id.pop_ctl_layout);
        LinearLayout ctl_list = mParentView.findViewById(R.id.pop_ctl_list);

        if (Utils.isPad()) {
            ctl_list.setBackground(mContext.getDrawable(R.drawable.bg_ctler_pad));
        } else {
            ctl_list.setBackground(mContext.getDrawable(R.drawable.bg_ctler));
        }

        ViewGroup.LayoutParams layoutParams = ctl_lay.getLayoutParams();
        if (bEditMode) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (Utils.isLandspace(mContext) && Utils.isInSplit(mContext) && Utils.isPad()) {
            ctl_lay.setPadding(0, 0, 0, Utils.dp2px(mContext, 38.0F));
        } else {
            ctl_lay.setPadding(0, 0, 0, 0);
        }
        ctl_lay.setLayoutParams(layoutParams);

        RelativeLayout ctl_set_lay = mParentView.findViewById(R.id.ctl_edit_set_layout);
        if (bEditMode) {
            ctl_set_lay.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParamsSet = (RelativeLayout.LayoutParams) ctl_set_lay.getLayoutParams();
            layoutParamsSet.width = Utils.dp2px(mContext, (Utils.isLandspace(mContext) || Utils.isPad()) ? 630 : 270);

            int relative;
            if (Utils.isOnRight(mContext)) {
                layoutParamsSet.leftMargin = 0;
                layoutParamsSet.rightMargin = Utils.dp2px(mContext, Utils.isPad() ? 86 : 80);
                relative = RelativeLayout.ALIGN_PARENT_RIGHT;
            } else {
                layoutParamsSet.leftMargin = Utils.dp2px(mContext, Utils.isPad() ? 124 : 80);
                layoutParamsSet.rightMargin = 0;
                relative = RelativeLayout.ALIGN_PARENT_LEFT;
            }

            // The reused LayoutParams keep rules from earlier calls, and RelativeLayout stretches
            // a child that aligns to both parent edges. Both rules are therefore removed before
            // the current side is added.
            layoutParamsSet.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsSet.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsSet.addRule(relative);
            ctl_set_lay.setLayoutParams(layoutParamsSet);
        } else {
            ctl_set_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the edit panel's section titles, colours and divider, plus the header title, each
     * time edit mode opens.
     */
    private void updateEditText(LinearLayout edit_lay) {
        if (mParentView == null) {
            return;
        }

        TextView textView = edit_lay.findViewById(R.id.ctl_edit_shortcut_text);
        textView.setText(R.string.float_edit_shortcut);
        textView.setTextColor(mContext.getColor(R.color.float_text_color));

        TextView titleTextView = edit_lay.findViewById(R.id.ctl_edit_title_text);
        titleTextView.setText(R.string.float_item);
        titleTextView.setTextColor(mContext.getColor(R.color.float_text_color));

        View view = edit_lay.findViewById(R.id.float_edit_split_line);
        view.setBackground(mContext.getDrawable(R.color.floating_edit_split_line));

        TextView setting_text = mParentView.findViewById(R.id.ctl_edit_set_text);
        setting_text.setText(Utils.isVertu() ? R.string.vertu_app_name : R.string.app_name);
        setting_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.isPad() ? 19 : 17);
    }

    /**
     * Moves one item between the pinned list and a candidate grid, picking the shortcut grid or
     * the app grid by the package id. Adding appends to the end of the pinned list, and is refused
     * with a toast once it holds Utils.MAX_LIST_SIZE items. Removing puts the item at the top of
     * its grid. Items not found in the source list are left as they are. Positions and the
     * settings string are always rewritten afterwards.
     */
    private void updateList(String pkgName, int userId, boolean bAdd) {
        Log.d(TAG, "updateList pn=" + pkgName + " userid=" + userId + " bAdd=" + bAdd + " size=" + mList.size());
        boolean bShortcut = ShortcutUtils.isShortcutApk(pkgName);
        Log.d(TAG, "bShortcut=" + bShortcut);
        com.talletia.mifavor.androidx.widget.RecyclerView targetView = null;
        List<ControllerData> targetList = null;
        if (bShortcut) {
            targetView = mShortcutListView;
            targetList = mShortcutList;
        } else {
            targetView = mEditListView;
            targetList = mEditList;
        }

        if (bAdd) {
            if (mList.size() >= Utils.MAX_LIST_SIZE) {
                mControllerMyToast.showMyToast(mParentView, mContext.getString(R.string.float_item_max));
                return;
            }

            if (pkgName != null && pkgName.length() > 0) {
                ControllerData cd = null;
                int position = -1;
                for (int index = 0; index < targetList.size(); index++) {
                    if (targetList.get(index).getPkgName().equals(pkgName) && targetList.get(index).getUserId() == userId) {
                        cd = targetList.get(index);
                        position = index;
                        break;
                    }
                }

                if (cd != null) {
                    targetList.remove(cd);
                    if (bShortcut) {
                        // A collapsed shortcut grid hides items beyond its cap, so it is expanded
                        // with a full rebind before the single-item notification; the positions
                        // then refer to the full list.
                        if (!mShortcutExpand) {
                            mShortcutExpand = true;
                            notifyDataChange(HANDLE_CHANGE_SHORTCUT, 0);
                        }
                        mShortcutListAdapter.notifyItemRemoved(position);
                    } else {
                        mEditListAdapter.notifyItemRemoved(position);
                    }
                    // An empty adapter still reports one placeholder cell, so the first real item
                    // needs a full refresh; an insert notification would not match the unchanged
                    // count of one.
                    if (mList.size() == 0) {
                        mList.add(0, cd);
                        notifyDataChange(HANDLE_CHANGE_LIST, 0);
                    } else {
                        // Example: with three pinned items the new one goes in at index 3, is
                        // announced as inserted there and scrolled into view.
                        int n = mList.size();
                        mList.add(n, cd);
                        mListAdapter.notifyItemInserted(n);
                        mListView.scrollToPosition(n);
                    }

                    // Stores the item's new row type: selected in this adding branch, edited in
                    // the removing branch below.
                    mDbUtil.addOne(pkgName, userId, bAdd ? DbUtil.TYPE_SELECTED : DbUtil.TYPE_EDITED);
                }
            }
        } else {
            if (mList.size() <= 0) {
                return;
            }

            if (pkgName != null && pkgName.length() > 0) {
                ControllerData cd = null;
                int position = -1;
                for (int index = 0; index < mList.size(); index++) {
                    if (mList.get(index).getPkgName().equals(pkgName) && mList.get(index).getUserId() == userId) {
                        cd = mList.get(index);
                        position = index;
                        break;
                    }
                }

                if (cd != null) {
                    mList.remove(cd);
                    mListAdapter.notifyItemRemoved(position);

                    // An empty candidate grid shows a placeholder cell, so its first item needs a
                    // full refresh instead of an insert notification.
                    if (targetList.size() == 0) {
                        targetList.add(0, cd);
                        notifyDataChange(bShortcut ? HANDLE_CHANGE_SHORTCUT : HANDLE_CHANGE_EDIT, 0);
                    } else {
                        targetList.add(0, cd);
                        if (bShortcut) {
                            if (!mShortcutExpand) {
                                mShortcutExpand = true;
                                notifyDataChange(HANDLE_CHANGE_SHORTCUT, 0);
                            }
                            mShortcutListAdapter.notifyItemInserted(0);
                        } else {
                            mEditListAdapter.notifyItemInserted(0);
                        }
                        targetView.scrollToPosition(0);
                    }

                    mDbUtil.addOne(pkgName, userId, bAdd ? DbUtil.TYPE_SELECTED : DbUtil.TYPE_EDITED);
                }
            }
        }

        updateListPosition();
        if (bShortcut) {
            TrackUtils.sendBarShortCutName(pkgName, bAdd);
        } else {
            TrackUtils.sendBarApkName(pkgName, bAdd);
        }
    }

    /**
     * Builds "package:user" pairs joined with ";" in pinned order, skipping built-in shortcut ids.
     * With needCheck, packages that Utils.checkApkExist no longer finds are skipped too. Example:
     * [com.a user 0, a shortcut, com.b user 10] gives "com.a:0;com.b:10", and an empty list gives
     * "".
     */
    private void updateListSetting(boolean needCheck) {
        Log.d(TAG, "updateListSetting " + needCheck);
        String filter = "";
        for (ControllerData m : mList) {
            if (needCheck) {
                boolean exist = Utils.checkApkExist(m.getPkgName(), m.getUserId());
                if (!exist) {
                    continue;
                }
            }

            if (m.getPkgName().contains("ZTE_SC_")) {
                continue;
            }

            if (filter.length() > 0) {
                filter += ";";
            }
            filter += m.getPkgName() + ":" + m.getUserId();
        }

        Utils.setFloatList(mContext, filter);
    }

    /**
     * Each pinned item's stored position becomes its current index in mList, so the DB order
     * always matches what is shown.
     */
    private void updateListPosition() {
        int index = 0;
        for (ControllerData m : mList) {
            mDbUtil.updateOnePosition(m.getPkgName(), m.getUserId(), index);
            index++;
        }

        updateListSetting(false);
    }

    /**
     * Hides the panel before Utils.startWindowReply opens the item, then sends a tracking event
     * that tells shortcuts and apps apart.
     */
    private void startAppByWindowReply(String pkgName, int userId) {
        Log.d(TAG, "startAppByWindowReply pkg=" + pkgName);
        back(mContext);
        Utils.startWindowReply(mContext, pkgName, userId);

        if (ShortcutUtils.isShortcutApk(pkgName)) {
            TrackUtils.sendBarShortcutClick(pkgName);
        } else {
            TrackUtils.sendBarApkClick(pkgName);
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Adds the view when it is not attached and updates its layout otherwise; a window manager
     * error is only logged.
     */
    private void attach(final ViewGroup.LayoutParams layoutParams) {
        Utils.Logd(TAG, "attach mContentView = " + mParentView + ", layoutParams = " + layoutParams);
        try {
            if (mParentView != null && !mParentView.isAttachedToWindow()) {
                getWindowManager().addView(mParentView, layoutParams);
                Log.i(TAG, "attach addView.");
            } else {
                getWindowManager().updateViewLayout(mParentView, layoutParams);
                Log.i(TAG, "attach updateViewLayout.");
            }
        } catch (Exception e) {
            Log.e(TAG, "attach error, e=" + e);
        }
    }

    /**
     * Runs on a one-off single-thread executor that is shut down after its one task, so its thread
     * ends when the task finishes. The task clears the DB-refresh flag and asks
     * FloatingWindowService to refresh its data.
     */
    public void notificationData(String pkg) {
        Log.d(TAG, "notificationData");
        ExecutorService pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
        pool.execute(new Runnable() {
            @Override
            public void run() {
                mNeedDbRefresh = false;
                FloatingWindowService.dataRefresh(MyApplication.getAppContext(), FloatingWindowService.class);
            }
        });
        pool.shutdown();
    }

    /**
     * Holds the Controller weakly, so queued messages do not keep it alive on their own.
     */
    static class MyHandler extends Handler {
        WeakReference<Controller> mController;

        MyHandler(Controller ctl) {
            mController = new WeakReference<>(ctl);
        }

        @Override
        public void handleMessage(Message msg) {
            Controller dc = mController.get();
            Log.d(TAG, "handleMsg " + msg.what);
            switch (msg.what) {
                case HANDLE_CTL_SHOW:
                    dc.showInner();
                    break;

                // Hides the panel, updates the floating state and drops cached icons, so a theme
                // change is picked up on the next show.
                case HANDLE_RES_REFRESH:
                    dc.hideInner();
                    Utils.updateFloat(dc.mContext);
                    dc.refreshListPic();
                    break;

                case HANDLE_CHANGE_LIST:
                    if (dc.mListAdapter == null || dc.mListView == null) {
                        break;
                    }

                    // RecyclerView throws when its data is changed during a layout pass, so the
                    // notification is retried 200 ms later until the view is idle.
                    if (dc.mListView.isComputingLayout()) {
                        sendEmptyMessageDelayed(msg.what, 200);
                        break;
                    }
                    dc.mListAdapter.notifyDataSetChanged();
                    Log.d(TAG, "handleMsg List Change list=" + dc.mList.size());
                    break;

                case HANDLE_CHANGE_EDIT:
                    if (dc.mEditListAdapter == null || dc.mEditListView == null) {
                        break;
                    }
                    if (dc.mEditListView.isComputingLayout()) {
                        sendEmptyMessageDelayed(msg.what, 200);
                        break;
                    }
                    dc.mEditListAdapter.notifyDataSetChanged();
                    Log.d(TAG, "handleMsg Edit Change list=" + dc.mEditList.size());
                    break;

                case HANDLE_CHANGE_SHORTCUT:
                    if (dc.mShortcutListAdapter == null || dc.mShortcutListView == null) {
                        break;
                    }

                    if (dc.mShortcutListView.isComputingLayout()) {
                        sendEmptyMessageDelayed(msg.what, 200);
                        break;
                    }
                    dc.mShortcutListAdapter.notifyDataSetChanged();
                    Log.d(TAG, "handleMsg Shortcut Change list=" + dc.mShortcutList.size());
                    break;
                case HANDLE_CALENDAR_REFRESH:
                    dc.refreshCalendarPic();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads a shortcut's icon from resources off the main thread, caches it on the item, then
     * posts it to the holder's image on the main looper. When the shortcut no longer exists, the
     * image is set to null.
     */
    public class LoadAsyncShortcutRunnable implements Runnable {
        private ControllerData mData;
        private FloatingCtlShortcutAdapter.ViewHolder mHolder;
        private Drawable mIcon;

        public LoadAsyncShortcutRunnable(ControllerData pd, FloatingCtlShortcutAdapter.ViewHolder viewHolder) {
            mData = pd;
            mHolder = viewHolder;
        }

        @Override
        public void run() {
            ShortcutUtils.ShortcutType shortcut = ShortcutUtils.getShortcut(mData.getPkgName(), mData.getUserId());
            if (shortcut != null) {
                mIcon = mContext.getResources().getDrawable(shortcut.iconRes);
                mData.setImage(mIcon);
            }

            doUiCode();
        }

        private void doUiCode() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mHolder.mImageInner.setImageDrawable(mIcon);
                }
            });
        }
    }

    /**
     * Loads an app icon through getAppIcon off the main thread, caches it on the item, and sets it
     * on the holder's image on the main looper.
     */
    public class LoadRunnable implements Runnable {
        private ControllerData mData;
        private FloatingCtlEditAdapter.ViewHolder mHolder;
        private Drawable mIcon;

        public LoadRunnable(ControllerData pd, FloatingCtlEditAdapter.ViewHolder viewHolder) {
            mData = pd;
            mHolder = viewHolder;
        }

        @Override
        public void run() {
            mIcon = getAppIcon(mData.getPkgName(), mData.getUserId());
            mData.setImage(mIcon);
            doUiCode();
        }

        private void doUiCode() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mHolder.mImageInner.setImageDrawable(mIcon);
                }
            });
        }
    }

    /**
     * The scroll flag is private and never set to true, so canScrollVertically is always false and
     * these grids never scroll vertically on their own.
     */
    public class MyGridLayoutManager extends GridLayoutManager {
        private boolean isScrollEnabled = false;

        public MyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Adapter for the pinned list. When the list is empty it reports one cell of TYPE_EMPTY, which
     * shows an add placeholder.
     */
    public class FloatingControllerAdapter extends RecyclerView.Adapter<FloatingControllerAdapter.ViewHolder> {
        public final int TYPE_EMPTY = 0;
        public final int TYPE_NORMAL = 1;
        private List<ControllerData> mAdapterList;

        public FloatingControllerAdapter(List<ControllerData> list) {
            mAdapterList = list;
        }

        @Override
        public int getItemViewType(int position) {
            if (getRealCount() <= 0) {
                return TYPE_EMPTY;
            }

            return TYPE_NORMAL;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Utils.Logd(TAG, "onCreateViewHolder viewType=" + viewType);
            if (viewType == TYPE_EMPTY) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.floating_controller_list_emp_icon, parent, false);
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.floating_controller_list_item, null);
                ViewHolder holder = new ViewHolder(view);
                // In edit mode a tap unpins the item; otherwise it launches it. A stale position
                // below zero, reported while the list changes, is ignored.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        if (isDoubleClick()) {
                            return;
                        }
                        if (mAdapterList == null) {
                            return;
                        }

                        int curPos = holder.getAdapterPosition();
                        if (curPos < 0) {
                            return;
                        }
                        Log.d(TAG, "onClick " + curPos);
                        ControllerData pd = mAdapterList.get(curPos);
                        String pn = pd.getPkgName();
                        if (pn != null && pn.length() > 0) {
                            if (bEditMode) {
                                updateList(pn, pd.getUserId(), false);
                            } else {
                                startAppByWindowReply(pn, pd.getUserId());
                            }
                        }
                    }
                });

                // In edit mode a long press starts a reorder drag with a 70 ms vibration and turns
                // spring off; in normal mode it only consumes the press. onBindViewHolder replaces
                // this listener on every bind.
                holder.mView.setOnLongClickListener(v1 -> {
                    int curPos = holder.getAdapterPosition();
                    Log.d(TAG, "onLongClick " + curPos);
                    if (bEditMode) {
                        mItemTouchHelper.startDrag(holder);
                        useSpring(false);
                        mVib.vibrate(70);
                    }
                    return true;
                });

                return holder;
            }
        }

        /**
         * Shows the edit/settings button frame, always in edit mode, and keeps the list's spring
         * setting in step with it.
         */
        private void showSet(boolean bShow) {
            if (mParentView == null) {
                return;
            }

            if (bEditMode) {
                bShow = true;
            }

            useSpringInner(bShow);
            View view = mParentView.findViewById(R.id.pop_controller_button_frame);
            view.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }

        /**
         * The add icon on the empty placeholder is always hidden in edit mode.
         */
        private void showAddIcon(ViewHolder holder, boolean bShow) {
            if (holder == null) {
                return;
            }

            if (bEditMode) {
                bShow = false;
            }

            View addIcon = holder.itemView.findViewById(R.id.fl_item_emp_icon);
            if (addIcon == null) {
                return;
            }
            addIcon.setBackground(mContext.getDrawable(R.drawable.add_icon));
            addIcon.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }

        /**
         * The placeholder is tall (controller_edit_emp_h1) in edit mode and short (h2) otherwise.
         */
        private void showAdd(ViewHolder holder, boolean bShow) {
            if (holder == null) {
                return;
            }

            if (bEditMode) {
                bShow = true;
            }

            LinearLayout linearLayout = holder.itemView.findViewById(R.id.fl_item_emp);
            if (linearLayout == null) {
                return;
            }

            ViewGroup.LayoutParams layoutParamsRcy = linearLayout.getLayoutParams();
            layoutParamsRcy.height = mContext.getResources().getDimensionPixelSize(bShow ? R.dimen.controller_edit_emp_h1 : R.dimen.controller_edit_emp_h2);
            linearLayout.setLayoutParams(layoutParamsRcy);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The placeholder hides the button frame and shows the add icon. Tapping its
            // background in normal mode switches straight to edit mode and expands the
            // placeholder.
            if (getRealCount() <= 0) {
                Log.w(TAG, "FloatingControllerAdapter onBindViewHolder null.");
                showSet(false);
                showAddIcon(holder, true);
                showAdd(holder, false);

                View addBg = holder.itemView.findViewById(R.id.fl_item_emp_bg);
                addBg.setBackground(mContext.getDrawable(R.drawable.add_bg));
                addBg.setOnClickListener(v -> {
                    if (!isDoubleClick() && !bEditMode) {
                        bEditMode = !bEditMode;
                        showSet(true);
                        showAddIcon(holder, false);
                        showAdd(holder, true);
                        showEdit();
                    }
                });
                return;
            }

            // Binding the first real item brings the button frame back, after the empty
            // placeholder hid it.
            if (position == 0) {
                showSet(true);
            }

            try {
                ControllerData pd = mAdapterList.get(position);
                String pn = pd.getPkgName();
                Utils.Logd(TAG, "FloatingControllerAdapter onBindViewHolder name=" + pn + " mTopFloatApp=" + mTopFloatApp);
                Drawable image = pd.getImage();
                // Pinned icons load synchronously on bind and are cached on the item; the two
                // candidate grids load theirs on worker threads.
                if (image == null) {
                    if (ShortcutUtils.isShortcutApk(pd.getPkgName())) {
                        ShortcutUtils.ShortcutType shortcut = ShortcutUtils.getShortcut(pd.getPkgName(), pd.getUserId());
                        if (shortcut != null) {
                            image = mContext.getResources().getDrawable(shortcut.iconRes);
                        }
                    } else {
                        image = getAppIcon(pd.getPkgName(), pd.getUserId());
                    }
                    pd.setImage(image);
                }
                holder.mImageInner.setImageDrawable(image);
                if (pn != null && pn.length() > 0 && bEditMode) {
                    holder.mImageInnerEdit.setBackgroundResource(R.drawable.icon_delete);
                } else {
                    holder.mImageInnerEdit.setBackground(mContext.getDrawable(R.color.transparent));
                }

                // Outside edit mode an item is dimmed to alpha 0.26 and disabled when it is the
                // visible freeform app for the same user, or when it is among
                // Utils.get3TopVisibleAppPkg. Two built-in shortcut ids are also disabled under
                // their own conditions. Since && binds tighter than ||, each shortcut id is tested
                // together with its own condition.
                if ((!bEditMode) &&
                        (mTopFloatApp.equals(pn) && mTopFloatAppUserId == pd.getUserId()
                                || "ZTE_SC_GDYY".equals(pn) && "com.talletia.mifavor.launcher".equals(Utils.getTopAppPkg(mContext))
                                || "ZTE_SC_PMCL".equals(pn) && Utils.IS_OPEN_CHANGLIANG
                                || Utils.get3TopVisibleAppPkg(mContext).contains(pn))) {
                    holder.mView.setEnabled(false);
                    holder.mTitle.setTransitionAlpha(0.26f);
                    holder.mImageInner.setTransitionAlpha(0.26f);
                } else {
                    holder.mView.setEnabled(true);
                    holder.mTitle.setTransitionAlpha(1.0f);
                    holder.mImageInner.setTransitionAlpha(1.0f);
                }
                // disable this shortcut while the pinned top app is in lock task mode (screen pinning)
                if (!bEditMode && !TextUtils.isEmpty(Utils.getTopAppPkg(mContext))
                        && !TextUtils.isEmpty(Utils.PIN_PKG) && "ZTE_SC_GDYY".equals(pn) && Utils.getTopAppPkg(mContext).equals(Utils.PIN_PKG)
                        && ActivityTaskManager.getService().isInLockTaskMode()) {
                    holder.mView.setEnabled(false);
                    holder.mTitle.setTransitionAlpha(0.26f);
                    holder.mImageInner.setTransitionAlpha(0.26f);
                }

                // On a tablet in split-screen, the same built-in shortcut id checked above is also
                // disabled outside edit mode.
                if (!bEditMode && Utils.isPad() && "ZTE_SC_GDYY".equals(pn)
                        && Utils.isInSplit(Controller.this.mContext)) {
                    holder.mView.setEnabled(false);
                    holder.mTitle.setTransitionAlpha(0.26f);
                    holder.mImageInner.setTransitionAlpha(0.26f);
                }

                holder.mTitle.setText(pd.getTitle());
                holder.mTitle.setTextColor(mContext.getColor(R.color.float_text_color));
                holder.mView.invalidate();

                // Normal mode long-press starts a cross-window drag through DragClickListener;
                // edit mode long-press starts a reorder drag instead.
                if (!bEditMode) {
                    holder.itemView.setOnLongClickListener(new DragClickListener(holder.itemView, pd));
                } else {
                    holder.itemView.setOnLongClickListener(v -> {
                        if (bEditMode) {
                            mItemTouchHelper.startDrag(holder);
                            useSpring(false);
                            mVib.vibrate(70);
                        }
                        return true;
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            int realCount = getRealCount();
            return realCount <= 0 ? 1 : realCount;
        }

        /**
         * Counts the real items, so callers can tell an empty list apart from the single
         * placeholder cell that getItemCount reports.
         */
        private int getRealCount() {
            return (mAdapterList == null || mAdapterList.size() == 0) ? 0 : mAdapterList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImageInner = null;
            private View mImageInnerEdit = null;
            private TextView mTitle = null;
            private View mView = null;

            /**
             * The count is checked when the holder is built, not its view type. A holder built
             * while the list is empty keeps null fields.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                if (getRealCount() <= 0) {
                    return;
                }
                mImageInner = itemView.findViewById(R.id.image_Inner);
                mImageInnerEdit = itemView.findViewById(R.id.image_Inner_edit);
                mTitle = itemView.findViewById(R.id.title_item);
                mView = itemView;
            }
        }
    }

    /**
     * Normal-mode long press. It drags the app as activity data that another window can receive,
     * then hides the panel. On a tablet, packages in Utils.getBlackPkgs get a toast instead.
     * Shortcuts are consumed without any drag.
     */
    private class DragClickListener implements View.OnLongClickListener {
        private ControllerData data;
        private View itemView;

        DragClickListener(View itemView, ControllerData data) {
            this.data = data;
            this.itemView = itemView;
        }

        @Override
        public boolean onLongClick(View view) {
            ClipDescription description = new ClipDescription("Test", new String[]{"application/vnd.android.activity"});
            String pn = data.getPkgName();
            Log.d(TAG, "pn = " + pn + ",black pkgs = " + Utils.getBlackPkgs(mContext));
            if (Utils.isPad() && Utils.getBlackPkgs(mContext).contains(pn)) {
                Toast.makeText(mContext, mContext.getString(R.string.not_support_divide), Toast.LENGTH_SHORT).show();
                return true;
            } else if (ShortcutUtils.isShortcutApk(pn)) {
                return true;
            }
            UserHandle user = UserHandle.of(data.getUserId());
            PackageManager pm = MyApplication.getAppContext().createContextAsUser(user, 0).getPackageManager();
            Intent startIntent = new Intent();
            // The drag carries the app's launch intent in the item's user wrapped in an immutable
            // PendingIntent, with the activity MIME type above.
            Intent launcherIntent = pm.getLaunchIntentForPackage(pn);
            PendingIntent pendingIntent = PendingIntent.getActivityAsUser(mContext, 0, launcherIntent,
                    PendingIntent.FLAG_IMMUTABLE, null, user);
            startIntent.putExtra(ClipDescription.EXTRA_PENDING_INTENT, pendingIntent);
            startIntent.putExtra(Intent.EXTRA_USER, user);
            ClipData items = new ClipData(description, new ClipData.Item(startIntent));
            // DRAG_FLAG_GLOBAL lets drop targets in other windows receive the drag, and the panel
            // is hidden right after it starts. The method then returns false, reporting the long
            // click as not consumed.
            itemView.startDragAndDrop(items, new View.DragShadowBuilder(itemView), null,
                    View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_OPAQUE);
            back(mContext);
            Log.d(TAG, "startDragAndDrop pn=" + pn);
            return false;
        }
    }

    /**
     * Adapter for the app candidate grid. A tap pins the app. When empty, it shows one text cell
     * saying so.
     */
    public class FloatingCtlEditAdapter extends RecyclerView.Adapter<FloatingCtlEditAdapter.ViewHolder> {
        public final int TYPE_EMPTY = 0;
        public final int TYPE_NORMAL = 1;
        private List<ControllerData> mAdapterList;

        public FloatingCtlEditAdapter(List<ControllerData> list) {
            mAdapterList = list;
        }

        @Override
        public int getItemViewType(int position) {
            if (getRealCount() <= 0) {
                return TYPE_EMPTY;
            }

            return TYPE_NORMAL;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Utils.Logd(TAG, "onCreateViewHolder viewType=" + viewType);
            if (viewType == TYPE_EMPTY) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.floating_controller_list_emp_word, parent, false);
                TextView textView = view.findViewById(R.id.list_empty_txt);
                textView.setTextColor(mContext.getResources().getColor(R.color.float_text_color));
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.floating_controller_list_item_edit, null);
                ViewHolder holder = new ViewHolder(view);
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        if (isDoubleClick()) {
                            return;
                        }
                        if (mAdapterList == null) {
                            return;
                        }

                        int curPos = holder.getAdapterPosition();
                        Log.d(TAG, "onClick Edit " + curPos);
                        if (curPos < 0) {
                            return;
                        }

                        ControllerData pd = mAdapterList.get(curPos);
                        String pn = pd.getPkgName();
                        updateList(pn, pd.getUserId(), true);
                    }
                });
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getRealCount() <= 0) {
                Log.w(TAG, "FloatingCtlEditAdapter onBindViewHolder null.");
                TextView textView = holder.itemView.findViewById(R.id.list_empty_txt);
                if (textView != null) {
                    textView.setText(R.string.float_item_empty);
                    textView.setTextColor(mContext.getResources().getColor(R.color.float_text_color));
                }
                return;
            }

            try {
                ControllerData pd = mAdapterList.get(position);
                String pn = pd.getPkgName();
                Drawable image = pd.getImage();
                // A missing icon, or a pending theme change, starts a one-off worker with
                // LoadRunnable. The current image, which may be null, is shown until the worker
                // sets the new one. The theme flag is cleared after this one reload.
                if (image == null || isThemeChange) {
                    Log.d(TAG, "get icon");
                    ExecutorService pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
                    pool.execute(new LoadRunnable(pd, holder));
                    pool.shutdown();
                    isThemeChange = false;
                }
                holder.mImageInner.setImageDrawable(image);
                holder.mTitle.setText(pd.getTitle());
                holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.float_text_color));
                holder.mView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            int realCount = getRealCount();
            return realCount <= 0 ? 1 : realCount;
        }

        private int getRealCount() {
            return (mAdapterList == null || mAdapterList.size() == 0) ? 0 : mAdapterList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImageInner = null;
            private TextView mTitle = null;
            private View mView = null;

            public ViewHolder(View itemView) {
                super(itemView);
                if (getRealCount() <= 0) {
                    return;
                }
                mImageInner = itemView.findViewById(R.id.image_Inner);
                mTitle = itemView.findViewById(R.id.title_item);
                mView = itemView;
            }
        }
    }

    /**
     * Adapter for the unpinned-shortcut grid, with a collapsed mode. Example: with 9 shortcuts and
     * mShortcutExpLen 6, getItemCount is 6 and cell 5 becomes "more". Tapping it expands the grid
     * to 9; with 6 or fewer shortcuts no "more" cell appears.
     */
    public class FloatingCtlShortcutAdapter extends RecyclerView.Adapter<FloatingCtlShortcutAdapter.ViewHolder> {
        public final int TYPE_EMPTY = 0;
        public final int TYPE_NORMAL = 1;
        private List<ControllerData> mAdapterList;

        public FloatingCtlShortcutAdapter(List<ControllerData> list) {
            mAdapterList = list;
        }

        @Override
        public int getItemViewType(int position) {
            if (getRealCount() <= 0) {
                return TYPE_EMPTY;
            }

            return TYPE_NORMAL;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Utils.Logd(TAG, "onCreateViewHolder viewType=" + viewType);
            if (viewType == TYPE_EMPTY) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.floating_controller_list_emp_word, parent, false);
                TextView textView = view.findViewById(R.id.list_empty_txt);
                textView.setTextColor(mContext.getResources().getColor(R.color.float_text_color));
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.floating_controller_list_item_edit, null);
                ViewHolder holder = new ViewHolder(view);
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        if (isDoubleClick()) {
                            return;
                        }
                        if (mAdapterList == null) {
                            return;
                        }

                        int curPos = holder.getAdapterPosition();
                        Log.d(TAG, "onClick Edit " + curPos);
                        if (curPos < 0) {
                            return;
                        }

                        // The tap lands on the "more" cell only in this exact state: the last
                        // visible cell, collapsed, and more items than the cap.
                        if (curPos == mShortcutExpLen - 1 && !mShortcutExpand && getRealCount() > mShortcutExpLen) {
                            Log.d(TAG, "onClick expand.");
                            mShortcutExpand = true;
                            notifyDataSetChanged();
                            return;
                        }

                        ControllerData pd = mAdapterList.get(curPos);
                        String pn = pd.getPkgName();
                        updateList(pn, pd.getUserId(), true);
                    }
                });
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getRealCount() <= 0) {
                Log.w(TAG, "FloatingCtlEditAdapter onBindViewHolder null.");
                TextView textView = holder.itemView.findViewById(R.id.list_empty_txt);
                if (textView != null) {
                    textView.setText(R.string.float_shortcut_empty);
                    textView.setTextColor(mContext.getResources().getColor(R.color.float_text_color));
                }
                return;
            }

            try {
                ControllerData pd = mAdapterList.get(position);
                String pn = pd.getPkgName();
                Drawable image = pd.getImage();
                holder.mTitle.setText(pd.getTitle());

                // The "more" cell gets a fixed icon and title, so the shortcut behind it loads no
                // icon until the grid is expanded.
                if (position == mShortcutExpLen - 1 && !mShortcutExpand && getRealCount() > mShortcutExpLen) {
                    image = mContext.getResources().getDrawable(R.drawable.sc_gengduo);
                    holder.mTitle.setText(mContext.getResources().getString(R.string.more));
                }

                // A missing shortcut icon loads on a one-off worker through
                // LoadAsyncShortcutRunnable, which caches it and sets it on the holder.
                if (image == null) {
                    ExecutorService pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
                    pool.execute(new LoadAsyncShortcutRunnable(pd, holder));
                    pool.shutdown();
                }
                holder.mImageInner.setImageDrawable(image);
                holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.float_text_color));
                holder.mView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            int realCount = getRealCount();
            // Reports 1 for the empty placeholder and the cap while collapsed with more items than
            // the cap; otherwise it reports the real count.
            return realCount <= 0 ? 1 : realCount > mShortcutExpLen && !mShortcutExpand ? mShortcutExpLen : realCount;
        }

        private int getRealCount() {
            return (mAdapterList == null || mAdapterList.size() == 0) ? 0 : mAdapterList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImageInner = null;
            private TextView mTitle = null;
            private View mView = null;

            public ViewHolder(View itemView) {
                super(itemView);
                if (getRealCount() <= 0) {
                    return;
                }
                mImageInner = itemView.findViewById(R.id.image_Inner);
                mTitle = itemView.findViewById(R.id.title_item);
                mView = itemView;
            }
        }
    }
}
