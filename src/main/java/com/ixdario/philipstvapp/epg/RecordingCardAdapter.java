/*
 * Single-row adapter that renders the details card for the recording held by RecordingDetails. It
 * inflates a content card once and keeps its views in a CardViewHolder. On every getView call it
 * fills in the title, episode subtitle, description, cast and thumbnail. getDisplayString
 * separately builds a when-and-where label from start, end and current times. All data is read
 * from fields of the shared RecordingDetails, so those fields must be set before the list asks for
 * a view.
 */
package com.ixdario.philipstvapp.epg;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.DeviceInfo;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.Scroller;

final class RecordingCardAdapter extends BaseAdapter {
   /**
    * Owning screen; supplies the channel, recordingInfo, selectedProgram, activity, engine and
    * image manager to both display methods.
    */
   final RecordingDetails details;

   RecordingCardAdapter(RecordingDetails details) {
      super();
      this.details = details;
   }

   // Times are in seconds.
   final String getDisplayString(long startTime, long endTime, long currentTime) {
      // Returns empty in three cases: there is no channel, the program has ended, or it is airing
      // but its channel id is null or empty. Otherwise the label depends on timing: airing gives
      // now playing; less than an hour away gives minutes; later today gives morning, afternoon or
      // tonight; then tomorrow, a weekday name within a week, or a full date.
      String result;
      if(this.details.channel == null) {
         result = "";
      } else {
         String channelName = "";
         if(this.details.channel.getName() != null) {
            channelName = this.details.channel.getName();
         }

         // AppUtils works in milliseconds, hence the factor of 1000.
         String startTimeString = AppUtils.formatTime(1000L * startTime);
         String endTimeString = AppUtils.formatTime(1000L * endTime);
         String currentTimeString = AppUtils.formatTime(1000L * currentTime);
         new StringBuilder("getDisplayString() called, mRecordingInfo: ").append(this.details.recordingInfo.title)
               .append("progStartTimeString:").append(startTimeString).append(" ,progEndTimeString:").append(endTimeString)
               .append(" ,currentTimeString:").append(currentTimeString);
         Resources resources = this.details.activity.getResources();
         // Airing means start <= current < end, so the end second itself already counts as
         // finished.
         if(currentTime < endTime && currentTime >= startTime) {
            Channel2 currentChannel = null;
            // The TV's current channel is reached through selectedDevice.settings.credentials; a
            // null at any link leaves its id as the empty string.
            AppDevice device = this.details.getEngine().selectedDevice;
            DeviceInfo tvState = null;
            if(device != null) {
               tvState = device.settings;
            }

            if(tvState != null) {
               currentChannel = tvState.credentials;
            }

            String channelId = this.details.channel.getId();
            String currentChannelId;
            if(currentChannel != null) {
               currentChannelId = currentChannel.getId();
            } else {
               currentChannelId = "";
            }

            // When both ids are known, a case-insensitive match picks the now-playing-on-TV string
            // and a mismatch picks the plain one. When the current channel is unknown, the plain
            // string is used.
            if(channelId != null && !channelId.isEmpty() && !currentChannelId.isEmpty()) {
               return currentChannelId.equalsIgnoreCase(channelId)
                     ? String.format(resources.getString(R.string.watch_action_now_playing_tv), channelName)
                     : String.format(resources.getString(R.string.watch_action_now_playing), channelName);
            }

            if(channelId != null && !channelId.isEmpty()) {
               return String.format(resources.getString(R.string.watch_action_now_playing), channelName);
            }
         } else if(startTime > currentTime) {
            // Minutes are truncated, e.g. a start 1500 s away gives 1500 / 60 = 25, followed by a
            // space and the channel name.
            if(startTime - currentTime < 3600L) {
               return String.format(resources.getString(R.string.watch_action_playing_mins),
                     Long.valueOf((startTime - currentTime) / 60L)) + " " + channelName;
            }

            // Later today means more than an hour away and before the day start of now plus 86400
            // s. The hour is read from the HH field of the formatted start: below 12 is morning,
            // 12 to 16 is afternoon, and 17 onward is tonight.
            if(startTime - currentTime > 3600L && startTime < AppUtils.getDayStartSeconds(1000L * currentTime) + 86400L) {
               int hour = Integer.parseInt(AppUtils.formatDate(1000L * startTime, "HH:mm:ss").split(":")[0]);
               if(hour < 12) {
                  return String.format(resources.getString(R.string.watch_action_morning), channelName);
               }

               if(hour >= 12 && hour < 17) {
                  return String.format(resources.getString(R.string.watch_action_afternoon), channelName);
               }

               return String.format(resources.getString(R.string.watch_action_tonight), channelName);
            }

            // Tomorrow covers the day start plus 86400 s up to, but not including, plus 172800 s.
            if(startTime >= AppUtils.getDayStartSeconds(1000L * currentTime) + 86400L
                  && startTime < AppUtils.getDayStartSeconds(1000L * currentTime) + 172800L) {
               return String.format(resources.getString(R.string.watch_action_tomorrow), channelName);
            }

            // Within 604800 s (seven days) of today's start, the label is a day name from
            // AppUtils.formatDay plus " on " and the channel; anything later gets a yyyy-MM-dd
            // HH:mm date.
            return startTime < AppUtils.getDayStartSeconds(1000L * currentTime) + 604800L
                  ? AppUtils.formatDay(this.details.getActivity(), 1000L * startTime) + " on " + channelName
                  : AppUtils.formatDate(1000L * startTime, "yyyy-MM-dd HH:mm") + " on " + channelName;
         }

         result = "";
      }

      return result;
   }

