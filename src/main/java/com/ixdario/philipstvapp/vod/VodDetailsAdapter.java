/*
 * Builds the single content card of the VOD details screen from VodDetails.program. With state
 * DATA, getView inflates or reuses a card, keeps its views in a CastViewHolder tag and loads the
 * image, title and description. It spreads the cast over four layouts: non-actor credits into
 * role_layout, actors into castset_1 and then castset_2, and further actors into remaining_layout.
 * Unused slots are hidden afterwards, and lessText and moreContainer get listeners that expand and
 * collapse the card. Any other state inflates an inline message with a placeholder image and the
 * no-information text.
 */
package com.ixdario.philipstvapp.vod;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Person;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.Scroller;

final class VodDetailsAdapter extends BaseAdapter
{

    final VodDetails details;

    /**
     * Constructor for VodDetailsAdapter
     */
    VodDetailsAdapter(VodDetails vodDetails)
    {
        this.details = vodDetails;
    }

    /** {@inheritDoc} */
    @Override
    public final int getCount()
    {
        // The adapter has exactly one row, the card for details.program, which getItem returns for
        // any position.
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public final Object getItem(int position)
    {
        return details.program;
    }

    /** {@inheritDoc} */
    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public final int getItemViewType(int position)
    {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public final View getView(int position,
            View convertView,
            ViewGroup parent)
    {
        View v = null;
        if (details.state == LoadState.DATA)
        {
            // Clears any background on blurImageView once data is present.
            details.blurImageView.setBackgroundResource(android.R.color.transparent);
    
            LinearLayout linearLayoutItemHorizontal = null;
            // Only a LinearLayout convertView is reused; anything else, including null, leads to a
            // new inflation below.
            if (convertView instanceof LinearLayout)
            {
                linearLayoutItemHorizontal = (LinearLayout) convertView;
            }

            if (linearLayoutItemHorizontal == null)
            {
                linearLayoutItemHorizontal = (LinearLayout) details.activity
                        .getLayoutInflater()
                        .inflate(R.layout.content_card,
                                parent,
                                false);
                // The holder is built once per inflated card and kept as its tag, so recycled
                // cards skip the findViewById lookups.
                CastViewHolder holder = new CastViewHolder();
                // Init the elements
                holder.titleView = ((TextView) linearLayoutItemHorizontal
                        .findViewById(R.id.title));
                holder.subtitleView = ((TextView) linearLayoutItemHorizontal
                        .findViewById(R.id.cc_subtitle));
                holder.textView = ((TextView) linearLayoutItemHorizontal
                        .findViewById(R.id.text));
                holder.imageView = ((HybridImageView) linearLayoutItemHorizontal
                        .findViewById(R.id.cc_image));
    
                holder.scroller = (Scroller) linearLayoutItemHorizontal
                        .findViewById(R.id.scrollerView);
                holder.scrollChild = linearLayoutItemHorizontal
                        .findViewById(R.id.scroll_child);
                holder.moreContainer = linearLayoutItemHorizontal
                        .findViewById(R.id.morecontainer);
                holder.lessText = linearLayoutItemHorizontal
                        .findViewById(R.id.lesstext);
    
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // castTable is created in code with full width and wrap-content height rather than
                // inflated from the layout.
                TableLayout tl = new TableLayout(details.activity);
                tl.setLayoutParams(params);
                holder.castTable = tl;
                linearLayoutItemHorizontal.setTag(holder);
            }
            v = linearLayoutItemHorizontal;

            // The tag is read back for both new and recycled cards, so any reused LinearLayout
            // passed in as convertView must carry a CastViewHolder.
            CastViewHolder holder = (CastViewHolder) v.getTag();

            TextView titleView = holder.titleView;
            TextView textView = holder.textView;
            HybridImageView imageView = holder.imageView;
            View moreContainer = holder.moreContainer;
            View lessText = holder.lessText;

            // Each bind starts collapsed: both the expanded container and lessText are hidden,
            // whatever a recycled card showed before.
            if (moreContainer.getVisibility() != View.GONE)
            {
                moreContainer.setVisibility(View.GONE);
            }
            if (lessText.getVisibility() != View.GONE)
            {
                lessText.setVisibility(View.GONE);
            }

            imageView.setRoundedRectImage(true);
            imageView.setDefaultImageResId(R.drawable.go_video_ph);
            imageView.setErrorImageResId(R.drawable.go_video_ph);
            // The default and error resources show the video placeholder while the image loads or
            // if loading fails.
            imageView.setImageUrl(details.program.imageUrl, details.getEngine().remoteManager.defaultImageLoader);

            titleView.setText(details.program.title);
            textView.setText(details.program.description);

            // padding is the cast text padding in pixels, used for every TextView created or
            // restyled below.
            final Resources resources = details.getResources();
            final int padding = resources
                    .getDimensionPixelSize(R.dimen.cc_cast_text_padding);

            LinearLayout castset1 = (LinearLayout) v
                    .findViewById(R.id.castset_1);
            LinearLayout castset2 = (LinearLayout) v
                    .findViewById(R.id.castset_2);
            int maxChildCount1 = castset1.getChildCount();
            int maxChildCount2 = castset2.getChildCount();
            // maxChildCount is the total number of actor slots in the two cast sets; once that
            // many actors are placed, any further actors overflow. For example, 3 slots in
            // castset_1 and 4 in castset_2 give 7.
            int maxChildCount = maxChildCount1 + maxChildCount2;

            LinearLayout rolelayout = (LinearLayout) v
                    .findViewById(R.id.role_layout);
            // roleLayoutCount and remLayoutCount are read before the loop. TextViews appended
            // during this bind are reused only on a later bind of the same recycled card, when
            // getChildCount includes them.
            int roleLayoutCount = rolelayout.getChildCount();

            LinearLayout remlayout = (LinearLayout) v
                    .findViewById(R.id.remaining_layout);
            int remLayoutCount = remlayout.getChildCount();

            // The whole fill-and-hide block runs only when the program has at least one cast
            // entry; with a null or empty cast it is skipped.
            if (details.program.cast != null
                && details.program.cast.size() > 0)
            {
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Four cursors track the next free slot in castset_1, castset_2, remaining_layout
                // and role_layout. After the loop they mark where hiding starts.
                int castset1Index = 0, castset2Index = 0;
                int remainingCount = 0, roleCount = 0;

                // Non-actor credits go to the role layout; actors fill the two
                // cast sets first and then overflow into the remaining layout
                for (int personIndex = 0; personIndex < details.program.cast
                        .size(); personIndex++)
                {
                    // Cast entries are read in list order, so slot order follows cast order. For
                    // example, with 2 slots per cast set and a cast of one non-actor credit and
                    // actors A to E: the credit takes role child 0, A and B fill castset_1, C and
                    // D fill castset_2, and E goes to remaining_layout.
                    Person person = (Person) details.program.cast.get(personIndex);
                    final String type = person.type;
                    final String role = person.role;
                    // Entries with a null or blank type are skipped entirely and take no slot.
                    if (type != null
                        && type.trim().length() > 0)
                    {
                        TextView nameRoleChild = null;
                        String modifiedType = null;

                        if (!type.equalsIgnoreCase("Actor"))
                        {
                            // Existing role_layout children are reused in order. When they run
                            // out, a new TextView is styled in code and appended, with padding on
                            // all sides, white 16sp text, left gravity and the placeholder max
                            // width.
                            if (roleCount < roleLayoutCount)
                            {
                                nameRoleChild = (TextView) rolelayout
                                        .getChildAt(roleCount++);
                                nameRoleChild.setVisibility(View.VISIBLE);
                                nameRoleChild
                                        .setMaxWidth(resources
                                                .getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                            }
                            else
                            {
                                nameRoleChild = new TextView(
                                        details.activity);
                                nameRoleChild.setLayoutParams(layoutParams);
                                nameRoleChild.setPadding(padding,
                                        padding,
                                        padding,
                                        padding);
                                nameRoleChild.setGravity(Gravity.LEFT);
                                nameRoleChild
                                        .setMaxWidth(resources
                                                .getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                nameRoleChild.setTextColor(Color.WHITE);
                                nameRoleChild.setTextSize(
                                        TypedValue.COMPLEX_UNIT_SP,
                                        16);
                                rolelayout.addView(nameRoleChild);
                                roleCount++;
                            }

                            // A credit's label is its capitalized type in bold, over the person's
                            // name in small centred text.
                            modifiedType = AppUtils.capitalize(type);
                            // Html.fromHtml(String) is deprecated from API 24, so newer devices
                            // pass FROM_HTML_MODE_LEGACY. Every branch in this loop builds the
                            // same kind of label this way.
                            if (Build.VERSION.SDK_INT < 24)
                            {
                                nameRoleChild
                                        .setText(Html.fromHtml("<b>"
                                                               + modifiedType
                                                               + "</b><br /><center><small>"
                                                               + person.name
                                                               + "</small></center>"));
                            }
                            else
                            {
                                nameRoleChild
                                        .setText(Html.fromHtml(
                                                "<b>"
                                                               + modifiedType
                                                               + "</b><br /><center><small>"
                                                               + person.name
                                                               + "</small></center>",
                                                Html.FROM_HTML_MODE_LEGACY));
                            }
                        }
                        else if (!type.equalsIgnoreCase("Actor")
                                 && (role == null || role.trim().length() == 0)
                                 || castset1Index + castset2Index >= maxChildCount)
                        {
                            // Every non-actor type took the first branch, so only actors reach
                            // here, and they arrive once castset1Index plus castset2Index has
                            // reached maxChildCount. This check therefore holds for each such
                            // actor. With 3 and 4 slots, the eighth actor is the first one placed
                            // in remaining_layout.
                            if (type.equalsIgnoreCase("Actor")
                                || (role != null && role.trim().length() != 0))
                            {
                                // Remaining-layout children are reused first; extra TextViews are
                                // appended with padding on all sides except the right.
                                if (remainingCount < remLayoutCount)
                                {
                                    nameRoleChild = (TextView) remlayout
                                            .getChildAt(remainingCount++);
                                    nameRoleChild
                                            .setMaxWidth(resources
                                                    .getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                    nameRoleChild
                                            .setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    nameRoleChild = new TextView(
                                            details.getActivity());
                                    nameRoleChild.setLayoutParams(layoutParams);
                                    nameRoleChild.setPadding(padding,
                                            padding,
                                            0,
                                            padding);
                                    nameRoleChild.setGravity(Gravity.LEFT);
                                    nameRoleChild
                                            .setMaxWidth(resources
                                                    .getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                    nameRoleChild.setTextColor(Color.WHITE);
                                    nameRoleChild.setTextSize(
                                            TypedValue.COMPLEX_UNIT_SP,
                                            16);
                                    remlayout.addView(nameRoleChild);
                                    remainingCount++;
                                }

                                // Overflow actors are labelled with their capitalized role over
                                // the name, and no compound drawable is set for them here.
                                modifiedType = AppUtils.capitalize(role);
                                if (Build.VERSION.SDK_INT < 24)
                                {
                                    nameRoleChild
                                            .setText(Html.fromHtml("<b>"
                                                                   + modifiedType
                                                                   + "</b><br /><center><small>"
                                                                   + person.name
                                                                   + "</small></center>"));
                                }
                                else
                                {
                                    nameRoleChild
                                            .setText(Html.fromHtml(
                                                    "<b>"
                                                                   + modifiedType
                                                                   + "</b><br /><center><small>"
                                                                   + person.name
                                                                   + "</small></center>",
                                                    Html.FROM_HTML_MODE_LEGACY));
                                }
                            }
                        }
                        else
                        {
                            // castset_1 fills first and castset_2 takes over once castset_1 is
                            // full. This branch runs only while the combined count is below
                            // maxChildCount, so one of the two has a free slot.
                            if (castset1Index < maxChildCount1)
                            {
                                nameRoleChild = (TextView) castset1
                                        .getChildAt(castset1Index++);
                            }
                            else if (castset2Index < maxChildCount2)
                            {
                                nameRoleChild = (TextView) castset2
                                        .getChildAt(castset2Index++);
                            }

                            if (nameRoleChild != null)
                            {
                                // Reused slots are made visible again, since an earlier bind may
                                // have hidden them.
                                nameRoleChild.setVisibility(View.VISIBLE);
                                nameRoleChild
                                        .setMaxWidth(resources
                                                .getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));

                                modifiedType = AppUtils.capitalize(role);
                                if (Build.VERSION.SDK_INT < 24)
                                {
                                    nameRoleChild
                                            .setText(Html.fromHtml("<b>"
                                                                   + modifiedType
                                                                   + "</b><br /><center><small>"
                                                                   + person.name
                                                                   + "</small></center>"));
                                }
                                else
                                {
                                    nameRoleChild
                                            .setText(Html.fromHtml(
                                                    "<b>"
                                                                   + modifiedType
                                                                   + "</b><br /><center><small>"
                                                                   + person.name
                                                                   + "</small></center>",
                                                    Html.FROM_HTML_MODE_LEGACY));
                                }
                                // Actors in the cast sets get padding without a right edge and the
                                // cast photo placeholder drawn above the text.
                                nameRoleChild
                                        .setPadding(padding,
                                                padding,
                                                0,
                                                padding);
                                nameRoleChild
                                        .setCompoundDrawablePadding(padding);
                                nameRoleChild
                                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                                R.drawable.cc_cast_photo_placeholder,
                                                0,
                                                0);
                            }
                        }
                    }
                }

                // Slots past each cursor are hidden so a recycled card does not show people from
                // an earlier program. They are hidden rather than removed, so later binds can
                // reuse them.
                if (castset1Index < castset1.getChildCount())
                {
                    for (int i = castset1Index; i < castset1.getChildCount(); i++)
                    {
                        castset1.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                if (castset2Index < castset2.getChildCount())
                {
                    for (int i = castset2Index; i < castset2.getChildCount(); i++)
                    {
                        castset2.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                if (remainingCount < remlayout.getChildCount())
                {
                    for (int i = remainingCount; i < remlayout.getChildCount(); i++)
                    {
                        remlayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                if (roleCount < rolelayout.getChildCount())
                {
                    for (int i = roleCount; i < rolelayout.getChildCount(); i++)
                    {
                        rolelayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            // New listeners are attached on every bind so they refer to this card's holder:
            // lessText expands the card and moreContainer collapses it.
            lessText.setOnClickListener(new ShowMoreClickListener(this,
                    holder));
            moreContainer.setOnClickListener(new ShowLessClickListener(this,
                    holder));
        }
        else
        {
            // For any state other than DATA, a new inline message view is inflated without reusing
            // convertView. It shows the placeholder image and the vod_view_no_info text.
            v = details.activity
                    .getLayoutInflater()
                    .inflate(R.layout.inline_message,
                            parent,
                            false);
            v.findViewById(R.id.image)
                    .setBackgroundResource(R.drawable.go_video_ph);
            ((TextView) v.findViewById(R.id.inline_text))
                    .setText(R.string.vod_view_no_info);
        }
        return v;
    }

    /**
     * One view type covers both the content card and the inline message view.
     */
    @Override
    public final int getViewTypeCount()
    {
        return 1;
    }
}
