/*
 * Lets the user crop an image, given by a content Uri, to a square and hands the resulting Bitmap
 * to a CropListener found on the host activity or parent fragment. Loading is posted to run after
 * the view is built. The image is first decoded downsampled and rotated by its EXIF orientation,
 * with a full-size platform decode as fallback. The confirm button passes the cropped bitmap on
 * and closes the dialog. If no image can be loaded, the dialog closes and the listener receives
 * null.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.fenchtose.nocropper.BitmapResult;
import com.fenchtose.nocropper.CropperView;

import enr.transit.maf.R;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageDialog extends AppCompatDialogFragment {
    /**
     * Read from the "argFile" argument in onCreate; stays null if no arguments were set.
     */
    private Uri imageUri;
    private CropperView cropper;
    /**
     * Resolved in onAttach and cleared in onDetach; both the confirm path and the load-failure
     * path report through it.
     */
    private CropListener listener;

    /**
     * Keeping the Uri in the argument bundle lets the framework restore it when it recreates the
     * fragment.
     */
    public static CropImageDialog newInstance(Uri fileUri) {
        Bundle args = new Bundle();
        args.putParcelable("argFile", fileUri);
        CropImageDialog instance = new CropImageDialog();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        Object temp = context;
        super.onAttach(context);

        if (!(context instanceof CropListener)) {
            if (getParentFragment() instanceof CropListener)
                temp = getParentFragment();
            else {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                        + CropListener.class.getSimpleName() + " implementation.");
            }
        }
        listener = (CropListener) temp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.MainDialog);
        if (getArguments() != null) {
            imageUri = getArguments().getParcelable("argFile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_crop_image_file, null);
        cropper = v.findViewById(R.id.d_tile_create_desc);
        cropper.setMakeSquare(true);
        v.<CommonButtonLight>findViewById(R.id.d_tile_create_btn_add).setOnClickListener(addClickListener);
        v.<CommonButtonLightAccent>findViewById(R.id.d_tile_create_btn_cancel).setOnClickListener(this::onCancel);
        // Loading is posted to the view's queue so it runs after the view exists; by then the
        // fragment may already be detached, which loadImage checks.
        v.post(this::loadImage);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    private final View.OnClickListener addClickListener = this::onCropConfirm;

    /**
     * A gesture still in progress yields no result, so the tap is ignored and the user has to
     * confirm again.
     */
    private void onCropConfirm(View view) {
        BitmapResult result = cropper.getCroppedBitmap();
        if (result.getState() == BitmapResult.State.FAILURE_GESTURE_IN_PROCESS)
            return;

        // With a null bitmap the dialog stays open and the listener is not called.
        if (result.getBitmap() != null) {
            dismiss();
            listener.onCropped(result.getBitmap());
        }
    }

    private void onCancel(View view) {
        dismiss();
    }

    /**
     * The downsampled decode runs first, and the full-size platform decoder is used only when it
     * returns null. If both fail, the dialog closes and onCropped receives null, so listeners must
     * accept a null bitmap.
     */
    private void loadImage() {
        if (getContext() == null)
            return;

        Bitmap bitmap = decodeBitmap(imageUri);
        if (bitmap == null)
            bitmap = loadBitmapLegacy(imageUri);

        if (bitmap == null) {
            dismiss();
            listener.onCropped(null);
            return;
        }
        cropper.setImageBitmap(bitmap);
    }

    /**
     * Decodes in two passes over two separately opened streams, because decodeStream consumes its
     * input. The first pass reads only the dimensions into options; the second decodes with the
     * sample size derived from them. An IOException, including a missing file, is logged and
     * yields null, as does a failed decode.
     */
    private Bitmap decodeBitmap(Uri imageUri) {
        if (getContext() == null)
            return null;

        // First decode only image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream stream = getContext().getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(stream, null, options);
            AppUtils.closeQuietly(stream);
        } catch (IOException ex) {
            AppUtils.logError(ex);
            return null;
        }

        options.inSampleSize = calculateSampleSize(options);
        options.inJustDecodeBounds = false;

        try {
            InputStream stream = getContext().getContentResolver().openInputStream(imageUri);
            Bitmap b = BitmapFactory.decodeStream(stream, null, options);
            if (b == null) {
                AppUtils.closeQuietly(stream);
                return null;
            }
            AppUtils.closeQuietly(stream);
            // fixOrientation opens the Uri a third time to read its EXIF data.
            return fixOrientation(b, imageUri);
        } catch (IOException ex) {
            AppUtils.logError(ex);
            return null;
        }
    }

    /**
     * Fallback decode at full resolution, with no sampling and no EXIF rotation: it uses
     * MediaStore below Android P and ImageDecoder from P on. Errors are logged and give null.
     */
    private Bitmap loadBitmapLegacy(Uri imageUri) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
            } else {
                ImageDecoder.Source source = ImageDecoder
                        .createSource(getContext().getContentResolver(), imageUri);
                return ImageDecoder.decodeBitmap(source);
            }
        } catch (IOException ex) {
            AppUtils.logError(ex);
            return null;
        }
    }

    /**
     * The input bitmap is recycled, so callers must use only the returned bitmap. For 90 and 270
     * degrees the result has its width and height swapped.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix m = new Matrix();
        m.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        bitmap.recycle();
        return rotated;
    }

    private Bitmap fixOrientation(Bitmap bitmap, Uri imageUri) throws IOException {
        InputStream stream = getContext().getContentResolver().openInputStream(imageUri);
        ExifInterface exif = new ExifInterface(stream);
        AppUtils.closeQuietly(stream);
        int orientation = exif.getAttributeInt("Orientation", 1);

        // EXIF orientation values: 6 = 90°, 3 = 180°, 8 = 270°
        int rotationAngle = 0;
        // An absent tag (default 1) or any value other than the four handled here leaves the angle
        // at 0, and the bitmap is returned unchanged.
        switch (orientation) {
            case 1:
                rotationAngle = 0;
                break;
            case 6:
                rotationAngle = 90;
                break;
            case 3:
                rotationAngle = 180;
                break;
            case 8:
                rotationAngle = 270;
                break;
        }

        if (rotationAngle != 0)
            return rotateBitmap(bitmap, rotationAngle);
        else
            return bitmap;
    }

    /**
     * A sample size is derived only when a side exceeds 1536 px. It starts at the smaller rounded
     * ratio of each side to 1536, then rises until the sampled pixel count is at most 1024 x 1024
     * x 4.5 = 4,718,592. Example: 1600 x 10000 gives round(1.04)=1 and round(6.51)=7, so it starts
     * at 1. The 16,000,000 pixels exceed the cap, so it rises to 2, giving 4,000,000, and the loop
     * stops. Unknown bounds (-1) return 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;

        final int maxDimension = 1536;
        if (imageHeight > maxDimension || imageWidth > maxDimension) {
            final int halfHeight = Math.round((float) imageHeight / (float) maxDimension);
            final int halfWidth = Math.round((float) imageWidth / (float) maxDimension);
            inSampleSize = Math.min(halfHeight, halfWidth);
            final float totalPixels = imageWidth * imageHeight;
            final float totalReqPixelsCap = 1024 * 1024 * 4.5f;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }


    /**
     * Receives the cropped bitmap on confirm, or null when the image could not be loaded.
     */
    public interface CropListener {
        void onCropped(Bitmap result);
    }
}
