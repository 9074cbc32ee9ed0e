/*
 * Lets the user choose one or two Ambilight colours on a colour wheel or from a photo, plus a
 * brightness level, and reports the result to colorController as a centre colour plus a delta
 * colour. Wheel callbacks update the two preview circles and the shared primaryColor and
 * secondaryColor fields, then call notifyColorsChanged. The gallery button opens the
 * GalleryFragment, whose released pixel comes back through onPositionSelected. The brightness
 * button opens an 11-step overlay whose choice returns in onItemChanged. When the view is created,
 * the wheel is seeded from colorStore.colorConfig by reversing the centre and delta encoding,
 * unless a gallery colour was just picked.
 */
package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.BuildConfig;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayEventListener;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.ColorCircleImageView;

/**
 * This class handles follow color view, color selection and brightness
 * selection.
 */
public class FollowColorConfiguration extends BaseMainFragment implements View.OnClickListener, PickerListener, GalleryPositionListener, OverlayEventListener {
    private static final String TAG = FollowColorConfiguration.class.getSimpleName();
    /**
     * Supplies the stored colour configuration read in onActivityCreated and backs the brightness
     * overlay's list. It must be set before the view is created.
     */
    AmbilightPresenter colorStore;
    /**
     * Receives every colour change. When it is null, changes stay local to this screen.
     */
    StyleSelectionListener colorController;

