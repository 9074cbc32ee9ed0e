package com.ixdario.philipstvapp.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.infra.ScreenId;

/**
 * It is a fragment implementation to display advanced debug information dialog.
 *
 */
public class MoreInfoDialog extends BaseDialogFragment {

    /**
     * Parse the debug info string and create a fragment.
     *
     * @param info
     *            the debug info.
     * @return the more info dialog.
     */
    public static MoreInfoDialog newInstance(final String info) {
        // The text is kept in the arguments Bundle, so it is restored when the fragment is
        // recreated through its no-arg constructor.
        final MoreInfoDialog moreInfoFrag = new MoreInfoDialog();

        final Bundle args = new Bundle();
        args.putString("text", info);
        moreInfoFrag.setArguments(args);
        return moreInfoFrag;
    }

    /*
     * (non-Javadoc)
     * @see com.ixdario.philipstvapp.base.BaseDialogFragment#getScreenName()
     */
    @Override
    public final ScreenId getScreenName() {
        return ScreenId.MORE_INFO;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // getArguments() is null unless the fragment was built through newInstance.
        final Bundle args = getArguments();
        // The key must match the one used in newInstance.
        final String info = args.getString("text");

        final View view = inflater.inflate(R.layout.more_info, container, false);

        final TextView textView = (TextView) view.findViewById(R.id.text);

        getDialog().setTitle(R.string.debug_build_info_text);

        textView.setText(info);
        return view;
    }
}
