/*
 * Supplies list rows for a channel details screen from the state held by a ChannelDetails object.
 * In DATA mode it shows one program card per program, in RECORDING mode one card for the current
 * program, and otherwise a single inline message. Each card shows the title, an episode subtitle,
 * text, a thumbnail and a cast section. The cast is split among two fixed rows of actor slots, a
 * growing list of other credits and a growing overflow list for extra actors. Cards are recycled
 * through a ChannelDetailsViewHolder kept in the view's tag, and expand and collapse listeners are
 * attached on every binding. The static getDisplayString turns program times in seconds into a
 * "when and where" phrase, using the current time and the channel the TV is tuned to.
 */
package com.ixdario.philipstvapp.tvguide;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Person;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.JsonNotificationService;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.Scroller;

final class ChannelDetailsAdapter extends BaseAdapter {
    /**
     * Shared screen state: the adapter keeps no copy and reads mode, programs, currentProgram and
     * the selections on every call, so its rows follow whatever these fields hold at that moment.
     */
    final ChannelDetails channelDetails;

    ChannelDetailsAdapter(final ChannelDetails channelDetails) {
        this.channelDetails = channelDetails;
    }

    /**
     * Builds the "when and where" text for a program. All times are in seconds.
     */
    static String getDisplayString(ChannelDetailsAdapter adapter, long startTime, long endTime, long currentTime) {
        String displayString;
        // With no selected channel the result is empty; otherwise each phrase below includes the
        // channel name, or an empty name when the channel has none.
        if (adapter.channelDetails.selectedChannel == null) {
            displayString = "";
        } else {
            String channelName = "";
            if (adapter.channelDetails.selectedChannel.getName() != null) {
                channelName = adapter.channelDetails.selectedChannel.getName();
            }
            // Times arrive in seconds and are scaled to milliseconds for the AppUtils formatters.
            String startTimeString = AppUtils.formatTime(1000L * startTime);
            String endTimeString = AppUtils.formatTime(1000L * endTime);
            String currentTimeString = AppUtils.formatTime(1000L * currentTime);
            // Debug text; it is not logged
            new StringBuilder("getDisplayString() called, mSelectedprogram: ").append(adapter.channelDetails.selectedProgram.title)
                    .append("progStartTimeString:").append(startTimeString).append(" ,progEndTimeString:").append(endTimeString)
                    .append(" ,currentTimeString:").append(currentTimeString);
            Resources resources = adapter.channelDetails.getActivity().getResources();
            // Airing now means start inclusive and end exclusive, so a program whose end equals
            // currentTime counts as finished and falls through to the empty result.
            if (currentTime < endTime && currentTime >= startTime) {
                String channelId = adapter.channelDetails.selectedChannel.getId();
                String currentChannelId;
                AppDevice device = adapter.channelDetails.getEngine().selectedDevice;
                // The tuned channel id comes from the selected device's JSON notification
                // capability; with no device, no such capability or no known id it stays empty.
                Object notifier = device != null ? device.getCapability(ServiceType.JSON_NOTIFICATION) : null;
                if (notifier instanceof JsonNotificationService
                        && ((JsonNotificationService) notifier).currentChannelId != null) {
                    currentChannelId = ((JsonNotificationService) notifier).currentChannelId;
                } else {
                    currentChannelId = "";
                }
                // When both ids are known, a case-insensitive match picks the on-TV wording and
                // any other id picks the plain now-playing wording.
                if (channelId != null && !channelId.isEmpty() && !currentChannelId.isEmpty()) {
                    return currentChannelId.equalsIgnoreCase(channelId)
                            ? String.format(resources.getString(R.string.watch_action_now_playing_tv), channelName)
                            : String.format(resources.getString(R.string.watch_action_now_playing), channelName);
                }
                // Without a tuned id only the plain wording is used; a channel with a null or
                // empty id falls through to the empty result.
                if (channelId != null && !channelId.isEmpty()) {
                    return String.format(resources.getString(R.string.watch_action_now_playing), channelName);
                }
            } else if (startTime > currentTime) {
                // Under an hour ahead gives whole minutes, truncated: a start 1500 seconds ahead
                // formats as 25.
                if (startTime - currentTime < 3600L) {
                    return String.format(resources.getString(R.string.watch_action_playing_mins),
                            (startTime - currentTime) / 60L) + " " + channelName;
                }
                // More than an hour ahead but before the end of the current day (day start plus
                // 86400 seconds) picks a part-of-day wording from the start hour. A start exactly
                // 3600 seconds ahead matches neither this branch nor the minute branch and is
                // handled by the checks below.
                if (startTime - currentTime > 3600L && startTime < AppUtils.getDayStartSeconds(1000L * currentTime) + 86400L) {
                    // The hour is the first field of the HH:mm:ss text, so a start at 18:30:00
                    // gives 18 and the tonight wording.
                    int hour = Integer.parseInt(AppUtils.formatDate(1000L * startTime, "HH:mm:ss").split(":")[0]);
                    // Hours 0 to 11 give morning, 12 to 16 afternoon, and 17 to 23 tonight.
                    if (hour < 12) {
                        return String.format(resources.getString(R.string.watch_action_morning), channelName);
                    }
                    if (hour >= 12 && hour < 17) {
                        return String.format(resources.getString(R.string.watch_action_afternoon), channelName);
                    }
                    return String.format(resources.getString(R.string.watch_action_tonight), channelName);
                }
                // This window runs from day start plus 86400 up to, but not including, day start
                // plus 172800 seconds, which is the next calendar day.
                if (startTime >= AppUtils.getDayStartSeconds(1000L * currentTime) + 86400L
                        && startTime < AppUtils.getDayStartSeconds(1000L * currentTime) + 172800L) {
                    return String.format(resources.getString(R.string.watch_action_tomorrow), channelName);
                }
                // Starts within seven days of today's start (604800 seconds) show the weekday text
                // from formatDay; later starts show the full yyyy-MM-dd HH:mm date. Both are
                // followed by " on " and the channel name.
                return startTime < AppUtils.getDayStartSeconds(1000L * currentTime) + 604800L
                        ? AppUtils.formatDay(adapter.channelDetails.getActivity(), 1000L * startTime) + " on " + channelName
                        : AppUtils.formatDate(1000L * startTime, "yyyy-MM-dd HH:mm") + " on " + channelName;
            }
            // Programs that have already ended, and airing programs whose channel has no id, end
            // here.
            displayString = "";
        }
        return displayString;
    }