    private ColorCircleImageView primaryColorView;
    private ColorCircleImageView secondaryColorView;
    private ImageView galleryPickerButton;
    private JeevesLauncherActivity activity;
    private ColorPickerLayout colorPickerLayout;
    /**
     * Created once and reused on every gallery visit. Its images start loading in onAttach, so
     * they can be ready before the user opens it.
     */
    private final GalleryFragment galleryFragment = new GalleryFragment();
    /**
     * Brightness as an index from 0 to 10, matching the 11 overlay entries. Each time a colour is
     * sent, it is converted through ColorPickerLayout.indexToHue.
     */
    private int brightness = 5;
    /**
     * Set to false when the gallery opens and to true on the first release there, so only one
     * gallery pick per visit is applied.
     */
    private boolean pickerReady = false;
    /**
     * Set to true by a gallery pick and cleared by any wheel change. onActivityCreated skips
     * reloading stored colours while it is true, so a returning view keeps the picked colour.
     */
    private boolean colorChanged = false;
    private ImageButton brightnessButton = null;
    /**
     * These same two instances are mutated in place and handed to colorController on every change.
     * An all-zero secondary marks single-colour mode.
     */
    private final AmbilightSetting primaryColor = new AmbilightSetting();
    private final AmbilightSetting secondaryColor = new AmbilightSetting();

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.FOLLOW_COLOR_SELECT_COLOR;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_brightness:
                showOverlayFragment(OverlayType.BRIGHTNESS, brightness);
                break;
            case R.id.gallery_picker:
                // The listener is set on each opening, so the released pixel reaches
                // onPositionSelected here.
                galleryFragment.colorSelectionListener = this;
                pickerReady = false;
                if (activity != null) {
                    activity.showLoungeLightGallery(galleryFragment);
                }
                break;
        }
    }

    /**
     * Touch start and touch end only preview the colours in the two circles. Nothing is sent until
     * a position or selection callback arrives.
     */
    @Override
    public void onTouchStart(final int color) {
        primaryColorView.setBackgroundFillColor(color);
        updateGalleryButtonColor();
    }

    @Override
    public void onTouchEnd(final int color) {
        secondaryColorView.setBackgroundFillColor(color);
        updateGalleryButtonColor();
    }

    /**
     * Two colors were selected on the wheel.
     */
    @Override
    public void onPositionChanged(final int primaryColorInt, final int secondaryColorInt, boolean changed) {
        // reset changed color
        colorChanged = false;

        if (BuildConfig.DEBUG)
            Log.d(TAG, "onTwoColorSelected:" + primaryColorInt + " - " + secondaryColorInt + ",loop:" + changed);

        primaryColorView.setBackgroundFillColor(primaryColorInt);
        secondaryColorView.setBackgroundFillColor(secondaryColorInt);
        updateGalleryButtonColor();

        // Both the centre and the delta colour carry the same brightness, derived from the current
        // index.
        final int hue = ColorPickerLayout.indexToHue(brightness);

        final AmbilightSetting primary = new AmbilightSetting();
        final AmbilightSetting secondary = new AmbilightSetting();

        final AmbilightSetting colorPrimary = AmbilightUtils.intToColor(primaryColorInt);
        final AmbilightSetting colorSecondary = AmbilightUtils.intToColor(secondaryColorInt);
        // Handles hue wrap-around, for example from 250 to 10. Lifting the second hue to 266 gives
        // a centre of (250+266)/2 % 256 = 2 and a delta of |250-266|/2 = 8, instead of a centre of
        // 130.
        if (colorPrimary.hue > colorSecondary.hue)
            colorSecondary.hue += 256;
        primary.hue = ((colorPrimary.hue + colorSecondary.hue) / 2) % 256;
        secondary.hue = Math.abs(colorPrimary.hue - colorSecondary.hue) / 2;
        primary.saturation = (colorPrimary.saturation + colorSecondary.saturation) / 2;
        // The saturation delta keeps its sign. For example, saturations of 200 and 100 give a
        // centre of 150 and a delta of 50.
        secondary.saturation = (colorPrimary.saturation - colorSecondary.saturation) / 2;
        primary.brightness = hue;
        secondary.brightness = hue;

        // The values are copied into the shared fields rather than replacing them, because the
        // controller holds on to those instances.
        primaryColor.hue = primary.hue;
        primaryColor.saturation = primary.saturation;
        primaryColor.brightness = primary.brightness;
        secondaryColor.hue = secondary.hue;
        secondaryColor.saturation = secondary.saturation;
        secondaryColor.brightness = secondary.brightness;
        if (BuildConfig.DEBUG)
            Log.d(TAG, "onTwoColorSelected: generated color primary:h: " + primaryColor.hue + " s: " + primaryColor.saturation + " b: " + primaryColor.brightness
                    + " secondary: h: " + secondaryColor.hue + " s: " + secondaryColor.saturation + " b: " + secondaryColor.brightness);
        notifyColorsChanged();
    }

    /**
     * A single color was selected on the wheel.
     */
    @Override
    public void onSelectionChanged(final int color, boolean changed) {
        colorChanged = false;
        primaryColorView.setBackgroundFillColor(color);
        // In single-colour mode the secondary circle looks disabled and the delta is zeroed below.
        secondaryColorView.setDisabledBackgroundColor();
        updateGalleryButtonColor();

        final AmbilightSetting selected = AmbilightUtils.intToColor(color);

        primaryColor.hue = selected.hue;
        primaryColor.saturation = selected.saturation;
        primaryColor.brightness = ColorPickerLayout.indexToHue(brightness);
        secondaryColor.hue = 0;
        secondaryColor.saturation = 0;
        secondaryColor.brightness = 0;

        notifyColorsChanged();
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public void onPositionSelected(int color) {
        // Every release marks the colour as user-chosen, even releases after the first one that
        // pickerReady lets through.
        colorChanged = true;
        if (!pickerReady && activity != null) {
            pickerReady = true;
            // applyBrightness returns the wheel index that is applied through setHueIndex below.
            // The brightness sent to the controller still comes from the brightness field.
            final int index = colorPickerLayout.applyBrightness(color);

            // Leaves the gallery screen and restores this screen's title before the wheel is
            // updated.
            activity.handleBackNavigation();
            activity.setTopBarTitleFromMenu(Screen.FOLLOW_COLOR);

            // Clear the secondary picker and show it as disabled
            colorPickerLayout.setSecondaryPickerPoint(null);
            secondaryColorView.setDisabledBackgroundColor();

            updateGalleryButtonColor();

            // The second argument is true here, while onActivityCreated passes false for its
            // initial seeding.
            colorPickerLayout.setHueIndex(index, true);

            final AmbilightSetting intAmbilightSetting = AmbilightUtils.intToColor(color);

            primaryColor.hue = intAmbilightSetting.hue;
            primaryColor.saturation = intAmbilightSetting.saturation;
            primaryColor.brightness = ColorPickerLayout.indexToHue(brightness);
            secondaryColor.hue = 0;
            secondaryColor.saturation = 0;
            secondaryColor.brightness = 0;

            notifyColorsChanged();
        }
    }

    private void notifyColorsChanged() {
        if (colorController != null)
            colorController.onStyleSelected(primaryColor, secondaryColor);
    }

    private void updateGalleryButtonColor() {
        // The gallery button's background must be a GradientDrawable. Any wheel change or gallery
        // pick resets it to the disabled colour.
        GradientDrawable gradientDrawable = (GradientDrawable) galleryPickerButton.getBackground();
        gradientDrawable.setColor(AppUtils.getColor(getResources(), R.color.cac_button_disabled));
    }

    @Override
    public void onShown() {
        super.onShown();
        // Requires the fragment to be attached, because activity is null after onDetach.
        TopBar topBar = activity.topBar;
        topBar.setupLeftButton(false);
        topBar.setBackgroundResource(android.R.color.transparent);
        topBar.setTitle(Screen.FOLLOW_COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.follow_color_configuration, container, false);
        final PickerState newState;
        // The state of the old wheel is captured before colorPickerLayout is reassigned, so a
        // recreated view keeps its points, widths and arc mode.
        if (colorPickerLayout != null) {
            newState = new PickerState();
            newState.primaryPoint = colorPickerLayout.getPrimaryPickerPoint();
            newState.secondaryPoint = colorPickerLayout.getSecondaryPickerPoint();
            newState.primaryWidth = colorPickerLayout.getPrimaryPickerWidth();
            newState.secondaryWidth = colorPickerLayout.getSecondaryPickerWidth();
            newState.wheelMode = colorPickerLayout.getArcMode();
        } else {
            newState = null;
        }
        colorPickerLayout = (ColorPickerLayout) view.findViewById(R.id.colorwheel_layout);
        if (newState != null) {
            colorPickerLayout.setRestoreClass(newState);
        }
        primaryColorView = (ColorCircleImageView) view.findViewById(R.id.primary_color_picker_image_view);
        secondaryColorView = (ColorCircleImageView) view.findViewById(R.id.secondary_color_picker_image_view);
        galleryPickerButton = (ImageView) view.findViewById(R.id.gallery_picker);
        galleryPickerButton.setOnClickListener(this);
        colorPickerLayout.setPositionChangeListener(this);
        brightnessButton = (ImageButton) view.findViewById(R.id.btn_brightness);
        brightnessButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are cleared so the destroyed views no longer call back into this fragment.
        galleryPickerButton.setOnClickListener(null);
        colorPickerLayout.setPositionChangeListener(null);
        brightnessButton.setOnClickListener(null);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = (JeevesLauncherActivity) context;
        // Starts loading the gallery photos as soon as an activity is available.
        galleryFragment.loadGalleryImages(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keep colors the user already changed
        if (colorChanged)
            return;

        // Without a stored configuration the wheel keeps its current or restored state, and
        // brightness is left unchanged.
        final ColorSettings colorConfig = colorStore.colorConfig;
        if (colorConfig == null)
            return;

        AmbilightSetting hueColor = colorConfig.hueColor;
        AmbilightSetting colorDelta = colorConfig.colorDelta;

        // This is the fallback index, kept when setPrimaryColor returns true in either branch.
        int bright = 5;
        // An empty delta means a single stored colour. A non-empty delta means a two-colour range,
        // handled in the next branch.
        if (hueColor != null && !hueColor.isEmpty() && colorDelta.isEmpty()) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "received colors: " +
                        hueColor.hue + " sat: " +
                        hueColor.saturation + " color brightness: " + hueColor.brightness +
                        "colrodelta : " + colorDelta.hue + " st: " + colorDelta.saturation +
                        " delta brightness: " + colorDelta.brightness);
            }
            colorPickerLayout.setSecondaryPickerPoint(null);
            HsvColor color = AmbilightUtils.colorToHsv(hueColor);
            // The stored colour becomes an initial colour, and sets the brightness index, only
            // when this returns false.
            boolean lastLeft = colorPickerLayout.setPrimaryColor(color);
            if (!lastLeft) {
                if (BuildConfig.DEBUG)
                    Log.d(TAG, "Setting initial color:" + color);
                colorPickerLayout.setInitialPrimaryColor(color);
                // The value component is scaled by 10 and truncated, so 0.75 gives index 7.
                bright = (int) (color.hsv[2] * 10);
            }
        } else if (colorDelta != null && !colorDelta.isEmpty()) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "received colors: " +
                        hueColor.hue + " sat: " +
                        hueColor.saturation + " colorbrightness: " + hueColor.brightness +
                        "colrodelta : " + colorDelta.hue + " st: " + colorDelta.saturation +
                        " deltabrightness: " + colorDelta.brightness);
            }
            AmbilightSetting primary = new AmbilightSetting();
            AmbilightSetting secondary = new AmbilightSetting();
            // Reverses the encoding from onPositionChanged. A centre of 2 and a delta of 8 give
            // hues (2-8+256)%256 = 250 and 10, and saturations of 150 and 50 give 200 and 100.
            primary.hue = (hueColor.hue - colorDelta.hue + 256) % 256;
            secondary.hue = (hueColor.hue + colorDelta.hue) % 256;
            primary.saturation = hueColor.saturation + colorDelta.saturation;
            secondary.saturation = hueColor.saturation - colorDelta.saturation;
            primary.brightness = hueColor.brightness + colorDelta.brightness;
            secondary.brightness = hueColor.brightness - colorDelta.brightness;
            //set primary and secondary point from incoming data
            HsvColor primaryColor = AmbilightUtils.colorToHsv(primary);
            HsvColor secondaryColor = AmbilightUtils.colorToHsv(secondary);

            boolean lastLeft = colorPickerLayout.setPrimaryColor(primaryColor);
            if (lastLeft) {
                colorPickerLayout.setSecondaryColor(secondaryColor);
            } else {
                if (BuildConfig.DEBUG)
                    Log.d(TAG, "Setting initial color:" + primaryColor + ",sec:" + secondaryColor);
                colorPickerLayout.setInitialPrimaryColor(primaryColor);
                colorPickerLayout.setInitialSecondaryColor(secondaryColor);
                // Half the primary's value, times 10, truncated; 0.8 gives index 4.
                bright = (int) ((primaryColor.hsv[2] / 2) * 10);
            }
        }
        // Logs the previous index, because the assignment comes after.
        if (BuildConfig.DEBUG)
            Log.d(TAG, "brightness: " + brightness);
        brightness = bright;
        colorPickerLayout.setHueIndex(brightness, false);
    }

    @Override
    public void onItemChanged(OverlayType id, int selectedValue) {
        switch (id) {
            case BRIGHTNESS:
                // Stores the index so later colour sends use it, and moves the wheel to match.
                brightness = selectedValue;
                colorPickerLayout.setHueIndex(selectedValue, true);
                break;
        }
    }

    @Override
    public void onOverlaySelectionChanged(OverlayType id, int selectedValue) {
    }

    private void showOverlayFragment(OverlayType overlayType, int value) {
        AmbilightOverlayAdapter listAdapter = new AmbilightOverlayAdapter(colorStore);
        if (activity != null) {
            OverlayFragment fragment = new OverlayFragment();
            fragment.overlayType = overlayType;
            // Eleven entries cover indices 0 to 10, and the current brightness starts selected.
            fragment.totalCount = 11;
            fragment.setItems(listAdapter);
            fragment.setListener(this, TAG);
            fragment.selectedPosition = value;
            // Added on top of the jeeves_layout container under this fragment's tag. Selections
            // return through onItemChanged.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.jeeves_layout, fragment, TAG).commit();
        }
    }
}
