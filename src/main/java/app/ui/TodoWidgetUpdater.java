package app.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Network;
import android.view.View;
import android.widget.RemoteViews;

import kotlin.collections.CollectionsKt;
import com.solvizo.autologin.CombinedWidgetProvider;
import com.solvizo.autologin.CombinedWidgetProviderLine;
import com.solvizo.autologin.MainActivity;
import com.solvizo.autologin.WidgetConnectActivity;
import com.solvizo.autologin.official.R;
import kotlin.comparisons.ComparisonsKt;
import kotlin.Result.Failure;
import kotlin.Pair;
import kotlin.Triple;
import util.Strings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import app.text.LinePrefixTransform;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class TodoWidgetUpdater {

    public static final List TIPS = CollectionsKt.listOf(new String[]{
            "今天没有要交的，安心上网", "今天清单空着，正好喘口气", "今天没事，去做点想做的",
            "今天空着，发呆也算安排", "今天没有待办，早点睡"});

    /**
     * Provider classes served by this updater; the simple name of the line provider is the string
     * updateWidget compares against to force the one-row layout.
     */
    public static List<Class> getWidgetProviders() {
        return CollectionsKt.listOf(new Class[]{
                CombinedWidgetProvider.class,
                CombinedWidgetProviderLine.class});
    }

    // The tip changes every three hours and differs from day to day.
    public static String getDailyTip(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Example: day 10 at 14:00 gives 80 + 4 = 84, and 84 % 5 = 4 selects the last tip; because
        // 8 % 5 = 3, the same hour on the next day lands three entries further on.
        int seed = calendar.get(Calendar.DAY_OF_YEAR) * 8 + calendar.get(Calendar.HOUR_OF_DAY) / 3;
        return (String) TIPS.get(seed % TIPS.size());
    }

    /**
     * Renders one widget instance; busy asks for the authenticating state, which this method
     * limits in time. Each input is read in its own try block, so one failing store only degrades
     * that input to a default instead of aborting the update.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId, boolean busy) {
        RemoteViews views;
        Intrinsics.checkNotNullParameter(context, "context");
        Object providerInfo;
        // A thrown error becomes a Failure value, which the check after the block turns into null;
        // a null class name just means the line provider was not matched.
        try {
            AppWidgetProviderInfo appWidgetInfo = manager.getAppWidgetInfo(appWidgetId);
            ComponentName provider = appWidgetInfo != null ? appWidgetInfo.provider : null;
            providerInfo = provider != null ? provider.getClassName() : null;
        } catch (Throwable e) {
            providerInfo = ResultKt.createFailure(e);
        }
        if (providerInfo instanceof Failure) {
            providerInfo = null;
        }
        String className = (String) providerInfo;
        boolean isLineWidget = Intrinsics.areEqual(className != null ? StringsKt.substringAfterLast(className, '.', className) : null, "CombinedWidgetProviderLine");
        boolean useLineLayout = true;
        if (isLineWidget) {
            useLineLayout = isLineWidget;
        } else {
            // Widgets of the normal provider that are placed only one row high also use the line layout.
            Object heightObj;
            try {
                heightObj = Integer.valueOf(manager.getAppWidgetOptions(appWidgetId).getInt("appWidgetMinHeight"));
            } catch (Throwable e) {
                heightObj = ResultKt.createFailure(e);
            }
            // A failed options read counts as height 0. Only heights from 1 to 94 keep the line
            // layout: 80 selects it, while 0, negatives and values such as 110 switch to the full
            // layout.
            int minHeight = ((Number) (heightObj instanceof Failure ? 0 : heightObj)).intValue();
            if (1 > minHeight || minHeight >= 95) {
                useLineLayout = false;
            }
        }
        if (useLineLayout) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_todo_glass_line);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_todo_glass);
        }
        // busySinceCombined holds the start of a busy period across updates, and 0 means no period
        // is running.
        SharedPreferences widgetPrefs = context.getSharedPreferences("widget", 0);
        boolean isBusy;
        if (busy) {
            // A busy state older than 35 seconds is treated as stale and cleared.
            long since = widgetPrefs.getLong("busySinceCombined", 0L);
            long now = System.currentTimeMillis();
            if (since == 0) {
                widgetPrefs.edit().putLong("busySinceCombined", now).apply();
                isBusy = true;
            } else if (now - since > 35000) {
                widgetPrefs.edit().putLong("busySinceCombined", 0L).apply();
                isBusy = false;
            } else {
                isBusy = true;
            }
        } else {
            // A non-busy update ends any running window, so the next busy request times from zero.
            if (widgetPrefs.getLong("busySinceCombined", 0L) != 0) {
                widgetPrefs.edit().putLong("busySinceCombined", 0L).apply();
            }
            isBusy = false;
        }
        // Offsets of 300000, 400000 and 500000 keep the three PendingIntents of one widget, and
        // those of other widgets, on distinct request codes while widget ids stay below 100000.
        PendingIntent openAppIntent = PendingIntent.getActivity(
                context, appWidgetId + 300000,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent openTodoIntent = PendingIntent.getActivity(
                context, appWidgetId + 400000,
                new Intent(context, MainActivity.class).putExtra("open_todo", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent connectIntent = PendingIntent.getActivity(
                context, appWidgetId + 500000,
                new Intent(context, WidgetConnectActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, openAppIntent);
        views.setOnClickPendingIntent(R.id.widget_todo1, openTodoIntent);
        views.setOnClickPendingIntent(R.id.widget_todo2, openTodoIntent);
        views.setOnClickPendingIntent(R.id.widget_action, connectIntent);
        Object accountObj;
        try {
            // Only whether an account loads matters here; a thrown error counts as no account.
            accountObj = Boolean.valueOf(new LocalStore(context, 1).loadAccount() != null);
        } catch (Throwable e) {
            accountObj = ResultKt.createFailure(e);
        }
        boolean hasStoredAccount = ((Boolean) (accountObj instanceof Failure ? Boolean.FALSE : accountObj)).booleanValue();
        // A null network selects the not-on-campus-Wi-Fi state further down.
        Network wifiNetwork = CampusHelper.findWifiNetwork(context);
        Object loginRecordObj;
        try {
            Context appContext = context.getApplicationContext();
            SharedPreferences sharedPrefs = appContext.getSharedPreferences("status", 0);
            LoginRecord latestRecord = null;
            // The saved "status" message wins when AuthMessageClassifier sees a login prompt in
            // it. Its stored level overrides the parsed one, and its time defaults to 0. Otherwise
            // LocalStore's newest record is used, and any exception means no record.
            String connectState = sharedPrefs.getString("message", null);
            if (connectState != null && AuthMessageClassifier.isLoginPrompt(connectState)) {
                Pair statePair = AuthMessageClassifier.parseAuthStatus(connectState);
                String statePart = (String) statePair.getFirst();
                int stateLevel = ((Number) statePair.getSecond()).intValue();
                latestRecord = new LoginRecord(sharedPrefs.getLong("time", 0L), statePart, connectState, sharedPrefs.getInt("level", stateLevel));
            }
            if (latestRecord == null) {
                latestRecord = new LocalStore(context, 0).getLatestRecord();
            }
            loginRecordObj = latestRecord;
        } catch (Throwable e) {
            loginRecordObj = ResultKt.createFailure(e);
        }
        LoginRecord lastRecord = (LoginRecord) (loginRecordObj instanceof Failure ? null : loginRecordObj);
        // A record counts as recent for 1800000 ms, which is 30 minutes; the next two flags test
        // its detail for the verified prefix and the quota-full phrase.
        boolean hasRecentRecord = lastRecord != null && System.currentTimeMillis() - lastRecord.time < 1800000;
        boolean isAuthenticated = lastRecord != null && lastRecord.detail != null && StringsKt.startsWith(lastRecord.detail, "网络已可用（系统已验证）", false);
        boolean isQuotaFull = lastRecord != null && lastRecord.detail != null && StringsKt.contains(lastRecord.detail, "设备数已满", false);
        Triple status;
        // The first matching branch wins: busy, missing account, no Wi-Fi, then the record's
        // outcome. A quota-full detail matches even on an old record. Example: an ordinary level-0
        // record from 40 minutes ago is not recent, so it falls through to the last branch and
        // shows its HH:mm time.
        if (isBusy) {
            status = new Triple("正在认证", "正在连接校园网网关", "认证中");
        } else if (!hasStoredAccount) {
            status = new Triple("尚未配置", "点开扬小智填写账号密码", "去配置");
        } else if (wifiNetwork == null) {
            status = new Triple("未连接校园网", "连上 Wi-Fi 后自动认证", "连 Wi-Fi");
        } else if (hasRecentRecord && isAuthenticated) {
            status = new Triple("网络已可用", "确认可上网", "已验证");
        } else if (hasRecentRecord && lastRecord.level == 0) {
            status = new Triple("校园网已认证", "网络正常", "已认证");
        } else if (isQuotaFull) {
            status = new Triple("设备数已满", "等 3 秒可再点一次", "重试");
        } else if (hasRecentRecord && lastRecord.level == 2) {
            // The detail is flattened to one line and cut to 24 characters.
            status = new Triple("认证失败", StringsKt.take(StringsKt.replace(lastRecord.detail, "\n", " ", false), 24), "重试");
        } else if (hasRecentRecord) {
            status = new Triple("校园网待认证", StringsKt.take(StringsKt.replace(lastRecord.detail, "\n", " ", false), 24), "立即认证");
        } else if (lastRecord == null || lastRecord.level != 0) {
            status = new Triple("等待检查", "点按立即检查一次", "检查");
        } else {
            long lastTime = lastRecord.time;
            Locale locale = Locale.getDefault();
            String timeString = new SimpleDateFormat("HH:mm", locale).format(new Date(lastTime));
            Intrinsics.checkNotNullExpressionValue(timeString, "format(...)");
            status = new Triple("需要验证一下", "上次成功于 " + timeString, "立即认证");
        }
        String statusTitle = (String) status.getFirst();
        String statusDetail = (String) status.getSecond();
        String actionText = (String) status.getThird();
        long nowMs = System.currentTimeMillis();
        Object pendingTodosObj;
        try {
            TodoStore todoStore = new TodoStore(context, 2);
            Iterable sourceItems = todoStore.getUserTodos();
            ArrayList targetItems = new ArrayList();
            for (Object todoObj : sourceItems) {
                if (!((UserTodo) todoObj).isDone()) {
                    targetItems.add(todoObj);
                }
            }
            pendingTodosObj = targetItems;
        } catch (Throwable e) {
            pendingTodosObj = ResultKt.createFailure(e);
        }
        Iterable source = (List) (pendingTodosObj instanceof Failure ? CollectionsKt.emptyList() : pendingTodosObj);
        ArrayList filtered = new ArrayList();
        for (Object todoObj2 : source) {
            UserTodo todo = (UserTodo) todoObj2;
            if (todo.hasDueTime() && todo.dueAt > 0) {
                Calendar itemCal = Calendar.getInstance();
                itemCal.setTimeInMillis(todo.dueAt);
                Calendar today = Calendar.getInstance();
                boolean sameDay = itemCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && itemCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                if (sameDay) {
                    filtered.add(todoObj2);
                }
            }
        }
        // The first two sorted entries fill the two slots, and getOrNull yields null when fewer
        // exist; the full size drives the count hint.
        List sortedList = CollectionsKt.sortedWith(filtered, ComparisonsKt.compareBy(new LinePrefixTransform(1), new LinePrefixTransform(2)));
        UserTodo todo1 = (UserTodo) CollectionsKt.getOrNull(sortedList, 0);
        UserTodo todo2 = (UserTodo) CollectionsKt.getOrNull(sortedList, 1);
        String updateText = "";
        if (lastRecord != null) {
            long updateTime = lastRecord.time;
            // Truncated minutes: 30 s gives 0 and "刚刚", 45 min gives "45 分钟前", and 90 min shows
            // the HH:mm time. A future record time is negative, so it also shows "刚刚". With no
            // record the hint stays empty.
            long minutesAgo = (System.currentTimeMillis() - updateTime) / 60000;
            if (minutesAgo < 1) {
                updateText = "刚刚";
            } else if (minutesAgo < 60) {
                updateText = minutesAgo + " 分钟前";
            } else {
                Locale locale = Locale.getDefault();
                updateText = new SimpleDateFormat("HH:mm", locale).format(new Date(updateTime));
                Intrinsics.checkNotNullExpressionValue(updateText, "format(...)");
            }
            if (updateText == null) {
                updateText = "";
            }
        }
        SharedPreferences style = context.getSharedPreferences("widget", 0);
        // "light" forces the light palette and "system" follows the uiMode night bits. Any other
        // value, including the default "glass", is dark.
        String styleKey = style.getString("widget_style", "glass");
        if (styleKey == null) {
            styleKey = "glass";
        }
        boolean isLight = styleKey.equals("light");
        if (!isLight && styleKey.equals("system")) {
            isLight = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
        }
        // State-coloured backgrounds apply only when not busy, with an account and a network. Then
        // authenticated or level 0 gives ok, level 2 gives bad, quota full or any other recent
        // record gives amber, and no recent record gives neutral. In every other case the amber
        // background for the palette is used.
        int bgDrawable = R.drawable.widget_bg_glass_amber;
        int dotDrawable;
        if (!isBusy && hasStoredAccount && wifiNetwork != null) {
            if (hasRecentRecord && (isAuthenticated || lastRecord.level == 0)) {
                bgDrawable = isLight ? R.drawable.widget_bg_glass_ok_light : R.drawable.widget_bg_glass_ok;
            } else if (hasRecentRecord && lastRecord.level == 2) {
                bgDrawable = isLight ? R.drawable.widget_bg_glass_bad_light : R.drawable.widget_bg_glass_bad;
            } else if (isQuotaFull || hasRecentRecord) {
                bgDrawable = isLight ? R.drawable.widget_bg_glass_amber_light : R.drawable.widget_bg_glass_amber;
            } else {
                bgDrawable = isLight ? R.drawable.widget_bg_glass_neutral_light : R.drawable.widget_bg_glass_neutral;
            }
        } else if (isLight) {
            bgDrawable = R.drawable.widget_bg_glass_amber_light;
        }
        // The dot depends only on a recent record's level: 0 is ok, 2 is bad, and anything else,
        // including busy or no record, is amber.
        if (hasRecentRecord && lastRecord != null && lastRecord.level == 0) {
            dotDrawable = isLight ? R.drawable.widget_dot_glass_ok_light : R.drawable.widget_dot_glass_ok;
        } else if (hasRecentRecord && lastRecord != null && lastRecord.level == 2) {
            dotDrawable = isLight ? R.drawable.widget_dot_glass_bad_light : R.drawable.widget_dot_glass_bad;
        } else {
            dotDrawable = isLight ? R.drawable.widget_dot_glass_amber_light : R.drawable.widget_dot_glass_amber;
        }
        // Packed ARGB text colours per palette; the tertiary colour also serves the badge and the
        // placeholder second row.
        int primaryColor = isLight ? -15325891 : -1;
        int secondaryColor = isLight ? -1290394307 : -1275068417;
        int tertiaryColor = isLight ? -1944705731 : -1929379841;
        views.setInt(R.id.widget_root, "setBackgroundResource", bgDrawable);
        views.setImageViewResource(R.id.widget_dot, dotDrawable);
        views.setTextColor(R.id.widget_title, primaryColor);
        views.setTextColor(R.id.widget_detail, secondaryColor);
        views.setTextColor(R.id.widget_hint, tertiaryColor);
        views.setTextColor(R.id.widget_badge, tertiaryColor);
        views.setTextViewText(R.id.widget_title, statusTitle);
        views.setTextViewText(R.id.widget_hint, updateText);
        int actionTextColor = isLight ? -1 : -15524045;
        if (useLineLayout) {
            if (todo1 != null) {
                views.setTextViewText(R.id.widget_detail, formatTodoTime(todo1, nowMs));
                views.setTextColor(R.id.widget_detail, getDotColor(todo1, nowMs, isLight));
            } else {
                String detailText = (!hasRecentRecord || (!isAuthenticated && (lastRecord == null || lastRecord.level != 0))) ? statusDetail : getDailyTip(nowMs);
                views.setTextViewText(R.id.widget_detail, detailText);
                views.setTextColor(R.id.widget_detail, secondaryColor);
            }
            views.setTextViewText(R.id.widget_action_text, actionText);
            views.setTextColor(R.id.widget_action_text, actionTextColor);
            views.setImageViewResource(R.id.widget_action_icon, isLight ? R.drawable.widget_ic_refresh_light : R.drawable.widget_ic_refresh_dark);
        } else {
            views.setTextViewText(R.id.widget_detail, statusDetail);
            views.setTextViewText(R.id.widget_action_text, "重新认证");
            views.setTextColor(R.id.widget_action_text, actionTextColor);
            views.setViewVisibility(R.id.widget_action_icon, View.GONE);
            String secondRowText;
            if (todo1 != null) {
                views.setViewVisibility(R.id.widget_todo1, View.VISIBLE);
                views.setTextViewText(R.id.widget_todo1_text, formatTodoTime(todo1, nowMs));
                views.setTextColor(R.id.widget_todo1_text, getDotColor(todo1, nowMs, isLight));
                views.setImageViewResource(R.id.widget_todo1_dot, getDotDrawable(todo1, nowMs, isLight));
            } else {
                String tip = getDailyTip(nowMs);
                views.setViewVisibility(R.id.widget_todo1, View.VISIBLE);
                views.setTextViewText(R.id.widget_todo1_text, tip);
                views.setTextColor(R.id.widget_todo1_text, secondaryColor);
                views.setImageViewResource(R.id.widget_todo1_dot, isLight ? R.drawable.widget_dot_glass_dim_light : R.drawable.widget_dot_glass_dim);
            }
            if (todo2 != null) {
                secondRowText = formatTodoTime(todo2, nowMs);
            } else if (todo1 != null) {
                secondRowText = "今天就这一件，做完就轻松了";
            } else {
                secondRowText = "点一下就能记一条";
            }
            views.setViewVisibility(R.id.widget_todo2, View.VISIBLE);
            views.setTextViewText(R.id.widget_todo2_text, secondRowText);
            if (todo2 != null) {
                views.setTextColor(R.id.widget_todo2_text, getDotColor(todo2, nowMs, isLight));
                views.setImageViewResource(R.id.widget_todo2_dot, getDotDrawable(todo2, nowMs, isLight));
            } else {
                views.setTextColor(R.id.widget_todo2_text, tertiaryColor);
                views.setImageViewResource(R.id.widget_todo2_dot, isLight ? R.drawable.widget_dot_glass_dim_light : R.drawable.widget_dot_glass_dim);
            }
            String hintText = sortedList.isEmpty() ? "今天没有待办 · 点一下记一条" : sortedList.size() == 1 ? "今天只剩这 1 件" : Strings.wrapInt(sortedList.size(), "今天还有 ", " 件");
            views.setTextViewText(R.id.widget_todo_more, hintText);
            views.setTextColor(R.id.widget_todo_more, tertiaryColor);
        }
        // Nothing set above reaches the widget until this single call.
        manager.updateAppWidget(appWidgetId, views);
    }

    /**
     * isOverdue wins; otherwise a due time from now up to exactly 3600000 ms ahead, such as 59
     * minutes, is amber. Anything further out, or already past without isOverdue, is ok.
     * getDotColor repeats these bounds for the text colour, so the two must change together.
     */
    public static int getDotDrawable(UserTodo todo, long nowMs, boolean isLight) {
        if (todo.isOverdue()) {
            return isLight ? R.drawable.widget_dot_glass_bad_light : R.drawable.widget_dot_glass_bad;
        }
        // Due within the next hour.
        long timeUntil = todo.dueAt - nowMs;
        if (0 <= timeUntil && timeUntil < 3600001) {
            return isLight ? R.drawable.widget_dot_glass_amber_light : R.drawable.widget_dot_glass_amber;
        }
        return isLight ? R.drawable.widget_dot_glass_ok_light : R.drawable.widget_dot_glass_ok;
    }

    public static int getDotColor(UserTodo todo, long nowMs, boolean isLight) {
        if (todo.isOverdue()) {
            return isLight ? -3919814 : -30080;
        }
        long timeUntil = todo.dueAt - nowMs;
        if (0 <= timeUntil && timeUntil < 3600001) {
            return isLight ? -5742080 : -12150;
        }
        return isLight ? -15325891 : -1;
    }

    /**
     * Row text is a time prefix plus the title, which is flattened to one line, trimmed and cut to
     * 22 characters; with no due time only the title is returned.
     */
    public static String formatTodoTime(UserTodo todo, long nowMs) {
        String title = StringsKt.take(
                StringsKt.trim(StringsKt.replace(todo.title, "\n", " ", false)).toString(), 22);
        if (!todo.hasDueTime()) {
            return title;
        }
        long dueMs = todo.dueAt;
        Calendar dueCal = Calendar.getInstance();
        dueCal.setTimeInMillis(dueMs);
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowMs);
        boolean sameDay = dueCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                && dueCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR);
        String timeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(dueMs));
        String prefix;
        if (sameDay) {
            prefix = timeStr;
        } else {
            // Moving nowCal forward one day lets the same year and day-of-year test detect
            // tomorrow, and Calendar.add also handles the year rollover.
            nowCal.add(Calendar.DAY_OF_YEAR, 1);
            boolean isTomorrow = dueCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                    && dueCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR);
            if (isTomorrow) {
                prefix = Strings.concat("明天 ", timeStr);
            } else {
                // Within a week show the weekday, otherwise the date.
                long daysUntil = (dueMs - nowMs) / 86400000;
                String datePrefix = (0 <= daysUntil && daysUntil < 7)
                        ? new SimpleDateFormat("E", Locale.CHINA).format(new Date(dueMs))
                        : new SimpleDateFormat("M月d日", Locale.getDefault()).format(new Date(dueMs));
                prefix = Strings.concat(datePrefix, " ", timeStr);
            }
        }
        return Strings.concat(prefix, " ", title);
    }
}