    @Override
    public final int getCount() {
        // A null mode shows nothing; every mode other than DATA shows exactly one row, either the
        // message or the recording card that getView builds.
        if (channelDetails.mode == null) {
            return 0;
        } else if (channelDetails.mode != ChannelDetailsMode.DATA) {
            return 1;
        } else if (channelDetails.programs == null) {
            return 0;
        } else {
            return channelDetails.programs.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // Only DATA and RECORDING have backing objects; message rows return null.
        if (channelDetails.mode == ChannelDetailsMode.DATA) {
            if (channelDetails.programs == null) {
                return null;
            } else {
                return channelDetails.programs.get(position);
            }
        } else if (channelDetails.mode == ChannelDetailsMode.RECORDING) {
            return channelDetails.currentProgram;
        } else {
            return null;
        }
    }

    /**
     * Binds one row. Every row reports the same view type, so convertView may be any earlier row:
     * the message path ignores it and inflates anew, while the card path reuses it only if it is a
     * LinearLayout.
     */
    @Override
    public final View getView(final int n, View view, final ViewGroup viewGroup) {
        final Resources resources = channelDetails.getResources();
        // The message path covers every mode except DATA, plus RECORDING when there is no current
        // program.
        if (channelDetails.mode != ChannelDetailsMode.DATA && (channelDetails.mode != ChannelDetailsMode.RECORDING || channelDetails.currentProgram == null)) {
            view = channelDetails.getActivity().getLayoutInflater().inflate(R.layout.inline_message, viewGroup, false);
            // A selected recording with status 0 swaps the generic message text for the
            // manual-recording text.
            if (channelDetails.selectedRecording != null && channelDetails.selectedRecording.status == 0) {
                final TextView textView = (TextView)view.findViewById(R.id.inline_text_manualrecording);
                ((TextView)view.findViewById(R.id.inline_text)).setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
            ((ImageView)view.findViewById(R.id.image)).setImageDrawable(AppUtils.getDrawable(channelDetails.getResources(), R.drawable.cc_program_default_drawable));
            return view;
        } else {
            ProgramInfo programInfo;
            // In RECORDING mode the card shows currentProgram, which the test above guarantees is
            // not null.
            if (channelDetails.mode == ChannelDetailsMode.DATA) {
                programInfo = (ProgramInfo)this.getItem(n);
            } else {
                programInfo = channelDetails.currentProgram;
            }
            LinearLayout tag;
            if (view instanceof LinearLayout) {
                tag = (LinearLayout)view;
            } else {
                tag = null;
            }
            // On first use the card is inflated and its child views are cached in a holder stored
            // as the tag, so later bindings skip the lookups.
            if (tag == null) {
                tag = (LinearLayout)channelDetails.getActivity().getLayoutInflater().inflate(R.layout.content_card, viewGroup, false);
                final ChannelDetailsViewHolder tag2 = new ChannelDetailsViewHolder();
                tag2.titleView = (TextView)tag.findViewById(R.id.title);
                tag2.subtitleView = (TextView)tag.findViewById(R.id.cc_subtitle);
                tag2.timeView = (TextView)tag.findViewById(R.id.text);
                tag2.logoView = (HybridImageView)tag.findViewById(R.id.cc_image);
                tag2.scroller = (Scroller)tag.findViewById(R.id.scrollerView);
                tag2.headerView = tag.findViewById(R.id.scroll_child);
                tag2.footerView = tag.findViewById(R.id.morecontainer);
                tag2.loadingView = tag.findViewById(R.id.lesstext);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                final TableLayout tableLayout = new TableLayout(channelDetails.getActivity());
                tableLayout.setLayoutParams(layoutParams);
                tag2.tableView = tableLayout;
                tag.setTag(tag2);
            }
            final ChannelDetailsViewHolder channelDetailsViewHolder = (ChannelDetailsViewHolder)tag.getTag();
            final TextView titleView = channelDetailsViewHolder.titleView;
            final TextView subtitleView = channelDetailsViewHolder.subtitleView;
            final TextView timeView = channelDetailsViewHolder.timeView;
            final HybridImageView logoView = channelDetailsViewHolder.logoView;
            final View footerView = channelDetailsViewHolder.footerView;
            final View loadingView = channelDetailsViewHolder.loadingView;
            // Each binding starts with both expand-related views hidden, so a recycled card does
            // not keep the expanded state of a previous program.
            if (footerView.getVisibility() != View.GONE) {
                footerView.setVisibility(View.GONE);
            }
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            logoView.setRoundedRectImage(true);
            logoView.setDefaultImageResId(R.drawable.go_video_ph);
            logoView.setErrorImageResId(R.drawable.go_video_ph);
            // The image first gets a null URL with placeholder and error drawables; the program's
            // thumbnail URL is set only after the text is filled.
            logoView.setImageUrl(null, channelDetails.getEngine().remoteManager.defaultImageLoader);
            if (programInfo != null) {
                titleView.setText(programInfo.title);
                // The subtitle is "<episode word> 3, Name" when both number and name exist, the
                // episode word and number alone, the name alone, or empty. The episode word comes
                // from cxc_episode.
                if (programInfo.episodeNumber != null && programInfo.episodeNumber.length() > 0) {
                    if (programInfo.episodeName != null && programInfo.episodeName.length() > 0) {
                        subtitleView.setText(resources.getString(R.string.cxc_episode) + " " + programInfo.episodeNumber + ", " + programInfo.episodeName);
                    } else {
                        subtitleView.setText(resources.getString(R.string.cxc_episode) + " " + programInfo.episodeNumber);
                    }
                } else if (programInfo.episodeName != null && programInfo.episodeName.length() > 0) {
                    subtitleView.setText(programInfo.episodeName);
                } else {
                    subtitleView.setText("");
                }
                timeView.setText(programInfo.text);
                final int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.cc_cast_text_padding);
                // The cast uses four containers. castset_1 and castset_2 hold the actor slots
                // defined in the layout, role_layout lists other credits, and remaining_layout
                // lists actors beyond the slots. Only the last two gain TextViews when they run
                // out of children.
                final LinearLayout linearLayout = (LinearLayout)tag.findViewById(R.id.castset_1);
                final LinearLayout linearLayout2 = (LinearLayout)tag.findViewById(R.id.castset_2);
                final TextView textView2 = (TextView)tag.findViewById(R.id.cast_title);
                final int childCount = linearLayout.getChildCount();
                final int childCount2 = linearLayout2.getChildCount();
                final LinearLayout linearLayout3 = (LinearLayout)tag.findViewById(R.id.role_layout);
                final int childCount3 = linearLayout3.getChildCount();
                final LinearLayout linearLayout4 = (LinearLayout)tag.findViewById(R.id.remaining_layout);
                final int childCount4 = linearLayout4.getChildCount();
                // With no persons, every child of all four containers is hidden.
                if (programInfo.persons == null || programInfo.persons.isEmpty()) {
                    if (programInfo.persons == null || programInfo.persons.size() == 0) {
                        for (int i = 0; i < childCount; ++i) {
                            linearLayout.getChildAt(i).setVisibility(View.GONE);
                        }
                        for (int j = 0; j < childCount2; ++j) {
                            linearLayout2.getChildAt(j).setVisibility(View.GONE);
                        }
                        for (int k = 0; k < childCount3; ++k) {
                            linearLayout3.getChildAt(k).setVisibility(View.GONE);
                        }
                        for (int l = 0; l < childCount4; ++l) {
                            linearLayout4.getChildAt(l).setVisibility(View.GONE);
                        }
                    }
                } else {
                    final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    // n2 and n4 count the used children of the role and remaining lists, n9 and
                    // n10 the used slots in the two cast rows; n5 is the total number of actor
                    // slots.
                    int n2 = 0;
                    int n4 = 0;
                    final int n5 = childCount + childCount2;
                    int i = 0;
                    int n9 = 0;
                    int n10 = 0;
                    // Persons are handled in list order, so the earliest actors take the cast
                    // slots.
                    while (i < programInfo.persons.size()) {
                        final Person person = (Person)programInfo.persons.get(i);
                        final String type = person.type;
                        final String role = person.role;
                        // Persons with a null or blank type are skipped and take no view.
                        if (type != null && type.trim().length() > 0) {
                            if (!type.equalsIgnoreCase("Actor")) {
                                // Non-actor credits go to the role list
                                TextView textView4;
                                // An existing child is reused before a new one is created; it may
                                // have been added by an earlier binding of this recycled card.
                                if (n2 < childCount3) {
                                    textView4 = (TextView)linearLayout3.getChildAt(n2);
                                    textView4.setVisibility(View.VISIBLE);
                                    ++n2;
                                    textView4.setMaxWidth(resources.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                } else {
                                    textView4 = new TextView(channelDetails.getActivity());
                                    textView4.setLayoutParams((ViewGroup.LayoutParams)layoutParams2);
                                    textView4.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
                                    // Gravity 3 is LEFT, color -1 is opaque white, and unit 2 sets
                                    // the size in scaled pixels.
                                    textView4.setGravity(3);
                                    textView4.setMaxWidth(resources.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                    textView4.setTextColor(-1);
                                    textView4.setTextSize(2, 16.0f);
                                    linearLayout3.addView((View)textView4);
                                    ++n2;
                                }
                                final String h2 = AppUtils.capitalize(type);
                                // Below API 24 the one-argument fromHtml is used; from 24 on, the
                                // flags overload is used with 0, the legacy mode. The label is the
                                // capitalized type in bold above the name in small text.
                                if (Build.VERSION.SDK_INT < 24) {
                                    textView4.setText(Html.fromHtml("<b>" + h2 + "</b><br /><center><small>" + person.name + "</small></center>"));
                                } else {
                                    textView4.setText(Html.fromHtml("<b>" + h2 + "</b><br /><center><small>" + person.name + "</small></center>", 0));
                                }
                            } else if (!type.equalsIgnoreCase("Actor") && (role == null || role.trim().length() == 0) || n9 + n10 >= n5) {
                                // Actors that no longer fit in the cast slots go to the remaining list
                                if (type.equalsIgnoreCase("Actor") || role != null && role.trim().length() != 0) {
                                    TextView textView5;
                                    if (n4 < childCount4) {
                                        textView5 = (TextView)linearLayout4.getChildAt(n4);
                                        textView5.setMaxWidth(resources.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                        textView5.setVisibility(View.VISIBLE);
                                        ++n4;
                                    } else {
                                        textView5 = new TextView(channelDetails.getActivity());
                                        textView5.setLayoutParams((ViewGroup.LayoutParams)layoutParams2);
                                        // Unlike credit entries, overflow entries get no right
                                        // padding.
                                        textView5.setPadding(dimensionPixelSize, dimensionPixelSize, 0, dimensionPixelSize);
                                        textView5.setGravity(3);
                                        textView5.setMaxWidth(resources.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                        textView5.setTextColor(-1);
                                        textView5.setTextSize(2, 16.0f);
                                        linearLayout4.addView((View)textView5);
                                        ++n4;
                                    }
                                    final String h3 = AppUtils.capitalize(role);
                                    if (Build.VERSION.SDK_INT < 24) {
                                        textView5.setText(Html.fromHtml("<b>" + h3 + "</b><br /><center><small>" + person.name + "</small></center>"));
                                    } else {
                                        textView5.setText(Html.fromHtml("<b>" + h3 + "</b><br /><center><small>" + person.name + "</small></center>", 0));
                                    }
                                }
                            } else {
                                TextView textView3;
                                // Actors fill castset_1 first, then castset_2, then stop getting
                                // slots.
                                if (n9 < childCount) {
                                    textView3 = (TextView)linearLayout.getChildAt(n9);
                                    ++n9;
                                } else if (n10 < childCount2) {
                                    textView3 = (TextView)linearLayout2.getChildAt(n10);
                                    ++n10;
                                } else {
                                    textView3 = null;
                                }
                                if (textView3 != null) {
                                    textView3.setVisibility(View.VISIBLE);
                                    textView3.setMaxWidth(resources.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                    final String h = AppUtils.capitalize(role);
                                    if (Build.VERSION.SDK_INT < 24) {
                                        textView3.setText(Html.fromHtml("<b>" + h + "</b><br /><center><small>" + person.name + "</small></center>"));
                                    } else {
                                        textView3.setText(Html.fromHtml("<b>" + h + "</b><br /><center><small>" + person.name + "</small></center>", 0));
                                    }
                                    // Slot entries are labelled by role and get the placeholder
                                    // photo drawn above the text, since it is passed in the top
                                    // position of the compound drawables.
                                    textView3.setPadding(dimensionPixelSize, dimensionPixelSize, 0, dimensionPixelSize);
                                    textView3.setCompoundDrawablePadding(dimensionPixelSize);
                                    textView3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cc_cast_photo_placeholder, 0, 0);
                                }
                            }
                        }
                        ++i;
                    }
                    // The cast heading shows only when at least one actor slot was filled;
                    // overflow actors and other credits don't count.
                    if (n9 + n10 > 0) {
                        textView2.setVisibility(View.VISIBLE);
                    } else {
                        textView2.setVisibility(View.GONE);
                    }
                    // Every child past the last one used in each container is hidden. These checks
                    // read the live child count, so children added in this or earlier bindings
                    // stay in the recycled card and are hidden rather than removed.
                    if (n9 < linearLayout.getChildCount()) {
                        while (n9 < linearLayout.getChildCount()) {
                            linearLayout.getChildAt(n9).setVisibility(View.GONE);
                            ++n9;
                        }
                    }
                    if (n10 < linearLayout2.getChildCount()) {
                        while (n10 < linearLayout2.getChildCount()) {
                            linearLayout2.getChildAt(n10).setVisibility(View.GONE);
                            ++n10;
                        }
                    }
                    if (n4 < linearLayout4.getChildCount()) {
                        while (n4 < linearLayout4.getChildCount()) {
                            linearLayout4.getChildAt(n4).setVisibility(View.GONE);
                            ++n4;
                        }
                    }
                    if (n2 < linearLayout3.getChildCount()) {
                        while (n2 < linearLayout3.getChildCount()) {
                            linearLayout3.getChildAt(n2).setVisibility(View.GONE);
                            ++n2;
                        }
                    }
                }
                // With neither an episode name nor text, the subtitle set above is replaced by the
                // synopsis string built from the title, even when an episode number was shown.
                if ((programInfo.episodeName == null || programInfo.episodeName.length() == 0) && (programInfo.text == null || programInfo.text.length() == 0)) {
                    subtitleView.setText(String.format(channelDetails.getResources().getString(R.string.content_card_synopsis_formulated), new Object[]{programInfo.title}));
                }
                logoView.setImageUrl((channelDetails.epgManager != null) ? channelDetails.epgManager.getThumbnailUrl(programInfo.programId) : "", channelDetails.getEngine().remoteManager.defaultImageLoader);
            } else if (channelDetails.mode == ChannelDetailsMode.RECORDING) {
                titleView.setText(resources.getString(R.string.recordings_manual));
            }
            // The listeners are replaced on every binding so they act on this card's holder: the
            // loading view opens the footer and the footer closes it again.
            channelDetailsViewHolder.loadingView.setOnClickListener((View.OnClickListener)new ExpandClickListener(this, channelDetailsViewHolder));
            channelDetailsViewHolder.footerView.setOnClickListener((View.OnClickListener)new CollapseClickListener(this, channelDetailsViewHolder));
            return tag;
        }
    }

    /**
     * Message rows and cards share this one view type.
     */
    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public final long getItemId(int n) {
        return 0;
    }

    @Override
    public final int getItemViewType(int n) {
        return 0;
    }
}
