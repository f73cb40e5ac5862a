/*
 * Runs the messaging connection as a restartable Android service and turns what the connection
 * delivers into stored data and local broadcasts. onCreate registers receivers, starts four
 * HandlerThreads, builds the ConnectionClient, and picks server addresses from a cached list or a
 * server request before connecting on the client thread. Incoming talks and messages are split
 * into those whose users and groups are already in the soft-reference caches or the local store
 * and those that need a server lookup. Lookups are batched, and the results are saved and
 * broadcast on HandleThread. System events become readable text, notifications or group refreshes,
 * with their blocking lookups on the talker-info thread. onDestroy and onTaskRemoved schedule a
 * one-shot restart alarm while the user is logged in, unless a stop request turned restarting off.
 */
package com.zalrino.message.client;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalrino.message.client.connection.ConnectionClient;
import com.zalrino.message.client.connection.ConnectionListener;
import com.zalrino.message.client.connection.MessageListener;
import com.zalrino.message.session.SessionStore;
import com.zalrino.messageplatform.data.SystemEvent;
import com.zalrino.messageplatform.data.SystemEventType;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.notification.NotificationData;
import com.sollenex.android.notification.NotificationParser;
import com.sollenex.android.notification.NotificationType;
import com.sollenex.android.notification.Notifier;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.model.Group;
import com.sollenex.android.util.ActionSender;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.community.UserListActivity;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the ConnectionClient for both connection state and message traffic, and serves UI
 * requests through a local-broadcast ActionReceiver and a binder. Work moves between five threads:
 * the client thread owns connect, session start and stop; HandleThread owns store writes and
 * result broadcasts; the talker-info thread runs blocking user and group lookups; PostThread is
 * started and stopped here and is handed to other code through the package-visible handler.
 */
public class MessengerService extends Service implements ConnectionListener, MessageListener {
    /**
     * The actions added to the filter in onCreate are requests that this service receives through
     * ActionReceiver. The remaining actions are results that this service sends out, either
     * through the LocalBroadcastManager or through ActionSender.
     */
    public static final String INTENT_ACTION_REQUEST_PRIMARY = "com.sollenex.android.action.requestPrimary";
    public static final String INTENT_ACTION_LOGOUT = "com.sollenex.android.action.LOGOUT";
    public static final String INTENT_ACTION_RECONNECT = "com.sollenex.android.action.reconnect";
    public static final String INTENT_ACTION_MESSAGES = "com.sollenex.android.action.messages";
    public static final String INTENT_ACTION_TALKS = "com.sollenex.android.action.talks";
    public static final String INTENT_ACTION_SEND_MESSAGE = "com.sollenex.android.action.postMessage";
    public static final String INTENT_ACTION_SET_STATE = "com.sollenex.android.action.setTalkState";
    public static final String INTENT_ACTION_CLEAR_HISTORY = "com.sollenex.android.action.clearTalkHistory";
    public static final String INTENT_ACTION_SEND_READ = "com.sollenex.android.action.sendRead";
    public static final String INTENT_ACTION_RECEIVE_READ = "com.sollenex.android.action.receiveRead";
    public static final String INTENT_ACTION_SEND_TYPING = "com.sollenex.android.action.sendTyping";
    public static final String INTENT_ACTION_RECEIVE_TYPING = "com.sollenex.android.action.receiveTyping";
    public static final String INTENT_ACTION_HISTORY = "com.sollenex.android.action.getHistoryMessages";
    public static final String INTENT_ACTION_NO_MESSAGE = "com.sollenex.android.action.noMessage";
    public static final String INTENT_ACTION_UPDATE_USER = "com.sollenex.android.action.updateUser";
    public static final String INTENT_ACTION_UPDATE_IMGROUP = "com.sollenex.android.action.updateIMGroup";
    public static final String INTENT_ACTION_UNREAD_COUNT = "com.sollenex.android.action.unreadCount";
    public static final String INTENT_ACTION_DELETE_MESSAGES = "com.sollenex.android.action.deleteMessages";
    public static final String INTENT_ACTION_CONNECTION_LOST = "com.sollenex.android.action.connectionLost";
    public static final String INTENT_ACTION_CONNECTION_READY = "com.sollenex.android.action.connectionReady";
    public static final String INTENT_ACTION_CONNECTION_LOADING = "com.sollenex.android.action.connectionLoading";
    public static final String INTENT_ACTION_UPDATE_CLIENT_SETTING = "com.sollenex.android.action.updateClientVersion";
    public static final String INTENT_ACTION_GET_MESSAGE_SESSIONS = "com.sollenex.android.action.getMessageSessions";
    public static final String INTENT_ACTION_GET_MESSAGE_SESSIONS_EXTS = "com.sollenex.android.action.getMessageSessionsExts";

    /**
     * These keys carry parcelable lists: messages go with INTENT_ACTION_MESSAGES and talks go with
     * INTENT_ACTION_TALKS.
     */
    public static final String INTENT_EXTRA_MESSAGES = "extra_messages";
    public static final String INTENT_EXTRA_TALKS = "extra_talks";

    /**
     * The long ids and the typing flag are set by onTyping on INTENT_ACTION_RECEIVE_TYPING
     * broadcasts.
     */
    public static final String INTENT_EXTRA_FROM_ID_LONG = "extra_from_id_long";
    public static final String INTENT_EXTRA_TO_ID_LONG = "extra_to_id_long";
    public static final String INTENT_EXTRA_TYPING_BOOL = "extra_typing_bool";
    public static final String INTENT_EXTRA_USER = "extra_user";
    public static final String INTENT_EXTRA_IMGROUP = "extra_imgroup";
    /**
     * The unread total sent with every INTENT_ACTION_UNREAD_COUNT broadcast is read from the store
     * with getUnreadCount(false).
     */
    public static final String INTENT_EXTRA_UNREAD_MESSAGE_COUNT = "unread_message_count";

    /**
     * onDeleteMessages sets both of these extras: the target id, and whether that target is a
     * group.
     */
    public static final String INTENT_EXTRA_DELETE_MESSAGE_TARGET_LONG = "extra_delete_message_target_long";
    public static final String INTENT_EXTRA_DELETE_MESSAGE_TARGET_GROUP_BOOL = "extra_delete_message_target_group_bool";


    private static final String TAG = "MessengerService";

    /**
     * This field is static, so the connectivity receiver and any package code reach the one client
     * built by the latest onCreate. It stays null until that onCreate has run.
     */
    static ConnectionClient messageClient = null;

    /**
     * The push setting is read once in onCreate from the active_push preference, defaulting to
     * true. saveAndNotifyMessages consults it before posting a message notification.
     */
    public static boolean pushEnabled = false;

    /**
     * This receiver is registered for the system connectivity broadcast. It tells the client
     * whether the network went away (EXTRA_NO_CONNECTIVITY, false when absent). The null check
     * covers a broadcast that arrives before a client exists.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            boolean lostConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (messageClient != null) {
                messageClient.onNetworkChanged(lostConnectivity);
            }
        }
    };

    /**
     * clientHandler serializes connect, startSession and stop on a single thread, so a stop posted
     * in onDestroy runs only after any connect that was already queued.
     */
    HandlerThread clientThread;
    Handler clientHandler;
    /**
     * stopService sets this to false when called with extra_restart=false. Otherwise onDestroy and
     * onTaskRemoved both arm the restart alarm.
     */
    private boolean shouldRestart = true;

