/*
 * Shows the device's photos in a grid and lets the user sample a colour from one of them. Tapping
 * a thumbnail decodes that photo into the GalleryPicker overlay. Dragging the circular picker maps
 * its position back into bitmap pixels through the inverted image matrix and previews that pixel.
 * Releasing it also sends the pixel to colorSelectionListener. Photos load on a background thread
 * started from loadGalleryImages, and a GALLERY_FETCH_COMPLETE event on the EventBus, received by
 * a handler that exists between onAttach and onDetach, hides the loading panel and refreshes the
 * grid.
 */
package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.BuildConfig;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.ColorCircleImageView;

public class GalleryFragment extends BaseMainFragment implements Handler.Callback, View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DragPositionListener {
    private static final String TAG = GalleryFragment.class.getSimpleName();

    /**
     * The only event this fragment listens for; the same array is used to register and to
     * unregister.
     */
    private static final EventType FETCH_MESSAGES[] = {
            EventType.GALLERY_FETCH_COMPLETE
    };

    private GridView imageGrid;
    private HybridImageView enlargedImage;
    private GalleryPicker galleryPicker;
    private GalleryAdapter galleryAdapter = new GalleryAdapter();
    private Handler handler;
    private JeevesLauncherActivity activity;
    private ColorCircleImageView selectedColorView;
    /**
     * Must be set before a drag is released, because onDragReleased calls it without a null check.
     */
    GalleryPositionListener colorSelectionListener;

    @Override
    public final ScreenId getScreenName() {
        // This also sets the top bar title, so it needs an attached activity.
        activity.setTopBarTitleFromMenu(Screen.LOUNGELIGHT_GALLERY);
        return ScreenId.SELECT_PHOTO_FROM_GALLERY;
    }

    @Override
    public void onDragMoved(int adjXfromCenter, int adjYfromCenter) {
        // Turns the picker's position in view coordinates into bitmap coordinates. With an image
        // drawn at twice its size, the view point (200, 100) maps to pixel (100, 50).
        float[] mPoint = new float[]{adjXfromCenter, adjYfromCenter};
        Matrix invertMatrix = new Matrix();
        Matrix drawMatrix = enlargedImage.getImageMatrix();
        drawMatrix.invert(invertMatrix);
        invertMatrix.mapPoints(mPoint);
        int x = (int) mPoint[0];
        int y = (int) mPoint[1];

        Drawable drawable = enlargedImage.getDrawable();
        if (drawable instanceof BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            try {
                // getPixel throws for points outside the bitmap. The exception is caught, so the
                // preview keeps its last colour.
                int pixel = bitmap.getPixel(x, y);
                selectedColorView.setBackgroundFillColor(pixel);
            } catch (Exception e){
                if (BuildConfig.DEBUG){
                    Log.d(TAG, "onColorChangedFromGallery:"+e.getMessage());
                }
            }
        }
    }

