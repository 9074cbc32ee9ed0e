/*
 * Fragment screen that configures a follow-audio ambilight style with the color picker. Picker
 * callbacks repaint the two swatches and are converted into a primary AmbilightSetting plus a
 * secondary one, zeroed for a single color or holding a midpoint and half-difference for two
 * colors, which are pushed with the tuning value to the StyleChangeListener. On activity creation
 * the stored audio configuration is turned back into picker colors, deferred to the layout when
 * the wheel cannot place them yet. Brightness and tuning come from overlay lists, and a single
 * color can come from the gallery.
 */
package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayEventListener;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.ColorCircleImageView;

public class FollowAudioConfiguration extends BaseMainFragment implements View.OnClickListener,
        PickerListener, GalleryPositionListener, OverlayEventListener {
    private static final String TAG = FollowAudioConfiguration.class.getSimpleName();

    private ColorCircleImageView primaryColorView;
    private ColorCircleImageView secondaryColorView;
    private JeevesLauncherActivity activity;
    /**
     * Created once with the fragment and reused for every gallery visit; its images start loading
     * in onAttach.
     */
    private final GalleryFragment galleryFragment = new GalleryFragment();
    private ImageView galleryPicker;
    /**
     * Guards onPositionSelected so only the first gallery selection after each gallery button tap
     * is applied.
     */
    private boolean screenOpened = false;
    /**
     * True after a gallery selection and false after any picker-driven selection;
     * onActivityCreated loads the stored settings only while it is false.
     */
    private boolean colorsSetByUser = false;
    private ImageButton tuningButton = null;
    private ImageButton brightnessButton = null;
    /**
     * Brightness step 0–10, turned into a value from 25 to 255 by indexToHue; the default 5 gives
     * 140.
     */
    private int brightness = 5;
    /**
     * Selected tuning position, sent unchanged with every push.
     */
    private int tuning = 1;
    /**
     * When null, pushColorsToPresenter drops the update.
     */
    StyleChangeListener presenter;
    AmbilightPresenter sharedSettings;
    /**
     * Final instances: every push passes these same two objects with their fields rewritten.
     */
    private final AmbilightSetting primaryColor = new AmbilightSetting();
    private final AmbilightSetting secondaryColor = new AmbilightSetting();

    private ColorPickerLayout colorPickerLayout;

    /**
     * Builds an overlay list with this fragment as its listener, tagged with TAG, and adds it on
     * top of the jeeves_layout container.
     */
    private void showOverlay(OverlayType type, int selectedpos, OverlayDataProvider dataprovider, int count) {
        OverlayFragment fragment = new OverlayFragment();
        fragment.overlayType = type;
        fragment.totalCount = count;
        fragment.setItems(dataprovider);
        fragment.setListener(this, TAG);
        fragment.selectedPosition = selectedpos;

        activity.getSupportFragmentManager().beginTransaction().add(R.id.jeeves_layout, fragment, TAG).commit();
    }

    private void pushColorsToPresenter() {
        if (presenter != null) {
            presenter.onStylesChanged(primaryColor, secondaryColor, tuning);
        }
    }

    /**
     * The gallery button's background must be a GradientDrawable for this cast; every picker
     * interaction greys it out.
     */
    private void applyDisabledButtonColor() {
        GradientDrawable bgShape = (GradientDrawable) galleryPicker.getBackground();
        bgShape.setColor(AppUtils.getColor(getResources(), R.color.cac_button_disabled));
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.FOLLOW_AUDIO_SELECT_COLOR;
    }

    /**
     * Touch callbacks only repaint a swatch; nothing is pushed until a full selection arrives
     * through onPositionChanged or onSelectionChanged.
     */
    @Override
    public final void onTouchStart(final int primary) {
        primaryColorView.setBackgroundFillColor(primary);
        applyDisabledButtonColor();
    }

    /**
     * Encodes two colors as a midpoint and half-difference. If color1's hue is larger, 256 is
     * added to color2's hue so the span runs forward across the 255/0 wrap: hues 200 and 40 become
     * 200 and 296, giving midpoint 248 and half-difference 48. Saturations 100 and 60 give 80 and
     * 20, or -20 in the other order. Both brightness fields get indexToHue(brightness).
     */
    @Override
    public final void onPositionChanged(final int primary, final int secondary, final boolean stopAnimation) {
        colorsSetByUser = false;
        primaryColorView.setBackgroundFillColor(primary);
        secondaryColorView.setBackgroundFillColor(secondary);
        applyDisabledButtonColor();
        final int brightnessValue = ColorPickerLayout.indexToHue(brightness);
        AmbilightSetting primaryCol = new AmbilightSetting();
        AmbilightSetting secondaryCol = new AmbilightSetting();

        final AmbilightSetting color1 = AmbilightUtils.intToColor(primary);
        final AmbilightSetting color2 = AmbilightUtils.intToColor(secondary);

        new StringBuilder("onTwoColorSelected: generated color primary:").append(color1).append(", secondary:").append(color2)
                .append(" hsv1:").append(new HsvColor(primary)).append(", hsv2:").append(new HsvColor(secondary));

        if (color1.hue > color2.hue) {
            color2.hue += 256;
        }

        // Integer division drops halves: hues 200 and 41 give 248 and 48, which decode back to 200
        // and 40.
        primaryCol.hue = ((color1.hue + color2.hue) / 2) % 256;
        secondaryCol.hue = Math.abs(color1.hue - color2.hue) / 2;
        primaryCol.saturation = (color1.saturation + color2.saturation) / 2;
        secondaryCol.saturation = (color1.saturation - color2.saturation) / 2;
        primaryCol.brightness = brightnessValue;
        secondaryCol.brightness = brightnessValue;
        primaryColor.hue = primaryCol.hue;
        primaryColor.saturation = primaryCol.saturation;
        primaryColor.brightness = primaryCol.brightness;
        secondaryColor.hue = secondaryCol.hue;
        secondaryColor.saturation = secondaryCol.saturation;
        secondaryColor.brightness = secondaryCol.brightness;
        new StringBuilder("onTwoColorSelected: generated color primary:h: ")
                .append(primaryColor.hue).append(" s: ").append(primaryColor.saturation).append(" b: ").append(primaryColor.brightness)
                .append(" secondary: h: ")
                .append(secondaryColor.hue).append(" s: ").append(secondaryColor.saturation).append(" b: ").append(secondaryColor.brightness);

        pushColorsToPresenter();
    }

    /**
     * Single color: the primary takes the picked hue and saturation with the current brightness
     * value, and the secondary is set to zero in all three fields.
     */
    @Override
    public final void onSelectionChanged(final int color, final boolean stopAnimation) {
        colorsSetByUser = false;
        primaryColorView.setBackgroundFillColor(color);
        secondaryColorView.setDisabledBackgroundColor();
        applyDisabledButtonColor();
        AmbilightSetting col1 = AmbilightUtils.intToColor(color);
        primaryColor.hue = col1.hue;
        primaryColor.saturation = col1.saturation;
        primaryColor.brightness = ColorPickerLayout.indexToHue(brightness);
        secondaryColor.hue = 0;
        secondaryColor.saturation = 0;
        secondaryColor.brightness = 0;

        pushColorsToPresenter();
    }

    @Override
    public final void onTouchEnd(final int secondaryColor) {
        secondaryColorView.setBackgroundFillColor(secondaryColor);
        applyDisabledButtonColor();
    }

    @Override
    public final boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public final void onShown() {
        super.onShown();
        final TopBar topBar = activity.topBar;

        topBar.setupLeftButton(false);
        topBar.setBackgroundResource(android.R.color.transparent);
        topBar.setTitle(Screen.FOLLOW_AUDIO);
    }

    /**
     * Only the first call after the gallery button was tapped is applied: it moves the primary
     * picker to the color, returns from the gallery and collapses to one color. applyBrightness
     * has already rebuilt the table for the color's step, so the following setHueIndex with the
     * same step finds nothing to rebuild or notify.
     */
    @Override
    public final void onPositionSelected(final int colorResource) {
        colorsSetByUser = true;
        if (!screenOpened) {
            screenOpened = true;
            final int appliedBrightness = colorPickerLayout.applyBrightness(colorResource);
            activity.handleBackNavigation();
            activity.setTopBarTitleFromMenu(Screen.FOLLOW_AUDIO);
            colorPickerLayout.setSecondaryPickerPoint(null);
            secondaryColorView.setDisabledBackgroundColor();
            applyDisabledButtonColor();
            colorPickerLayout.setHueIndex(appliedBrightness, true);
            AmbilightSetting col1 = AmbilightUtils.intToColor(colorResource);
            primaryColor.hue = col1.hue;
            primaryColor.saturation = col1.saturation;
            primaryColor.brightness = ColorPickerLayout.indexToHue(brightness);
            secondaryColor.hue = 0;
            secondaryColor.saturation = 0;
            secondaryColor.brightness = 0;

            pushColorsToPresenter();
        }
    }

    /**
     * A brightness change rebuilds the wheel table with notification when the step differs, which
     * reports the selection again through onPositionChanged or onSelectionChanged and so pushes
     * the new brightness; a tuning change is pushed directly.
     */
    @Override
    public final void onItemChanged(final OverlayType overlayType, final int position) {
        switch (overlayType) {
            case BRIGHTNESS:
                brightness = position;
                colorPickerLayout.setHueIndex(position, true);
                break;
            case TUNING:
                tuning = position;
                pushColorsToPresenter();
                break;
        }
    }

    @Override
    public final void onOverlaySelectionChanged(final OverlayType overlayType, final int position) {
    }

    /**
     * Skipped after a gallery selection. Otherwise a non-zero color with a zero delta restores one
     * primary color, and a non-zero delta restores two colors. When the wheel cannot place the
     * primary yet, the colors are deferred to the layout and the brightness step is read from the
     * color's value; when it can, the step stays at the default 5.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        if (!colorsSetByUser) {
            AudioSettings settings = sharedSettings.audioConfig;
            if (settings != null) {
                AmbilightSetting color1 = settings.color;
                AmbilightSetting color2 = settings.colorDelta;
                int newBrightness = 5;
                if (color1 != null && !color1.isZero() && color2.isZero()) {
                    new StringBuilder("received colors: ").append(color1.hue).append(" sat: ").append(color1.saturation).append(" color brightness: ").append(color1.brightness)
                            .append("colrodelta : ").append(color2.hue).append(" st: ").append(color2.saturation).append(" delta brightness: ").append(color2.brightness);
                    colorPickerLayout.setSecondaryPickerPoint(null);

                    final HsvColor hsv1 = AmbilightUtils.colorToHsv(color1);
                    if (!colorPickerLayout.setPrimaryColor(hsv1)) {
                        // the wheel is not ready yet, keep the color until it is updated
                        new StringBuilder("Setting initial color:").append(hsv1);
                        colorPickerLayout.setInitialPrimaryColor(hsv1);
                        // The value is scaled by 10 and truncated, e.g. 0.6 gives step 6.
                        newBrightness = (int) (hsv1.hsv[2] * 10f);
                    }
                } else if (color2 != null && !color2.isZero()) {
                    new StringBuilder("received colors: ").append(color1.hue).append(" sat: ").append(color1.saturation).append(" colorbrightness: ")
                            .append(color1.brightness).append("colrodelta : ").append(color2.hue).append(" st: ").append(color2.saturation).append(" deltabrightness: ")
                            .append(color2.brightness);
                    AmbilightSetting primaryCol = new AmbilightSetting();
                    AmbilightSetting secondaryCol = new AmbilightSetting();
                    // Reverses onPositionChanged's encoding: midpoint 248 and delta 48 give hues
                    // 200 and 40, and saturation and brightness become sum and difference, e.g. 80
                    // and 20 give 100 and 60. Adding 256 before the modulo keeps the first hue
                    // non-negative when the delta exceeds the midpoint, e.g. 10 and 48 give 218.
                    primaryCol.hue = (color1.hue - color2.hue + 256) % 256;
                    secondaryCol.hue = (color1.hue + color2.hue) % 256;
                    primaryCol.saturation = (color1.saturation + color2.saturation);
                    secondaryCol.saturation = (color1.saturation - color2.saturation);
                    primaryCol.brightness = (color1.brightness + color2.brightness);
                    secondaryCol.brightness = (color1.brightness - color2.brightness);
                    final HsvColor hsv1 = AmbilightUtils.colorToHsv(primaryCol);
                    final HsvColor hsv2 = AmbilightUtils.colorToHsv(secondaryCol);

                    if (!colorPickerLayout.setPrimaryColor(hsv1)) {
                        // the wheel is not ready yet, keep the colors until it is updated
                        new StringBuilder("Setting initial color:").append(hsv1).append(",sec:").append(hsv2);
                        colorPickerLayout.setInitialPrimaryColor(hsv1);
                        colorPickerLayout.setInitialSecondaryColor(hsv2);
                        // The value is halved before scaling, e.g. 0.8 gives step 4.
                        newBrightness = (int) (hsv1.hsv[2] / 2 * 10f);
                    } else {
                        colorPickerLayout.setSecondaryColor(hsv2);
                    }
                }
                new StringBuilder("brightness: ").append(brightness);
                // The step is stored and the table built without notification, so nothing in this
                // restore path pushes to the presenter.
                brightness = newBrightness;
                colorPickerLayout.setHueIndex(newBrightness, false);
            }
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        activity = (JeevesLauncherActivity) context;

        galleryFragment.loadGalleryImages(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_picker:
                // The gallery reports its selection to this fragment, and clearing screenOpened
                // lets that next selection be applied.
                galleryFragment.colorSelectionListener = this;

                // reset the flag
                screenOpened = false;

                activity.showLoungeLightGallery(galleryFragment);
                break;
            case R.id.btn_brightness:
                // Eleven entries match the brightness steps 0–10, with the current step selected.
                showOverlay(OverlayType.BRIGHTNESS, brightness, new AmbilightOverlayAdapter(sharedSettings), 11);
                break;
            case R.id.btn_tuning:
                // Opens at position 1 and lists as many entries as the maxTuning of the
                // "ambilight_follow_audio" mode settings, or 2 when those settings are missing.
                showOverlay(OverlayType.TUNING, 1, new AmbilightOverlayAdapter(sharedSettings), (sharedSettings.settingsByMode != null
                        && sharedSettings.settingsByMode.get("ambilight_follow_audio") != null)
                        ? ((int) ((AmbilightSetting) sharedSettings.settingsByMode.get("ambilight_follow_audio")).maxTuning) : 2);
                break;
        }
    }

    /**
     * If the fragment still holds a picker layout from an earlier view, its picker points, widths
     * and arc mode are copied into a PickerState before the reference is replaced; the new layout
     * applies that state when it is attached to the window.
     */
    @SuppressWarnings("UnnecessaryLocalVariable") @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.follow_audio_configuration, container, false);

        final PickerState restoreClass;
        // stash the instance state, if we need to
        if (colorPickerLayout != null) {
            // there is an existing view, stash it
            PickerState classBuilder = new PickerState();
            classBuilder.primaryPoint = colorPickerLayout.getPrimaryPickerPoint();
            classBuilder.secondaryPoint = colorPickerLayout.getSecondaryPickerPoint();
            classBuilder.primaryWidth = colorPickerLayout.getPrimaryPickerWidth();
            classBuilder.secondaryWidth = colorPickerLayout.getSecondaryPickerWidth();
            classBuilder.wheelMode = colorPickerLayout.getArcMode();
            restoreClass = classBuilder;
        } else {
            restoreClass = null;
        }

        // find the named view
        colorPickerLayout = (ColorPickerLayout) rootLayout.findViewById(R.id.colorwheel_layout);

        if (restoreClass != null) {
            // start restoring the state
            colorPickerLayout.setRestoreClass(restoreClass);
        }

        primaryColorView = (ColorCircleImageView) rootLayout.findViewById(R.id.primary_color_picker_image_view);
        secondaryColorView = (ColorCircleImageView) rootLayout.findViewById(R.id.secondary_color_picker_image_view);
        galleryPicker = (ImageView) rootLayout.findViewById(R.id.gallery_picker);
        galleryPicker.setOnClickListener(this);
        // Registers this fragment for picker callbacks; onDestroyView swaps it for the layout's
        // no-op listener.
        colorPickerLayout.setPositionChangeListener(this);
        tuningButton = (ImageButton) rootLayout.findViewById(R.id.btn_tuning);
        tuningButton.setOnClickListener(this);
        brightnessButton = (ImageButton) rootLayout.findViewById(R.id.btn_brightness);
        brightnessButton.setOnClickListener(this);

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tuningButton.setOnClickListener(null);
        brightnessButton.setOnClickListener(null);
        colorPickerLayout.setPositionChangeListener(null);
        galleryPicker.setOnClickListener(null);
    }

    @Override
    public void onDetach() {
        // Clears the activity reference set in onAttach.
        super.onDetach();
        activity = null;
    }
}
