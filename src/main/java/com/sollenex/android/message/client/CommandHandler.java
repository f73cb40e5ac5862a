/*
 * Handles commands that arrive over a message connection and routes each one by type to a handler,
 * which updates the message and talk caches and publishes the results on the shared
 * MessageSubjects streams. Delivered messages get the most work: every one is acknowledged with a
 * receipt and split into several RxJava streams by system event type. Group and user profiles not
 * yet held locally are fetched in chunks of up to 100 ids. Only after the user fetches finish are
 * the messages saved, sorted by creation time, applied to the talks and published, with
 * notifications shown when the user is offline, the delivery is primary and the current hour falls
 * in the push period. Session, read, delete and typing commands update the caches and emit on
 * their subjects in the same way.
 */
package com.sollenex.android.message.client;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rensara.framework.log.debug.LogManager;
import com.zalrino.message.io.net.MessageConnection;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;
import com.zalrino.messageplatform.data.SystemEvent;
import com.zalrino.messageplatform.data.SystemEventType;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.sollenex.android.R;
import com.sollenex.android.message.MessageCache;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.SubjectCallback;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.MessageConverter;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.message.TalkManager;
import com.sollenex.android.notification.NotificationData;
import com.sollenex.android.notification.NotificationParser;
import com.sollenex.android.message.model.Read;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.stock.StockMessageHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Turns each incoming Command into cache updates, broadcasts, notifications and MessageSubjects
 * emissions; it is built around one Context and one MessageConnection and keeps no other state
 * between commands.
 */
public class CommandHandler {

    private Context context;
    /**
     * Connection used to send delivery receipts back with its current session id.
     */
    private MessageConnection client;
    /**
     * Shows notifications for the JSON payload of system messages whose event type
     * isNotifiableEvent accepts; it is built once in the constructor and reused for every
     * delivery.
     */
    private PNMessageHandler pushHandler;

    public CommandHandler(Context context, MessageConnection client) {
        this.context = context;
        this.client = client;
        pushHandler = new PNMessageHandler(context);
    }

    /**
     * Casts the command to the subclass that matches its type, so each case must stay paired with
     * the right Command subclass or the cast throws ClassCastException.
     */
    public void dispatch(Command command) {
        LogManager.INSTANCE.debug("handle command:" + command.description());

        switch (command.getType()) {
            case DELIVER:
                handleDeliver((Command.Deliver) command);
                break;
            case TYPING:
                handleTyping((Command.Typing) command);
                break;
            case DELETE_MESSAGES:
                handleDeleteMessages((Command.DeleteMessages) command);
                break;
            case GET_MESSAGE_SESSION_EXTS_RESPONSE:
                handleMessageSessionExtsResponse((Command.GetMessageSessionExtsResponse) command);
                break;
            case GET_MESSAGE_SESSIONS_RESPONSE:
                handleMessageSessionsResponse((Command.GetMessageSessionsResponse) command);
                break;
            case UPDATE_MESSAGE_SESSION:
                handleUpdateMessageSession((Command.UpdateMessageSession) command);
                break;
            case READ:
                handleRead((Command.Read) command);
                break;
            case READ_ALL:
                handleReadAll((Command.ReadAll) command);
                break;
            case GET_MESSAGES_RESPONSE:
                handleMessagesResponse((Command.GetMessagesResponse) command);
                break;

            // PING, RESPONSE and QUOTE_PING all end up in StockMessageHandler.dispatchCommand;
            // PING goes through the public handlePing so it can also be called directly.
            case PING:
                handlePing((Command.Ping) command);
                break;

            case RESPONSE:
                forward(command);
                break;

            case QUOTE_PING:
                forward(command);
                break;

            // Any type without a case is only logged, so a new command type does nothing until a
            // case is added here.
            default:
                LogManager.INSTANCE.warn(String.format("unhandled command: %s", command));
        }
    }

    private void forward(Command command) {
        StockMessageHandler.dispatchCommand(command);
    }

    public void handlePing(Command.Ping ping) {
        StockMessageHandler.dispatchCommand(ping);
    }

