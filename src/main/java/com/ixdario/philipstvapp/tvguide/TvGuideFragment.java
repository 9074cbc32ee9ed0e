package com.ixdario.philipstvapp.tvguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.infra.ScreenId;

/** The TV guide in main: the guide grid (widgets/EpgView), which loads the channels and programmes itself. */
public class TvGuideFragment extends BaseMainFragment {

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.OTHER; // the app tracks no screen of its own for the guide
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_guide, container, false);
    }
}
