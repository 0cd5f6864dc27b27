/*
 * Keeps moderator control-panel state as lazily created LiveData and flips it from click handlers.
 * The toggles read the current value through the getter, which seeds a default on first use.
 * Unboxing that value therefore only meets null if a caller has explicitly set null. Stopping all
 * streams is handed to FragmentHelper.
 */
package com.quatalio.astros_server.viewModel;

import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quatalio.astros_server.FragmentHelper;

public class ModeratorModel extends ViewModel {

    public MutableLiveData showControlPanelIcon;
    public MutableLiveData openControlPanel;
    public MutableLiveData muteAll;

    public MutableLiveData<Boolean> getMuteAll() {

        if(muteAll==null) {
            muteAll = new MutableLiveData<Boolean>();
            muteAll.setValue(true);
        }

        return muteAll;
    }

    public MutableLiveData<Boolean> getOpenControlPanel() {

        if(openControlPanel==null) {
            openControlPanel = new MutableLiveData<Boolean>();
            openControlPanel.setValue(false);
        }

        return openControlPanel;
    }

    public MutableLiveData<Integer> getShowControlPanelIcon() {

        if(showControlPanelIcon==null) {
            showControlPanelIcon = new MutableLiveData<Integer>();
            // The control-panel icon stays hidden until something sets it to a visible value.
            showControlPanelIcon.setValue(View.GONE);
        }

        return showControlPanelIcon;
    }

    public void onControlPanelClick() {
        // Reads the current value and then writes its opposite; the default false becomes true on
        // the first click, so observers see the panel open.
        boolean openControlPanel = getOpenControlPanel().getValue();

        getOpenControlPanel().setValue(!openControlPanel);
    }

    public void onMuteAllStreams() {
        // muteAll starts as true, so the first call sets it to false and the next one sets it back
        // to true.
        boolean _muteAll = getMuteAll().getValue();

        getMuteAll().setValue(!_muteAll);
    }

    public void onStopAllStreams() {

        FragmentHelper.get().stopAllStreams();

    }

}
