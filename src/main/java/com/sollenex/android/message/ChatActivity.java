/*
 * Runs the chat screen for one conversation, held in `talk`, with either a single user or a group.
 * onCreate resolves the talk from intent extras or local caches, or fetches the user or group over
 * HTTP first, and then initViews binds MessageService, wires the input widgets and receivers, and
 * setupAdapter seeds the list from MessageCache. When the service connects, onServiceReady pulls
 * newer messages, sends a read receipt, flushes any pending message or image, and fetches the
 * partner's service menu. Incoming messages, reads, typing and talk updates arrive through
 * MessageSubjects and local broadcasts and are merged into the adapter by onNewMessages; older
 * pages come from pull-to-refresh through loadHistory and onHistoryMessages, which share the
 * `messages` buffer and `loadingFlag`. Outgoing text, cards and stocks appear in the list before
 * sendMessage posts them, and images are uploaded by uploadImage before sendImages posts them in
 * one batch.
 */
package com.sollenex.android.message;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.log.debug.LogManager;
import com.zalrino.messageplatform.data.Menu;
import com.zalrino.messageplatform.data.MenuItem;
import com.zalrino.messageplatform.data.MenuItemType;
import com.zalrino.messageplatform.data.MenuType;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.zalrino.messageplatform.util.MessageJsonUtil;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.BroadcastHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ImageUtils;
import com.sollenex.android.base.util.KeyboardAdjustHelper;
import com.sollenex.android.base.util.MessageConverter;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ReportSpamHelper;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.SearchNameCardActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.common.widget.SnowBallEditText;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.adapter.ChatMessageAdapter;
import com.sollenex.android.message.adapter.MediaBoardAdapter;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.MessageUserResolver;
import com.sollenex.android.message.model.Commands;
import com.sollenex.android.message.model.Read;
import com.sollenex.android.stockmodule.stockdetail.SearchStockActivity;
import com.sollenex.android.message.MessageCache;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.EasyPermissions;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.content.ContentObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 聊天界面
 */
public class ChatActivity extends AppBaseActivity  {
    /**
     * Assigned in initViews and used to register chatReceiver and to broadcast talk state changes;
     * onDestroy unregisters the receiver only when this is non-null, which covers a screen that
     * finished before initViews ran.
     */
    private LocalBroadcastManager localBroadcast;
    /**
     * TalkManager singleton set in onCreate; it supplies cached group data for titles, enablement
     * and missing-user checks, and receives markRead calls.
     */
    private TalkManager groupStore;
    private SnowBallEditText inputEditText;
    /**
     * 当前输入中，模式 0=键盘，1=表情，2=媒体
     */
    private int inputPanelMode = 0;
    /**
     * 当前消息连接状态，1=连接中，0=正常，-1=连接未成功
     */
    private int connectionState = 0;
    /**
     * The bottom-bar buttons and panels below are looked up in initViews, so they exist only once
     * a talk has been resolved and initViews has run.
     */
    private ImageButton menuButton;
    private ImageButton keyboardButton;
    private ImageButton faceButton;
    private ImageButton mediaButton;
    private ImageButton sendButton;
    private View menuDivider;
    private EmotionWidget emotionPanel;
    private GridView mediaGrid;
    /**
     * The conversation on screen. onTalksUpdated and switchTalk replace it, while updateTitle,
     * markRead and the send paths change its name, unread count, status and summary in place.
     */
    private Talk talk;
    /**
     * Group data for a group talk: setupAdapter loads it from TalkManager, the fetch callbacks and
     * the updateIMGroup broadcast replace it, and it stays null for one-to-one talks, which
     * updateInputEnabled and the options menu treat as enabled.
     */
    private IMGroup group;
    /**
     * Message handed in through the intent extra; onServiceReady resends it once the service is
     * bound and then clears it so a reconnect does not send it again.
     */
    private BizMessage pendingMessage;
    private LinearLayout inputBar;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    /**
     * Mirrors which bottom bar is showing; switchBottomBar and initViews set it, and onMenuToggle
     * reads it to pick the direction of the slide.
     */
    private boolean serviceMenuShown;
    private LinearLayout serviceMenuBar;
    private LinearLayout serviceMenuGroup;

    private InputMethodManager inputMethodManager = null;

    /**
     * Parses the JSON returned for sent messages and the service-menu JSON.
     */
    private Gson gson = new Gson();