    /**
     * Handed to clients in onBind. MessengerBinder gets this service so that bound code can reach
     * it.
     */
    private final IBinder binder = new MessengerBinder(this);

    private ActionReceiver actionReceiver;
    SnowBallClient apiClient;
    private Notifier notifier;
    private HandlerThread postThread;
    Handler postHandler;
    private HandlerThread handleThread;
    Handler handleHandler;
    private HandlerThread talkerInfoThread;
    private Handler talkerInfoHandler;
    SnowBallApplication application;
    private SessionStore messageManager;

    /**
     * These in-memory caches sit in front of the UserStore. Their values are SoftReferences, so
     * the garbage collector may clear them under memory pressure, and the getCached helpers then
     * reload from the store. ConcurrentHashMap lets HandleThread, the talker-info thread and
     * response callbacks all write to them.
     */
    ConcurrentHashMap<Long, SoftReference<User>> userCache = new ConcurrentHashMap<Long, SoftReference<User>>();
    ConcurrentHashMap<Long, SoftReference<IMGroup>> imGroupCache = new ConcurrentHashMap<Long, SoftReference<IMGroup>>();

    /**
     * This is the fallback address list used when neither a cached nor a fetched list is
     * available. It is static and is replaced by loadServerAddresses, so a later instance in the
     * same process starts from the last list that was loaded.
     */
    static String[] serverAddresses = new String[]{"203.0.113.10:8400"};

    /**
     * The UserStore singleton holds users, groups, talks, messages and unread state. Every save
     * and read-state change in this service goes through it.
     */
    UserStore messageCache;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Nulled by its own onReceive after it unregisters itself, so onDestroy unregisters it only if
     * that has not already happened.
     */
    BroadcastReceiver refreshTokenReceiver;

    /**
     * version and channel are sent to the ConnectionClient and the client-setting request, and are
     * compared with the values stored in preferences.
     */
    String version;
    String channel;

    @Override
    public void onCreate() {
        super.onCreate();
        // channel and version must be set before the ConnectionClient is built below and before
        // the setting check posted to HandleThread, since both read them.
        channel = getString(R.string.channel_id);
        version = getVersionName();

        messageCache = UserStore.getInstance(getApplicationContext());
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        actionReceiver = new ActionReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_LOGOUT);
        intentFilter.addAction(INTENT_ACTION_RECONNECT);
        intentFilter.addAction(INTENT_ACTION_SEND_MESSAGE);
        intentFilter.addAction(INTENT_ACTION_SET_STATE);
        intentFilter.addAction(INTENT_ACTION_CLEAR_HISTORY);
        intentFilter.addAction(INTENT_ACTION_SEND_READ);
        intentFilter.addAction(INTENT_ACTION_SEND_TYPING);
        intentFilter.addAction(INTENT_ACTION_HISTORY);
        intentFilter.addAction(INTENT_ACTION_UPDATE_CLIENT_SETTING);
        intentFilter.addAction(INTENT_ACTION_GET_MESSAGE_SESSIONS);
        intentFilter.addAction(INTENT_ACTION_REQUEST_PRIMARY);
        intentFilter.addAction(INTENT_ACTION_GET_MESSAGE_SESSIONS_EXTS);
        // Only the request actions are listened for here. The result actions would otherwise loop
        // this service's own broadcasts back into ActionReceiver.
        localBroadcastManager.registerReceiver(actionReceiver, intentFilter);
        // This receiver uses the global registerReceiver because connectivity changes come from
        // the system, not from local broadcasts.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        application = (SnowBallApplication) this.getApplication();
        apiClient = application.getRequestManager();
        notifier = new Notifier(this, application);

        postThread = new HandlerThread("PostThread");
        postThread.start();
        postHandler = new Handler(postThread.getLooper());

        handleThread = new HandlerThread("HandleThread");
        handleThread.start();
        handleHandler = new Handler(handleThread.getLooper());

        talkerInfoThread = new HandlerThread("GetTalkerInfoThread");
        talkerInfoThread.start();
        talkerInfoHandler = new Handler(talkerInfoThread.getLooper());

        // The session store is opened here and closed in onDestroy.
        messageManager = new SessionStore().open();

        // The device id gets a fixed "1" prefix before it goes to the connection. The user id and
        // access token are read once here, so a later token change needs a new service instance.
        String deviceId = "1" + SnowBallApplication.getClientDeviceId();
        messageClient = new ConnectionClient(deviceId, SnowBallApplication.getCurrentUserId(), SnowBallApplication.getAccessToken(), version, channel);
        messageClient.setMessageListener(this);
        messageClient.setConnectionListener(this);


        // The client thread has to exist before loadServerAddresses, which posts connect work to
        // clientHandler.
        clientThread = new HandlerThread("client");
        clientThread.start();
        clientHandler = new Handler(clientThread.getLooper());

        loadServerAddresses();

