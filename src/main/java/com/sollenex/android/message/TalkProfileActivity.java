/*
 * Holds one Talk from the launching intent for its whole life and edits it in place. Each switch
 * change writes the whole talk to TalkCache and announces it by local broadcast. Clearing the
 * history needs a confirmation first, then deletes the stored messages, broadcasts the cleared
 * talk, answers RESULT_OK and closes the screen.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.base.util.BroadcastHelper;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.temp.AppBaseActivity;

/**
 * Settings of one talk, opened from the chat's menu with the talk under "extra_talk": keep the
 * talk on top, new message alerts, and clearing the talk's history. A cleared history answers
 * RESULT_OK, on which the chat empties its list.
 */
public class TalkProfileActivity extends AppBaseActivity {

    /**
     * The intent's copy of the talk; both switches change this object, and saveTalkState persists
     * it.
     */
    private Talk talk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_talk_profile);
        talk = getIntent().getParcelableExtra("extra_talk");
        // With no talk there is nothing to show or save, so the screen closes and onCreate stops
        // before any field is read from a null talk.
        if (talk == null) {
            finish();
            return;
        }
        setTitle(R.string.im_talk_settings);

        ImageLoader.loadAvatar((ImageView) findViewById(R.id.im_talk_avatar), talk.getProfileImageUrl());
        ((TextView) findViewById(R.id.im_talk_name)).setText(talk.getName());

        CompoundButton topSwitch = findViewById(R.id.im_talk_top);
        // Each switch gets its checked state before its listener is attached, so this first
        // setChecked does not trigger a save.
        topSwitch.setChecked(talk.getIsTop());
        topSwitch.setOnCheckedChangeListener((button, checked) -> {
            talk.setIsTop(checked);
            saveTalkState();
        });

        CompoundButton notifySwitch = findViewById(R.id.im_talk_notify);
        notifySwitch.setChecked(talk.getIsNotify());
        notifySwitch.setOnCheckedChangeListener((button, checked) -> {
            talk.setIsNotify(checked);
            saveTalkState();
        });

        findViewById(R.id.im_talk_clear_history).setOnClickListener(v -> confirmClearHistory());
    }

    /**
     * The talk is saved before the broadcast, so the cache already holds the new state when the
     * broadcast goes out.
     */
    private void saveTalkState() {
        TalkCache.getInstance().saveTalk(talk);
        BroadcastHelper.sendTalkStateBroadcast(LocalBroadcastManager.getInstance(this), talk);
    }

    /**
     * Only the right button runs clearHistory; the left button has no action here.
     */
    private void confirmClearHistory() {
        AlertDialogBuilder.with(this)
                .setTitleText(getString(R.string.im_confirm_clear_history))
                .setLeftButton(getString(R.string.cancel))
                .setRightButton(getString(R.string.confirm), (View v) -> clearHistory())
                .show();
    }

    private void clearHistory() {
        // The talk id and its group flag together pick which messages are deleted.
        MessageCache.getInstance().deleteMessages(talk.getId(), talk.isGroup());
        Intent intent = new Intent("com.sollenex.android.action.clearTalkHistory");
        intent.putExtra("extra_to_id_long", talk.getId());
        intent.putExtra("extra_to_group_bool", talk.isGroup());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The result is set before finish so the calling chat receives it.
        setResult(RESULT_OK);
        finish();
    }
}