    /**
     * Every step below builds its own subscription over the same in-memory list, so each filter
     * walks all delivered messages separately, and the steps are independent apart from the final
     * user-fetch chain, which is the only one that saves messages and calls notifyMessages.
     */
    private void handleDeliver(Command.Deliver deliver) {
        // messages
        List<BizMessage> messages = new ArrayList<>(deliver.getMessages().size());
        // receipts 回执
        final List<String> receiptIds = new ArrayList<>();

        // A receipt id is collected for every delivered message, whatever its type, and all of
        // them go out in one sendReceipts request; the response status is only logged, so a failed
        // receipt is not retried here.
        for (Message message : deliver.getMessages()) {
            BizMessage bizMessage = MessageConverter.toBizMessage(message);
            messages.add(bizMessage);
            receiptIds.add(String.valueOf(message.getMessageId()));
        }

        // send receipts
        client.send(Request.sendReceipts(receiptIds, client.getSessionId()))
                .subscribe(response -> {
                    if (response.getStatus() == 200) {
                        LogManager.INSTANCE.debug(String.format("receipt success:%s", receiptIds));
                    }
                    else {
                        LogManager.INSTANCE.debug(String.format("receipt failed:%s", receiptIds));
                    }
                });
        // The primary flag is read once and captured by the lambdas and subscribers below, which
        // may run after this method has returned.
        final boolean primary = deliver.getPrimary();
        // SYSTEM_PUSH system messages are only shown as notifications; they are not in the
        // withContent stream, so they are never saved. ignoreError is passed as onError so a
        // failure while notifying does not reach RxJava's missing-onError handling.
        Observable.from(messages)
                .filter(this::isSystemPushMessage)
                .subscribe(m -> notifyUser(primary, m), CommandHandler::ignoreError);
        // Every message whose type is not 7 counts as message content; together with the group
        // membership events this forms withContent, the set that is saved and published.
        Observable<BizMessage> withoutContent = Observable.from(messages)
                // 过滤出非系统消息
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() != 7;
                    }
                });
        // Type 7 messages with a notifiable event are handed to the push handler; FOLLOWED is both
        // notifiable and a friend event, so such a message also triggers the friend refresh below.
        Observable.from(messages)
                // 过滤出系统消息
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7
                                && isNotifiableEvent(message.getSystemEvent());
                    }
                })
                // 推送消息
                .subscribe(new Action1<BizMessage>() {
                    @Override
                    public void call(BizMessage message) {
                        handlePushMessage(message);
                    }
                });
        // take(1) sends at most one friend update broadcast per delivery, even when a batch holds
        // several block or follow changes.
        Observable.from(messages)
                // 过滤出系统消息
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7
                                && isFriendEvent(message.getSystemEvent());
                    }
                })
                .take(1)
                .subscribe(new Action1<BizMessage>() {
                    @Override
                    public void call(BizMessage s) {
                        //通知好友更新
                        context.sendBroadcast(new Intent("intent_action_update_friends"));
                    }
                });
        //全局请求加入小组
        Observable.from(messages).filter(new Func1<BizMessage, Boolean>() {
            @Override
            public Boolean call(BizMessage message) {
                // Join-request events also use take(1), so one in-process broadcast covers any
                // number of requests in the batch.
                return message.getType() == 7 &&
                                message.getSystemEvent().getType().equals(SystemEventType.REQUEST_JOIN_GROUP);
            }
        }).take(1).subscribe(new Action1<BizMessage>() {
            @Override
            public void call(BizMessage s) {
                //通知小组申请更新
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.action.refreshGroupApply"));
            }
        });
        // 找到群聊事件
        Observable<Long> groupEventsObservable = Observable.from(messages)
                .filter(new Func1<BizMessage, Boolean>() {
                    // For group events the target id is taken as the group id; these ids are later
                    // sent for fetching without checking the local group cache first.
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7
                                && isGroupEvent(message.getSystemEvent());
                    }
                })
                .map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getToId();
                    }
                });
        // 找到加入/离开群事件中的 participants
        Observable<Long> groupMembers = Observable.from(messages)
                .filter(new Func1<BizMessage, Boolean>() {
                    // Membership events add every participant id, so the profiles of users who
                    // joined or left a group can be fetched with the other senders.
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7
                                && isGroupMembershipEvent(message.getSystemEvent());
                    }
                })
                .flatMap(new Func1<BizMessage, Observable<? extends Long>>() {
                    @Override
                    public Observable<? extends Long> call(BizMessage message) {
                        SystemEvent systemEvent = message.getSystemEvent();
                        return Observable.from(systemEvent.getParticipantsIds());
                    }
                });
        // 找到用户消息
        Observable<Long> users = Observable.from(messages)
                // 找到from比较方便
                .filter(new Func1<BizMessage, Boolean>() {
                    // Senders of messages that did not come from a group are collected as user ids
                    // to look up.
                    @Override
                    public Boolean call(BizMessage message) {
                        return !message.isFromGroup();
                    }
                })
                .map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getFromId();
                    }
                });
        // 找到来自群的消息的群id
        Observable<Long> from2 = Observable.from(messages)
                .filter(new Func1<BizMessage, Boolean>() {
                    // Senders of group-origin messages are collected as group ids, the same as
                    // targets of messages sent to a group.
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.isFromGroup();
                    }
                })
                .map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getFromId();
                    }
                });
        // Targets of messages that are not addressed to a group are collected as user ids, so both
        // sides of a direct message get a cached profile.
        Observable<Long> to = Observable.from(messages)
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return !message.isToGroup();
                    }
                })
                .map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getToId();
                    }
                });
        Observable<Long> groups2 = Observable.from(messages)
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.isToGroup();
                    }
                })
                .map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getToId();
                    }
                });

        // Membership events are merged with the non-type-7 messages and saved as one list;
        // saveMessages returns the list that is passed on, so only what it returns goes on to the
        // talks and the notification step. This stream does not run until onCompleted below
        // subscribes to it.
        Observable<BizMessage> withContent = Observable.from(messages)
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7
                                && isGroupMembershipEvent(message.getSystemEvent());
                    }
                })
                .mergeWith(withoutContent)
                .toList()
                .flatMap(new Func1<List<BizMessage>, Observable<? extends BizMessage>>() {
                    @Override
                    public Observable<? extends BizMessage> call(List<BizMessage> messages) {
                        List<BizMessage> bizMessages = MessageCache.getInstance().saveMessages(messages);
                        return Observable.from(bizMessages);
                    }
                });

        // Group-event ids go straight to the outer distinct, while sender and target group ids are
        // first grouped in lists of 100 and reduced to the ids that loadGroups reports as missing.
        // The merged ids are then made distinct and sent to requestGroups in chunks of up to 100,
        // one request per chunk.
        Observable.merge(groupEventsObservable,
                Observable.merge(from2, groups2)
                        // 可能有重复集合，需要去重
                        .buffer(100)
                        .distinct()
                        //加载本地小组数据
                        .flatMap(new Func1<List<Long>, Observable<Long>>() {
                            @Override
                            public Observable<Long> call(List<Long> groupIds) {
                                Set<Long> ids = new HashSet<>(groupIds);
                                return Observable.from(TalkManager.getInstance().loadGroups(ids).getMissingIds());
                            }
                        })
        )
                .distinct()
                .buffer(100)
                .subscribe(new Action1<List<Long>>() {
                    @Override
                    public void call(List<Long> groupIds) {
                        requestGroups(groupIds);
                    }
                });

        // Member, sender and target user ids are made distinct, checked against the local cache
        // 100 at a time, and only the missing ids are fetched, again in chunks of 100. A failed
        // fetch resumes as empty, so that chunk is skipped and the chain still completes. For
        // example, 250 missing ids give three requests of 100, 100 and 50, and the users from each
        // reply are saved before they are flattened.
        Observable.merge(groupMembers, users, to).distinct()
                .buffer(100)
                .flatMap(new Func1<List<Long>, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(List<Long> userIds) {
                        Set<Long> ids = new HashSet<>(userIds);
                        return Observable.from(TalkManager.getInstance().loadUsers(ids).getMissingIds());
                    }
                })
                .buffer(100)
                .flatMap(new Func1<List<Long>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(List<Long> ids) {
                        SubjectCallback<List<User>> callback = new SubjectCallback<>();
                        ApiManager.getInstance()
                                .getHttpClient()
                                .fetchUsers(ids.toArray(new Long[ids.size()]), callback);
                        return callback.observe().onErrorResumeNext(new Func1<Throwable, Observable<? extends List<User>>>() {
                            @Override
                            public Observable<? extends List<User>> call(Throwable t) {
                                return Observable.empty();
                            }
                        });
                    }
                })
                .doOnNext(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        // 这些东西需要缓存
                        UserCacheManager.getInstance().saveUsers(users);
                    }
                })
                .flatMap(new Func1<List<User>, Observable<? extends User>>() {
                    @Override
                    public Observable<? extends User> call(List<User> users) {
                        return Observable.from(users);
                    }
                })
                // 最后调用notifyMessages
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        // The saved messages are sorted oldest first by createdAt: a message from
                        // 10:00 comes before one from 10:05, and equal times compare as 0, so the
                        // sort keeps their order. updateTalks then sees them in time order before
                        // notifyMessages publishes the same list.
                        withContent.toSortedList(new Func2<BizMessage, BizMessage, Integer>() {
                            @Override
                            public Integer call(BizMessage bizMessage, BizMessage bizMessage2) {
                                if (bizMessage.getCreatedAt().getTime() < bizMessage2.getCreatedAt().getTime()) {
                                    return -1;
                                } else if (bizMessage.getCreatedAt().getTime() > bizMessage2.getCreatedAt().getTime()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        }).subscribe(new Action1<List<BizMessage>>() {
                            @Override
                            public void call(List<BizMessage> bizMessages) {
                                TalkManager.getInstance().updateTalks(bizMessages);
                                notifyMessages(bizMessages, primary);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error that gets past the per-chunk fallback ends the chain here, so
                        // messages in this delivery are neither saved nor published.
                        LogManager.INSTANCE.error(e);
                    }

                    @Override
                    public void onNext(User user) {
                        // ignore here
                    }
                });


    }

    /**
     * Returns Boolean rather than boolean so it can be passed as a method reference to filter.
     */
    private Boolean isSystemPushMessage(BizMessage m){
        return m.getType() == 7 && isSystemPushEvent(m.getSystemEvent());
    }

    /**
     * Swaps the argument order for notifyIfAllowed so the primary flag captured in handleDeliver
     * can be passed first.
     */
    private void notifyUser(boolean primary,BizMessage m){
        notifyIfAllowed(m,primary);
    }

    /**
     * Typing commands are passed to typingSubject as they are, without touching any cache.
     */
    private void handleTyping(Command.Typing typing) {
        MessageSubjects.typingSubject.onNext(typing);
    }

    /**
     * The talk's summary is cleared and saved before its messages are deleted; if no talk is
     * cached for the target, only the messages are deleted. deleteMessagesSubject is signalled
     * last, after both cache changes.
     */
    private void handleDeleteMessages(Command.DeleteMessages command) {
        Talk talk = TalkCache.getInstance().getTalk(command.getTargetId(), command.getTargetGroup());
        if (talk != null) {
            talk.setSummary("");
            TalkCache.getInstance().saveTalk(talk);
        }

        MessageCache.getInstance().deleteMessages(command.getTargetId(), command.getTargetGroup());
        MessageSubjects.deleteMessagesSubject.onNext(command);
    }

    /**
     * Builds three parallel lists in which index i always describes the same session, which is the
     * form setTalkReadAt takes.
     */
    private void handleMessageSessionExtsResponse(Command.GetMessageSessionExtsResponse response) {
        List<MessageSessionExt> messageSessionExts = response.getMessageSessionExts();
        List<Long> targetIds = new ArrayList<>(messageSessionExts.size());
        List<Boolean> targetGroups = new ArrayList<>(messageSessionExts.size());
        List<Long> targetLastReadTimestamps = new ArrayList<>(messageSessionExts.size());

        for (MessageSessionExt e : messageSessionExts) {
            targetIds.add(e.getTargetId());
            targetGroups.add(e.getTargetGroup());
            targetLastReadTimestamps.add(e.getTargetLastReadTimestamp());
        }

        // If applying the read times throws, the error is only logged and neither the talk list
        // nor the unread count is republished.
        try {
            TalkManager.getInstance().setTalkReadAt(targetIds, targetGroups, targetLastReadTimestamps);
            MessageSubjects.talksSubject.onNext(TalkCache.getInstance().getTalks(false));
            refreshUnreadCount();
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    /**
     * Wraps each session as a Talk, saves the whole list on an io thread, then fetches the groups
     * and users these talks point to that are missing from the local cache. Active talks are
     * published only after both fetches finish.
     */
    private void handleMessageSessionsResponse(Command.GetMessageSessionsResponse response) {
        // original is a cold Observable: groups, users and notifyTalks each subscribe to it
        // separately, and each subscription runs the wrap-and-save step again on a new thread.
        Observable<Talk> original = Observable.from(response.getMessageSessions())
                .map(new Func1<MessageSession, Talk>() {
                    @Override
                    public Talk call(MessageSession messageSession) {
                        return Talk.wrapMessageSession(messageSession);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<List<Talk>>() {
                    @Override
                    public void call(List<Talk> talks) {
                        LogManager.INSTANCE.debug("save talks:" + talks.size());
                        TalkCache.getInstance().saveTalks(talks);
                    }
                })
                .flatMap(new Func1<List<Talk>, Observable<? extends Talk>>() {
                            @Override
                            public Observable<? extends Talk> call(List<Talk> talks) {
                                return Observable.from(talks);
                            }
                        }
                );
        Observable<Long> groups = original.filter(new Func1<Talk, Boolean>() {
            @Override
            public Boolean call(Talk talk) {
                return talk.isGroup();
            }
        }).map(new Func1<Talk, Long>() {
            @Override
            public Long call(Talk talk) {
                return talk.getId();
            }
        });
        Observable<Long> users = original.filter(new Func1<Talk, Boolean>() {
            @Override
            public Boolean call(Talk talk) {
                return !talk.isGroup();
            }
        }).map(new Func1<Talk, Long>() {
            @Override
            public Long call(Talk talk) {
                return talk.getId();
            }
        });
        // notifyTalks is only defined here; nothing runs until onCompleted below subscribes to it,
        // and it then publishes only the talks whose isActive is true, as one list.
        Observable<List<Talk>> notifyTalks = original.filter(new Func1<Talk, Boolean>() {
            @Override
            public Boolean call(Talk talk) {
                return talk.isActive();
            }
        }).toList().doOnNext(new Action1<List<Talk>>() {
            @Override
            public void call(List<Talk> talks) {
                LogManager.INSTANCE.debug("notify talks");
                MessageSubjects.talksSubject.onNext(talks);
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogManager.INSTANCE.debug("notify errors");
            }
        });

        // Group and user ids are each reduced to the ones loadGroups or loadUsers reports as
        // missing, fetched in chunks of 100, and saved. Each chunk is then mapped to its size only
        // so both streams have the same Integer type and can be merged.
        Observable.merge(
                groups.toList().flatMap(new Func1<List<Long>, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(List<Long> groupIds) {
                        Set<Long> ids = new HashSet<>();
                        for (Long groupId : groupIds) {
                            ids.add(groupId);
                        }
                        return Observable.from(TalkManager.getInstance().loadGroups(ids).getMissingIds());
                    }
                })
                        .buffer(100)
                        .flatMap(new Func1<List<Long>, Observable<List<IMGroup>>>() {
                            @Override
                            public Observable<List<IMGroup>> call(List<Long> ids) {
                                SubjectCallback<List<IMGroup>> callback = new SubjectCallback<>();
                                ApiManager.getInstance()
                                        .getHttpClient()
                                        .fetchGroups(ids.toArray(new Long[ids.size()]), callback);
                                // A failed group chunk resumes as empty, so it neither cancels the
                                // other chunks nor stops the merge from completing.
                                return callback.observe().onErrorResumeNext(new Func1<Throwable, Observable<? extends List<IMGroup>>>() {
                                    @Override
                                    public Observable<? extends List<IMGroup>> call(Throwable t) {
                                        return Observable.empty();
                                    }
                                });
                            }
                        })
                        .doOnNext(new Action1<List<IMGroup>>() {
                            @Override
                            public void call(List<IMGroup> imGroups) {
                                UserStore.getInstance(context).saveIMGroups(imGroups);
                            }
                        })
                        .map(new Func1<List<IMGroup>, Integer>() {
                            @Override
                            public Integer call(List<IMGroup> imGroups) {
                                return imGroups.size();
                            }
                        }),
                users.toList().flatMap(new Func1<List<Long>, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(List<Long> userId) {
                        Set<Long> ids = new HashSet<>();
                        for (Long l : userId) {
                            ids.add(l);
                        }
                        return Observable.from(TalkManager.getInstance().loadUsers(ids).getMissingIds());
                    }
                })
                        .buffer(100)
                        .flatMap(new Func1<List<Long>, Observable<List<User>>>() {
                            @Override
                            public Observable<List<User>> call(List<Long> ids) {
                                SubjectCallback<List<User>> callback = new SubjectCallback<>();
                                ApiManager.getInstance()
                                        .getHttpClient()
                                        .fetchUsers(ids.toArray(new Long[ids.size()]), callback);
                                return callback.observe().onErrorResumeNext(new Func1<Throwable, Observable<? extends List<User>>>() {
                                    @Override
                                    public Observable<? extends List<User>> call(Throwable t) {
                                        return Observable.empty();
                                    }
                                });
                            }
                        })
                        .doOnNext(new Action1<List<User>>() {
                            @Override
                            public void call(List<User> users) {
                                //这些缓存需要提前加载
                                UserCacheManager.getInstance().saveUsers(users);
                            }
                        })
                        .map(new Func1<List<User>, Integer>() {
                            @Override
                            public Integer call(List<User> users) {
                                return users.size();
                            }
                        })
        )
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Subscribing to notifyTalks only after both fetch streams complete makes
                        // the groups and users of the published talks already be saved; if the
                        // merge errors instead, the talks are never published.
                        notifyTalks.subscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogManager.INSTANCE.error(e);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        //ignored
                    }
                });
    }

    /**
     * A single updated session is wrapped, saved and published on an io thread; only that one talk
     * goes to talksSubject, not the full talk list.
     */
    private void handleUpdateMessageSession(Command.UpdateMessageSession e) {
        Observable.just(e.getMessageSession())
                .map(new Func1<MessageSession, Talk>() {
                    @Override
                    public Talk call(MessageSession messageSession) {
                        return Talk.wrapMessageSession(messageSession);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<List<Talk>>() {
                    @Override
                    public void call(List<Talk> fromDbTalks) {
                        TalkCache.getInstance().saveTalks(fromDbTalks);
                        // update notify talks
                        MessageSubjects.talksSubject.onNext(fromDbTalks);
                    }
                });

    }

    private void handleRead(Command.Read command) {
        // The sender id is compared with the account session's getTokenTime value; a match marks
        // the target talk read, cancels its notification and refreshes the unread count.
        if (command.getFromId() == AccountSession.getInstance().getTokenTime()) {
            // read by the current account
            TalkManager.getInstance().markRead(command.getToId(), command.getToGroup());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the target id narrowed with intValue, so ids above the int
            // range wrap around.
            notificationManager.cancel(command.getToId().intValue());
            refreshUnreadCount();
        } else {
            // read by another user
            TalkManager.getInstance()
                    .setTalkReadAtBatch(
                            new Long[]{command.getFromId()},
                            new Boolean[]{command.getToGroup()},
                            new Long[]{(long) -1});
        }

        // readSubject is signalled in both branches, after the cache has been updated.
        MessageSubjects.readSubject.onNext(new Read(command));
    }

    /**
     * ReadAll only forwards its success flag to loginStateSubject.
     */
    private void handleReadAll(Command.ReadAll message) {
        MessageSubjects.loginStateSubject.onNext(message.getSuccess());
    }

    /**
     * Converts every fetched message, saves them as one batch and publishes the list that
     * saveMessages returns, in one bizMessagesSubject emission.
     */
    private void handleMessagesResponse(Command.GetMessagesResponse message) {
        Observable.from(message.getMessages())
                .map(new Func1<Message, BizMessage>() {
                    @Override
                    public BizMessage call(Message message) {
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
                .subscribe(new Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> bizMessages) {
                        MessageSubjects.bizMessagesSubject.onNext(bizMessages);
                    }
                });
    }

    /**
     * Sends one fetch for the whole list it is given; callers keep it to 100 ids. On success the
     * groups are saved, and on failure the ids are logged and not retried.
     */
    private void requestGroups(final List<Long> groupIds) {
        ApiManager.getInstance().getHttpClient().fetchGroups(groupIds.toArray(new Long[groupIds.size()]), new ResponseListener<List<IMGroup>>() {
            @Override
            public void onResponse(List<IMGroup> imGroups) {
                UserStore.getInstance(context).saveIMGroups(imGroups);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                LogManager.INSTANCE.error("request groups failed:" + groupIds, exception);
            }
        });
    }

    /**
     * Reads the unread count from UserStore and republishes it on unreadCountSubject.
     */
    private void refreshUnreadCount() {
        int unreadCount = UserStore.getInstance(context).getUnreadCount(false);
        MessageSubjects.unreadCountSubject.onNext(unreadCount);
    }

    /**
     * Seven event types are notifiable; a message with one of them is parsed as a push payload in
     * handlePushMessage.
     */
    private boolean isNotifiableEvent(SystemEvent systemEvent) {
        return systemEvent.getType().equals(SystemEventType.HOLDING)
                || systemEvent.getType().equals(SystemEventType.REPORTS)
                || systemEvent.getType().equals(SystemEventType.ATME)
                || systemEvent.getType().equals(SystemEventType.COMMENT)
                || systemEvent.getType().equals(SystemEventType.DM)
                || systemEvent.getType().equals(SystemEventType.FOLLOWED)
                || systemEvent.getType().equals(SystemEventType.CALENDAR);
    }

    // 好友的变动
    private boolean isFriendEvent(SystemEvent systemEvent) {
        // A message with any of these four types triggers the single friend update broadcast for a
        // delivery.
        return systemEvent.getType().equals(SystemEventType.BLOCKED)
                || systemEvent.getType().equals(SystemEventType.UNBLOCKED)
                || systemEvent.getType().equals(SystemEventType.FOLLOWED)
                || systemEvent.getType().equals(SystemEventType.UNFOLLOWED);
    }

    // 群事件
    private boolean isGroupEvent(SystemEvent systemEvent) {
        // Group events cause the target group to be fetched again; REFRESH_GROUP and
        // REFRESH_GROUP_IMAGE only do that, while the other four are also membership events and
        // get saved.
        return systemEvent.getType().equals(SystemEventType.REFRESH_GROUP)
                || systemEvent.getType().equals(SystemEventType.REFRESH_GROUP_IMAGE)
                || systemEvent.getType().equals(SystemEventType.JOIN_GROUP)
                || systemEvent.getType().equals(SystemEventType.LEAVE_GROUP)
                || systemEvent.getType().equals(SystemEventType.DISMISS_GROUP)
                || systemEvent.getType().equals(SystemEventType.UPDATE_GROUP);
    }

    // 群切换事件
    private boolean isGroupMembershipEvent(SystemEvent systemEvent) {
        // Membership events are the only type 7 messages that are saved and published, and the
        // only ones whose participants are fetched as users.
        return systemEvent.getType().equals(SystemEventType.JOIN_GROUP)
                || systemEvent.getType().equals(SystemEventType.LEAVE_GROUP)
                || systemEvent.getType().equals(SystemEventType.UPDATE_GROUP)
                || systemEvent.getType().equals(SystemEventType.DISMISS_GROUP);
    }

    /**
     * The message text must be a JSON object that NotificationParser accepts; a parse or handler
     * exception is logged and swallowed, so one bad payload does not end the stream for the
     * others.
     */
    private void handlePushMessage(BizMessage message) {
        try {
            NotificationData pnMessage = new NotificationParser().parse(new JSONObject(message.getText()));
            pushHandler.handle(pnMessage);
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    /**
     * Used as the onError handler so notification errors are dropped instead of reaching RxJava's
     * missing-onError handling.
     */
    private static void ignoreError(Throwable t) {
        // ignored
    }

    private boolean isSystemPushEvent(SystemEvent systemEvent) {
        return systemEvent.getType().equals(SystemEventType.SYSTEM_PUSH);
    }

    /**
     * A system push is shown only for a primary delivery and only inside the push period; unlike
     * notifyMessages, it does not check whether the user is online.
     */
    private void notifyIfAllowed(BizMessage message, boolean isPrimary) {
        if (!isPrimary) {
            return;
        }

        if (isInPushPeriod()) {
            ErrorHandler.notifyMessage(context, message, true);
        }
    }

    /**
     * Returns false when push is switched off. Otherwise it reads an "from,to" hour range (default
     * "7,24") and checks the current time against it, with minutes and seconds set to zero. The
     * value must hold two integers separated by a comma, or parseInt or the array index throws.
     */
    private boolean isInPushPeriod() {
        //从sharePrefrence读是否允许推送
        boolean push = Boolean.valueOf(SnowballPrefs.getEditor().getBoolean(context.getString(R.string.key_push_is_open), true));
        //不允许推送
        if (!push) {
            return false;
        }
        String key = context.getString(R.string.key_push_receive_period);
        String value = SnowballPrefs.getEditor().getString(key, "7,24");
        String[] times = value.split(",");
        int from = Integer.parseInt(times[0]);
        int to = Integer.parseInt(times[1]);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long fromTimeInMillis, toTimeInMillis;
        // Overnight range, for example 22,6: to becomes today 06:00 and from becomes yesterday
        // 22:00. A time at or after today 22:00 returns true at once, and any other time is
        // checked against yesterday 22:00 to today 06:00, so 23:30 and 05:00 both pass while 12:00
        // fails.
        if (from > to) {
            cal.set(Calendar.HOUR_OF_DAY, to);
            toTimeInMillis = cal.getTimeInMillis();
            cal.add(Calendar.DATE, -1);
            cal.set(Calendar.HOUR_OF_DAY, from);
            fromTimeInMillis = cal.getTimeInMillis();
            // 跨夜时段：今天的开始时间之后也在时段内
            cal.add(Calendar.DATE, 1);
            if (System.currentTimeMillis() >= cal.getTimeInMillis()) {
                return true;
            }
        } else {
            // This branch is reached only with from at most to, so this test is true only when the
            // two hours are equal, for example 8,8, and then every time counts as inside the
            // period.
            if (from >= to) {
                return true;
            }
            // Calendar is lenient, so with the default 7,24 the end hour 24 rolls over to 00:00 of
            // the next day, and the window runs from today 07:00 to midnight.
            cal.set(Calendar.HOUR_OF_DAY, from);
            fromTimeInMillis = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, to);
            toTimeInMillis = cal.getTimeInMillis();
        }
        return (System.currentTimeMillis() >= fromTimeInMillis && System.currentTimeMillis() <= toTimeInMillis);
    }

    /**
     * The unread count is republished only for a non-empty list, but bizMessagesSubject always
     * gets the list, even an empty one.
     */
    private void notifyMessages(List<BizMessage> list, boolean isPrimary) {
        if (list.size() > 0) {
            int unreadCount = UserStore.getInstance(context).getUnreadCount(false);
            MessageSubjects.unreadCountSubject.onNext(unreadCount);
        }
        MessageSubjects.bizMessagesSubject.onNext(list);

        LogManager.INSTANCE.debug(String.format("[user on line : %d] [notify : %d] [isPushPeriod : %d]",
                AppEngine.getInstance().isUserOnline() ? 1 : 0,
                (isPrimary ? 1 : 0),
                (isInPushPeriod() ? 1 : 0)));

        // System notifications are posted, one per message, only when the user is not online, the
        // delivery is primary and the current time is in the push period; isInPushPeriod is
        // evaluated again here, so the logged value and this check can differ across an hour
        // boundary.
        if (!AppEngine.getInstance().isUserOnline() && isPrimary && isInPushPeriod()) {
            for (BizMessage message : list) {
                ErrorHandler.notifyMessage(context, message, true);
            }
        }
    }
}