        IntentFilter refreshTokenFilter = new IntentFilter("com.sollenex.android.intent.action.REFRESH_TOKEN_SUCCESS");
        // When the token refresh succeeds, this receiver removes itself and stops the service.
        // onDestroy then arms the restart alarm if shouldRestart is still true and the user is
        // logged in, and the new instance's onCreate reads the fresh token.
        refreshTokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterReceiver(refreshTokenReceiver);
                refreshTokenReceiver = null;
                stopSelf();
            }
        };
        registerReceiver(refreshTokenReceiver, refreshTokenFilter);

        //update mobile setting
        this.handleHandler.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MessengerService.this);

                String recordCode = pref.getString("version_code_stored", "");
                String recordChannel = pref.getString("version_stored", "");

                // Either value differing, including the first run when both stored values are
                // empty, triggers the update. Example: stored "" and "" against a current version
                // and channel always differ.
                if(!recordCode.equals(version) || !recordChannel.equals(channel)) {
                    SnowBallApplication app = (SnowBallApplication) MessengerService.this.getApplication();
                    SnowBallClient client = app.getRequestManager();
                    try {
                        boolean success = client.updateClientSetting(SnowBallApplication.getClientDeviceId(), version, channel);
                        // The pair is stored only on success, so a failed or false update is
                        // retried on the next onCreate. The version goes under version_code_stored
                        // and the channel under version_stored.
                        if(success) {
                            pref.edit().putString("version_code_stored", version).commit();
                            pref.edit().putString("version_stored", channel).commit();
                        }
                        String.format("updateMobileClientSetting [version:%s] [channel:%s]", version, channel);
                        DebugLog.log();
                    } catch (Exception ex) {
                        DebugLog.error(TAG, "", ex);
                        DebugLog.log();
                    }

                }
            }
        });

        pushEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(this.getString(R.string.active_push), true);
    }

    /**
     * Picks the address list from the private "mas" preferences if its expiry time (epoch millis)
     * is still ahead. Otherwise it asks the server. Every path ends by posting connect and
     * startSession to clientHandler, so the client always tries to connect, at worst with the
     * previous or default addresses.
     */
    private void loadServerAddresses() {
        //load request mas
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("mas", MODE_PRIVATE);
        Long expired_time = Long.valueOf(pref.getLong("expired", 0));
        Long current_time = System.currentTimeMillis();
        // An expiry of 0, which is the default when nothing is stored, is never in the future, so
        // the first run always takes the request branch.
        if(expired_time > current_time) {
            String address = pref.getString("address", "");
            if(address.length() > 0) {
                try {
                    // The stored value is the JSON array text written by the request branch. If
                    // parsing fails, the current serverAddresses stay in place.
                    JSONArray jsonArray = new JSONArray(address);
                    serverAddresses = new String[jsonArray.length()];
                    for(int i = 0; i < jsonArray.length(); i++)
                        serverAddresses[i] = jsonArray.getString(i);
                } catch (JSONException ex){
                    DebugLog.error(TAG, "", ex);
                }
            }
            clientHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        messageClient.connect(serverAddresses);
                        messageClient.startSession();
                    } catch (Exception ex) {
                        DebugLog.error(TAG, "", ex);
                    }
                }
            });

        } else {
            //requset
            apiClient.getMas(new ResponseListener() {
                @Override
                public void onResponse(Object result) {
                    JSONObject response = (JSONObject) result;
                    new StringBuilder("get MAS : ").append(response.toString());
                    DebugLog.log();
                    try {
                        JSONArray addresses = response.getJSONArray("address");
                        // expires is taken as seconds. Example: "3600" gives an expiry of now +
                        // 3,600,000 ms. A parse failure anywhere in this block skips the save, and
                        // the list in use is whatever had been assigned up to that point.
                        String expires = response.getString("expires");
                        serverAddresses = new String[addresses.length()];
                        for(int i = 0; i < addresses.length(); i++)
                            serverAddresses[i] = addresses.getString(i);
                        Long current_time = System.currentTimeMillis();
                        Long expired_time = current_time + Long.valueOf(expires)*1000;
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("address", addresses.toString());
                        editor.putLong("expired", expired_time);
                        editor.commit();
                    } catch (Exception ex) {
                        DebugLog.error(TAG, "", ex);
                    }

                    // This connect is posted whether or not parsing succeeded, so it uses either
                    // the new list or the previous one.
                    clientHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                messageClient.connect(serverAddresses);
                                messageClient.startSession();
                            } catch (Exception ex) {
                                DebugLog.error(TAG, "", ex);
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.error(TAG, "request MAS error!");
                    // When the address request fails, the client still connects with the current
                    // list instead of staying offline.
                    clientHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                messageClient.connect(serverAddresses);
                                messageClient.startSession();
                            } catch (Exception ex) {
                                DebugLog.error(TAG, "", ex);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the package versionName. While DebugLog is enabled, a null or empty name is replaced
     * by a fixed fallback. If the package lookup fails, the error goes to ErrorHandler and "" is
     * returned.
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (DebugLog.enabled) {
                if (packageInfo.versionName == null || packageInfo.versionName.equals("")) {
                    packageInfo.versionName = "4.0";
                }
            }

            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorHandler.handleException(this, e);
        }

        return version;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new StringBuilder("Receive start id ").append(startId).append(": ").append(intent);
        // 会重启
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        DebugLog.log();

        // A missing extra counts as true, so only an explicit false stops the restart that
        // onDestroy would schedule.
        shouldRestart = name.getBooleanExtra("extra_restart", true);
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // Teardown steps run in order inside one try. An exception in an early step, such as
        // closing the store, skips the receiver removals and the restart that follow.
        super.onDestroy();
        try {
            userCache.clear();
            imGroupCache.clear();

            postThread.quit();
            handleThread.quit();

            talkerInfoThread.quit();

            messageManager.close();

            // Stopping the client is queued behind any pending connect on the client thread, and
            // that thread quits itself only after stop returns.
            clientHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (messageClient != null) {
                        messageClient.stop();
                    }

                    clientThread.quit();
                }
            });
            if (refreshTokenReceiver != null) {
                unregisterReceiver(refreshTokenReceiver);
            }
            // connectivityReceiver is always registered in onCreate, so it is unregistered
            // unconditionally. refreshTokenReceiver may already be gone.
            unregisterReceiver(connectivityReceiver);

            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(actionReceiver);

            if (shouldRestart) {
                scheduleRestart();
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "", ex);
        }
    }

    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from recents arms the same restart alarm as onDestroy, still
        // subject to shouldRestart.
        if (shouldRestart) {
            scheduleRestart();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Arms a single alarm that starts this service again one second of elapsed real time from now
     * (ELAPSED_REALTIME does not wake the device). It does nothing when the application reports no
     * logged-in user. FLAG_ONE_SHOT lets the pending intent fire only once.
     */
    private void scheduleRestart() {
        SnowBallApplication application = (SnowBallApplication) getApplication();
        if (application.isLoggedIn()) {
            Intent startIntent = new Intent(getApplicationContext(), MessengerService.class);
            startIntent.setPackage(getPackageName());
            PendingIntent pending = PendingIntent.getService(getApplicationContext(), 1, startIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pending);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onTalk(ArrayList<Talk> talks) {
        String.format("[onTalk:%s]", talks.size());
        DebugLog.log();
        final ArrayList<Talk> finalTalks = talks;
        handleHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Talk> users = new ArrayList<Talk>();
                ArrayList<Talk> groups = new ArrayList<Talk>();
                final ArrayList<Talk> hasInfoTalks = new ArrayList<Talk>();

                // Each talk is routed by isGroup: group talks check the group cache and user talks
                // check the user cache. A hit attaches the entity to the talk and a miss queues
                // the talk for fetching.
                for (Talk talk : finalTalks) {
                    if (talk.isGroup()) {
                        IMGroup group = getCachedIMGroup(talk.getId());
                        if (group == null) {
                            groups.add(talk);
                        } else {
                            talk.setGroup(group);
                            hasInfoTalks.add(talk);
                        }
                    } else {
                        User user = getCachedUser(talk.getId());
                        if (user == null) {
                            users.add(talk);
                        } else {
                            talk.setUser(user);
                            hasInfoTalks.add(talk);
                        }
                    }
                }

                // Saving is posted as its own task, which runs after this split finishes, in
                // chunks of 100. Each chunk is written to the store and then broadcast with
                // INTENT_ACTION_TALKS. A save failure is logged and the chunk is still broadcast.
                handleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int step = 100;
                        int from = 0;
                        int to = from + step;
                        // Example with 250 talks: the chunks are [0,100), [100,200) and [200,250),
                        // and the loop ends when from reaches 300.
                        while (hasInfoTalks.size() - from > 0) {
                            to = Math.min(to, hasInfoTalks.size());
                            String.format("save old talk [from:%d] [to:%d]", from, to);
                            DebugLog.log();
                            ArrayList<Talk> saveTalks = new ArrayList<Talk>(hasInfoTalks.subList(from, to));
                            try {
                                String.format("[saveAndNotifyTalks:%d]", saveTalks.size());
                                DebugLog.log();
                                messageCache.saveTalks(saveTalks);
                            } catch (Exception ex) {
                                DebugLog.error(TAG, "", ex);
                            }
                            Intent resultIntent = new Intent(INTENT_ACTION_TALKS);
                            resultIntent.putParcelableArrayListExtra(INTENT_EXTRA_TALKS, saveTalks);
                            localBroadcastManager.sendBroadcast(resultIntent);

                            from += step;
                            to = from + step;
                        }
                    }
                });

                // Uncached user talks are requested in the same chunks of 100, one getUsers call
                // per chunk. Each chunk is a subList view of the local list, which is not changed
                // afterward, so the views stay valid until the callbacks use them.
                int step = 100;
                int from = 0;
                int to = from + step;
                while (users.size() - from > 0) {
                    to = Math.min(to, users.size());
                    String.format("request user talk [from:%d] [to:%d]", from, to);
                    DebugLog.log();
                    List<Talk> requestTalks = users.subList(from, to);
                    fetchUsersForTalks(apiClient, requestTalks);
                    from += step;
                    to = from + step;
                }

                // step keeps its value of 100. Only from and to are reset for the group pass.
                from = 0;
                to = from + step;
                while (groups.size() - from > 0) {
                    to = Math.min(to, groups.size());
                    String.format("request group talk [from:%d] [to:%d]", from, to);
                    DebugLog.log();
                    List<Talk> requestTalks = groups.subList(from, to);
                    fetchGroupsForTalks(apiClient, requestTalks);
                    from += step;
                    to = from + step;
                }
            }
        });
    }

    @Override
    public final void onMessage(final ArrayList<BizMessage> messages, final boolean notify) {
        if (messages.size() == 0) {
            return;
        }

        String.format("[onMessage:%d]", messages.size());
        DebugLog.log();

        final SnowBallClient client = apiClient;
        // 需要获取用户或群组信息的消息
        ArrayList<BizMessage> cachedMessages = new ArrayList<BizMessage>();
        ArrayList<BizMessage> needFetchMessages = new ArrayList<BizMessage>();

        List<Long> groupIds = new ArrayList<Long>();
        List<Long> userIds = new ArrayList<Long>();

        for(BizMessage message : messages) {
            // isCached also loads from the store into the soft caches on a miss, so entities the
            // store already holds count as cached and need no request.
            if (isCached(message.getFromId(), message.isFromGroup()) && isCached(message.getToId(), message.isToGroup())) {
                cachedMessages.add(message);
            } else {
                needFetchMessages.add(message);
                // Missing ids are collected without duplicates. The linear contains check is
                // bounded because a list is flushed once it reaches 100 entries.
                if (!isCached(message.getFromId(), message.isFromGroup())) {
                    if (message.isFromGroup()) {
                        if (!groupIds.contains(message.getFromId())) {
                            groupIds.add(message.getFromId());
                        }
                    } else {
                        if (!userIds.contains(message.getFromId())) {
                            userIds.add(message.getFromId());
                        }
                    }
                }

                if (!isCached(message.getToId(), message.isToGroup())) {
                    if (message.isToGroup()) {
                        if (!groupIds.contains(message.getToId())) {
                            groupIds.add(message.getToId());
                        }
                    } else {
                        if (!userIds.contains(message.getToId())) {
                            userIds.add(message.getToId());
                        }
                    }
                }

                // A batch is flushed as soon as either id list reaches 100, with the messages
                // gathered so far. Example: 150 messages, each from a different unknown user to a
                // known user, give a flush after the 100th message and a final call with the other
                // 50.
                if (groupIds.size() >= 100 || userIds.size() >= 100) {
                    fetchInfoAndNotify(userIds, groupIds, needFetchMessages, notify);
                    userIds = new ArrayList<Long>();
                    groupIds = new ArrayList<Long>();
                    needFetchMessages = new ArrayList<BizMessage>();
                }
            }
        }

        // Cached messages are saved before the fetch batches complete, so their broadcast can
        // arrive ahead of messages that were earlier in the input.
        if (cachedMessages.size() > 0) {
            saveAndNotifyMessages(cachedMessages, notify);
        }

        // Whatever is left after the last flush is fetched here. needFetchMessages is non-empty
        // exactly when some message since the last flush lacked information.
        if (needFetchMessages.size() > 0) {
            fetchInfoAndNotify(userIds, groupIds, needFetchMessages, notify);
        }

    }

    @Override
    public final void onNoMessage() {
        Intent intent = new Intent(INTENT_ACTION_NO_MESSAGE);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void onSystemMessage(ArrayList<BizMessage> messages) {
        HashSet<Long> refreshGroup = new HashSet<Long>();
        Iterator<BizMessage> itr = messages.iterator();
        boolean hasGroupApply = false;
        boolean hasFriendUpdate = false;
        while (itr.hasNext()) {
            final BizMessage message = itr.next();
            //set text
            final SystemEvent event = message.getSystemEvent();
            new StringBuilder("system event : ").append(message.getText());
            DebugLog.log();
            // SYSTEM_MESSAGE is the only branch that keeps its message in the list, with both text
            // and summary taken from the event.
            if (event.getType().equals(SystemEventType.SYSTEM_MESSAGE)) {
                message.setText(event.getText());
                message.setSummary(event.getText());
            } else if(event.getType().equals(SystemEventType.REFRESH_GROUP)){
                if(message.isToGroup())
                    refreshGroup.add(message.getToId());
                itr.remove();
            } else if (event.getType().equals(SystemEventType.REQUEST_JOIN_GROUP)) {
                hasGroupApply = true;
                itr.remove();
            } else if (event.getType().equals(SystemEventType.JOIN_GROUP)) {
                refreshGroup.add(message.getToId());
                // Building the text calls fetchEntity, which can block on the network, so it runs
                // on the talker-info thread. Only the finished message is handed to HandleThread
                // to be saved. A null result means the lookup failed and nothing is saved.
                talkerInfoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final BizMessage result = getJoinGroupMessage(message);
                        if(result != null) {
                            final ArrayList<BizMessage> results = new ArrayList<BizMessage>(1);
                            results.add(result);
                            handleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveAndNotifyMessages(results, false);
                                }
                            });
                        }
                    }
                });
                // Removal happens right away on this thread. The posted task keeps its own final
                // reference to the message object.
                itr.remove();
            } else if (event.getType().equals(SystemEventType.LEAVE_GROUP)) {
                refreshGroup.add(message.getToId());
                talkerInfoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final BizMessage result = getLeaveGroupMessage(message);
                        if(result != null) {
                            final ArrayList<BizMessage> results = new ArrayList<BizMessage>(1);
                            results.add(result);
                            handleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveAndNotifyMessages(results, false);
                                }
                            });
                        }
                    }
                });
                itr.remove();
            } else if(event.getType().equals(SystemEventType.DISMISS_GROUP)) {
                refreshGroup.add(message.getToId());
                talkerInfoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final BizMessage result = getDismissGroupMessage(message);
                        if(result != null) {
                            final ArrayList<BizMessage> results = new ArrayList<BizMessage>(1);
                            results.add(result);
                            handleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveAndNotifyMessages(results, false);
                                }
                            });
                        }
                    }
                });
                itr.remove();
            }  else if (event.getType().equals(SystemEventType.UPDATE_GROUP)) {
                refreshGroup.add(message.getToId());
                talkerInfoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final BizMessage result = getUpdateGroupMessage(message);
                        if(result != null) {
                            final ArrayList<BizMessage> results = new ArrayList<BizMessage>(1);
                            results.add(result);
                            handleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveAndNotifyMessages(results, false);
                                }
                            });
                        }
                    }
                });
                itr.remove();
            } else if (event.getType().equals(SystemEventType.HOLDING)
                || event.getType().equals(SystemEventType.REPORTS)
                || event.getType().equals(SystemEventType.ATME)
                || event.getType().equals(SystemEventType.COMMENT)
                || event.getType().equals(SystemEventType.DM)
                || event.getType().equals(SystemEventType.FOLLOWED)
                || event.getType().equals(SystemEventType.CALENDAR)) {
                // These events are parsed as JSON notification data from the message text, and
                // only when the current hour is inside the push period. Each type opens its own
                // screen with its own extra code and notification id. Parse or display errors are
                // logged and the message is still removed.
                if (isInPushPeriod()) {
                    try {
                        NotificationData data = new NotificationParser().parse(new JSONObject(message.getText()));
                        // holding and calendar notifications are shown even while the user is online
                        if ((!notifier.application.isUserOnline() || data.getType() == NotificationType.HOLDING
                                || data.getType() == NotificationType.CALENDAR) && data.shouldNotify()) {
                            if (data.getType() == NotificationType.HOLDING) {
                                String text = data.getText();
                                Intent intent = new Intent(notifier.context.getApplicationContext(), MainActivity.class);
                                intent.putExtra("extra_notification", 4);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notifier.showNotification(intent, text, 5);
                            } else if (data.getType() == NotificationType.REPORTS) {
                                String text = data.getText();
                                Intent intent = new Intent(notifier.context.getApplicationContext(), MainActivity.class);
                                intent.putExtra("extra_notification", 5);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notifier.showNotification(intent, text, 6);
                            } else if (data.getType() == NotificationType.ATME) {
                                String text = data.getText();
                                Intent intent = new Intent(notifier.context.getApplicationContext(), MainActivity.class);
                                intent.putExtra("extra_notification", 3);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notifier.showNotification(intent, text, 3);
                            } else if (data.getType() == NotificationType.COMMENT) {
                                String text = data.getText();
                                Intent intent = new Intent(notifier.context.getApplicationContext(), MainActivity.class);
                                intent.putExtra("extra_notification", 1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notifier.showNotification(intent, text, 1);
                            } else if (data.getType() == NotificationType.DM) {
                                String text = data.getText();
                                Intent intent = new Intent(notifier.context.getApplicationContext(), MainActivity.class);
                                intent.putExtra("extra_notification", 2);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notifier.showNotification(intent, text, 2);
                            } else if (data.getType() == NotificationType.FOLLOWED) {
                                String text = data.getText();
                                // The built list of a user's fans reads the user by id.
                                Intent intent = new Intent(notifier.context.getApplicationContext(), UserListActivity.class);
                                intent.putExtra("extra_list_type", 2);
                                intent.putExtra("extra_user_id", SnowBallApplication.getCurrentUserId());
                                // This notification opens the user list with list type 2 for the
                                // current user's id.
                                notifier.showNotification(intent, text, 4);
                            } else if (data.getType() == NotificationType.CALENDAR) {
                                try {
                                    String extra = data.getExtra();
                                    if (!TextUtils.isEmpty(extra)) {
                                        JSONObject object = new JSONObject(extra);
                                        if (object.has("event_id")) {
                                            String eventId = object.getString("event_id");
                                            String text = notifier.context.getString(R.string.investment_calendar) + data.getText();
                                            // No built screen shows a calendar event by id: the home screen opens.
                                            Intent intent = new Intent(notifier.context.getApplicationContext(),
                                                    MainActivity.class);
                                            intent.putExtra("extra_push_event_id", eventId);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            notifier.showNotification(intent, text, 7);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        DebugLog.error(TAG, "", ex);
                    }
                }
                // FOLLOWED is caught by this branch, not the final else, so the friend-update
                // broadcast for it is sent here, even outside the push period.
                if(event.getType().equals(SystemEventType.FOLLOWED)) {
                    sendBroadcast(new Intent("intent_action_update_friends"));
                }
                itr.remove();
            } else if(event.getType().equals(SystemEventType.REFRESH_GROUP_IMAGE)) {
                // An image refresh only marks the group for refresh. The event text is read but
                // not shown.
                refreshGroup.add(message.getToId());
                String text = event.getText();
                DebugLog.log();
                itr.remove();
            } else {
                // Every other event type is dropped. Block and follow changes raise a single
                // friend-update broadcast after the loop.
                if(event.getType().equals(SystemEventType.BLOCKED)||event.getType().equals(SystemEventType.UNBLOCKED)||
                    event.getType().equals(SystemEventType.FOLLOWED)||event.getType().equals(SystemEventType.UNFOLLOWED)){
                    hasFriendUpdate = true;
                }
                itr.remove();
            }
        }

        // After the loop only SYSTEM_MESSAGE messages remain. They are passed with notify false,
        // so they are saved and broadcast but raise no message notification.
        onMessage(messages, false);

        if(refreshGroup.size()> 0) {
            Long[] all_groups = new Long[refreshGroup.size()];
            refreshGroup.toArray(all_groups);
            new StringBuilder("update group : ").append(refreshGroup.toString());
            DebugLog.log();
            // The group refresh writes the returned groups to the store and sends one
            // INTENT_ACTION_UPDATE_IMGROUP per group. An empty or null result changes nothing, and
            // errors are only traced.
            apiClient.getIMGroups(all_groups, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    Group<IMGroup> result = (Group<IMGroup>) response;
                    if (result != null && result.size() != 0) {
                        //update
                        messageCache.saveIMGroups(result);
                        for(IMGroup group : result){
                            ActionSender.send(MessengerService.this.getBaseContext(), INTENT_ACTION_UPDATE_IMGROUP, INTENT_EXTRA_IMGROUP, group);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // ignore
                    DebugLog.trace();
                }
            });
        }

        if(hasFriendUpdate){
            sendBroadcast(new Intent("intent_action_update_friends"));
        }

        if (hasGroupApply) {
            localBroadcastManager.sendBroadcast(new Intent("com.sollenex.android.action.refreshGroupApply"));
        }
    }

    @Override
    public final void onDeleteMessages(long targetId, boolean isGroup) {
        Intent intent = new Intent(INTENT_ACTION_DELETE_MESSAGES);
        intent.putExtra(INTENT_EXTRA_DELETE_MESSAGE_TARGET_LONG, targetId);
        intent.putExtra(INTENT_EXTRA_DELETE_MESSAGE_TARGET_GROUP_BOOL, isGroup);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void onReadReceipt(final long fromId, final long toId, long seq) {
        try {
            if (fromId == SnowBallApplication.getCurrentUserId()) {
                if (seq > 0) {
                    messageCache.setReadSeq(toId, seq);
                } else {
                    messageCache.clearTalkUnread(toId);

                    // The count is read on this thread right after the clear. The broadcast and
                    // notification cancel are posted to HandleThread.
                    final int unreadCount = messageCache.getUnreadCount(false);
                    handleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent resultIntent = new Intent(MessengerService.INTENT_ACTION_UNREAD_COUNT);
                            resultIntent.putExtra(INTENT_EXTRA_UNREAD_MESSAGE_COUNT, unreadCount);
                            localBroadcastManager.sendBroadcast(resultIntent);

                            NotificationManager nm = (NotificationManager)MessengerService.this.getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                            // The cancelled notification id is toId narrowed to int, so only ids
                            // that fit in 32 bits map unchanged.
                            nm.cancel((int) toId);
                        }
                    });
                }
            } else {
                if (seq > 0) {
                    messageCache.setReadSeq(fromId, seq);
                } else {
                    messageCache.clearUnreadFrom(fromId);
                }
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "", ex);
        }

        // This broadcast runs even when the store update above threw, and then carries the count
        // as it stands.
        int unreadCount = messageCache.getUnreadCount(false);
        Intent resultIntent = new Intent(MessengerService.INTENT_ACTION_UNREAD_COUNT);
        resultIntent.putExtra(INTENT_EXTRA_UNREAD_MESSAGE_COUNT, unreadCount);
        localBroadcastManager.sendBroadcast(resultIntent);

        if (seq <= 0) {
            Intent receiveReadIntent = new Intent(INTENT_ACTION_RECEIVE_READ);
            receiveReadIntent.putExtra("extra_receive_read_fromid_long", fromId);
            receiveReadIntent.putExtra("extra_receive_read_toid_long", toId);
            localBroadcastManager.sendBroadcast(receiveReadIntent);
        }
    }

    @Override
    public final void onTyping(long fromId, long toId, boolean typing) {
        Intent receiveTypingIntent = new Intent(INTENT_ACTION_RECEIVE_TYPING);
        receiveTypingIntent.putExtra(INTENT_EXTRA_FROM_ID_LONG, fromId);
        receiveTypingIntent.putExtra(INTENT_EXTRA_TO_ID_LONG, toId);
        receiveTypingIntent.putExtra(INTENT_EXTRA_TYPING_BOOL, typing);
        localBroadcastManager.sendBroadcast(receiveTypingIntent);
    }

    /**
     * Returns the group from the soft cache, or loads it from the store and caches it. null means
     * neither has it. A cleared SoftReference counts as a miss.
     */
    private IMGroup getCachedIMGroup(long id) {
        IMGroup group;
        SoftReference<IMGroup> softReference = imGroupCache.get(id);
        if (softReference == null || softReference.get() == null) {
            group = messageCache.getIMGroup(id);
            if (group != null) {
                imGroupCache.put(id, new SoftReference<IMGroup>(group));
            }
        } else {
            group = softReference.get();
        }

        return group;
    }

    /**
     * A true result also means the entity is now in the soft cache, since the lookups fill it as a
     * side effect.
     */
    private boolean isCached(long id, boolean isGroup) {
        if (isGroup) {
            IMGroup group = getCachedIMGroup(id);
            return group != null;
        } else {
            User user = getCachedUser(id);
            return user != null;
        }
    }

    /**
     * Same lookup order as getCachedIMGroup, applied to users.
     */
    private User getCachedUser(long id) {
        User user;
        SoftReference<User> softReference = userCache.get(id);
        if (softReference == null || softReference.get() == null) {
            user = messageCache.getUser(id);
            if (user != null) {
                userCache.put(id, new SoftReference<User>(user));
            }
        } else {
            user = softReference.get();
        }
        return user;
    }

    /**
     * Requests the groups for one chunk of talks and pairs result i with talk i by position, so
     * the response is expected to list the groups in request order. The store write and the talk
     * save-and-broadcast are both posted to HandleThread, in that order.
     */
    private void fetchGroupsForTalks(SnowBallClient client, final List<Talk> talks) {
        assert talks != null;
        if (talks.size() > 0) {
            Long[] groupIds = new Long[talks.size()];
            for (int i = 0; i < talks.size(); ++i) {
                groupIds[i] = talks.get(i).getId();
            }
            client.getIMGroups(groupIds, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    final Group<IMGroup> result = (Group<IMGroup>) response;
                    new StringBuilder("getIMGroups: ").append(result.size());
                    DebugLog.log();
                    handleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageCache.saveIMGroups(result);
                        }
                    });

                    for (int i = 0; i < result.size(); ++i) {
                        IMGroup group = result.get(i);
                        imGroupCache.put(group.getId(), new SoftReference<IMGroup>(group));

                        Talk talk = talks.get(i);
                        talk.setGroup(group);
                    }
                    handleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String.format("request groups saveAndNotify:%d", talks.size());
                            DebugLog.log();
                            final ArrayList<Talk> saveTalks = new ArrayList<Talk>(talks);
                            try {
                                String.format("[saveAndNotifyTalks:%d]", saveTalks.size());
                                DebugLog.log();
                                messageCache.saveTalks(saveTalks);
                            } catch (Exception ex) {
                                DebugLog.error(TAG, "", ex);
                            }
                            Intent resultIntent = new Intent(INTENT_ACTION_TALKS);
                            resultIntent.putParcelableArrayListExtra(INTENT_EXTRA_TALKS, saveTalks);
                            localBroadcastManager.sendBroadcast(resultIntent);
                        }
                    });

                }

                // On failure the talks are saved without a broadcast, so listeners only see them
                // after a later update.
                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.error(TAG, "getIMGroups", error);
                    // On failure the talks are saved without their group, on HandleThread (the
                    // built Talk keeps no "loaded" flag).
                    handleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageCache.saveTalks(talks);
                        }
                    });
                }
            });
        }
    }

    /**
     * The user version of fetchGroupsForTalks, with the same positional pairing of result i to
     * talk i. Here saveUsers runs directly in the response callback, while the talk save and
     * broadcast are posted to HandleThread.
     */
    private void fetchUsersForTalks(SnowBallClient client, final List<Talk> talks) {
        if (talks.size() > 0) {
            Long[] userIds = new Long[talks.size()];
            for (int i = 0; i < talks.size(); ++i) {
                userIds[i] = talks.get(i).getId();
            }
            client.getUsers(userIds, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    final Group<User> result = (Group<User>) response;
                    new StringBuilder("getUsers : ").append(result.size());
                    DebugLog.log();
                    messageCache.saveUsers(result);

                    for (int i = 0; i < result.size(); ++i) {
                        User user = result.get(i);
                        userCache.put(user.getUserId(), new SoftReference<User>(user));

                        Talk talk = talks.get(i);
                        talk.setUser(user);
                    }
                    handleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<Talk> saveTalks = new ArrayList<Talk>(talks);
                            try {
                                String.format("[saveAndNotifyTalks:%d]", saveTalks.size());
                                DebugLog.log();
                                messageCache.saveTalks(saveTalks);
                            } catch (Exception ex) {
                                DebugLog.error(TAG, "", ex);
                            }
                            Intent resultIntent = new Intent(INTENT_ACTION_TALKS);
                            resultIntent.putParcelableArrayListExtra(INTENT_EXTRA_TALKS, saveTalks);
                            localBroadcastManager.sendBroadcast(resultIntent);
                        }
                    });
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.error(TAG, "getUsers", error);
                    // On error the talks are saved in the callback itself, not on HandleThread,
                    // and no broadcast is sent.
                    messageCache.saveTalks(talks);
                }
            });
        }
    }

    /**
     * Requests missing users and groups in parallel and saves and broadcasts the waiting messages
     * once both parts are done. The counter starts at 2, and each part decrements it exactly once:
     * on response, on error, or at once when its id list is empty. Whichever decrement reaches
     * zero posts the save. Example: 0 user ids and 3 group ids take it to 1 immediately, and the
     * group response takes it to 0.
     */
    private void fetchInfoAndNotify(List<Long> userIds, List<Long> groupIds,
                                    final List<BizMessage> needFetchMessages, final boolean notify) {
        final AtomicInteger flag = new AtomicInteger(2);
        // The user part is handled first. On success the soft cache is filled in the callback, so
        // lookups on other threads can see the users before the store write posted below runs.
        if (userIds.size() > 0) {
            Long[] ids = new Long[userIds.size()];
            userIds.toArray(ids);
            apiClient.getUsers(ids, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    final Group<User> result = (Group<User>) response;
                    new StringBuilder("getUserAndIMGroup user: ").append(result.size());
                    DebugLog.log();
                    for (User user : result) {
                        userCache.put(user.getUserId(), new SoftReference<User>(user));
                    }

                    handleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageCache.saveUsers(result);
                        }
                    });

                    if (flag.decrementAndGet() <= 0) {
                        handleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each part writes its own result to the store before this runs.
                                // Copied into an ArrayList as the parcelable extra requires.
                                saveAndNotifyMessages(new ArrayList<BizMessage>(needFetchMessages), notify);
                            }
                        });
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.error(TAG, "getUserAndIMGroup", error);
                    // A failed request still counts its part as done, so the messages are saved
                    // and broadcast even without the missing information.
                    if (flag.decrementAndGet() <= 0) {
                        handleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveAndNotifyMessages(new ArrayList<BizMessage>(needFetchMessages), notify);
                            }
                        });

                    }
                }
            });
        } else {
            // With no user ids there is nothing to request, and this part finishes right away.
            if (flag.decrementAndGet() <= 0) {
                handleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveAndNotifyMessages(new ArrayList<BizMessage>(needFetchMessages), notify);
                    }
                });
            }
        }

        // The group part mirrors the user part: groups are cached, the store write is posted, then
        // the shared counter is decremented.
        if (groupIds.size() > 0) {
            Long[] ids = new Long[groupIds.size()];
            groupIds.toArray(ids);
            apiClient.getIMGroups(ids, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    final Group<IMGroup> result = (Group<IMGroup>) response;
                    new StringBuilder("getUserAndIMGroup groups: ").append(result.size());
                    DebugLog.log();
                    for (IMGroup group : result) {
                        imGroupCache.put(group.getId(), new SoftReference<IMGroup>(group));
                    }
                    handleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageCache.saveIMGroups(result);
                        }
                    });
                    if (flag.decrementAndGet() <= 0) {
                        handleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveAndNotifyMessages(new ArrayList<BizMessage>(needFetchMessages), notify);
                            }
                        });
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.error(TAG, "getUserAndIMGroup", error);
                    if (flag.decrementAndGet() <= 0) {
                        handleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveAndNotifyMessages(new ArrayList<BizMessage>(needFetchMessages), notify);
                            }
                        });

                    }
                }
            });
        } else {
            if (flag.decrementAndGet() <= 0) {
                handleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveAndNotifyMessages(new ArrayList<BizMessage>(needFetchMessages), notify);
                    }
                });

            }
        }
    }

    /**
     * Writes the messages to the store and uses the list that saveMessages returns for everything
     * that follows, so listeners see what the store produced. If saving throws, the original list
     * is broadcast and the unread total is 0. The unread count and the messages are always
     * broadcast, even for an empty list.
     */
    private void saveAndNotifyMessages(ArrayList<BizMessage> messages, boolean notify) {
        int unreadCount = 0;
        try {
            for(BizMessage m : messages) {
                String.format("before save message : %s seq:%d", m.getText(), m.getSequence());
                DebugLog.log();
            }
            if (messages.size() > 0) {
                messages = messageCache.saveMessages(messages);
                unreadCount = messageCache.getUnreadCount(false);
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "", ex);
        }

        for(BizMessage m : messages) {
            String.format("after save message : %s seq:%d", m.getText(), m.getSequence());
            DebugLog.log();
        }

        Intent resultIntent = new Intent(MessengerService.INTENT_ACTION_UNREAD_COUNT);
        resultIntent.putExtra(INTENT_EXTRA_UNREAD_MESSAGE_COUNT, unreadCount);
        localBroadcastManager.sendBroadcast(resultIntent);

        Intent intent = new Intent(INTENT_ACTION_MESSAGES);
        intent.putParcelableArrayListExtra(INTENT_EXTRA_MESSAGES, messages);
        localBroadcastManager.sendBroadcast(intent);

        String.format("[user on line : %d] [notify : %d] [isPushOpen : %d] [isPushPeriod : %d]",
                application.isUserOnline() ? 1 : 0, notify ? 1 : 0, pushEnabled ? 1 : 0, isInPushPeriod() ? 1 : 0);
        DebugLog.log();
        // A notification is shown only when the user is not online, the caller allowed it, push is
        // enabled and the hour is in the push period. It shows just the last message of the batch.
        if (!application.isUserOnline() && notify && pushEnabled && isInPushPeriod()) {
            if (messages.size() > 0) {
                ErrorHandler.notifyMessage(getApplicationContext(), messages.get(messages.size()-1), true);
            }

        }
    }

    /**
     * Reads the push period as "start,end" hours from preferences, default "7,24", and compares it
     * with today's whole hours. Equal hours mean all day. The stored value must be two
     * comma-separated integers.
     */
    private boolean isInPushPeriod() {
        String period = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(this.getString(R.string.push_period), "7,24");
        String[] strings = period.split(",");
        int first = Integer.valueOf(strings[0]);
        int second = Integer.valueOf(strings[1]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start;
        long end;
        // With start > end the period wraps midnight. Example "22,7": at 23:15 the time is past
        // today 22:00, so the result is true. At 06:30 the window becomes yesterday 22:00 to today
        // 07:00, which also gives true.
        if (first > second) {
            // period spans midnight: already past today's start hour
            calendar.set(Calendar.HOUR_OF_DAY, first);
            if (System.currentTimeMillis() >= calendar.getTimeInMillis()) {
                return true;
            }
            calendar.set(Calendar.HOUR_OF_DAY, second);
            end = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.HOUR_OF_DAY, first);
            start = calendar.getTimeInMillis();
        } else if (first < second) {
            // The default "7,24" runs from today 07:00 to hour 24. The lenient Calendar rolls hour
            // 24 over to 00:00 of the next day, so the period lasts until midnight.
            calendar.set(Calendar.HOUR_OF_DAY, first);
            start = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, second);
            end = calendar.getTimeInMillis();
        } else {
            return true;
        }

        return System.currentTimeMillis() >= start && System.currentTimeMillis() <=end ;
    }

    /**
     * Returns the cached user or group for id, or fetches it from the server with a blocking call,
     * so this must not run on the main thread. A fetched entity is broadcast, saved when non-null,
     * and put in the soft cache. An id of 0 returns null right away.
     */
    private Object fetchEntity(SnowBallClient client, long id, boolean isGroup) throws ApiException, IOException {
        Parcelable entity;
        if (id == 0)
            return null;
        if (isGroup) {
            entity = getCachedIMGroup(id);
            if (entity == null) {
                // get from server
                String.format("get imgroup :%d", id);
                DebugLog.log();
                entity = client.imGroupApi.getIMGroup(id);
                ActionSender.send(getApplicationContext(), MessengerService.INTENT_ACTION_UPDATE_IMGROUP, MessengerService.INTENT_EXTRA_IMGROUP, entity);
                if (entity != null) {
                    messageCache.saveIMGroup((IMGroup)entity);
                }
            }
            imGroupCache.put(id, new SoftReference<IMGroup>((IMGroup)entity));
        } else {
            entity = getCachedUser(id);
            if (entity == null) {
                // get from server
                String.format("get user : %d", id);
                DebugLog.log();
                entity = client.userApi.getUser(id);
                ActionSender.send(getApplicationContext(), MessengerService.INTENT_ACTION_UPDATE_USER, MessengerService.INTENT_EXTRA_USER, entity);
                if (entity != null) {
                    messageCache.saveUser((User)entity);
                }
            }
            userCache.put(id, new SoftReference<User>((User)entity));
        }

        return entity;
    }

    /**
     * Attachment numbers may arrive as Double, and are truncated to long: 12345.0 becomes 12345.
     * Anything else is parsed from its string form. A missing key gives a NullPointerException,
     * which the message builders catch.
     */
    private static Long getAttachmentLong(SystemEvent event, String key) {
        Object number = event.getAttachment().get(key);
        if (number instanceof Double) {
            return ((Double)number).longValue();
        } else {
            return Long.valueOf(number.toString());
        }
    }

    /**
     * Converts each list element the same way as getAttachmentLong. Any failure is logged and
     * returns the ids gathered so far, which is an empty list for a missing key.
     */
    private static ArrayList<Long> getAttachmentLongs(SystemEvent event, String key) {
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            List list = (List)event.getAttachment().get(key);
            for (Object object : list) {
                if (object instanceof Double) {
                    ids.add(((Double) object).longValue());
                } else {
                    ids.add(Long.valueOf(object.toString()));
                }
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "", ex);
        }

        return ids;
    }

    /**
     * Builds the join notice from the inviter, then the fixed invite phrase, then each invitee
     * separated by the list separator, then the join phrase. The current user is written as the
     * fixed word for the reader, not by name. Other users' names come from fetchEntity. The
     * message's text and summary are overwritten, and null is returned when a lookup fails.
     */
    private BizMessage getJoinGroupMessage(BizMessage message) {
        BizMessage result = null;
        try {
            message.getText();
            DebugLog.log();
            final SystemEvent event = message.getSystemEvent();
            Long userId = SnowBallApplication.getCurrentUserId();
            Long inviterId = getAttachmentLong(event, SystemEvent.AttachmentAttribute.JOIN_GROUP_INVITER.name());
            ArrayList<Long> invitees = getAttachmentLongs(event, SystemEvent.AttachmentAttribute.JOIN_GROUP_INVITEES.name());

            StringBuilder builder = new StringBuilder();
            if (userId.equals(inviterId)) {
                builder.append("你");
            } else {
                builder.append(((User) fetchEntity(apiClient, inviterId, false)).getScreenName());
            }
            builder.append("邀请");

            for (Long item : invitees) {
                if (item.equals(userId)) {
                    builder.append("你");
                } else {
                    builder.append(((User) fetchEntity(apiClient, item, false)).getScreenName());
                }
                builder.append("、");
            }

            // Deletes the separator that follows the last invitee. Example: invitees [you, B] give
            // "you、B、", which is trimmed to "you、B".
            builder.deleteCharAt(builder.length() - 1);
            builder.append("加入本群");
            message.setText(builder.toString());
            message.setSummary(message.getText());

            result = message;
        } catch (ApiException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (IOException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (NullPointerException ex) {
            DebugLog.error(TAG, "", ex);
        }

        return result;
    }

    /**
     * Lists the members who left, then picks the wording from the group's master id. When the
     * operator is the master the text reads as a removal by the operator, or by the reader if that
     * is the current user. Otherwise it reads as a voluntary exit. Group and operator are fetched
     * before the list is built.
     */
    private BizMessage getLeaveGroupMessage(BizMessage message) {
        BizMessage result = null;
        try {
            message.getText();
            DebugLog.log();
            final SystemEvent event = message.getSystemEvent();
            Long userId = SnowBallApplication.getCurrentUserId();
            Long actorId = getAttachmentLong(event, SystemEvent.AttachmentAttribute.LEAVE_GROUP_OPERATOR.name());
            ArrayList<Long> targets = getAttachmentLongs(event, SystemEvent.AttachmentAttribute.LEAVE_GROUP_TARGETS.name());

            StringBuilder builder = new StringBuilder();
            IMGroup group = (IMGroup)fetchEntity(apiClient, message.getToId(), true);
            User actor = (User)fetchEntity(apiClient, actorId, false);
            for (Long target : targets) {
                if (target.equals(userId)) {
                    builder.append("你");
                } else {
                    builder.append(((User) fetchEntity(apiClient, target, false)).getScreenName());
                }
                builder.append("、");
            }

            builder.deleteCharAt(builder.length() - 1);
            if (group.getMasterId() == actorId) {
                if (actorId.equals(userId)) {
                    builder.append("被你请出群组");
                } else {
                    builder.append(String.format("被%s请出群组", actor.getScreenName()));
                }
            } else {
                builder.append("已退出群组");
            }

            message.setText(builder.toString());
            message.setSummary(message.getText());

            result = message;
        } catch (ApiException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (IOException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (NullPointerException ex) {
            DebugLog.error(TAG, "", ex);
        }

        return result;
    }

    /**
     * The dismissal notice names the operator, using the reader's word when the operator is the
     * current user. The only network lookup is the operator's name.
     */
    private BizMessage getDismissGroupMessage(BizMessage message) {
        BizMessage result = null;
        try {
            message.getText();
            DebugLog.log();
//              群组已经被你解散
            final SystemEvent event = message.getSystemEvent();

            Long actorId = getAttachmentLong(event, SystemEvent.AttachmentAttribute.DISMISS_GROUP_OPERATOR.name());
            Long userId = SnowBallApplication.getCurrentUserId();

            StringBuilder builder = new StringBuilder();
            builder.append("群组已经被");
            if (actorId.equals(userId)) {
                builder.append("你");
            } else {
                builder.append(((User)fetchEntity(apiClient, actorId, false)).getScreenName());
            }
            builder.append("解散");

            message.setText(builder.toString());
            message.setSummary(message.getText());

            result = message;
        } catch (ApiException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (IOException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (NullPointerException ex) {
            DebugLog.error(TAG, "", ex);
        }

        return result;
    }

    /**
     * The rename notice names the operator the same way and quotes the new group name taken from
     * the UPDATE_GROUP_NAME attachment. A missing name is written as "null".
     */
    private BizMessage getUpdateGroupMessage(BizMessage message) {
        BizMessage result = null;
        try {
            message.getText();
            DebugLog.log();
//              群组已经被你命名为“xxx”
            final SystemEvent event = message.getSystemEvent();

            Long userId = SnowBallApplication.getCurrentUserId();
            Long actorId = getAttachmentLong(event, SystemEvent.AttachmentAttribute.UPDATE_GROUP_OPERATOR.name());

            StringBuilder builder = new StringBuilder();
            builder.append("群组已经被");
            if (actorId.equals(userId)) {
                builder.append("你");
            } else {
                builder.append(((User) fetchEntity(apiClient, actorId, false)).getScreenName());
            }
            builder.append("命名为").append(String.format("“%s”", event.getAttachment().get(SystemEvent.AttachmentAttribute.UPDATE_GROUP_NAME.name())));

            message.setText(builder.toString());
            message.setSummary(message.getText());

            result = message;
        } catch (ApiException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (IOException ex) {
            DebugLog.error(TAG, "", ex);
        } catch (NullPointerException ex) {
            DebugLog.error(TAG, "", ex);
        }

        return result;
    }

    @Override
    public final void onConnectionLost() {
        ActionSender.send(getApplicationContext(), INTENT_ACTION_CONNECTION_LOST, null, null);
    }

    @Override
    public final void onConnectionLoading() {
        ActionSender.send(getApplicationContext(), INTENT_ACTION_CONNECTION_LOADING, null, null);
    }

    @Override
    public final void onConnectionReady() {
        ActionSender.send(getApplicationContext(), INTENT_ACTION_CONNECTION_READY, null, null);
    }
}
