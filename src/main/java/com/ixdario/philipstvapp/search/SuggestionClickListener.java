/*
 * Handles a click on a suggestion text. It puts the text into the search box, records it as the
 * last query, then runs a global search when isVoice is set or a local search otherwise.
 */
package com.ixdario.philipstvapp.search;

import android.view.View;
import android.widget.TextView;

final class SuggestionClickListener
    implements android.view.View.OnClickListener
{

    final Searchlayout layout;
    final boolean isVoice;

    SuggestionClickListener(Searchlayout searchlayout, boolean flag)
    {
        layout = searchlayout;
        isVoice = flag;
    }

    public final void onClick(View view)
    {
        if(view instanceof TextView)
        {
            // The view's text must be a plain String; a styled CharSequence would fail this cast
            // with ClassCastException.
            String s = (String)((TextView)view).getText();
            String s1 = Searchlayout.TAG;
            layout.lastQuery = s;
            layout.searchEditText.setText(s);
            if(isVoice)
                layout.startGlobalSearch(s);
            else
                layout.runSearch(s);
        }
    }
}