    /**
     * Starts loading the gallery images and sets up the thumbnail size and
     * placeholder of the adapter.
     *
     * @param context : activity context
     */
    public void loadGalleryImages(Activity context) {
        // Can be called before this fragment is attached, because it only touches the adapter,
        // which is created with the fragment.
        GalleryAdapter adapter = galleryAdapter;
        MediaGalleryLoader imageStore = adapter.loader;
        // The background load starts only for a PermissionHelperFragmentActivity. The thumbnail
        // size and placeholder are set in either case.
        if (context instanceof PermissionHelperFragmentActivity) {
            new Thread(new GalleryLoadTask(imageStore, context)).start();
        }
        adapter.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_image_sampling_size);
        adapter.placeholder = AppUtils.getDrawable(context.getResources(), R.drawable.go_image_ph);
    }

    @Override
    public void onDragReleased(int adjXfromCenter, int adjYfromCenter) {
        float[] mPoint = new float[]{adjXfromCenter, adjYfromCenter};
        Matrix invertMatrix = new Matrix();
        Matrix drawMatrix = enlargedImage.getImageMatrix();
        drawMatrix.invert(invertMatrix);
        invertMatrix.mapPoints(mPoint);
        int x = (int) mPoint[0];
        int y = (int) mPoint[1];

        Drawable drawable = enlargedImage.getDrawable();
        if (drawable instanceof BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            try {
                int pixel = bitmap.getPixel(x, y);
                selectedColorView.setBackgroundFillColor(pixel);
                // The released pixel goes to the listener after the preview is updated. If it
                // throws, the exception is caught and logged like a bad pixel.
                colorSelectionListener.onPositionSelected(pixel);
            } catch (Exception e){
                if (BuildConfig.DEBUG){
                    Log.d(TAG, "onGalleryPickerReleased:"+e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public void onShown() {
        super.onShown();
        TopBar topBar = activity.topBar;
        topBar.setupLeftButton(false);
        topBar.setBackgroundResource(android.R.color.transparent);
    }

    @SuppressWarnings("IfCanBeSwitch")
    @Override
    public boolean handleMessage(Message msg) {
        EventType eventType = EventType.fromValue(msg.what);
        switch (eventType) {
            case GALLERY_FETCH_COMPLETE:
                // The event can arrive before the view exists. In that case only the adapter is
                // refreshed.
                View root = getView();
                if (root != null) {
                    RelativeLayout loadingLayout = (RelativeLayout) root.findViewById(R.id.gallery_loading);
                    loadingLayout.setVisibility(View.GONE);
                }
                galleryAdapter.notifyDataSetChanged();
                break;
        }
        // Returning false leaves the message unmarked as handled.
        return false;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = (JeevesLauncherActivity) context;
        // A Handler built with no looper binds to the current thread's looper, so events are
        // delivered on that thread.
        handler = new Handler(this);
        EventBus.register(handler, FETCH_MESSAGES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_layout, container, false);
        galleryPicker = (GalleryPicker) view.findViewById(R.id.gallery_picker_layout);
        enlargedImage = (HybridImageView) view.findViewById(R.id.enlarged_image);
        selectedColorView = (ColorCircleImageView) view.findViewById(R.id.gallery_selected_color);
        galleryPicker.setColorChangedListener(this);
        imageGrid = (GridView) view.findViewById(R.id.gallery_grid);
        imageGrid.setOnScrollListener(this);
        imageGrid.setAdapter(galleryAdapter);
        imageGrid.setOnItemClickListener(this);
        galleryPicker.setOnTouchListener(this);
        // The items are also empty while loading is still running, so this text shows until the
        // fetch event hides the panel.
        if (galleryAdapter.loader.items.size() == 0) {
            // If photo gallery is empty, display text
            RelativeLayout loadingLayout = (RelativeLayout) view.findViewById(R.id.gallery_loading);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.searching_icon);
            TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadingText.setText("");
            loadingText.setText("no photo to select");
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        // Unregistering uses the same handler instance that was registered in onAttach.
        EventBus.unregister(handler, FETCH_MESSAGES);
        handler = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The circular picker stays hidden until a touch lands on the selected-colour circle in
        // GalleryPicker.
        galleryPicker.setVisibility(View.VISIBLE);
        galleryPicker.colorPickerView.setVisibility(View.GONE);
        MediaGalleryLoader imageStore = galleryAdapter.loader;
        Bitmap bm;
        // Positions outside the loaded list, a failed decode or an image with zero size all fall
        // back to the placeholder drawable.
        if (imageStore.items != null && position < imageStore.items.size()) {
            bm = AppUtils.decodeSampledBitmap(((GalleryItem) imageStore.items.get(position)).imagePath,
                    activity.getResources().getDimensionPixelSize(R.dimen.image_sampling_width),
                    activity.getResources().getDimensionPixelSize(R.dimen.image_sampling_width));
        } else {
            bm = null;
        }
        if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0) {
            enlargedImage.setImageBitmap(bm);
        } else {
            enlargedImage.setImageDrawable(galleryAdapter.placeholder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the gallery resumes, the preview starts in its disabled look until a pixel is
        // sampled.
        selectedColorView.setDisabledBackgroundColor();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.gallery_picker_layout:
                // Touches on the overlay that reach this listener close it and are consumed.
                view.performClick();
                galleryPicker.setVisibility(View.GONE);
                break;
        }
        return true;
    }
}
