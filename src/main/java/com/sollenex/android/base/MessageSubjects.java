/*
 * Shared static Rx subjects that act as an app-wide event bus for messaging: producers push chat
 * messages, read receipts, login state, talks, typing and delete commands, per-category unread
 * counts and trade account lists, and every subscriber receives them. Publish subjects deliver
 * only values pushed after subscription, while the two behavior subjects replay their latest
 * value, starting at 0, to new subscribers.
 */
package com.sollenex.android.base;

import com.zalrino.messageplatform.io.Command;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.message.model.Read;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.xueying.trade.account.model.PaperAccount;

import java.util.List;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class MessageSubjects {

    public static final PublishSubject<List<BizMessage>> bizMessagesSubject = PublishSubject.create();
    public static final PublishSubject<Read> readSubject = PublishSubject.create();
    public static final PublishSubject<Boolean> loginStateSubject = PublishSubject.create();
    public static final PublishSubject<List<Talk>> talksSubject = PublishSubject.create();

    public static final PublishSubject<Command.Typing> typingSubject = PublishSubject.create();
    public static final PublishSubject<Command.DeleteMessages> deleteMessagesSubject = PublishSubject.create();


    /**
     * Starts at 0, so a badge that subscribes before any count arrives gets zero at once instead
     * of waiting.
     */
    public static final BehaviorSubject<Integer> unreadCountSubject = BehaviorSubject.<Integer>create(0);
    public static final PublishSubject<Integer> messageCountSubject = PublishSubject.create();
    public static final PublishSubject<Integer> noticeCountSubject = PublishSubject.create();
    public static final PublishSubject<Integer> likeCountSubject = PublishSubject.create();
    public static final PublishSubject<Integer> followCountSubject = PublishSubject.create();
    public static final PublishSubject<Integer> atCountSubject = PublishSubject.create();
    public static final PublishSubject<Integer> commentCountSubject = PublishSubject.create();
    public static final PublishSubject<Integer> fansCountSubject = PublishSubject.create();
    public static final PublishSubject<Integer> tradeNotificationSubject = PublishSubject.create();


    public static final PublishSubject<List<SimulateAccount>> simulateAccountsSubject = PublishSubject.create();
    public static final PublishSubject<List<PaperAccount>> paperAccountsSubject = PublishSubject
            .create();

    /**
     * Like unreadCountSubject, seeded with 0 and replaying the last total; nothing here links it
     * to the per-category subjects, so totals must be pushed to it separately.
     */
    public static final BehaviorSubject<Integer> totalUnreadSubject = BehaviorSubject.<Integer>create(0);
}