   /**
    * The list always has exactly one row, and getItem returns the selected program for any
    * position.
    */
   public final int getCount() {
      return 1;
   }

   public final Object getItem(int i) {
      return this.details.selectedProgram;
   }

   public final long getItemId(int i) {
      return 0L;
   }

   public final int getItemViewType(int position) {
      return 0;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout defaultView = null;
      Resources rs = this.details.getResources();
      // A recycled row is reused only if it is a LinearLayout; anything else, including null,
      // leads to a fresh inflation.
      if(convertView instanceof LinearLayout) {
         defaultView = (LinearLayout)convertView;
      }

      // On first inflation, every child is looked up once and the holder is stored as the view's
      // tag; every bind then reads it back through getTag below.
      if(defaultView == null) {
         defaultView = (LinearLayout)this.details.activity.getLayoutInflater().inflate(R.layout.content_card, parent, false);
         CardViewHolder holder = new CardViewHolder();
         holder.titleView = (TextView)defaultView.findViewById(R.id.title);
         holder.subtitleView = (TextView)defaultView.findViewById(R.id.cc_subtitle);
         holder.bodyText = (TextView)defaultView.findViewById(R.id.text);
         holder.imageView = (HybridImageView)defaultView.findViewById(R.id.cc_image);
         holder.scroller = (Scroller)defaultView.findViewById(R.id.scrollerView);
         holder.scrollChild = defaultView.findViewById(R.id.scroll_child);
         holder.moreContainer = defaultView.findViewById(R.id.morecontainer);
         holder.lessContainer = defaultView.findViewById(R.id.lesstext);
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
         TableLayout layout = new TableLayout(this.details.activity);
         layout.setLayoutParams(layoutParams);
         defaultView.setTag(holder);
      }

      CardViewHolder holder = (CardViewHolder)defaultView.getTag();
      TextView titleView = holder.titleView;
      TextView subtitleView = holder.subtitleView;
      TextView bodyText = holder.bodyText;
      HybridImageView imageView = holder.imageView;
      View moreContainer = holder.moreContainer;
      View lessContainer = holder.lessContainer;
      // Every bind first hides both text containers (8 is View.GONE) before the expand and
      // collapse listeners are attached at the end.
      if(moreContainer.getVisibility() != 8) {
         moreContainer.setVisibility(8);
      }

      if(lessContainer.getVisibility() != 8) {
         lessContainer.setVisibility(8);
      }

      // The image starts with placeholder and error drawables and a null URL; the real URL is set
      // near the end of getView.
      imageView.setRoundedRectImage(true);
      imageView.setDefaultImageResId(R.drawable.go_video_ph);
      imageView.setErrorImageResId(R.drawable.go_video_ph);
      imageView.setImageUrl(null, RecordingScheduler.getRequestQueue());
      // Title fallback order: the recording title, then the episode title when the title is empty
      // or the text "null", then the name of the channel matching recordingInfo.channelId on the
      // selected device's TV data manager.
      String title = this.details.recordingInfo.title;
      if(TextUtils.isEmpty(title) || title.trim().equals("null")) {
         title = this.details.recordingInfo.episodeTitle;
      }

      if(title == null || title.isEmpty() || title.equalsIgnoreCase("null")) {
         AppDevice _device = this.details.getEngine().selectedDevice;
         if(_device != null) {
            TvDataManager _tvData = (TvDataManager)_device.getCapability(ServiceType.TV_DATA_MANAGER);
            Channel2 _channel = _tvData.getChannelForId(this.details.recordingInfo.channelId);
            if(_channel != null) {
               title = _channel.getName();
            }
         }
      }

      // With no usable title, only the manual-recording string is set, and subtitle, description
      // and cast are skipped.
      if(title != null && !title.isEmpty() && !title.equalsIgnoreCase("null")) {
         titleView.setText(title);
         // With a positive episode number the subtitle is "<episode label> N, title" or "<episode
         // label> N", e.g. 3 and "Pilot" give "<episode label> 3, Pilot". Otherwise it is the
         // episode title alone; with neither, setText is not called.
         if(this.details.recordingInfo.episodeNumber > 0) {
            if(this.details.recordingInfo.episodeTitle != null && this.details.recordingInfo.episodeTitle.length() > 0) {
               subtitleView.setText(rs.getString(R.string.cxc_episode) + " " + this.details.recordingInfo.episodeNumber + ", " + this.details.recordingInfo.episodeTitle);
            } else {
               subtitleView.setText(rs.getString(R.string.cxc_episode) + " " + this.details.recordingInfo.episodeNumber);
            }
         } else if(this.details.recordingInfo.episodeTitle != null && this.details.recordingInfo.episodeTitle.length() > 0) {
            subtitleView.setText(this.details.recordingInfo.episodeTitle);
         }

         // The description is set only when it is non-null and not the text "null".
         if(this.details.recordingInfo.description != null && !this.details.recordingInfo.description.equalsIgnoreCase("null")) {
            bodyText.setText(this.details.recordingInfo.description);
         }

         // Four containers from the layout hold reusable TextViews. Their child counts are taken
         // before this bind adds any children, so each slot is reused before a new one is created.
         int castTextPadding = rs.getDimensionPixelSize(R.dimen.cc_cast_text_padding);
         LinearLayout layout3 = (LinearLayout)defaultView.findViewById(R.id.castset_1);
         LinearLayout layout4 = (LinearLayout)defaultView.findViewById(R.id.castset_2);
         int castSet1Count = layout3.getChildCount();
         int castSet2Count = layout4.getChildCount();
         LinearLayout layout5 = (LinearLayout)defaultView.findViewById(R.id.role_layout);
         int roleCount = layout5.getChildCount();
         LinearLayout layout6 = (LinearLayout)defaultView.findViewById(R.id.remaining_layout);
         int remainingCount = layout6.getChildCount();
         if(this.details.selectedProgram != null) {
            ProgramInfo _phContentInfo = this.details.selectedProgram;
            if(_phContentInfo.persons != null && !_phContentInfo.persons.isEmpty()) {
               LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(-1, -2);
               TextView castView;
               int castCount = 0;
               int roleIndex = 0;
               int remainingIndex = 0;
               int castSetOneIndex = 0;
               int castSetTwoIndex = 0;
               // Persons with a null or blank type are skipped. Types other than Actor go to
               // role_layout, labelled with the capitalized type. Actors fill castset_1, then
               // castset_2, then remaining_layout, labelled with the capitalized Person.role.
               for(int index = 0; index < _phContentInfo.persons.size(); ++index) {
                  Person _cast = (Person)_phContentInfo.persons.get(index);
                  String _castRole = _cast.type;
                  String _castname = _cast.role;
                  if(_castRole != null && _castRole.trim().length() > 0) {
                     if(!_castRole.equalsIgnoreCase("Actor")) {
                        // Existing role slots are reused first. Past them, new left-aligned
                        // (gravity 3) 16sp TextViews are appended to role_layout and remain in it
                        // for later binds of this view.
                        if(castCount < roleCount) {
                           castView = (TextView)layout5.getChildAt(castCount);
                           castView.setVisibility(0);
                           castView.setMaxWidth(rs.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                           ++castCount;
                        } else {
                           castView = new TextView(this.details.activity);
                           castView.setLayoutParams(params5);
                           castView.setPadding(castTextPadding, castTextPadding, castTextPadding, castTextPadding);
                           castView.setGravity(3);
                           castView.setMaxWidth(rs.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                           castView.setTextColor(AppUtils.getColor(rs, R.color.cc_cast_name_text));
                           castView.setTextSize(2, 16.0F);
                           layout5.addView(castView);
                           ++castCount;
                        }

                        // The text is HTML: the label in bold, a line break, then the name small
                        // and centered. API 24 and up use the flags overload, where 0 is legacy
                        // mode.
                        String role = AppUtils.capitalize(_castRole);
                        if(Build.VERSION.SDK_INT < 24) {
                           castView.setText(Html.fromHtml("<b>" + role + "</b><br /><center><small>" + _cast.name + "</small></center>"));
                        } else {
                           castView.setText(Html.fromHtml("<b>" + role + "</b><br /><center><small>" + _cast.name + "</small></center>", 0));
                        }
                     } else if(_castRole.equalsIgnoreCase("Actor") || _castname != null && _castname.trim().length() != 0) {
                        // Once both cast sets are full, further actors go to remaining_layout,
                        // which grows as needed. E.g. with 3 slots in each set, the 7th actor is
                        // the first in the remaining list. Only cast-set slots get the photo
                        // placeholder drawable above the text.
                        if(castSetOneIndex + castSetTwoIndex >= castSet1Count + castSet2Count) {
                           if(_castRole.equalsIgnoreCase("Actor") || _castname != null && _castname.trim().length() != 0) {
                              if(remainingIndex < remainingCount) {
                                 castView = (TextView)layout6.getChildAt(remainingIndex);
                                 castView.setMaxWidth(rs.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                 castView.setVisibility(0);
                                 ++remainingIndex;
                              } else {
                                 castView = new TextView(this.details.getActivity());
                                 castView.setLayoutParams(params5);
                                 castView.setPadding(castTextPadding, castTextPadding, 0, castTextPadding);
                                 castView.setGravity(3);
                                 castView.setMaxWidth(rs.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                                 castView.setTextColor(AppUtils.getColor(this.details.getResources(), R.color.cc_cast_name_text));
                                 castView.setTextSize(2, 16.0F);
                                 layout6.addView(castView);
                                 ++remainingIndex;
                              }

                              String role = AppUtils.capitalize(_castname);
                              if(Build.VERSION.SDK_INT < 24) {
                                 castView.setText(Html.fromHtml("<b>" + role + "</b><br /><center><small>" + _cast.name + "</small></center>"));
                              } else {
                                 castView.setText(Html.fromHtml("<b>" + role + "</b><br /><center><small>" + _cast.name + "</small></center>", 0));
                              }
                           }
                        } else {
                           castView = null;
                           if(castSetOneIndex < castSet1Count) {
                              castView = (TextView)layout3.getChildAt(castSetOneIndex);
                              ++castSetOneIndex;
                           } else if(castSetTwoIndex < castSet2Count) {
                              castView = (TextView)layout4.getChildAt(castSetTwoIndex);
                              ++castSetTwoIndex;
                           }

                           if(castView != null) {
                              castView.setVisibility(0);
                              castView.setMaxWidth(rs.getDimensionPixelSize(R.dimen.cc_cast_placeholder_width));
                              String role = AppUtils.capitalize(_castname);
                              if(Build.VERSION.SDK_INT < 24) {
                                 castView.setText(Html.fromHtml("<b>" + role + "</b><br /><center><small>" + _cast.name + "</small></center>"));
                              } else {
                                 castView.setText(Html.fromHtml("<b>" + role + "</b><br /><center><small>" + _cast.name + "</small></center>", 0));
                              }

                              castView.setPadding(castTextPadding, castTextPadding, 0, castTextPadding);
                              castView.setCompoundDrawablePadding(castTextPadding);
                              castView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cc_cast_photo_placeholder, 0, 0);
                           }
                        }
                     }
                  }
               }

               // After the loop, each slot not filled on this bind is hidden in all four
               // containers, including views appended on earlier binds. A card reused for a
               // shorter cast therefore shows none of the earlier entries.
               if(castSetOneIndex < layout3.getChildCount()) {
                  while(castSetOneIndex < layout3.getChildCount()) {
                     layout3.getChildAt(castSetOneIndex).setVisibility(8);
                     ++castSetOneIndex;
                  }
               }

               if(castSetTwoIndex < layout4.getChildCount()) {
                  while(castSetTwoIndex < layout4.getChildCount()) {
                     layout4.getChildAt(castSetTwoIndex).setVisibility(8);
                     ++castSetTwoIndex;
                  }
               }

               if(remainingIndex < layout6.getChildCount()) {
                  while(true) {
                     if(remainingIndex >= layout6.getChildCount()) {
                        break;
                     }

                     layout6.getChildAt(remainingIndex).setVisibility(8);
                     ++remainingIndex;
                  }
               }

               if(castCount < layout5.getChildCount()) {
                  while(true) {
                     if(castCount >= layout5.getChildCount()) {
                        break;
                     }

                     layout5.getChildAt(castCount).setVisibility(8);
                     ++castCount;
                  }
               }
            } else {
               // With no persons, every slot in all four containers is hidden.
               int index;
               for(index = 0; index < castSet1Count; ++index) {
                  layout3.getChildAt(index).setVisibility(8);
               }

               for(index = 0; index < castSet2Count; ++index) {
                  layout4.getChildAt(index).setVisibility(8);
               }

               for(index = 0; index < roleCount; ++index) {
                  layout5.getChildAt(index).setVisibility(8);
               }

               for(index = 0; index < remainingCount; ++index) {
                  layout6.getChildAt(index).setVisibility(8);
               }
            }
         } else {
            // With no selected program, the card hides every cast slot, the same as when the
            // person list is empty.
            int index;
            for(index = 0; index < castSet1Count; ++index) {
               layout3.getChildAt(index).setVisibility(8);
            }

            for(index = 0; index < castSet2Count; ++index) {
               layout4.getChildAt(index).setVisibility(8);
            }

            for(index = 0; index < roleCount; ++index) {
               layout5.getChildAt(index).setVisibility(8);
            }

            for(index = 0; index < remainingCount; ++index) {
               layout6.getChildAt(index).setVisibility(8);
            }
         }
      } else {
         titleView.setText(rs.getString(R.string.recordings_manual));
      }

      // The thumbnail URL comes from RecordingScheduler.getRecordingStatus only when an image
      // manager is present; otherwise an empty URL is set.
      imageView.setImageUrl(this.details.imageManager != null ? RecordingScheduler.getRecordingStatus(this.details.recordingInfo) : "", RecordingScheduler.getRequestQueue());
      // Tapping the short container expands the card and tapping the expanded container collapses
      // it. Each bind sets new listeners, replacing the previous ones.
      holder.lessContainer.setOnClickListener(new CardExpandListener(this, holder));
      holder.moreContainer.setOnClickListener(new CardCollapseListener(this, holder));
      return defaultView;
   }

   /**
    * One view type, matching the constant 0 from getItemViewType, so every recycled row is a
    * content card.
    */
   public final int getViewTypeCount() {
      return 1;
   }
}
