/*
 * Debug settings screen for event reporting. It loads an enable flag, a server address, a port and
 * an id from shared storage into four input widgets. Each isLazyLoadPending call writes the widget
 * values back and connects or disconnects the shared socket manager to match the flag.
 * onViewCreated must run before isLazyLoadPending, because it assigns both the widgets and the
 * storage field.
 */
package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.debug.SocketManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.temp.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

public class EventDebugConfigFragment extends AppBaseFragment {

    private CheckBox debugSwitch;
    private EditText ipEdit;
    private EditText portEdit;
    private EditText idEdit;
    
    /**
     * Storage handle obtained in onViewCreated and reused by isLazyLoadPending to write the edited
     * values; it is null until onViewCreated runs.
     */
    private Storage settings;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_debug_config,container,false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.event_debug_config);
        debugSwitch = view.findViewById(R.id.frag_event_debug_config_switch);
        ipEdit = view.findViewById(R.id.server_ip);
        portEdit = view.findViewById(R.id.server_port);
        idEdit = view.findViewById(R.id.server_id);

        // Keys come from string resources, so the reads here and the writes in isLazyLoadPending
        // match only while both use the same resource ids. Defaults apply when nothing is stored:
        // switch off, a fixed address, port 3000 and an empty id.
        settings = SnowballPrefs.getEditor();
        boolean enable = settings.getBoolean(ResourceUtil.getString(R.string.event_debug_config_enable), false);
        String ip = settings.getString(ResourceUtil.getString(R.string.event_debug_config_ip), "203.0.113.10");
        String port = settings.getString(ResourceUtil.getString(R.string.event_debug_config_port), "3000");
        String id = settings.getString(ResourceUtil.getString(R.string.event_debug_config_id), "");

        debugSwitch.setChecked(enable);
        ipEdit.setText(ip);
        portEdit.setText(port);
        idEdit.setText(id);
    }

    @Override
    public boolean isLazyLoadPending() {
        // Text is saved exactly as typed, with no check that the address or port is well formed;
        // the port stays a string.
        String ip = ipEdit.getText().toString();
        String port = portEdit.getText().toString();
        String id = idEdit.getText().toString();
        boolean enable = debugSwitch.isChecked();
        settings.putBoolean(ResourceUtil.getString(R.string.event_debug_config_enable), enable);
        settings.putString(ResourceUtil.getString(R.string.event_debug_config_ip), ip);
        settings.putString(ResourceUtil.getString(R.string.event_debug_config_port), port);
        settings.putString(ResourceUtil.getString(R.string.event_debug_config_id), id);

        // Socket state follows the switch on every call, so connect is called each time the switch
        // is on, whether or not anything was edited.
        if(enable){
            SocketManager.getInstance().connect();
        }else{
            SocketManager.getInstance().disconnect();
        }
        return super.isLazyLoadPending();
    }
}
