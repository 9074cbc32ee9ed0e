/*
 * Feeds the CutvDetails list from the shared details object. When loadState is DATA, each row is a
 * program card bound from displayedPrograms; otherwise the list shows a single inline no-info
 * message row. Cards are inflated once and their child views cached in a CutvCardHolder tag. On
 * every bind the card is rebound and gets fresh listeners for the favorite icon and for expanding
 * or collapsing its extra text. Every call reads the details fields directly, so a change to
 * loadState or the list shows only once the list asks the adapter again.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.widgets.Scroller;

/**
 * Data Adapter for the CutvDetails program cards
 */
final class CutvDetailsAdapter extends BaseAdapter {

    final CutvDetails details;

    CutvDetailsAdapter(CutvDetails details) {
        this.details = details;
    }

    @Override
    public final int getCount() {
        int count = 0;
        // A null loadState gives 0 rows. Any other non-DATA state, such as ERROR, gives exactly
        // one row for the message. DATA gives the list size, or 0 when the list is null.
        if (details.loadState != null) {
            if (details.loadState != CutvLoadState.DATA) {
                count = 1;
            } else if (details.displayedPrograms != null) {
                count = details.displayedPrograms.size();
            }
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {

        Object item = null;
        // Returns null outside DATA or when the position is at or past the end, for example
        // position 3 of a 3-item list.
        if (details.loadState == CutvLoadState.DATA && details.displayedPrograms != null
                && position < details.displayedPrograms.size()) {
            item = details.displayedPrograms.get(position);
        }

        return item;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        // With a single view type, the list may hand a message row back as convertView for a card
        // row. That is why getView checks the convertView's type before reusing it.
        return 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View row;

        if (details.loadState == CutvLoadState.DATA) {
            // In DATA the position lies within getCount, so this is the program at that index of
            // displayedPrograms.
            Program program = (Program) getItem(position);

            LinearLayout card;
            // Only a LinearLayout is reused as a card, relying on its tag being the holder set
            // below when it was inflated; anything else is dropped and a new card inflated.
            if (convertView instanceof LinearLayout) {
                card = (LinearLayout) convertView;
            } else {
                card = null;
            }

            if (card == null) {
                // Inflated with attachToRoot false so the list can add it itself. The holder is
                // filled once here and read back from the tag after this block.
                card = (LinearLayout) details.activity.getLayoutInflater().inflate(
                        R.layout.content_card, parent, false);
                CutvCardHolder cardHolder = new CutvCardHolder();
                cardHolder.title = (TextView) card.findViewById(R.id.title);
                cardHolder.subtitle = (TextView) card.findViewById(R.id.cc_subtitle);
                cardHolder.text = (TextView) card.findViewById(R.id.text);
                cardHolder.image = (HybridImageView) card.findViewById(R.id.cc_image);
                cardHolder.favIcon = (ImageView) card.findViewById(R.id.cc_fav_icon);
                cardHolder.scroller = (Scroller) card.findViewById(R.id.scrollerView);
                cardHolder.scrollChild = card.findViewById(R.id.scroll_child);
                cardHolder.moreContainer = card.findViewById(R.id.morecontainer);
                cardHolder.lessText = card.findViewById(R.id.lesstext);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // The table is given full width and wrap-content height and is kept only in the
                // holder.
                TableLayout tab = new TableLayout(details.activity);
                tab.setLayoutParams(params);
                cardHolder.table = tab;
                card.setTag(cardHolder);
            }
            CutvCardHolder cardHolder = (CutvCardHolder) card.getTag();

            TextView title = cardHolder.title;
            TextView subtitle = cardHolder.subtitle;
            TextView text = cardHolder.text;
            HybridImageView image = cardHolder.image;
            ImageView favIcon = cardHolder.favIcon;
            View moreContainer = cardHolder.moreContainer;
            View lessText = cardHolder.lessText;

            // A recycled card may still show another program's expanded state. So the icon is made
            // visible and both expandable views are reset to GONE, and every bind starts
            // collapsed.
            favIcon.setVisibility(View.VISIBLE);

            if (moreContainer.getVisibility() != View.GONE) {
                moreContainer.setVisibility(View.GONE);
            }

            if (lessText.getVisibility() != View.GONE) {
                lessText.setVisibility(View.GONE);
            }

            // The placeholder covers both loading and failure. The URL loads through the engine's
            // shared default image loader.
            image.setRoundedRectImage(true);
            image.setDefaultImageResId(R.drawable.go_video_ph);
            image.setErrorImageResId(R.drawable.go_video_ph);

            image.setImageUrl(program.thumbnailUrl, details.getEngine().remoteManager
                    .defaultImageLoader);

            if (program.favorite) {
                favIcon.setImageResource(R.drawable.lb_ic_favourite);
            } else {
                favIcon.setImageResource(R.drawable.lb_ic_not_favourite);
            }

            favIcon.setOnClickListener(new FavoriteClickListener(this));

            title.setText(program.title);
            // The subtitle line shows the program's seriesId.
            subtitle.setText(program.seriesId);
            text.setText(program.description);

            // Clicking lessText runs ShowMoreClickListener, which shows moreContainer. Clicking
            // moreContainer runs ShowLessClickListener, which hides it again. Each bind replaces
            // these with listeners tied to this holder.
            cardHolder.lessText.setOnClickListener(new ShowMoreClickListener(this, cardHolder));

            cardHolder.moreContainer.setOnClickListener(new ShowLessClickListener(this, cardHolder));

            row = card;
        } else {
            // Outside DATA a new message view is inflated on every call, ignoring convertView, and
            // filled with the placeholder image and the no-info text.
            View noInfoView = details.activity.getLayoutInflater().inflate(R.layout.inline_message,
                    parent, false);
            noInfoView.findViewById(R.id.image).setBackgroundResource(R.drawable.cd_placeholder);
            ((TextView) noInfoView.findViewById(R.id.inline_text))
                    .setText(R.string.onlineTV_no_info);

            row = noInfoView;

        }

        return row;
    }

}