    /**
     * Guards history loading: onRefreshRequested raises it and ignores pulls while it is set, and
     * onHistoryMessages drops whatever arrives while it is down and lowers it after accepting a
     * batch.
     */
    private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private ChatMessageAdapter messageAdapter;
    /**
     * Staging buffer for history pages: loadHistory puts partial cache hits here,
     * onHistoryMessages adds the new batch, sorts and prepares it, and clears it once the adapter
     * has the result; created in onCreate.
     */
    private List<BizMessage> messages;
    private int pageSize = 30;
    /**
     * Day-only pattern used by addDateSeparators to decide whether two messages fall on the same
     * calendar day; 23:59 and 00:01 on the next day format differently, so a separator goes
     * between them.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Handed to other code through getDisposables and disposed in onDestroy.
     */
    private io.reactivex.disposables.CompositeDisposable imageLoadDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Null until onServiceConnected runs and again after a disconnect; sendMessage and markRead
     * check it, and a message sent while it is null is marked failed at once.
     */
    private MessageService messageService;
    private ApiClient apiClient;
    /**
     * Image passed in through the intent; onServiceReady sends it once and clears it.
     */
    private Uri pendingImageUri;
    /**
     * Stock symbol passed in through the intent; the next sendText or sendImage first sends it as
     * a stock message and clears it, so it goes out at most once and ahead of that content.
     */
    private String pendingFundSymbol;
    /**
     * Set to true on each bindService call, so onDestroy unbinds only when a binding was actually
     * requested.
     */
    private boolean serviceBound;
    /**
     * The binder is expected to be a PayloadBinder whose payload is the MessageService; once it is
     * stored, onServiceReady starts the per-talk requests that need the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageService = (MessageService) ((PayloadBinder) service).getPayload();
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
        }
    };
    /**
     * An io-scheduler worker created in onCreate that runs the one-second delayed history delivery
     * and the no-more-messages toast; onDestroy unsubscribes it, which drops any action still
     * waiting.
     */
    private Scheduler.Worker worker;
    /**
     * 未读数（有新消息到达时增加）
     */
    private int unreadCount = 0;
    /**
     * Set by createImageFile before the camera opens and saved in onSaveInstanceState, so the
     * camera result (request 1) can still find the file if the activity is recreated while the
     * camera app is in front.
     */
    private String cameraImagePath;
    /**
     * Shared by the menu button and the keyboard button; both toggle between the input bar and the
     * service-menu bar.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuToggle();
        }
    };
    /**
     * initViews registers this for the hideKeyboard, historyMessages, clearTalkHistory and
     * serviceMenu actions, plus updateIMGroup for group talks; each branch matches one action
     * string and hands the extras to the matching handler.
     */
    final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three connection branches change state and rewrite the title only when the state
            // actually changes, so repeated broadcasts do not keep resetting the title.
            if (intent.getAction().equals("com.sollenex.android.action.connectionReady") && connectionState != 0) {
                connectionState = 0;
                updateTitle();
            } else if (intent.getAction().equals("com.sollenex.android.action.connectionLoading") && connectionState != 1) {
                connectionState = 1;
                updateTitle();
            } else if (intent.getAction().equals("com.sollenex.android.action.connectionLost") && connectionState != -1) {
                connectionState = -1;
                updateTitle();
            } else if (intent.getAction().equals("com.sollenex.android.chat.hideKeyboard")) {
                hideInputPanels();
            } else if (intent.getAction().equals("com.sollenex.android.action.receiveTyping")) {
                // The sender id defaults to 0 when the extra is missing, which never matches a
                // real talk id, so the title is simply restored.
                long talkId = intent.getLongExtra("extra_from_id_long", 0);
                boolean typing = intent.getBooleanExtra("extra_typing_bool", false);
                if (talkId == talk.getId() && typing) {
                    setTitle("输入中...");
                } else {
                    updateTitle();
                }
            } else if (intent.getAction().equals("com.sollenex.android.action.updateIMGroup")) {
                IMGroup updatedGroup = intent.getParcelableExtra("extra_imgroup");
                // Accepts the update only for the group on screen; after swapping it in, the
                // options menu is rebuilt because the joined state decides the settings icon, and
                // the input is re-enabled or disabled.
                if (updatedGroup != null && group.getId() == updatedGroup.getId()) {
                    group = updatedGroup;
                    setTitle(group.getName());
                    supportInvalidateOptionsMenu();
                    updateTitle();
                    updateInputEnabled();
                }
            } else if (intent.getAction().equals("com.sollenex.android.action.messages")) {
                onNewMessages(intent.getParcelableArrayListExtra("extra_messages"));
            } else if (intent.getAction().equals("com.sollenex.android.action.historyMessages")) {
                onHistoryMessages(intent.getParcelableArrayListExtra("extra_messages"));
            } else if (intent.getAction().equals("com.sollenex.android.action.talks")) {
                onTalksUpdated(intent.getParcelableArrayListExtra("extra_talks"));
            } else if (intent.getAction().equals("com.sollenex.android.action.receiveRead")) {
                onReadReceived(intent.getParcelableArrayListExtra("extra_reads"));
            } else if (intent.getAction().equals("com.sollenex.android.action.receiveTyping")) {
                onTypingChanged(
                        intent.getLongExtra("extra_from_id_long", 0),
                        intent.getLongExtra("extra_to_id_long", 0),
                        intent.getBooleanExtra("extra_typing_bool", false));
            } else if (intent.getAction().equals("com.sollenex.android.action.clearTalkHistory")) {
                onTalkHistoryCleared(
                        intent.getLongExtra("extra_to_id_long", 0),
                        intent.getBooleanExtra("extra_to_group_bool", false));
            } else if (intent.getAction().equals("com.sollenex.android.action.serviceMenu")) {
            }
        }
    };
    /**
     * Receives the outcome of each soft-keyboard show or hide request made with it. Built with a
     * null handler, so the callback can run off the main thread; it forwards the result code as
     * the message `what` to uiHandler so the view work happens on the UI thread.
     */
    final ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            int delay = 0;
            // A hidden keyboard (RESULT_HIDDEN, 3) is delayed by 10 ms before a panel takes its
            // place; all other results are posted at once.
            if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                delay = 10;
            }
            uiHandler.sendEmptyMessageDelayed(resultCode, delay);
        }
    };
    /**
     * key=talk id
     * value=text
     */
    private static Map<Long, String> talkDrafts = new HashMap<>();
    /**
     * Created during construction on the main thread, so its messages run there. `what` is an
     * InputMethodManager result code from resultReceiver, or 2 posted directly when the input is
     * touched.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // RESULT_UNCHANGED_SHOWN: the keyboard was already up, so it is asked to show
                // again and both panels are hidden.
                case 0:
                    inputMethodManager.showSoftInput(findViewById(R.id.input), 0);
                    findViewById(R.id.emotion_widget).setVisibility(View.GONE);
                    findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);
                    break;
                // RESULT_SHOWN: the keyboard took over, so the mode returns to keyboard, both
                // panels go away and the face button loses its selected state.
                case 2:
                    inputPanelMode = 0;
                    findViewById(R.id.emotion_widget).setVisibility(View.GONE);
                    findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);
                    findViewById(R.id.face).setSelected(false);
                    break;
                // RESULT_HIDDEN: the keyboard is gone, so the panel for the mode chosen before
                // hiding is revealed now; this is the delayed half of showEmotionPanel and
                // showMediaPanel.
                case 3:
                    if (inputPanelMode == 1) {
                        findViewById(R.id.emotion_widget).setVisibility(View.VISIBLE);
                        findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);
                    } else if (inputPanelMode == 2) {
                        findViewById(R.id.im_media_board_grid).setVisibility(View.VISIBLE);
                        findViewById(R.id.emotion_widget).setVisibility(View.GONE);
                    }
                    break;
            }
            // Runs for every code, including RESULT_UNCHANGED_HIDDEN (1), which has no case of its
            // own, so the icons always follow the current mode.
            ChatActivity.this.updateInputIcons(inputPanelMode);
        }
    };
    private PullToRefreshListView messageList;
    private LinearLayout notifyLayout;
    /**
     * Tries MessageCache first and returns straight away only when the cache fills the whole
     * limit. Otherwise it stages the partial hit in `messages`, asks the service for the remainder
     * older than the last cached item, and returns an empty list, with the server rows arriving
     * later through onHistoryMessages. For example, with a limit of 20 and 8 cached rows, the 8
     * are staged, 12 are requested, and the bound becomes the creation time of the last of the 8.
     */
    private List<BizMessage> loadHistory(BizMessage from, int limit) {
        int loadLimit = limit;
        try {
            Date until = null;
            List<BizMessage> messages;
            if (from != null) {
                until = from.getCreatedAt();
                messages = MessageCache.getInstance().getMessagesBefore(from, loadLimit, true);
            } else {
                messages = MessageCache.getInstance().getLatestMessages(talk.getId(), talk.isGroup(), loadLimit); // 先查缓存
                // With no anchor message, the upper bound is the largest possible date, so the
                // server returns the newest messages.
                until = new Date(Long.MAX_VALUE);
            }

            // A full page from cache is returned to onRefreshRequested, which delivers it after
            // its one-second delay.
            if (messages != null && messages.size() == loadLimit) {
                return messages;
            }
            if (messages != null && messages.size() != 0) {
                this.messages.addAll(messages); // 添加到结果集
                loadLimit -= messages.size(); // 设置等下需要拿回来的条数
                until = messages.get(messages.size() - 1).getCreatedAt(); // 设置加载的界限在本地缓存缓存最老的消息
            }

            // With no service, only the staged cache rows remain; they still reach the list
            // because the delayed onHistoryMessages call merges the staging buffer even when the
            // list passed in is empty.
            if (messageService != null) {
                final int requestedLimit = loadLimit;
                final Date requestedUntil = until;
                messageService.sendRequest(Request.getMessages(talk.getId(), talk.isGroup(), loadLimit, null, until.getTime()))
                        .subscribe(new Action1<Response>() {
                            @Override
                            public void call(Response response) {
                                if (response.getStatus().intValue() == 200) {
                                    LogManager.instance.debug(String.format("get messages [limit:%d] [until:%s] success.",
                                            requestedLimit, requestedUntil));
                                    // Parses the UTF-8 body into platform messages, converts them,
                                    // saves them through MessageCache, and shows what saveMessages
                                    // returns, back on the main thread.
                                    Observable.from(MessageJsonUtil.toMessages(MessageJsonUtil.parseArray(
                                            new String(response.getBody(), Charset.forName("UTF-8")))))
                                            .filter(new Func1<com.zalrino.messageplatform.data.Message, Boolean>() {
                                                @Override
                                                public Boolean call(com.zalrino.messageplatform.data.Message m) {
                                                    // Messages without a sender or receiver id (0 once read) are
                                                    // dropped before conversion.
                                                    return m.getFromId() != 0 && m.getToId() != 0;
                                                }
                                            })
                                            .map(new Func1<com.zalrino.messageplatform.data.Message, BizMessage>() {
                                                @Override
                                                public BizMessage call(com.zalrino.messageplatform.data.Message message) {
                                                    return MessageConverter.toBizMessage(message);
                                                }
                                            })
                                            .toList()
                                            .flatMap(new Func1<List<BizMessage>, Observable<BizMessage>>() {
                                                @Override
                                                public Observable<BizMessage> call(List<BizMessage> bizMessages) {
                                                    return Observable.from(MessageCache.getInstance().saveMessages(bizMessages));
                                                }
                                            })
                                            .toList()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<List<BizMessage>>() {
                                                @Override
                                                public void call(List<BizMessage> bizMessages) {
                                                    if (bizMessages.size() > 0) {
                                                        // The delayed delivery from onRefreshRequested may
                                                        // already have lowered the flag, and
                                                        // onHistoryMessages ignores input while it is down,
                                                        // so it is raised again to let these server rows
                                                        // through.
                                                        loadingFlag.set(true);
                                                        onHistoryMessages(bizMessages);
                                                    } else {
                                                        // An empty server page means nothing older exists;
                                                        // the toast is shown after a one-second delay on the
                                                        // worker.
                                                        worker.schedule(new Action0() {
                                                            @Override
                                                            public void call() {
                                                                ToastUtils.showToast(getString(R.string.no_more_messages));
                                                            }
                                                        }, 1, TimeUnit.SECONDS);
                                                    }
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    LogManager.instance.error(throwable);
                                                }
                                            });
                                } else {
                                    LogManager.instance.debug(String.format("get messages [limit:%d] [until:%s] failed.",
                                            requestedLimit, requestedUntil));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                LogManager.instance.error(throwable);
                            }
                        });
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        // Reached when the remote request has been started and when an exception was caught; in
        // both cases the caller gets an empty list.
        return new ArrayList<>();
    }

    /**
     * Mutates and returns the same list. Own messages still at status 0 and created no later than
     * the partner's read time become status 4 (read); for example, a message sent at 10:00 with a
     * read time of 10:05 turns read. Messages whose users are not in UserCacheManager are removed,
     * and once those users have been fetched the removed messages are fed back through
     * onNewMessages.
     */
    private List<BizMessage> prepareMessages(List<BizMessage> messages) {
        Iterator<BizMessage> iterator = messages.iterator();
        final Set<Long> userIds = new HashSet<Long>();
        final List<BizMessage> deferMessages = new ArrayList<>();
        while (iterator.hasNext()) {
            BizMessage message = iterator.next();
            // Only the account's own outgoing messages are compared against talk.getTargetReadAt.
            if (message.isByMyself(AccountSession.getInstance().getTokenTime()) && message.getStatus() == 0 && message.getCreatedAt().getTime() <= talk.getTargetReadAt().getTime()) {
                message.setStatus(4); // read
            }

            // Type 7 messages name users that MessageUserResolver checks against groupStore; the
            // message is held back only when some of them are missing.
            if (message.getType() == 7) {
                Set<Long> ids = MessageUserResolver.getMissingUserIds(groupStore, message);
                if (!ids.isEmpty()) {
                    iterator.remove();
                    userIds.addAll(ids);
                    deferMessages.add(message);
                }
            } else if (!message.isByMyself(AccountSession.getInstance().getTokenTime()) && !message.isFromGroup()) {
                User cachedUser = UserCacheManager.getInstance().getUser(message.getFromId());
                if (cachedUser == null) {
                    userIds.add(message.getFromId());
                    deferMessages.add(message);
                    iterator.remove();
                }
            }
        }

        // Id 0 is dropped before the request, so no user lookup is ever made for it.
        userIds.remove(0L);

        if (userIds.size() > 0) {
            Long[] userIdArray = new Long[userIds.size()];
            userIds.toArray(userIdArray);
            ApiManager.getInstance().getHttpClient().getUsers(userIdArray, new HostBoundListener(this) {
                @Override
                public void onResponse(Object userList) {
                    // The held-back messages are re-fed only when the response lists at least one
                    // user; onNewMessages merges them with the adapter contents, and
                    // prepareMessages holds them back again if their users are still missing.
                    List<User> users = (List) userList;
                    if (users.size() > 0) {
                        UserCacheManager.getInstance().saveUsers(users);
                        onNewMessages(deferMessages);
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    LogManager.instance.error(error);
                }
            });
        }

        return messages;
    }

    /**
     * Walks the list in its given order and inserts a type 100 separator before the first message
     * of each new day, and before the first message of all unless it is from today. For example,
     * viewed on a Wednesday, Mon 9:00, Mon 18:00 and Tue 8:00 become [sep Mon, Mon 9:00, Mon
     * 18:00, sep Tue, Tue 8:00]. A null or empty list is returned unchanged.
     */
    private List<BizMessage> addDateSeparators(List<BizMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            Date now = new Date();
            List<BizMessage> results = new ArrayList<>();
            for (BizMessage message : messages) {
                if (results.size() > 0) {
                    BizMessage lastMessage = results.get(results.size() - 1);
                    // A pair is compared only when the previous entry is a real message, not a
                    // separator, and the days are compared as formatted strings.
                    if (lastMessage.getType() != 100 && !dateFormat.format(lastMessage.getCreatedAt()).equals(dateFormat.format(message.getCreatedAt()))) {
                        results.add(createDateSeparator(message.getCreatedAt()));
                    }
                } else if (!dateFormat.format(now).equals(dateFormat.format(message.getCreatedAt()))) { //最新的一条消息时间不是日期分割line
                    results.add(createDateSeparator(message.getCreatedAt()));
                }
                results.add(message);
            }
            return results;
        }

        return messages;
    }

    /**
     * A separator is a bare BizMessage carrying only type 100 and a date; the merge paths filter
     * type 100 out before rebuilding, so separators never pile up.
     */
    private BizMessage createDateSeparator(Date createdAt) {
        BizMessage message = new BizMessage();
        message.setType(100);
        message.setCreatedAt(createdAt);
        return message;
    }

    /**
     * Pull-to-refresh entry: anchors on the adapter's first content message and asks for 20 older
     * ones. Any cache result is delivered after one second through the worker and then the UI
     * thread, which also stops the refresh spinner in onHistoryMessages.
     */
    public void onRefreshRequested() {
        if (loadingFlag.get()) {
            // already loading
            return;
        }
        loadingFlag.set(true);
        // The cache lookup runs here on the calling thread; only the server part of loadHistory is
        // asynchronous.
        final List<BizMessage> history = loadHistory(messageAdapter.getFirstContentMessage(), 20);
        worker.schedule(new Action0() {
            @Override
            public void call() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onHistoryMessages(history);
                    }
                });
            }
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * Merges new messages into the list. Incoming messages for this talk are put ahead of the
     * current rows minus separators, deduplicated, sorted by BizMessage.COMPARATOR, passed through
     * prepareMessages, given separators, and set on the adapter. A second pass over the incoming
     * messages counts those from others that are newer than what was on screen, to send a read
     * receipt and update the unread notice. Synchronized with the other methods that touch the
     * adapter list.
     */
    public synchronized void onNewMessages(List<BizMessage> messages) {
        if (messageAdapter == null) {
            return;
        }

        final long now = System.currentTimeMillis();
        Observable<BizMessage> messageObservable = Observable.from(messages)
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage bizMessage) {
                        return bizMessage.belongTo(talk, AccountSession.getInstance().getTokenTime());
                    }
                });
        // The creation time of the last row before the merge; with an empty list it is
        // Long.MAX_VALUE, so nothing counts as new on the first load.
        final long targetReadAt = messageAdapter.getMessages().size() > 0 ?
                messageAdapter.getMessages().get(messageAdapter.getMessages().size() - 1).getCreatedAt().getTime() :
                Long.MAX_VALUE;

        // Incoming messages come first in the concatenation and distinct keeps the first
        // occurrence of each key, so a fresh server copy replaces the stale row already in the
        // adapter.
        messageObservable.concatWith(Observable.from(messageAdapter.getMessages())
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage bizMessage) {
                        return bizMessage.getType() != 100; //去除时间分割线
                    }
                }))
                .distinct(new Func1<BizMessage, Object>() {
                    @Override
                    public Object call(BizMessage message) {
                        // Own messages are keyed by local sequence and others by server id, with a
                        // 1 or 0 prefix so the two id spaces cannot collide: own sequence 42 gives
                        // "142", and someone else's id 142 gives "0142".
                        return String.format("%d%d",
                                message.isByMyself(AccountSession.getInstance().getTokenTime()) ? 1 : 0,
                                message.isByMyself(AccountSession.getInstance().getTokenTime()) ? message.getSequence() : message.getId());
                    }
                })
                .toSortedList(new Func2<BizMessage, BizMessage, Integer>() {
                    @Override
                    public Integer call(BizMessage first, BizMessage second) {
                        return BizMessage.COMPARATOR.compare(first, second);
                    }
                })
                .map(new Func1<List<BizMessage>, List<BizMessage>>() {
                    @Override
                    public List<BizMessage> call(List<BizMessage> bizMessages) {
                        // prepareMessages removes held-back rows through its iterator, so it is
                        // given a fresh ArrayList.
                        return prepareMessages(new ArrayList<>(bizMessages));
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                })
                .subscribe(new Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> bizMessages) {
                        messageAdapter.setMessages(addDateSeparators(bizMessages));
                        LogManager.instance.debug(String.format("onMessage:%dms",
                                System.currentTimeMillis() - now));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                });

        // Subscribes to the same cold source a second time, so the incoming list is filtered again
        // here independently of the merge above.
        messageObservable.filter(new Func1<BizMessage, Boolean>() {
            @Override
            public Boolean call(BizMessage message) {
                return !message.isByMyself(AccountSession.getInstance().getTokenTime()) && message.getCreatedAt().getTime() > targetReadAt;
            }
        })
                .count()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Sends a read receipt only while the app is in the foreground.
                        if (integer > 0 && AppEngine.getInstance().isInForeground()) {
                            markRead();
                        }

                        // When the user has scrolled up, the notice is shown and the count added.
                        // For example, with the notice hidden, 3 new messages reset the total to 0
                        // and show 3; 2 more while it is still visible make 5.
                        if (integer > 0 && !isAtBottom()) {
                            setNotifyVisible(false);
                            updateUnreadBadge(integer);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                });
    }

    /**
     * Prepends a page of older messages. The refresh spinner stops first so it never sticks, and
     * the batch is dropped unless loadingFlag is up. The staged buffer plus this talk's messages
     * are sorted and prepared, placed ahead of the current rows without re-sorting or
     * deduplication, and the scroll position is moved by the number of rows added so the same
     * message stays in view.
     */
    public synchronized void onHistoryMessages(List<BizMessage> messages) {
        messageList.onRefreshComplete();
        if (!loadingFlag.get()) {
            return;
        }
        if (messages == null) {
            return;
        }
        List<BizMessage> filteredMessages = new ArrayList<>();
        for (BizMessage m : messages) {
            if (m.belongTo(talk, AccountSession.getInstance().getTokenTime())) {
                filteredMessages.add(m);
            }
        }
        // The spinner and the flag test come before this null check, so an early call still stops
        // the pull indicator.
        if (messageAdapter == null) {
            return;
        }
        loadingFlag.set(false);
        // With nothing new and nothing staged, the flag is down and the list stays as it is.
        if (filteredMessages.isEmpty() && this.messages.isEmpty()) {
            return;
        }
        this.messages.addAll(filteredMessages);
        Collections.sort(this.messages, BizMessage.COMPARATOR);
        final List<BizMessage> prepared = prepareMessages(this.messages);
        // Measured after prepareMessages has removed held-back rows. For example, with
        // firstVisible 0, topOffset -12 and 20 older rows added, the list selects position 20 at
        // -12 px, keeping the old top row still.
        final int previousCount = this.messages.size();
        final int firstVisible = ((ListView) messageList.getRefreshableView()).getFirstVisiblePosition();
        View top = ((ListView) messageList.getRefreshableView()).getChildAt(0);
        final int topOffset = top != null ? top.getTop() : 0;

        Observable.from(prepared).concatWith(Observable.from(messageAdapter.getMessages()))
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage bizMessage) {
                        return bizMessage.getType() != 100; //去除时间分割线
                    }
                })
                .toList()
                .subscribe(new Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> bizMessages) {
                        messageAdapter.setMessages(addDateSeparators(bizMessages));
                        if (!isAtBottom()) {
                            ((ListView) messageList.getRefreshableView()).setSelectionFromTop(firstVisible + previousCount, topOffset);
                        }
                        // The staging buffer is emptied only after the adapter holds the merged
                        // result.
                        ChatActivity.this.messages.clear();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                });
    }

    /**
     * Picks up a fresher copy of this talk from a list update, matched by Talk.equals, then
     * rebuilds the options menu and the title.
     */
    public void onTalksUpdated(List<Talk> talks) {
        if (messageAdapter == null) {
            return;
        }
        for (Talk t : talks) {
            if (t.equals(talk)) {
                talk = t;
                supportInvalidateOptionsMenu();
                updateTitle();
            }
        }
    }

    /**
     * Handles read receipts: only receipts addressed to this account's id from the current partner
     * count. A positive timestamp becomes the partner's read time; otherwise the time of the last
     * row on screen is used. Own status-0 messages up to that time become read (4), and the list
     * is redrawn once if any changed.
     */
    public synchronized void onReadReceived(List<Read> reads) {
        if (messageAdapter == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        for (Read read : reads) {
            boolean redraw = false;
            if (read.getToId() == AccountSession.getInstance().getTokenTime()) {
                long fromId = read.getFromId();
                long timestamp = read.getTimestamp();
                if (fromId != 0 && fromId == talk.getId()) {
                    if (timestamp > 0) {
                        talk.setTargetReadAt(new Date(timestamp));
                    } else if (messageAdapter.getMessages().size() > 0) {
                        talk.setTargetReadAt(messageAdapter.getMessages().get(messageAdapter.getMessages().size() - 1).getCreatedAt());
                    }
                    for (BizMessage message : messageAdapter.getMessages()) {
                        if (message.isByMyself(AccountSession.getInstance().getTokenTime()) && message.getStatus() == 0
                        && message.getCreatedAt().getTime() <= talk.getTargetReadAt().getTime()) {
                            message.setStatus(4); // read
                            redraw = true;
                        }
                    }
                    if (redraw) {
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        LogManager.instance.debug(String.format("onRead:%dms",
                SystemClock.uptimeMillis() - now));
    }

    /**
     * Empties the on-screen list when history for this talk is cleared; both the id and the group
     * flag must match, so a group whose id equals a user's id does not clear that user's chat.
     */
    public synchronized void onTalkHistoryCleared(long historyId, boolean group) {
        if (messageAdapter == null) {
            return;
        }
        if (historyId == talk.getId() && group == talk.isGroup()) {
            messageAdapter.getMessages().clear();
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the typing title only while the current partner reports typing; any other typing event
     * restores the normal title.
     */
    public void onTypingChanged(long fromId, long targetId, boolean typing) {
        if (fromId == talk.getId() && typing) {
            setTitle("输入中...");
        } else {
            updateTitle();
        }
    }

    /**
     * Menus for users other than the current partner are ignored.
     */
    public void onMenuUpdated(Menu menu) {
        if (menu.getUserId().longValue() == talk.getId()) {
            applyMenuType(menu);
            buildServiceMenu(menu);
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode uses its own theme; otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // skipped on API 21 and 22
        if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 23) {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    /**
     * The reported-user list lives in preferences as a JSON map from user id to string, defaulting
     * to "{}", which parses to an empty map; Gson turns the keys into Long, so the boxed long
     * lookup can match.
     */
    private boolean isTalkStored(long userId) {
        String mapString = PreferenceHelper.getReportSpamUserIds("{}");
        Map<Long, String> reportSpamUserIds = GsonProvider.getGson().fromJson(mapString, new TypeToken<Map<Long, String>>(){}.getType());
        return reportSpamUserIds.containsKey(userId);
    }

    /**
     * Read-modify-write of the same JSON map: adds the current talk id with its string form as the
     * value and stores the map back.
     */
    private void saveTalkStored() {
        String mapString = PreferenceHelper.getReportSpamUserIds("{}");
        Map<Long, String> reportSpamUserIds = GsonProvider.getGson().fromJson(mapString, new TypeToken<Map<Long, String>>(){}.getType());
        reportSpamUserIds.put(talk.getId(), String.valueOf(talk.getId()));
        String json = GsonProvider.getGson().toJson(reportSpamUserIds);
        PreferenceHelper.setReportSpamUserIds(json);
    }

    /**
     * Shown for stranger chats. A user already reported sees the finished state; otherwise a tap
     * reports the newest row in the list for this user, and with an empty list the tap does
     * nothing.
     */
    private void showReportSpamBar() {
        final long userId = talk.getId();
        reportSpamBar.setVisibility(View.VISIBLE);
        if (isTalkStored(userId)) { // 已经记录下来
            showReportedState();
        } else {
            reportSpamBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageAdapter.getMessages() != null && messageAdapter.getMessages().size() > 0) {
                        int size = messageAdapter.getMessages().size();
                        BizMessage message = messageAdapter.getMessages().get(size - 1);

                        ReportSpamHelper.showReportDialogWithId(ChatActivity.this, message.getId(), 15, userId);
                    }
                }
            });
        }
    }

    /**
     * Switches the bar to its reported text, hides the arrow and removes the tap handler; it also
     * runs when the report-success broadcast arrives.
     */
    private void showReportedState() {
        reportSpamText.setText(getString(R.string.report_spam_and_block_user));
        reportSpamArrow.setVisibility(View.GONE);
        reportSpamBar.setOnClickListener(null);
    }

    /**
     * Runs on each service connection, and from switchTalk when the service is already bound. It
     * first pulls newer messages and sends a read receipt even with no unread count, then sends
     * the pending message and image once each, and for one-to-one talks with a known user it
     * requests that user's service menu.
     */
    private void onServiceReady() {
        loadRemoteMessages();
        markRead(); // 不管有没有未读数，都向服务器发送一次已读回执。
        if (pendingMessage != null) {
            resendMessage(pendingMessage);
            pendingMessage = null;
        }

        if (pendingImageUri != null) {
            sendImage(pendingImageUri.toString());
            pendingImageUri = null;
        }

        if (talk != null && !talk.isGroup() && talk.getUserRef() != null) {
            addSubscription(messageService.sendRequest(Request.getUserMenu(talk.getUserRef().getUserId()))
                    .subscribe(new DefaultSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            Response response = (Response) o;

                            if (response.getStatus().intValue() == 200) {
                                String content = new String(response.getBody(), Charset.forName("UTF-8"));
                                LogManager.instance.debug(String.format("getUserMenu:%s", content));

                                // The raw body is cached even when empty, so an empty reply
                                // overwrites an older cached menu and restoreCachedMenu then skips
                                // it.
                                cacheMenu(content);
                                if (content.length() > 0) {
                                    Menu menu = MessageJsonUtil.toMenu(gson.fromJson(content, JsonObject.class));
                                    onMenuUpdated(menu);
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path so a camera result after recreation still finds its
        // file.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("camera_image_path");
        }

        LogManager.instance.debug("onCreate notification extra = " + getIntent().getIntExtra("extra_notification", 0));


        setContentView(R.layout.im_chat);
        resetActionBarBackground();
        messages = new ArrayList<>();
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        inputBar = (LinearLayout) findViewById(R.id.input_bar);
        serviceMenuBar = (LinearLayout) findViewById(R.id.service_menu);
        serviceMenuGroup = (LinearLayout) findViewById(R.id.menus);
        reportSpamBar = (ViewGroup) findViewById(R.id.report_spam_bar);
        reportSpamText = (TextView) findViewById(R.id.report_spam_text);
        reportSpamArrow = (ImageView) findViewById(R.id.report_spam_arrow);
        groupStore = TalkManager.getInstance();
        // The "talk" parcel is taken first; a positive extra_talk_id then overrides it with a talk
        // found or built from caches.
        talk = getIntent().getParcelableExtra("talk");
        pendingMessage = getIntent().getParcelableExtra("extra_message");
        pendingImageUri = getIntent().getParcelableExtra("extra_image_uri");
        pendingFundSymbol = getIntent().getStringExtra("extra_fund_symbol");
        // Stranger chats show the report bar before the rest of the screen is set up.
        isStranger = getIntent().getBooleanExtra("extra_is_stranger", false);
        if (isStranger) {
            showReportSpamBar();
        }

        long talkId = getIntent().getLongExtra("extra_talk_id", 0);
        boolean talkIsGroup = getIntent().getBooleanExtra("extra_talk_is_group", false);
        // The worker is created before any path that could schedule delayed work.
        worker = Schedulers.io().createWorker();
        if (talkId > 0) {
            talk = findOrCreateTalk(talkId, talkIsGroup);
        }

        // If the user or group profile is already cached, the views are built at once; otherwise
        // the profile is fetched first, and a missing or non-positive id closes the screen with a
        // toast.
        if (talk != null && isTalkCached(talk)) {
            initViews();
        } else {
            long targetId = talk != null ? talk.getId() : talkId;
            boolean asGroup = talk != null ? talk.isGroup() : talkIsGroup;
            if (targetId <= 0) {
                ToastUtils.showToast("非法的对话ID");
                finish();
                return;
            }

            if (!asGroup) {
                showRequestingDialog();
                // On success the fetched user is cached, so findOrCreateTalk can build the talk
                // from it. On error the screen is still built if a talk came in with the intent.
                ApiManager.getInstance().getHttpClient().getUser(targetId, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object fetchedUser) {
                        User user = (User) fetchedUser;
                        dismissLoadingDialog();
                        UserCacheManager.getInstance().saveUser(user);
                        talk = findOrCreateTalk(user.getUserId(), false);
                        initViews();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtils.showError(error);
                        if (talk != null) {
                            initViews();
                        }
                    }
                });
            } else { //加载群组资料
                showRequestingDialog();
                // On success the fetched group is kept in `group` and the talk is rebuilt for its
                // id; on error only a toast is shown and the views are not built.
                ApiManager.getInstance().getHttpClient().getIMGroup(targetId, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object fetchedGroup) {
                        dismissLoadingDialog();
                        group = (IMGroup) fetchedGroup;
                        TalkManager.getInstance().removeGroup(group);
                        talk = findOrCreateTalk(group.getId(), true);
                        initViews();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtils.showError(error);
                    }
                });
            }

        }

        // Runs on every path, including the ones still waiting for a profile fetch.
        KeyboardAdjustHelper.assistActivity(this, true);

        PicUtil.enableStrictMode();
    }

    /**
     * Builds the chat UI for a resolved talk: starts the service binding, whose callback later
     * runs onServiceReady, wires the list, input, panels, bottom bars and receivers, and finally
     * loads cached messages with setupAdapter and subscribes to live updates in bindEvents. It
     * needs a non-null talk.
     */
    private void initViews() {
        bindService(new Intent(this, MessageService.class), serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
        apiClient = ApiManager.getInstance().getHttpClient();
        messageList = (PullToRefreshListView) findViewById(R.id.pull_list);
        messageList.setDisableScrollingWhileRefreshing(true);
        messageList.setPullToRefreshEnabled(true);
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRequested();
            }
        });
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The first visible row from the latest scroll callback; when scrolling settles on row
            // 0 and no load is running, setRefreshing is called.
            private int firstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem == 0 && !loadingFlag.get()) {
                    messageList.setRefreshing(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                firstVisibleItem = firstVisible;
                // Reaching the last row hides the unread notice; setNotifyVisible(true) means
                // hidden.
                if (firstVisible + visibleCount == totalCount) {
                    setNotifyVisible(true);
                }
            }
        });
        inputEditText = (SnowBallEditText) findViewById(R.id.input);
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Posting what 2 runs the keyboard-shown branch at once: the mode resets and both
                // panels close before the keyboard appears. Returning false lets the EditText
                // handle the touch as usual.
                uiHandler.sendEmptyMessage(2);
                return false;
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When no login is in place, ensureLoggedIn opens the login screen and returns
                // true, and focus is dropped.
                if (hasFocus && ensureLoggedIn()) {
                    inputEditText.clearFocus();
                }
            }
        });
        notifyLayout = (LinearLayout) findViewById(R.id.notify_layout);
        notifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        menuButton = (ImageButton) findViewById(R.id.menu);
        menuDivider = findViewById(R.id.menu_divider);
        keyboardButton = (ImageButton) findViewById(R.id.keyboard);
        faceButton = (ImageButton) findViewById(R.id.face);
        mediaButton = (ImageButton) findViewById(R.id.media);
        sendButton = (ImageButton) findViewById(R.id.send);
        emotionPanel = (EmotionWidget) findViewById(R.id.emotion_widget);
        mediaGrid = (GridView) findViewById(R.id.im_media_board_grid);
        mediaGrid.setAdapter(new MediaBoardAdapter(this, talk));
        mediaGrid.setVisibility(View.GONE);
        emotionPanel.setEmotionClickListener(new EmotionWidget.EmotionClickListener() {
            @Override
            public void onEmotionClick(String emotion) {
                // Builds an img tag for the emotion, turns it into a span with SNBHtmlUtil and
                // inserts it at the caret, then moves the caret one character on. The emotion text
                // is also appended to this talk's stored draft, and an empty result is stored as
                // "".
                String html = "<img src=\"" + emotion + "mListViewpng\" alt=\"" + emotion + "\" title=\"" + emotion + "\" />";
                int selectionEnd = inputEditText.getSelectionEnd();
                inputEditText.getText().insert(selectionEnd, SNBHtmlUtil.fromHtmlForInput(html, ChatActivity.this));
                inputEditText.setSelection(selectionEnd + 1);
                String draft = talkDrafts.get(talk.getId());
                if (draft != null) {
                    emotion = draft + emotion;
                }
                talkDrafts.put(talk.getId(), TextUtils.isEmpty(emotion) ? "" : emotion);
            }

            @Override
            public void onDeleteClick() {
                // The delete key removes the last character of the text, wherever the caret is.
                Editable text = inputEditText.getText();
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
            }
        });
        mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item ids map to actions: 0 does nothing, 2 opens the album, 1 opens the camera
                // or asks for camera and storage permission, 4 searches name cards and 3 searches
                // stocks; after any nonzero item the panels close.
                MediaBoardAdapter.MediaBoardItem item = (MediaBoardAdapter.MediaBoardItem) mediaGrid.getAdapter().getItem(position);
                if (item.id == 0) {
                    return;
                }
                if (item.id == 2) {
                    openAlbum();
                } else if (item.id == 1) {
                    if (EasyPermissions.hasPermissions(ChatActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        openCamera();
                    } else {
                        // Request code 103; onRequestPermissionsResult checks the permissions
                        // again rather than the code before opening the camera.
                        ActivityCompat.requestPermissions(ChatActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                103);
                    }
                } else if (item.id == 4) {
                    openNameCardSearch();
                } else if (item.id == 3) {
                    openStockSearch();
                }
                hideInputPanels();
            }
        });
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emotion and media panels open only when ensureLoggedIn returns false, that
                // is, when no login screen was started.
                if (!ensureLoggedIn()) {
                    showEmotionPanel();
                }
            }
        });
        mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn()) {
                    showMediaPanel();
                }
            }
        });
        // Starts with the input bar visible and the service-menu bar hidden; a menu from the
        // server or cache may switch this later.
        serviceMenuShown = false;
        serviceMenuBar.setVisibility(View.GONE);
        menuButton.setOnClickListener(menuClickListener);
        keyboardButton.setOnClickListener(menuClickListener);
        localBroadcast = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.sollenex.android.chat.hideKeyboard");
        filter.addAction("com.sollenex.android.action.historyMessages");
        filter.addAction("com.sollenex.android.action.clearTalkHistory");
        filter.addAction("com.sollenex.android.action.serviceMenu");
        // Group updates are listened for only in group chats.
        if (talk.isGroup()) {
            filter.addAction("com.sollenex.android.action.updateIMGroup");
        }
        localBroadcast.registerReceiver(chatReceiver, filter);
        inputEditText.addTextChangedListener(new TextWatcher() {
            // Each text change sends at most one "typing" broadcast until the text is empty again:
            // typing "a" sends true, "ab" sends nothing, clearing the text sends false, and typing
            // again sends true. Group chats send nothing.
            private boolean typingSent = false;

            @Override
            public void afterTextChanged(Editable editable) {
                // Text is capped at 2500 characters. The deletion fires this watcher again with
                // exactly 2500 characters, which passes the check, so it does not loop.
                if (editable.length() > 2500) {
                    editable.delete(2500, editable.length());
                    ToastUtils.showToast("超出字数上限，2500字以后部分被截断");
                }
                if (!talk.isGroup()) {
                    Intent intent = new Intent("com.sollenex.android.action.sendTyping");
                    intent.putExtra("extra_talk", talk);
                    if (inputEditText.getText() != null && inputEditText.getText().length() > 0 && !typingSent) {
                        typingSent = true;
                        intent.putExtra("extra_typing_bool", true);
                        LocalBroadcastManager.getInstance(inputEditText.getContext()).sendBroadcast(intent);
                    } else if (inputEditText.getText() == null || inputEditText.getText().length() == 0) {
                        typingSent = false;
                        intent.putExtra("extra_typing_bool", false);
                        LocalBroadcastManager.getInstance(inputEditText.getContext()).sendBroadcast(intent);
                    }
                }
                // The send button replaces the media button only when the trimmed text is
                // non-empty; whitespace alone keeps the media button.
                if (inputEditText.getText() != null
                        && inputEditText.getText().toString().trim().length() > 0) {
                    mediaButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    mediaButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // setupAdapter needs messageList and inputEditText from above, and bindEvents comes last
        // so live updates land in an adapter that already exists.
        setupAdapter();
        AnalyticsHelper.logEvent(this, "IM_chat");
        bindEvents();
    }


    /**
     * Looks in TalkCache first; if absent, builds a talk from a cached group or user and saves it.
     * Returns null when neither profile is cached.
     */
    private Talk findOrCreateTalk(long targetId, boolean isGroup) {
        Talk talk = TalkCache.getInstance().getTalk(targetId, isGroup);

        if (talk == null) {
            if (isGroup) {
                IMGroup group = TalkManager.getInstance().getGroup(targetId);
                if (group != null) {
                    talk = Talk.from(group);
                }
            } else {
                User user = UserCacheManager.getInstance().getUser(targetId);
                if (user != null) {
                    talk = Talk.from(user);
                }
            }

            if (talk != null) {
                TalkCache.getInstance().saveTalk(talk);
            }
        }

        return talk;
    }


    /**
     * Checks whether the profile data is cached, group or user, not whether the talk itself is
     * stored.
     */
    private boolean isTalkCached(Talk talk) {
        if (talk.isGroup()) {
            IMGroup group = groupStore.getGroup(talk.getId());
            return group == null ? false : true;
        } else {
            User user = UserCacheManager.getInstance().getUser(talk.getId());
            return user == null ? false : true;
        }
    }

    /**
     * Each subscription is tied to this activity through AppObservable.bindActivity and held by
     * addSubscription; every error handler only logs.
     */
    private void bindEvents() {
        addSubscription(AppObservable.bindActivity(this, MessageSubjects.totalUnreadSubject)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // Values from this subject become connectionState, which updateTitle reads
                        // as -1, 0 or 1; any other value leaves the title unchanged.
                        connectionState = state;
                        updateTitle();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                }));

        addSubscription(AppObservable.bindActivity(this, MessageSubjects.bizMessagesSubject)
                .subscribe(new Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> bizMessages) {
                        onNewMessages(bizMessages);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                }));

        addSubscription(AppObservable.bindActivity(this, MessageSubjects.talksSubject)
                .subscribe(new Action1<List<Talk>>() {
                    @Override
                    public void call(List<Talk> talks) {
                        onTalksUpdated(talks);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                }));

        addSubscription(AppObservable.bindActivity(this, MessageSubjects.typingSubject)
                .subscribe(new Action1<Command.Typing>() {
                    @Override
                    public void call(Command.Typing typing) {
                        onTypingChanged(typing.getFromId(),
                                typing.getToId(),
                                typing.getTyping().booleanValue());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                }));

        addSubscription(AppObservable.bindActivity(this, MessageSubjects.readSubject)
                .subscribe(new Action1<Read>() {
                    @Override
                    public void call(Read read) {
                        // A single receipt is wrapped in a list to reuse onReadReceived.
                        List<Read> reads = new ArrayList<>();
                        reads.add(read);
                        onReadReceived(reads);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                }));

        addSubscription(AppObservable.bindActivity(this, MessageSubjects.deleteMessagesSubject)
                .subscribe(new Action1<Command.DeleteMessages>() {
                    @Override
                    public void call(Command.DeleteMessages deleteMessages) {
                        onTalkHistoryCleared(deleteMessages.getTargetId(),
                                deleteMessages.getTargetGroup());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                }));
        // 举报信息成功
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.REPORT_SPAM_SUCCESS"))
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        showReportedState();
                        saveTalkStored();
                    }
                }));
    }

    /**
     * Loads state for the current talk; called from initViews and switchTalk. For groups it loads
     * the group and sets input enablement, restores the draft only when input is enabled, sets the
     * title, shows up to 20 cached messages, and resets and restores the bottom-menu state.
     */
    private void setupAdapter() {
        if (talk.isGroup()) {
            group = TalkManager.getInstance().getGroup(talk.getId());
            updateInputEnabled();
        }

        // A disabled input, for a group not joined, is cleared instead of given a draft.
        if (talkDrafts.containsKey(talk.getId()) && inputEditText.isEnabled()) {
            inputEditText.setText(talkDrafts.get(talk.getId()));
            inputEditText.setSelection(inputEditText.getText().length());
        } else {
            inputEditText.setText("");
        }

        updateTitle();

        List<BizMessage> initialMessages = MessageCache.getInstance().getLatestMessages(
                talk.getId(), talk.isGroup(), 20); // 初始状态先拿缓存的20条.

        // addDateSeparators compares neighbouring messages, so the list is put in COMPARATOR order
        // first.
        Collections.sort(initialMessages, BizMessage.COMPARATOR);

        // A new adapter is built each time, so a talk switch starts from a clean list.
        messageAdapter = new ChatMessageAdapter(
                this, talk, addDateSeparators(prepareMessages(initialMessages)));

        ((ListView) messageList.getRefreshableView()).setAdapter(messageAdapter);
        // The menu button is hidden and the input bar shown before a cached menu may change them.
        resetMenuState();
        // user type 4 restores the cached menu
        if (talk.getUserRef() != null && talk.getUserRef().getType() == 4) {
            // Only users whose type is 4 get the cached menu restored.
            restoreCachedMenu();
        }
    }

    /**
     * The cache key is the talk id as a string; a missing entry gives "", which skips the restore.
     */
    private void restoreCachedMenu() {
        String cached = SnowballPrefs.getEditor().getString(String.valueOf(talk.getId()), "");

        if (cached.length() > 0) {
            Menu menu = MessageJsonUtil.toMenu(gson.fromJson(cached, JsonObject.class));
            applyMenuType(menu);
            buildServiceMenu(menu);
        }
    }

    private void cacheMenu(String content) {
        SnowballPrefs.getEditor().putString(String.valueOf(talk.getId()), content);
    }

    /**
     * Reuses this instance for another talk: clears the title and list, reads the talk and the
     * pending message and image, and resolves the talk the same way onCreate does, fetching the
     * profile if needed before switchTalk. An invalid id shows a toast and the screen stays open.
     * The fund symbol and stranger extras are not read again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setTitle("");
        if (messageAdapter != null) {
            messageAdapter.clearMessages();
        }

        Talk talk = intent.getParcelableExtra("talk");
        pendingMessage = intent.getParcelableExtra("extra_message");
        pendingImageUri = intent.getParcelableExtra("extra_image_uri");

        //支持其他页面直接传递talkId参数来打开相应的聊天
        long targetId = intent.getLongExtra("extra_talk_id", 0);
        boolean asGroup = intent.getBooleanExtra("extra_talk_is_group", false);

        if (targetId > 0) {
            talk = findOrCreateTalk(targetId, asGroup);
        }

        if (talk != null) {
            switchTalk(talk);
        } else if (targetId > 0) {
            showRequestingDialog();
            if (asGroup) {
                ApiManager.getInstance().getHttpClient().getIMGroup(targetId, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object fetchedGroup) {
                        dismissLoadingDialog();
                        group = (IMGroup) fetchedGroup;
                        TalkManager.getInstance().removeGroup(group);
                        switchTalk(findOrCreateTalk(group.getId(), true));
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtils.showError(error);
                    }
                });
            } else {
                ApiManager.getInstance().getHttpClient().getUser(targetId, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object fetchedUser) {
                        dismissLoadingDialog();
                        User user = (User) fetchedUser;
                        UserCacheManager.getInstance().saveUser(user);

                        switchTalk(findOrCreateTalk(user.getUserId(), false));
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtils.showError(error);
                    }
                });
            }
        } else {
            ToastUtils.showToast("非法的对话ID");
        }
    }

    /**
     * Rebuilds the screen for the new talk. With a live service, onServiceReady runs right away;
     * otherwise a binding is requested and its callback runs onServiceReady.
     */
    private void switchTalk(Talk talk) {
        this.talk = talk;
        setupAdapter();
        if (messageService != null) {
            onServiceReady();
        } else {
            bindService(new Intent(this, MessageService.class), serviceConnection, BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    /**
     * A non-empty URL wins and is opened through UrlRouter; only items without one and of type
     * CLICK build a click request for the service.
     */
    private void onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getUrl() != null && menuItem.getUrl().length() > 0) {
            UrlRouter.open(menuItem.getUrl(), this);
        } else if (menuItem.getType() == MenuItemType.CLICK) {
            messageService.sendRequest(Request.clickMenu(talk.getId(), menuItem.getId()));
        }
    }

    /**
     * Applies the menu type to the bottom area. HYBRID shows the service bar plus the menu button
     * and divider, so the user can switch to typing; NONE hides both bars; TEXT_INPUT shows only
     * the input bar without a menu button; any other type shows the service bar with its keyboard
     * toggle hidden.
     */
    private void applyMenuType(Menu pendingMenu) {
        if (pendingMenu.getType() == MenuType.HYBRID_MENU) {
            menuButton.setVisibility(View.VISIBLE);
            menuDivider.setVisibility(View.VISIBLE);
            switchBottomBar(true);
        } else if (pendingMenu.getType() == MenuType.NONE) {
            serviceMenuBar.setVisibility(View.GONE);
            inputBar.setVisibility(View.GONE);
        } else if (pendingMenu.getType() == MenuType.TEXT_INPUT) {
            switchBottomBar(false);
            menuButton.setVisibility(View.GONE);
        } else {
            switchBottomBar(true);

            serviceMenuBar.findViewById(R.id.keyboard).setVisibility(View.GONE);
            serviceMenuBar.findViewById(R.id.keyboard_divider).setVisibility(View.GONE);
        }
    }

    private void resetMenuState() {
        switchBottomBar(false);
        menuButton.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the menu bar from scratch, giving each top-level item equal width (width 0, weight
     * 1). Items with sub-items open a modal popup sized to the widest label plus 20 dp, at least
     * 100 px. For example, labels 60 px and 130 px wide with 20 dp equal to 40 px give max(100,
     * 100, 170) = 170 px.
     */
    private void buildServiceMenu(Menu pendingMenu) {
        serviceMenuGroup.removeAllViews();

        if (pendingMenu.getMenuItems() != null && pendingMenu.getMenuItems().size() > 0) {
            for (int i = 0; i < pendingMenu.getMenuItems().size(); i++) {
                final MenuItem menuItem = pendingMenu.getMenuItems().get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                View view;
                if (menuItem.getSubItems() != null && menuItem.getSubItems().size() > 0) {
                    view = getLayoutInflater().inflate(R.layout.im_service_menu_btn, serviceMenuGroup, false);

                    final ListPopupWindow popup = new ListPopupWindow(this);
                    final String[] dataSource = new String[menuItem.getSubItems().size()];
                    float width = DensityUtils.dp2px(getBaseContext(), 20);
                    float max = 100;
                    for (int j = 0; j < menuItem.getSubItems().size(); j++) {
                        dataSource[j] = menuItem.getSubItems().get(j).getName();
                        float sw = DensityUtils.getTextWidth(dataSource[j], 0, dataSource[j].length(), getResources().getDimensionPixelSize(R.dimen.default_service_menu_font_size)) + width;
                        if (sw > max) {
                            max = sw;
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getBaseContext(),
                            R.layout.widget_popup_menu_item,
                            dataSource);

                    popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped position indexes the sub-item list directly, because the
                            // adapter strings were built from it in the same order.
                            MenuItem subItem = menuItem.getSubItems().get(position);

                            onMenuItemClick(subItem);
                            popup.dismiss();
                        }
                    });

                    popup.setAdapter(adapter);
                    popup.setAnchorView(view);
                    popup.setContentWidth((int) max);
                    popup.setModal(true);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the button again closes an open popup.
                            if (!popup.isShowing()) {
                                popup.show();
                            } else {
                                popup.dismiss();
                            }
                        }
                    });
                    // setBackgroundResource can replace the view's padding with the drawable's, so
                    // the padding is read first and put back afterwards.
                    int paddingLeft = view.getPaddingLeft();
                    int paddingTop = view.getPaddingTop();
                    int paddingRight = view.getPaddingRight();
                    int paddingBottom = view.getPaddingBottom();
                    view.setBackgroundResource(R.drawable.nav_icon_more2_selector);
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    view = getLayoutInflater().inflate(R.layout.im_service_menu_btn, serviceMenuGroup, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onMenuItemClick(menuItem);
                        }
                    });
                }

                serviceMenuGroup.addView(view, params);
                Drawable divider = ResourceUtil.getDrawable(AppEngine.getInstance().isNightMode()
                        ? R.drawable.service_menu_divider_night : R.drawable.service_menu_divider);
                // Uses the night divider in night mode; it is set again for every item with the
                // same result.
                serviceMenuGroup.setDividerDrawable(divider);

                ((TextView) view.findViewById(R.id.text)).setText(menuItem.getName());
            }
        }
    }

    /**
     * Scrolls smoothly to the adapter-count position; does nothing before initViews or while the
     * list is empty.
     */
    public void scrollToBottom() {
        if (messageList == null) {
            return;
        }
        if (messageAdapter == null || messageAdapter.getCount() < 1) {
            return;
        }
        int lastPosition = messageAdapter.getCount();
        ((ListView) messageList.getRefreshableView()).smoothScrollToPosition(lastPosition);
    }

    /**
     * An empty list counts as at the bottom, so the first messages never raise the unread notice.
     */
    protected boolean isAtBottom() {
        return messageList.getChildCount() == 0 || messageList.isAtBottom();
    }

    /**
     * Adds to the running total and shows it; for example, 3 followed by 2 shows 5. Does nothing
     * before initViews.
     */
    public void updateUnreadBadge(int val) {
        if (notifyLayout != null) {
            val += unreadCount;
            unreadCount = val;
            TextView textView = (TextView) notifyLayout.findViewById(R.id.notify_text);
            textView.setText(String.format("%d条未读消息", val));
        }
    }

    /**
     * The flag is inverted: true hides the notice and false shows it. The count resets only when
     * the visibility really changes, so repeated calls do not wipe a total on display.
     */
    public void setNotifyVisible(Boolean visible) {
        int state = visible ? View.GONE : View.VISIBLE;
        if (notifyLayout != null) {
            if (notifyLayout.getVisibility() != state) {
                unreadCount = 0; // 重置未读数
                notifyLayout.setVisibility(state);
            }
        }
    }

    /**
     * Keeps serviceMenuShown and the two bars consistent: one bar is visible at a time.
     */
    private void switchBottomBar(boolean showService) {
        if (showService) {
            serviceMenuShown = true;
            serviceMenuBar.setVisibility(View.VISIBLE);
            inputBar.setVisibility(View.GONE);
        } else {
            serviceMenuShown = false;
            inputBar.setVisibility(View.VISIBLE);
            serviceMenuBar.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the current bar out and, when that animation ends, slides the other bar in and swaps
     * them with switchBottomBar. The listener is replaced on each toggle because slideOutAnim is
     * shared by both directions. Opening the service menu closes the keyboard and panels first if
     * the input has focus.
     */
    private void onMenuToggle() {
        if (serviceMenuShown) {
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ChatActivity.this.inputBar.startAnimation(slideInAnim);
                    switchBottomBar(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            serviceMenuBar.startAnimation(slideOutAnim);
        } else {
            if (inputEditText.isFocused()) {
                hideInputPanels();
            }

            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ChatActivity.this.serviceMenuBar.startAnimation(slideInAnim);
                    switchBottomBar(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            inputBar.startAnimation(slideOutAnim);
        }
    }

    /**
     * A first press hides the keyboard through resultReceiver. When hideSoftInputFromWindow
     * returns true, the panel is left for the RESULT_HIDDEN callback to reveal once the keyboard
     * is gone, which avoids a jump; when it returns false the panel is shown at once. A second
     * press while the panel is up switches back to the keyboard.
     */
    private void showEmotionPanel() {
        if (inputPanelMode != 1) {
            boolean imeShown = false;
            inputPanelMode = 1;
            imeShown = inputMethodManager.hideSoftInputFromWindow(
                    inputEditText.getWindowToken(), 0, resultReceiver);

            mediaGrid.setVisibility(View.GONE);
            if (!imeShown) {
                emotionPanel.setVisibility(View.VISIBLE);
            }
            updateInputIcons(inputPanelMode);
        } else {
            inputEditText.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Works like showEmotionPanel for the media grid and mode 2.
     */
    private void showMediaPanel() {
        if (inputPanelMode != 2) {
            boolean imeShown = false;
            inputPanelMode = 2;
            imeShown = inputMethodManager.hideSoftInputFromWindow(
                    inputEditText.getWindowToken(), 0, resultReceiver);
            emotionPanel.setVisibility(View.GONE);
            if (!imeShown) {
                mediaGrid.setVisibility(View.VISIBLE);
            }
            updateInputIcons(inputPanelMode);
        } else {
            inputEditText.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Sets keyboard mode; the result comes back through uiHandler, whose show cases hide both
     * panels.
     */
    private void showKeyboard() {
        inputPanelMode = 0;
        inputMethodManager.showSoftInput(
                inputEditText, 0, resultReceiver);
        updateInputIcons(inputPanelMode);
    }

    /**
     * Hides the keyboard and both panels at once instead of waiting for the callback, and resets
     * to keyboard mode.
     */
    private void hideInputPanels() {
        inputPanelMode = 0;
        inputMethodManager.hideSoftInputFromWindow(
                inputEditText.getWindowToken(), 0, resultReceiver);
        findViewById(R.id.emotion_widget).setVisibility(View.GONE);
        findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);
        updateInputIcons(inputPanelMode);
    }

    /**
     * Resets both buttons to their day or night default, then gives the active panel's button the
     * back-to-keyboard icon; mode 0 leaves both default. The parameter shadows the field of the
     * same name.
     */
    private void updateInputIcons(int inputPanelMode) {
        boolean isNight = AppEngine.getInstance().isNightMode();
        mediaButton.setImageResource(isNight ? R.drawable.kb_icon_add_selector_night : R.drawable.kb_icon_add_selector);
        faceButton.setImageResource(isNight ? R.drawable.kb_icon_emoji_selector_night : R.drawable.kb_icon_emoji_selector);

        final int editorKeyboardBack = isNight ? R.drawable.kb_icon_editor_keyboard_back_night : R.drawable.kb_icon_editor_keyboard_back;
        switch (inputPanelMode) {
            case 1:
                faceButton.setImageResource(editorKeyboardBack);
                break;
            case 2:
                mediaButton.setImageResource(editorKeyboardBack);
                break;
        }

    }

    /**
     * Clears the local unread count, tells TalkManager, and sends a read command when the service
     * is connected; the first two happen even without a connection.
     */
    public void markRead() { //将当前消息标记为已读
        talk.setUnread(0);
        groupStore.markRead(talk.getId(), talk.isGroup());

        if (messageService != null) {
            messageService.sendCommand(Commands.read(AccountSession.getInstance().getTokenTime(),
                    talk.getId(), talk.isGroup()));
        }
    }

    /**
     * send button click
     *
     * @param v
     */

    public void send(View v) {
        // Returns at once when a login screen had to be started. Whitespace-only input is not
        // sent, but the field and stored draft are still cleared and the list jumps to the end.
        if (ensureLoggedIn()) {
            return;
        }

        String input = inputEditText.getPlainText().toString();

        if (input.trim().length() > 0) {
            sendText(TextFormatter.removeChar(input, '\uFFFC')); //去除emoji文本占位符
        }
        inputEditText.setText("");
        talkDrafts.remove(talk.getId());
        ((ListView) messageList.getRefreshableView()).setSelection(messageAdapter.getCount());
    }

    /**
     * Does something only for collapsed talks: expands the talk, broadcasts its new state and
     * saves it.
     */
    private void uncollapseTalk(Talk talk) {
        if (talk.isCollapsed()) { // 收起状态需要切换到展开
            talk.setCollapsed(false);
            BroadcastHelper.sendTalkStateBroadcast(localBroadcast, talk);
            TalkCache.getInstance().saveTalk(talk);
        }
    }

    /**
     * Type 0 text message allocated from the talk; a pending fund symbol goes out first as its own
     * stock message.
     */
    public void sendText(String input) {
        if (pendingFundSymbol != null) {
            sendStock(pendingFundSymbol);
            pendingFundSymbol = null;
        }
        BizMessage newMessage = talk.allocateMessage(
                0, AccountSession.getInstance().getTokenTime());
        newMessage.setText(input);

        sendMessage(newMessage);
    }

    /**
     * Sends the pending fund symbol first, as sendText does, then uploads the single image through
     * the batch path.
     */
    public void sendImage(String imagePath) {
        if (pendingFundSymbol != null) {
            sendStock(pendingFundSymbol);
            pendingFundSymbol = null;
        }
        List<String> paths = new ArrayList<>();
        paths.add(imagePath);
        sendImages(paths);
    }

    /**
     * Uploads each image and then posts the results in one request. Each upload emits a
     * placeholder row (status 5), shown once through the first flag, and ends with the uploaded
     * copy (status 1), which last() keeps. Rows still not at status 1 are marked failed; the rest
     * go out together, and the reply is handled as in sendMessage.
     */
    public void sendImages(List<String> imagePaths) {
        List<Observable<BizMessage>> uploadings = new ArrayList<>();
        for (String path : imagePaths) {
            Observable<BizMessage> observable = uploadImage(path)
                    .subscribeOn(RxSchedulers.IO_SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new Func1<Throwable, Observable<BizMessage>>() {
                        @Override
                        public Observable<BizMessage> call(Throwable throwable) {
                            LogManager.instance.error(throwable);
                            // A failed upload becomes an empty stream, so one bad image does not
                            // stop the others.
                            return Observable.empty();
                        }
                    })
                    .doOnNext(new Action1<BizMessage>() {
                        private boolean first = true;

                        @Override
                        public void call(BizMessage message) {
                            if (first) {
                                first = false;
                                messageAdapter.appendMessage(message);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .last();
            uploadings.add(observable);
        }

        Observable.from(uploadings)
                .flatMap(new Func1<Observable<BizMessage>, Observable<BizMessage>>() {
                    @Override
                    public Observable<BizMessage> call(Observable<BizMessage> bizMessageObservable) {
                        return bizMessageObservable.onErrorResumeNext(Observable.<BizMessage>empty());
                    }
                })
                .toList()
                .subscribe(new Action1<List<BizMessage>>() {
                    @Override
                    public void call(final List<BizMessage> messages) {
                        uncollapseTalk(talk);
                        List<com.zalrino.messageplatform.data.Message> outgoings = new ArrayList<>();
                        for (BizMessage message : messages) {
                            if (message.getStatus() == 1) {
                                outgoings.add(MessageConverter.toMessage(message));
                            } else {
                                markFailed(message);
                            }
                        }


                        messageService.sendRequest(Request.sendMessages(outgoings))
                                .subscribe(new Action1<Response>() {
                                    @Override
                                    public void call(Response response) {
                                        // The reply is a JSON array with one object per message,
                                        // holding "message" and, when that message was rejected,
                                        // "error".
                                        if (response.getStatus().intValue() == 200) {
                                            JsonArray result = gson.fromJson(
                                                    new String(response.getBody(), Charset.forName("UTF-8")),
                                                    JsonArray.class);

                                            List<BizMessage> sent = new ArrayList<BizMessage>(result.size());
                                            for (int i = 0; i < result.size(); i++) {
                                                JsonObject json = result.get(i).getAsJsonObject();
                                                BizMessage msg = MessageConverter.toBizMessage(
                                                        MessageJsonUtil.toMessage(json.getAsJsonObject("message")));
                                                // A rejected entry shows the server's error text and
                                                // is marked failed; any accepted entry resets the
                                                // talk status to normal (0).
                                                if (json.has("error")) {
                                                    LogManager.instance.warn(String.format("send message error:%s", json.toString()));
                                                    ToastUtils.showToast(json.get("error").getAsString());
                                                    markFailed(msg);
                                                } else {
                                                    talk.setStatus(0); // 初始化对话状态为正常
                                                }
                                                sent.add(msg);
                                            }
                                            TalkCache.getInstance().saveTalk(talk);
                                            // The pending local copies are removed by sequence
                                            // before the server copies are saved, so the cache
                                            // does not keep both; onNewMessages then swaps the
                                            // optimistic rows for the server copies, because own
                                            // messages are deduplicated by sequence.
                                            markAcked(sent);
                                            MessageCache.getInstance().saveMessages(sent);
                                            TalkManager.getInstance().updateTalks(sent);
                                            onNewMessages(sent);
                                            LogManager.instance.debug("send image successful.");
                                        } else {
                                            LogManager.instance.debug("send images failed.");
                                            // When the request as a whole fails, every message in
                                            // the batch is marked failed.
                                            for (BizMessage message : messages) {
                                                markFailed(message);
                                            }
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        LogManager.instance.error(throwable);
                                        for (BizMessage message : messages) {
                                            markFailed(message);
                                        }
                                    }
                                });

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                });
    }

    /**
     * Name-card message, type 12, whose text is the user's profile link built by UrlBuilder with
     * an im flag; group summaries get a "我:" prefix like the other media summaries.
     */
    public void sendNameCard(User user) {
        BizMessage message = talk.allocateMessage(12, AccountSession.getInstance().getTokenTime());
        message.setText(UrlBuilder.buildUrl(String.format("/%d?im=true", user.getUserId())));
        if (talk.isGroup()) {
            message.setSummary("我:[" + "名片" + "]");
        } else {
            message.setSummary("[" + "名片" + "]");
        }

        sendMessage(message);
    }

    /**
     * Stock message, type 11, whose text is a stock page link for the symbol with an im flag.
     */
    public void sendStock(String code) {
        BizMessage message = talk.allocateMessage(11, AccountSession.getInstance().getTokenTime());
        message.setText(String.format("%s/S/%s?im=true", "https://stockapp.example", code));
        if (talk.isGroup()) {
            message.setSummary("我:[" + "股票" + "]");
        } else {
            message.setSummary("[" + "股票" + "]");
        }
        sendMessage(message);
    }

    /**
     * Shows the message before sending it: the talk goes to sending (1), the row is added, and the
     * message and talk are saved locally. With no service bound the message is marked failed at
     * once. The reply is handled per entry as in sendImages, and any non-200 status or error marks
     * this original message failed.
     */
    private synchronized void sendMessage(final BizMessage message) {
        talk.setStatus(1); // 设置对话状态为发送中
        messageAdapter.appendMessage(message); // 在发送之前把消息展现给用户
        talk.setSummary(message.getSummary());

        MessageCache.getInstance().saveMessage(message); // 将用户在出现状态下的消息放到本地缓存中
        uncollapseTalk(talk);
        TalkCache.getInstance().saveTalk(talk);

        final List<com.zalrino.messageplatform.data.Message> outgoings = new ArrayList<>();
        outgoings.add(MessageConverter.toMessage(message));
        if (messageService == null) {
            markFailed(message);
            return;
        }
        messageService.sendRequest(Request.sendMessages(outgoings)).subscribe(new Action1<Response>() {
            @Override
            public void call(Response response) {
                if (response.getStatus().intValue() == 200) {
                    JsonArray result = gson.fromJson(
                            new String(response.getBody(), Charset.forName("UTF-8")),
                            JsonArray.class);

                    List<BizMessage> sent = new ArrayList<BizMessage>(result.size());
                    for (int i = 0; i < result.size(); i++) {
                        JsonObject json = result.get(i).getAsJsonObject();
                        BizMessage msg = MessageConverter.toBizMessage(
                                MessageJsonUtil.toMessage(json.getAsJsonObject("message")));
                        if (json.has("error")) {
                            LogManager.instance.warn(String.format("send message error:%s", json.toString()));
                            ToastUtils.showToast(json.get("error").getAsString());
                            markFailed(msg);
                        } else {
                            talk.setStatus(0); // 初始化对话状态为正常
                        }
                        sent.add(msg);
                    }
                    TalkCache.getInstance().saveTalk(talk);
                    markAcked(sent);

                    MessageCache.getInstance().saveMessages(sent);
                    TalkManager.getInstance().updateTalks(sent);
                    // The server copies go through the normal merge, which replaces the optimistic
                    // row because own messages share a sequence key.
                    onNewMessages(sent);
                } else {
                    markFailed(message);
                    LogManager.instance.warn(String.format("send message error %d:%s",
                            response.getStatus(), new String(response.getBody(), Charset.forName("UTF-8"))));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogManager.instance.error(throwable);
                markFailed(message);
            }
        });
    }

    /**
     * Deletes this talk's cache entry for each acknowledged message, passing its sequence for both
     * id arguments, so the copy saved before sending is gone when the server copy is saved.
     */
    private void markAcked(List<BizMessage> messages) {
        for (BizMessage msg : messages) {
            MessageCache.getInstance().deleteMessage(msg.getSequence(), msg.getSequence(), talk.getId(),
                    talk.isGroup());
        }
    }

    /**
     * Posted to the UI thread because callers include upload and network callbacks. It marks the
     * message and the talk failed (-1), redraws, saves both and broadcasts the talk so the talk
     * list shows the failure.
     */
    private void markFailed(final BizMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setStatus(-1); // 走本地缓存，显示失败状态
                talk.setStatus(-1); // 同时站点状态也显示为失败状态
                messageAdapter.notifyDataSetChanged();
                MessageCache.getInstance().saveMessage(message); // 发送失败后消息放到本地缓存
                TalkCache.getInstance().saveTalk(talk);
                BroadcastHelper.sendLocalBroadcastList(ChatActivity.this.getApplicationContext(),
                        "com.sollenex.android.action.talks",
                        "extra_talks", talk);
            }
        });
    }

    public void resendMessage(final BizMessage message) {
        BizMessage newMessage = talk.allocateMessage(
                message.getType(), AccountSession.getInstance().getTokenTime());
        newMessage.setText(message.getText());
        newMessage.setSummary(message.getSummary());

        if (message.getType() == 4) {
            if (message.getText().trim().startsWith("http://")) { //已经上传，直接发送服务端
                ApiManager.getInstance().getHttpClient()
                        .reuploadImage(newMessage.getToId(), newMessage.isToGroup(), newMessage.getText(), new HostBoundListener(this) {
                            @Override
                            public void onResponse(Object uploadResult) {
                                PhotoUploadResult result = (PhotoUploadResult) uploadResult;
                                // The sent text is the base URL plus file name, followed by "?"
                                // and width x height, the same form uploadImage produces.
                                String url = String.format("%s%s?%dx%d", result.getUrl(), result.getFilename(),
                                        result.getWidth(), result.getHeight());

                                message.setText(url);
                                if (talk.isGroup()) {
                                    message.setSummary("我:[" + "图片" + "]");
                                } else {
                                    message.setSummary("[" + "图片" + "]");
                                }
                                sendMessage(message);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                ToastUtils.showError(error);
                            }
                        });
            } else {
                sendImage(newMessage.getText()); // 需要先上传
            }
        } else {
            sendMessage(newMessage);
        }
    }

    public synchronized void addMessage(BizMessage message) {
        messageAdapter.removeMessage(message);
        MessageCache.getInstance().deleteMessage(message.getId(), message.getSequence(), talk.getId(), talk.isGroup());
        message.setCreatedAt(new Date());
        message.setStatus(1); // 强制设定再次发送的状态为发送中
        if ((message.getType() == 4) && (message.getStatus() == 5 || message.getStatus() == -1 || message.getStatus() == 1) && !message.getText().trim().startsWith("http")) {
            sendImage(message.getText().split("\\?")[0]);
        } else {
            sendMessage(message);
        }
    }

    /**
     * Removes the row from both the cache and the list.
     */
    public synchronized void updateMessage(BizMessage message) {
        MessageCache.getInstance().deleteMessage(message.getId(), message.getSequence(), talk.getId(), talk.isGroup());
        messageAdapter.removeMessage(message);
    }

    /**
     * Adds one always-visible settings item with id 1 unless the talk is collapsed. A group that
     * is unknown or not joined gets the disabled icon; otherwise the icon comes from a theme
     * attribute, and the TypedArray is recycled after reading it.
     */
    @Override
    public boolean onCreateOptionsMenu(final android.view.Menu menu) {
        if (talk == null) {
            return false;
        }

        if (!talk.isCollapsed()) {
            if (talk.isGroup()) {
                if (group == null || !group.isJoined()) {
                    android.view.MenuItem settings = menu.add(0, 1, 0, "设置").
                            setIcon(R.drawable.icon_tool_setting_disabled);
                    MenuItemCompat.setShowAsAction(settings, android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_icon_tool_setting_linear});
                    android.view.MenuItem settings = menu.add(0, 1, 0, "设置").
                            setIcon(a.getResourceId(0, 0));
                    MenuItemCompat.setShowAsAction(settings, android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    a.recycle();
                }
            } else {
                TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_icon_tool_setting_linear});
                android.view.MenuItem settings = menu.add(0, 1, 0, "设置").
                        setIcon(a.getResourceId(0, 0));
                MenuItemCompat.setShowAsAction(settings, android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                a.recycle();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the talk profile with request code 2 for one-to-one talks and for groups that are
     * joined and not truncated; other taps on item 1 do nothing.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == 1) {
            boolean shouldShowMenu = (talk.isGroup() && group != null
                    && group.isJoined() && !group.isTruncated()) || !talk.isGroup();

            if (shouldShowMenu) {
                Intent intent = new Intent(this, TalkProfileActivity.class);
                intent.putExtra("extra_talk", talk);
                startActivityForResult(intent, 2);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the talk read each time the screen returns, and cancels the last notification when
        // its id equals the talk id cast to int.
        if (talk != null) {
            markRead();

            if ((int) talk.getId() == ToastUtils.lastNotificationId.get()) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(ToastUtils.lastNotificationId.get());
            }
        }
    }

    /**
     * Pulls messages from the server. With a cached maximum id above 0 it asks for up to 2000
     * messages after it; for example, 500 gives (2000, 501, no upper bound). Otherwise it asks for
     * the latest 50 below Long.MAX_VALUE. Results are sorted by id ascending, merged with
     * onNewMessages, and then saved.
     */
    protected void loadRemoteMessages() {
        Long localMaxId = TalkCache.getInstance().getMaxMessageId(talk.getId(), talk.isGroup());
        addSubscription(messageService.sendRequest(Request.getMessages(talk.getId(), talk.isGroup(),
                localMaxId > 0 ? 2000 : 50,
                localMaxId > 0 ? localMaxId + 1L : null,
                localMaxId > 0 ? null : Long.MAX_VALUE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response, Observable<com.zalrino.messageplatform.data.Message>>() {
                    @Override
                    public Observable<com.zalrino.messageplatform.data.Message> call(Response response) {
                        if (response.getStatus().intValue() == 200) {
                            return Observable.from(MessageJsonUtil.toMessages(MessageJsonUtil.parseArray(
                                    new String(response.getBody(), Charset.forName("UTF-8")))));
                        } else {
                            // A non-200 reply gives an empty list, which onNewMessages merges
                            // without change.
                            return Observable.empty();
                        }
                    }
                })
                .map(new Func1<com.zalrino.messageplatform.data.Message, BizMessage>() {
                    @Override
                    public BizMessage call(com.zalrino.messageplatform.data.Message platformMessage) {
                        return MessageConverter.toBizMessage(platformMessage);
                    }
                })
                .toSortedList(new Func2<BizMessage, BizMessage, Integer>() {
                    @Override
                    public Integer call(BizMessage first, BizMessage second) {
                        return first.getId() < second.getId() ? -1 :
                                first.getId() > second.getId() ? 1 : 0;
                    }
                })
                .subscribe(new Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> bizMessages) {
                        onNewMessages(bizMessages);
                        MessageCache.getInstance().saveMessages(bizMessages);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogManager.instance.error(throwable);
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_image_path", cameraImagePath);
    }

    /**
     * Tears down in order: the delayed-work worker, the service binding if one was requested, the
     * broadcast receiver, and the image-load disposables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (worker != null) {
            worker.unsubscribe();
        }

        // Unbinds whenever a binding was made.
        if (serviceBound) {
            unbindService(serviceConnection);
        }

        if (localBroadcast != null) {
            localBroadcast.unregisterReceiver(chatReceiver);
        }

        if (!imageLoadDisposables.isDisposed()) {
            imageLoadDisposables.dispose();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Cancelled or failed results return early, and then the base class is not called either.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request codes: 0 album, 1 camera, 2 talk profile closed, 3 name card, 4 stock.
        if (requestCode == 0) { // select pictures
            AnalyticsHelper.logEvent(this, "IM_chat_album");
            final List<String> paths = intent.getStringArrayListExtra("select_result");
            if (paths != null) {
                List<String> resultPaths = new ArrayList<>();
                for (String path : paths) {
                    resultPaths.add("file:///" + path);
                }
                sendImages(resultPaths);
            }
        } else if (requestCode == 1) { // take camera
            AnalyticsHelper.logEvent(this, "IM_chat_camera");
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The camera wrote to the path from createImageFile; a media-scan broadcast makes the
            // photo visible to the gallery before asking whether to send it.
            final Uri fileUri = Uri.fromFile(new File(cameraImagePath));
            mediaScanIntent.setData(fileUri);
            ChatActivity.this.sendBroadcast(mediaScanIntent);

            AlertDialogBuilder.with(this)
                    .setTitleText(getString(R.string.tip))
                    .setContentText((CharSequence) getString(R.string.im_confirm_send_image))
                    .setLeftButton(getString(R.string.cancel))
                    .setRightButton(getString(R.string.confirm), new OnViewClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendImage(fileUri.toString());
                        }
                    });
        } else if (requestCode == 2) {
            //用于聊天详细设置的页面关闭后refresh
            messageAdapter.clearMessages();
        } else if (requestCode == 3) {
            AnalyticsHelper.logEvent(this, "IM_chat_name_card");
            AlertDialogBuilder.with(this)
                    .setTitleText(getString(R.string.im_confirm_send_namecard))
                    .setLeftButton(getString(R.string.cancel))
                    .setRightButton(getString(R.string.confirm), new OnViewClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name card and the stock below are read from the result intent
                            // only when the user confirms.
                            User user = intent.getParcelableExtra("extra_name_card");
                            sendNameCard(user);
                        }
                    });
        } else if (requestCode == 4) {
            AnalyticsHelper.logEvent(this, "IM_chat_stock");
            AlertDialogBuilder.with(this)
                    .setTitleText(getString(R.string.im_confirm_send_stock))
                    .setLeftButton(getString(R.string.cancel))
                    .setRightButton(getString(R.string.confirm), new OnViewClickListener() {
                        @Override
                        public void onClick(View v) {
                            Stock stock = intent.getParcelableExtra("extra_stock");
                            sendStock(stock.getSymbol());
                        }
                    });
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Inserts "@" plus the user's screen name and a space at the selection start.
     */
    public void insertMention(User user) {
        int pos = inputEditText.getSelectionStart();
        inputEditText.getEditableText().insert(pos,
                String.format("@%s ", user.getScreenName()));
    }

    public io.reactivex.disposables.CompositeDisposable getDisposables() {
        return imageLoadDisposables;
    }


    private TextView reportSpamText;
    private boolean isStranger;
    private ImageView reportSpamArrow;
    private ViewGroup reportSpamBar;


    /**
     * Multi-select of up to 9 images without the selector's own camera tile; results come back as
     * request 0.
     */
    private void openAlbum() {
        me.nereo.multi_image_selector.MultiImageSelector.create()
                .showCamera(false)
                .count(9)
                .multi()
                .start(ChatActivity.this, 0);
    }

    /**
     * If creating the file fails, the error is logged and the camera still opens, just without an
     * output location.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            File image = createImageFile();
            Uri photoUri = Uri.fromFile(image);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } catch (IOException e) {
            LogManager.instance.error(e);
        }

        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Opens the camera whenever both camera and storage permission are now held, whatever the
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            openCamera();
        }
    }

    private void openNameCardSearch() {
        Intent intent = new Intent(this, SearchNameCardActivity.class);
        startActivityForResult(intent, 3);
    }

    private void openStockSearch() {
        Intent intent = new Intent(this, SearchStockActivity.class);
        startActivityForResult(intent, 4);
    }


    /**
     * File name from the current time as yyyyMMdd_HHmmss plus ".jpeg", inside a "stockapp" folder
     * on external storage that is created if needed; two shots in the same second get the same
     * name. The path is also stored in cameraImagePath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = String.format("%s.%s", timeStamp, "jpeg");

        File storageDir = new File(Environment.getExternalStorageDirectory(), "stockapp");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = new File(storageDir, imageFileName);
        cameraImagePath = image.getAbsolutePath();

        return image;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking()
                && !event.isCanceled()) {
            // While a panel or a mode other than the keyboard is active, the first back press only
            // closes the panels and consumes the event.
            if (inputPanelMode != 0) {
                hideInputPanels();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Input is disabled only when a group is known and not joined; one-to-one talks, with group
     * null, stay enabled.
     */
    private void updateInputEnabled() {
        if (group != null && !group.isJoined()) {
            faceButton.setEnabled(false);
            mediaButton.setEnabled(false);
            inputEditText.setEnabled(false);
            findViewById(R.id.send).setEnabled(false);
        } else {
            faceButton.setEnabled(true);
            mediaButton.setEnabled(true);
            inputEditText.setEnabled(true);
            findViewById(R.id.send).setEnabled(true);
        }
    }

    /**
     * Refreshes the talk name from caches first: a group gets its name and member count, such as
     * "Team(12)", and a user gets the screen name when cached. A connection suffix is then added
     * for states -1 and 1; any other state leaves the title untouched.
     */
    private void updateTitle() {
        if (talk.isGroup()) {
            talk.setGroupRef(groupStore.getGroup(talk.getId()));
            talk.setName(String.format("%s(%d)", talk.getGroupRef().getName(), talk.getGroupRef().getCount()));
        } else {
            talk.setUserRef(UserCacheManager.getInstance().getUser(talk.getId()));
            if (talk.getUserRef() != null) {
                talk.setName(talk.getUserRef().getScreenName());
            }
        }

        switch (connectionState) {
            case -1:
                setTitle(talk.getName() + "(未连接)");
                break;
            case 1:
                setTitle(talk.getName() + "(连接中...)");
                break;
            case 0:
                setTitle(talk.getName());
                break;
            default:
                break;
        }
    }

    /**
     * Returns true after starting the login screen, meaning the caller should stop; false means
     * the user can go on.
     */
    private boolean ensureLoggedIn() {
        if (AccountSession.getInstance().isNotFlagged()) {
            LoginHelper.startLogin(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Caches the user if absent, reuses the stored one-to-one talk or creates an active, expanded
     * one and saves it, attaches the user, and opens the chat with it in the "talk" extra.
     */
    public static void startChat(Context context, User user) {
        if (UserCacheManager.getInstance().getUser(user.getUserId()) == null) {
            UserCacheManager.getInstance().saveUser(user);
        }

        Talk targetTalk = TalkCache.getInstance().getTalk(user.getUserId(), false);
        if (targetTalk == null) {
            targetTalk = new Talk();
            targetTalk.setGroup(false);
            targetTalk.setId(user.getUserId());
            targetTalk.setName(user.getScreenName());
            targetTalk.setProfileImageUrl(user.getProfileDefaultImageUrl());
            targetTalk.setActive(true);
            targetTalk.setCollapsed(false);

            TalkCache.getInstance().saveTalk(targetTalk);
        }

        targetTalk.setUserRef(user);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("talk", targetTalk);
        context.startActivity(intent);
    }

    /**
     * A cold Observable that does its work on the subscribing thread, an io thread when called
     * from sendImages. It decodes a 150 dp thumbnail to check the file and learn its size, though
     * a GIF may pass without one. It then saves and emits a placeholder row (status 5), encodes
     * the GIF bytes as they are or re-encodes a JPEG, uploads it, and on success emits the server
     * copy (status 1) and completes. Any failure is signalled as an error and the row is marked
     * failed.
     */
    private Observable<BizMessage> uploadImage(final String path) {
        return Observable.create(new Observable.OnSubscribe<BizMessage>() {

            @Override
            public void call(final Subscriber<? super BizMessage> subscriber) {
                LogManager.instance.debug("begin uploading image:" + path);
                int thumbSize = (int) DensityUtils.dp2px(ChatActivity.this, 150);
                String picFilePath = path.replace("file:///", "");

                Bitmap thumb = null;

                if (path.contains("content://")) {
                    ImageRequest2 thumbRequest = new ImageRequest2().setUri(Uri.parse(path)).resize(thumbSize, thumbSize);

                    thumb = ImageLoader.INSTANCE.loadNow(thumbRequest);
                } else {
                    ImageRequest2 thumbRequest = new ImageRequest2().setFilePath(picFilePath).resize(thumbSize, thumbSize);
                    // File-based thumbnails are turned according to their EXIF orientation so the
                    // size recorded matches the displayed image.
                    thumb = PicUtil.rotateByExif(picFilePath, ImageLoader.INSTANCE.loadNow(thumbRequest));
                }

                //如果加载失败，且图片不是GIF，则认为是非法的图片文件。
                if (thumb == null && !StatusUtil.isGif(picFilePath)) {
                    subscriber.onError(new Exception("cant load image:" + path));
                    return;
                }

                final BizMessage message = talk.allocateMessage(
                        4, AccountSession.getInstance().getTokenTime());
                message.setStatus(5); // upload...
                if (thumb != null) {
                    message.setText(String.format("%s?%dx%d", path, thumb.getWidth(), thumb.getHeight()));
                } else {
                    message.setText(picFilePath);
                }
                if (talk.isGroup()) {
                    message.setSummary("我:[" + "图片" + "]");
                } else {
                    message.setSummary("[" + "图片" + "]");
                }
                MessageCache.getInstance().saveMessage(message);

                // The talk shows the image summary and a sending status at once, and the broadcast
                // lets the talk list update before the upload finishes.
                talk.setSummary(message.getSummary());
                talk.setStatus(1);
                TalkCache.getInstance().saveTalk(talk);
                BroadcastHelper.sendLocalBroadcastList(ChatActivity.this.getApplicationContext(),
                        "com.sollenex.android.action.talks",
                        "extra_talks", talk);
                // The first emission is the placeholder row, which sendImages shows in the list
                // before the upload starts.
                subscriber.onNext(message);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                String uploadName;
                if (StatusUtil.isGif(path)) {
                    baos = ImageUtils.toByteStream(picFilePath);
                    uploadName = "upload_im_image.gif";
                } else {
                    Bitmap bitmap = loadBitmap(path);
                    bitmap = PicUtil.rotateByExif(picFilePath, bitmap);
                    if (bitmap == null) {
                        subscriber.onError(new Exception("can't load image:" + path));
                        markFailed(message);
                        return;
                    }
                    // JPEG quality comes from PicUtil, and the bitmap is recycled right after
                    // compressing since only the bytes are needed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, PicUtil.getDefaultSize(ChatActivity.this), baos);
                    bitmap.recycle();
                    uploadName = "upload_im_image.jpeg";
                }

                ApiManager.getInstance().getHttpClient().uploadImage(baos.toByteArray(),
                        uploadName,
                        talk.getId(),
                        talk.isGroup(), null, new HostBoundListener(ChatActivity.this) {
                            @Override
                            public void onResponse(Object uploadResult) {
                                PhotoUploadResult result = (PhotoUploadResult) uploadResult;

                                // The message text becomes base URL plus file name plus "?" and
                                // width x height, the same form resendMessage checks for.
                                String url = String.format("%s%s?%dx%d", result.getUrl(), result.getFilename(),
                                        result.getWidth(), result.getHeight());
                                message.setText(url);
                                message.setStatus(1);

                                try {
                                    url = String.format("%s%s", result.getUrl(), result.getFilename());
                                    // download response image
                                    ImageRequest2 ir = new ImageRequest2().setUrl(ImageBrowseUtils.INSTANCE.appendParam(url));
                                    ImageLoader.INSTANCE.prefetch(ir);

                                } catch (Exception e) {
                                    LogManager.instance.error(e);
                                }
                                MessageCache.getInstance().saveMessage(message);
                                subscriber.onNext(message);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException exception) {
                                subscriber.onError(exception);
                                markFailed(message);
                            }
                        });
            }

            // Loads the full image bounded to 600 by 800 for upload, on both network types.
            private Bitmap loadBitmap(String path) {
                ImageRequest2 imageRequest = new ImageRequest2().setUrl(path);
                if (NetworkUtil.isWifi(ChatActivity.this)) {
                    imageRequest.resize(600, 800);
                } else {
                    imageRequest.resize(600, 800);
                }
                return ImageLoader.INSTANCE.loadNow(imageRequest);
            }
        });
    }
}
