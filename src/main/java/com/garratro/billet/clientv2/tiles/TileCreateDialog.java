/*
 * Dialog fragment for creating or editing a MenuTile: the user types a description, picks an image
 * (a bundled asset icon, a gallery photo cropped through CropImageDialog, or a symbol from
 * SymbolInputDialog), optionally tints it, and chooses an action whose setup view is shown in an
 * animated container. The tile read from the arguments in onCreate is edited in place by every
 * control, while viewHolder shows the same edits as a live preview. The gallery path runs
 * openImagePicker, then onActivityResult, then onCropped, then onSymbolCreated. Saving checks the
 * description, the bitmap and the action tag, then dismisses and hands the tile to the listener
 * found in onAttach.
 */
package com.garratro.billet.clientv2.tiles;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.Lifecycle;

import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.LinearLayoutDialogHeader;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.rtugeek.android.colorseekbar.OnColorChangeListener;

import app.core.SecurePrefs;

import androidx.core.content.ContextCompat;

import enr.transit.maf.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import ui.tutorial.TutorialOverlay;

/**
 * Implements the crop, symbol and tutorial callbacks so that child dialogs and the help overlay
 * report back to this fragment.
 */
public class TileCreateDialog extends AppCompatDialogFragment
    implements CropImageDialog.CropListener, SymbolInputDialog.SymbolListener,
    TutorialOverlay.TutorialListener {

  // region [CONST]
  private static final int IMAGE_SELECT = 21;
  /**
   * Request code matched in onRequestPermissionsResult; IMAGE_SELECT above is the code matched in
   * onActivityResult.
   */
  private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 22;

  /**
   * Bundle key under which newInstance stores the tile and onCreate reads it back.
   */
  private static final String argTile = "argTile";
  // endregion

  // region [VIEWS]
  private MessageBar errorBar;
  private CommonText descriptionField;
  private ImageButtonAccent photoButton;
  private ImageButtonAccent symbolButton;
  private SwitchAccent colorSwitch;
  private ColorSeekBar colorBar;
  private SpinnerString actionSpinner;
  private TextView actionHelpText;
  private FrameLayout actionContainer;
  private CommonButtonLight saveButton;
  private TutorialOverlay helpOverlay;
  // endregion [VIEWS]

  // region [VARIABLES]
  private TileCreateListener listener;
  /**
   * When arguments exist, onCreate replaces this default with the argument tile. Controls write
   * straight into this object, and this same object is passed to onSaveTile.
   */
  private MenuTile tile = new MenuTile();
  /**
   * Setup view for the current action type, built by TileBase.create; saving requires its
   * isTagSelected to be true.
   */
  private TileBase actionView;
  /**
   * Preview tile inside the dialog; its image, tint and title follow tile edits immediately.
   */
  private TileGridAdapter.GridTileHolder viewHolder;
  // endregion [VARIABLES]

  private void requestStoragePermission() {
    requestPermissions(
        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
    );
  }

  /**
   * Weighted Manhattan distance in RGB, with green weighted 1.1 and blue 1.3. For example,
   * (255,0,0) against (200,10,20) gives 55 + 10*1.1 + 20*1.3 = 92. Only the ranking matters, in
   * tintSeekBarToColor.
   */
  private float colorDistance(int color1, int color2) {
    float rdiff = Math.abs(Color.red(color1) - Color.red(color2));
    float gdiff = Math.abs(Color.green(color1) - Color.green(color2));
    float bdiff = Math.abs(Color.blue(color1) - Color.blue(color2));
    return rdiff + gdiff * 1.1f + bdiff * 1.3f;
  }

  /**
   * Default tint used wherever tintColor is 0: the accent color in the dark theme, otherwise the
   * primary dark color. Returns 0 when the fragment has no context.
   */
  private int getThemeTintColor() {
    if ( getContext() == null ) {
      return 0;
    }
    return SecurePrefs.isDarkTheme(getContext())
        ? AppSettings.getInstance().getAccentColor()
        : AppSettings.getInstance().getPrimaryDarkColor();
  }

  private boolean hasStoragePermission() {
    return ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Builds one 64dp ImageView for each bitmap under assets/icon_action that can be loaded, tints
   * it like the theme color, and replaces the container's children with these views. The container
   * keeps its old children if the folder is empty, listing throws, or no file loads. Click
   * listeners are attached afterwards by onViewStateRestored.
   */
  private void populateIconActions(LinearLayout container) {
    int spacing = AppUtils.dpToPx(container.getContext(), 16);
    final int size = AppUtils.dpToPx(container.getContext(), 64);
    final List<ImageView> icons = new LinkedList<>();
    AssetManager assets = container.getContext().getAssets();
    Drawable selectableBackground;

    // Resolves the theme's selectable-item background for touch feedback, or null if the attribute
    // does not resolve; the same Drawable instance is set on every icon.
    TypedValue outValue = new TypedValue();
    selectableBackground = container.getContext().getTheme().resolveAttribute(
        android.R.attr.selectableItemBackground, outValue, true)
        ? ContextCompat.getDrawable(container.getContext(), outValue.resourceId) : null;
    try {
      String[] icon_action = assets.list("icon_action");
      // Returning here leaves the container exactly as it was.
      if ( icon_action == null || icon_action.length < 1 ) {
        return;
      }
      for ( String fname : icon_action ) {
        Bitmap bm = AppUtils.loadBitmapFromAssets(container.getContext(),
            "icon_action/" + fname);
        // Files that fail to load are skipped, so the icon count can be lower than the file count.
        if ( bm != null ) {
          ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(size, size);
          lp.setMarginEnd(spacing);

          ImageView iv = new ImageView(container.getContext());
          iv.setLayoutParams(lp);
          iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          iv.setBackground(selectableBackground);
          iv.setImageBitmap(bm);
          // Same color choice as getThemeTintColor, but it reads the theme from the container's
          // context.
          iv.setImageTintList(ColorStateList.valueOf(
              SecurePrefs.isDarkTheme(container.getContext())
                  ? AppSettings.getInstance().getAccentColor()
                  : AppSettings.getInstance().getPrimaryDarkColor()
          ));
          icons.add(iv);
        }
      }
    } catch ( IOException e ) {
      AuditEvent.logException(e);
      return;
    }

    // Nothing usable was loaded, so the existing children stay.
    if ( icons.size() == 0 ) {
      return;
    }
    // the last icon gets no end margin
    icons.get(icons.size() - 1).setLayoutParams(
        new LinearLayout.LayoutParams(size, size));
    // Children are swapped only after the list is complete, so a listing failure never leaves the
    // container half filled.
    container.removeAllViews();
    for ( ImageView iv : icons ) {
      container.addView(iv);
    }
  }

  private void onPhotoButtonClick(View view) {
    openImagePicker();
  }

  private final View.OnClickListener photoClickListener = this::onPhotoButtonClick;

  /**
   * Maps the spinner label back to an ActionType and updates the help text, then replaces the
   * action view. If the container currently has height, it first animates down to 0 over 300 ms
   * and applies the action in onAnimationEnd; otherwise applyAction runs at once. An empty label
   * or one with no matching type is ignored.
   */
  private void onActionSelected(String label) {
    if ( TextUtils.isEmpty(label) || label == null ) {
      return;
    }
    MenuTile.ActionType actionType = MenuTile.ActionType.fromLabel(
        actionSpinner.getContext(), label);
    if ( actionType == null ) {
      return;
    }
    // The help text comes from the type's iconRes string resource, the same one onCreateView uses.
    actionHelpText.setText(getString(actionType.iconRes));

    // The current height is where the collapse starts; a container that has not been laid out yet,
    // or was left collapsed, reports 0 and skips the animation.
    final int newHeight = actionContainer.getHeight();
    Runnable action = () -> applyAction(actionType);

    // 1. Collapse preview if it is needed
    if ( newHeight > 0 ) {
      ValueAnimator previewCollapse = ValueAnimator.ofInt(newHeight, 0);
      previewCollapse.setDuration(300);
      previewCollapse.setInterpolator(new LinearInterpolator());
      previewCollapse.addUpdateListener(this::setPreviewHeightFromAnimation);
      // applyAction is posted to the main thread from the animation end, so the new view is
      // measured only after the container has reached height 0.
      previewCollapse.addListener(new RunOnAnimationEnd(this, action));
    previewCollapse.start();
    } else {
      // 2. Otherwise just run action (replace preview)
      action.run();
    }
  }

  private final LabeledSpinner.OnSelectListener<String> actionSelectListener = this::onActionSelected;

  /**
   * Makes the color bar's visibility match the switch, animating only when the bar is in the
   * opposite state. For colorizable tiles, turning the switch off clears tintColor to 0, so the
   * preview and the bar fall back to the theme color.
   */
  private void onColorSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    if ( isChecked && colorBar.getVisibility() == View.INVISIBLE ) {
      AppUtils.animateVisibility(colorBar, View.VISIBLE);
    } else if ( !isChecked && colorBar.getVisibility() == View.VISIBLE ) {
      AppUtils.animateVisibility(colorBar, View.INVISIBLE);
    }

    // Only colorizable images (asset icons and the default question mark) are tinted; photos and
    // symbols keep their own pixels.
    if ( this.tile.canColorize ) {

      if ( !isChecked ) {
        tile.tintColor = 0;
      }

      if ( this.tile.tintColor == 0 ) {
        viewHolder.imageView.setColorFilter(getThemeTintColor());
        tintSeekBarToColor(colorBar, getThemeTintColor());
      } else {
        viewHolder.imageView.setColorFilter(tile.tintColor);
        tintSeekBarToColor(colorBar, tile.tintColor);
      }
    }
  }

  private final CompoundButton.OnCheckedChangeListener colorSwitchListener = this::onColorSwitchChanged;

  /**
   * Opens the symbol dialog as a child fragment with a 96dp size; the result comes back through
   * onSymbolCreated.
   */
  private void onSymbolButtonClick(View view) {
    SymbolInputDialog.newInstance(AppUtils.dpToPx(App.getContext(), 96))
        .show(getChildFragmentManager(), SymbolInputDialog.class.getSimpleName());
  }

  private final View.OnClickListener symbolClickListener = this::onSymbolButtonClick;

  /**
   * Checks the description, then the bitmap, then the action tag, stopping at the first failure
   * and showing its message in errorBar. Only the description error moves focus and opens the
   * keyboard. On success the dialog dismisses first, and then the listener receives the tile
   * instance edited here.
   */
  private void onSaveClick(View view) {
    if ( TextUtils.isEmpty(tile.description) ) {
      showErrorResource(R.string.err_tile_description_empty);
      descriptionField.requestFocus();
      descriptionField.setKeyboardVisible(true);
      return;
    }
    if ( tile.bitmap == null ) {
      showErrorResource(R.string.err_tile_image_empty);
      return;
    }

    if ( actionView == null || actionView.isTagSelected() == false ) {
      showErrorResource(R.string.err_tile_action_not_set);
      return;
    }

    this.dismiss();
    listener.onSaveTile(tile);
  }

  private final View.OnClickListener saveClickListener = this::onSaveClick;

  /**
   * Seek bar callback; the first argument is ignored. The chosen color is always stored, but it is
   * applied to the preview only when the tile is colorizable.
   */
  private void onColorPicked(int i, int color) {
    this.tile.tintColor = color;
    if ( this.tile.canColorize ) {
      viewHolder.imageView.setColorFilter(tile.tintColor);
    }
  }

  private final OnColorChangeListener colorChangeListener = this::onColorPicked;

  /**
   * Asset icon click: converts the icon's bitmap with makeTileBitmap(src, false) and sets it on
   * both the preview and the model. If the previous image was a photo or symbol, the tile becomes
   * colorizable with the theme tint and the switch reappears unchecked; unchecking runs
   * onColorSwitchChanged, which hides a visible color bar. A tile that was already colorizable
   * keeps its current tint.
   */
  private void onIconClick(View view) {
    Drawable wrapper = ((ImageView) view).getDrawable();
    if ( wrapper instanceof BitmapDrawable ) {
      Bitmap src = ((BitmapDrawable) wrapper).getBitmap();
      Bitmap converted = MenuTile.makeTileBitmap(src, false);
      viewHolder.imageView.setImageBitmap(converted);
      tile.setBitmap(converted);
    }

    if ( !tile.canColorize ) {
      tile.canColorize = true;
      tile.tintColor = 0;
      viewHolder.imageView.setColorFilter(getThemeTintColor());
      colorSwitch.setChecked(false);
      AppUtils.animateVisibility(colorSwitch, View.VISIBLE);
    }
  }

  private final View.OnClickListener iconClickListener = this::onIconClick;

  /**
   * Animation step: writes the animated int straight into the container's layout height and
   * requests layout, so the views below it move along with it.
   */
  private void setPreviewHeight(ValueAnimator animation) {
    actionContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
    actionContainer.requestLayout();
  }

  /**
   * Grows the container from 0 to height over 300 ms, the reverse of the collapse in
   * onActionSelected. When it ends, the layout height stays fixed at that pixel value.
   */
  private void expandPreview(final int height) {
    ValueAnimator previewExpand = ValueAnimator.ofInt(0, height);
    previewExpand.setDuration(300);
    previewExpand.setInterpolator(new LinearInterpolator());
    previewExpand.addUpdateListener(this::setPreviewHeight);
    previewExpand.start();
  }

  /**
   * Stores the enum name in the tile, builds a fresh TileBase for it, and swaps its view into the
   * container. It then measures the content at the container's exact width with unlimited height
   * to find the height to expand to.
   */
  private void applyAction(MenuTile.ActionType actionType) {
    this.tile.actionType = actionType.name();
    this.actionView = TileBase.create(tile);
    this.actionContainer.removeAllViews();
    this.actionContainer.addView(this.actionView.createView(this.actionContainer.getContext()));
    // 2. Measure new view and change height
    int widthSpec = View.MeasureSpec.makeMeasureSpec(this.actionContainer.getWidth(),
        View.MeasureSpec.EXACTLY);
    // UNSPECIFIED lets the content report its natural height, whatever the container's current
    // layout height is (0 after a collapse).
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    this.actionContainer.measure(widthSpec, heightSpec);
    int actualHeight = this.actionContainer.getMeasuredHeight();
    // A measured height of 0, as when the width is not known yet, only requests layout; the layout
    // height is not touched here, so the container keeps whatever height it had.
    if ( actualHeight == 0 ) {
      this.actionContainer.requestLayout();
    } else {
      // 3. after each change is applied over next layout - do expansion animation
      AppUtils.runOnMainThread(() -> expandPreview(actualHeight));
    }
  }

  // callbacks for actionSelectListener

  private void setPreviewHeightFromAnimation(ValueAnimator animation) {
    // Same step as setPreviewHeight; this one drives the collapse animation in onActionSelected.
    actionContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
    actionContainer.requestLayout();
  }

  private void onCancelClick(View view) {
    dismiss();
  }

  /**
   * Builds and starts a tutorial tour only when the view exists, the fragment is at least STARTED
   * and no tour is running. The color switch, the color bar and the action setup steps are added
   * only while they are visible or have height. The image buttons and the icon strip get a
   * negative offset; the other controls get a positive offset or 0.
   */
  private void showHelp() {
    if ( getView() == null || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
        || !helpOverlay.isIdle() ) {
      return;
    }
    final int offset = AppUtils.dpToPx(descriptionField.getContext(), 4);
    AppUtils.hideKeyboard(descriptionField);

    helpOverlay.addStep(viewHolder.container, getString(R.string.tile_help_tile_preview), 0);
    helpOverlay.addStep(descriptionField, getString(R.string.tile_help_edit_name), offset);
    if ( colorSwitch.getVisibility() == View.VISIBLE ) {
      helpOverlay.addStep(colorSwitch, getString(R.string.tile_help_color_switch), offset);
    }
    if ( colorBar.getVisibility() == View.VISIBLE ) {
      helpOverlay.addStep(colorBar, getString(R.string.tile_help_color_bar), offset);
    }
    helpOverlay.addStep(photoButton, getString(R.string.tile_help_btn_image), -offset);
    helpOverlay.addStep(symbolButton, getString(R.string.tile_help_btn_symbol), -offset);
    helpOverlay.addStep(getView().findViewById(R.id.d_tile_create_embedded_scroller),
        getString(R.string.tile_help_container_icons), -offset);
    helpOverlay.addStep(actionSpinner, getString(R.string.tile_help_list_actions), offset);
    if ( actionContainer.getHeight() > 0 )
    {
      helpOverlay.addStep(actionContainer, getString(R.string.tile_help_action_setup), 0);
    }
    helpOverlay.start();
  }

  /**
   * The only place arguments are set; onCreate reads the tile back under argTile.
   */
  public static TileCreateDialog newInstance(MenuTile tile) {
    Bundle args = new Bundle();
    args.putParcelable(argTile, tile);
    TileCreateDialog dialog = new TileCreateDialog();
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Does nothing before onCreateView has set errorBar, or once there is no context.
   */
  private void showErrorResource(final int id) {
    if ( errorBar != null && getContext() != null ) {
      errorBar.setText(id);
    }
  }

  /**
   * Moves the bar to the palette color closest to color, since the bar can only show colors from
   * its own list. The change listener is removed around setColor so that this move does not reach
   * onColorPicked and overwrite tile.tintColor. An empty palette leaves the bar unchanged.
   */
  private void tintSeekBarToColor(ColorSeekBar bar, int color) {
    if ( bar == null ) {
      return;
    }

    List<Integer> colors = bar.getColors();
    if ( colors.size() == 0 ) {
      return;
    }

    // pick the bar color closest to the requested one
    int targetC = colors.get(0);
    float targetD = colorDistance(color, targetC);
    for ( int gC : bar.getColors() ) {
      float gD = colorDistance(color, gC);
      // Strict less-than keeps the first of several equally close colors.
      if ( gD < targetD ) {
        targetD = gD;
        targetC = gC;
      }
    }

    bar.setOnColorChangeListener(null);
    bar.setColor(targetC);
    bar.setOnColorChangeListener(colorChangeListener);
  }

  /**
   * Brings the switch and the bar in line with the tile after an image change. For a tile that
   * cannot be colorized, the switch is unchecked and faded out. Otherwise the switch is shown and
   * checked exactly when a custom tint is set, and the bar moves to that tint or to the theme
   * color. setChecked also runs onColorSwitchChanged, which shows or hides the bar.
   */
  private void updateColorControls() {
    if ( !tile.canColorize ) {
      colorSwitch.setChecked(false);
      if ( colorSwitch.getVisibility() == View.VISIBLE ) {
        AppUtils.animateVisibility(colorSwitch, View.INVISIBLE);
      }
      return;
    }

    if ( colorSwitch.getVisibility() == View.INVISIBLE ) {
      AppUtils.animateVisibility(colorSwitch, View.VISIBLE);
    }
    if ( tile.tintColor == 0 ) {
      tintSeekBarToColor(colorBar, getThemeTintColor());
      colorSwitch.setChecked(false);
    } else {
      tintSeekBarToColor(colorBar, tile.tintColor);
      colorSwitch.setChecked(true);
    }
  }

  /**
   * Without permission this only sends the request, and onRequestPermissionsResult calls back here
   * when it is granted. The picked image arrives in onActivityResult under IMAGE_SELECT.
   */
  private void openImagePicker() {
    if ( !hasStoragePermission() ) {
      requestStoragePermission();
      return;
    }
    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    startActivityForResult(Intent.createChooser(photoPickerIntent, "Complete action using"), IMAGE_SELECT);
  }

  private void showError(String text) {
    if ( this.errorBar != null && getContext() != null ) {
      this.errorBar.setText(text);
    }
  }

  /**
   * A null crop shows an error. Otherwise the crop is converted with makeTileBitmap(image, true)
   * and then handled like a new symbol.
   */
  @Override
  public void onCropped(Bitmap image) {
    if ( image == null ) {
      showError("Cannot read selected image, choose another one");
      return;
    }

    onSymbolCreated(MenuTile.makeTileBitmap(image, true));
  }

  /**
   * Shared by the crop and symbol paths. The image is used as given, the tile is marked
   * non-colorizable with its tint cleared, and updateColorControls then hides the switch.
   */
  @Override
  public void onSymbolCreated(Bitmap image) {
    // assign bitmap to preview and to model
    viewHolder.imageView.setImageBitmap(image);
    tile.setBitmap(image);
    tile.canColorize = false;
    tile.tintColor = 0;
    viewHolder.imageView.clearColorFilter();
    updateColorControls();
  }

  /**
   * Save is disabled while the tutorial is showing and re-enabled in onDismissed; both changes
   * apply only in STARTED state or later.
   */
  @Override
  public void onShown() {
    if ( getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) ) {
      saveButton.setEnabled(false);
    }
  }

  @Override
  public void onDismissed() {
    if ( getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) ) {
      saveButton.setEnabled(true);
    }
  }

  /**
   * Only a successful pick is handled; the image URI goes to CropImageDialog as a child fragment,
   * which reports back through onCropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if ( requestCode == IMAGE_SELECT && resultCode == Activity.RESULT_OK ) {
      final Uri s = data.getData();
      CropImageDialog.newInstance(s).show(getChildFragmentManager(),
          CropImageDialog.class.getSimpleName());
    }
  }

  /**
   * Takes the listener from the hosting activity first and the parent fragment second; any other
   * host throws at attach time.
   */
  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if ( context instanceof TileCreateListener ) {
      listener = (TileCreateListener) context;
    } else if ( getParentFragment() instanceof TileCreateListener ) {
      listener = (TileCreateListener) getParentFragment();
    } else {
      throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
          TileCreateListener.class.getSimpleName() + " implementation.");
    }
  }

  /**
   * Replaces the default tile with the argument tile. An empty actionType is set to
   * ADD_TRANSPORT_CARD, because onCreateView passes it to ActionType.valueOf, which throws on an
   * empty string.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.MainDialog);
    if ( null != getArguments() ) {
      tile = getArguments().getParcelable(argTile);
      if ( TextUtils.isEmpty(tile.actionType) ) {
        tile.actionType = MenuTile.ActionType.ADD_TRANSPORT_CARD.name();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.dialog_tile_create, null);

    // [1] header
    LinearLayoutDialogHeader header = root.findViewById(R.id.d_tile_create_header);
    // An id of 0 marks a new tile and gets the create header; any other id gets the edit header
    // with the current description.
    if ( tile.id == 0 ) {
      header.setText(R.string.d_tile_create_header_create);
    } else
      header.setText(getString(R.string.d_tile_create_header_edit, tile.description));

    header.setOnHelpListener(this::showHelp);

    errorBar = root.findViewById(R.id.common_msg_error);
    // [2] init create view part
    View tileView = root.findViewById(R.id.d_tile_create_tile);
    viewHolder = new TileGridAdapter.GridTileHolder(tileView, 0);

    // An existing tile shows its stored bitmap. A new tile gets the default question image, which
    // is colorizable and starts with the theme tint.
    if ( tile.bitmap != null ) {
      viewHolder.imageView.setImageBitmap(tile.decodeBitmap());
    } else {
      // default image is also question (customised)
      Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tiles_question_gray_160x160);
      viewHolder.imageView.setImageBitmap(MenuTile.makeTileBitmap(defaultBitmap, true));
      tile.canColorize = true;
      tile.tintColor = 0;
    }
    if ( tile.canColorize ) {
      if ( tile.tintColor == 0 ) {
        viewHolder.imageView.setColorFilter(getThemeTintColor());
      } else {
        viewHolder.imageView.setColorFilter(tile.tintColor);
      }
    }

    int fontSize;

    // The preview text is 18sp when the large-font preference is set and 12sp otherwise; the
    // advanced preference allows 5 lines instead of 2.
    if ( SecurePrefs.getBooleanPref("tilesLargeFont") ) {
      fontSize = 18;
    } else {
      fontSize = 12;
    }
    viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    viewHolder.titleText.setMaxLines(
        SecurePrefs.getBooleanPref("tilesAdvanced") ? 5 : 2);

    // initialize text field
    descriptionField = root.findViewById(R.id.d_tile_create_desc);
    // The watcher is added before setText, so the initial text also passes through
    // afterTextChanged into the preview title and tile.description.
    descriptionField.getEditText().addTextChangedListener(new DescriptionWatcher());
    descriptionField.setText(tile.description != null ? tile.description : "");

    photoButton = root.findViewById(R.id.d_tile_create_btn_photo);
    // The photo and symbol buttons exist only in advanced mode; otherwise they are GONE and only
    // the asset icons remain.
    if ( SecurePrefs.getBooleanPref("tilesAdvanced") ) {
      photoButton.setOnClickListener(photoClickListener);
    } else {
      photoButton.setVisibility(View.GONE);
    }

    symbolButton = root.findViewById(R.id.d_tile_create_btn_symbol);
    if ( SecurePrefs.getBooleanPref("tilesAdvanced") ) {
      symbolButton.setOnClickListener(symbolClickListener);
    } else {
      symbolButton.setVisibility(View.GONE);
    }

    saveButton = root.findViewById(R.id.d_tile_create_btn_save);
    saveButton.setOnClickListener(saveClickListener);

    CommonButtonLightAccent buttonCancel = root.findViewById(R.id.d_tile_create_btn_cancel);
    buttonCancel.setOnClickListener(this::onCancelClick);

    colorSwitch = root.findViewById(R.id.d_tile_create_switch_color);
    colorSwitch.setOnCheckedChangeListener(colorSwitchListener);

    colorBar = root.findViewById(R.id.d_tile_create_bar_color);
    // Runs once, on the bar's first layout, and removes itself first. It sets the starting
    // visibility and position of the bar and switch from the tile, then attaches the color
    // listener.
    colorBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v,
                                 int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        colorBar.removeOnLayoutChangeListener(this);

        if ( tile.canColorize ) {
          if ( tile.tintColor == 0 ) {
            // Hidden with alpha set directly, without animation, so the bar starts invisible while
            // the switch stays unchecked.
            colorBar.setVisibility(View.INVISIBLE);
            colorBar.setAlpha(0.0f);
            tintSeekBarToColor(colorBar, getThemeTintColor());
          } else {
            tintSeekBarToColor(colorBar, tile.tintColor);
            colorSwitch.setChecked(true);
          }
        } else {
          colorBar.setVisibility(View.INVISIBLE);
          colorBar.setAlpha(0.0f);
          colorSwitch.setVisibility(View.INVISIBLE);
          colorSwitch.setAlpha(0.0f);
        }
        colorBar.setOnColorChangeListener(colorChangeListener);
      }
    });

    // Depends on the default set in onCreate; a name that is not in the enum throws here.
    MenuTile.ActionType actionType = MenuTile.ActionType.valueOf(tile.actionType);

    actionHelpText = root.findViewById(R.id.d_tile_create_action_help);
    actionHelpText.setText(getString(actionType.iconRes));

    // The first action view is added without animation; the container keeps its layout height from
    // the XML.
    this.actionView = TileBase.create(this.tile);
    actionContainer = root.findViewById(R.id.d_tile_create_container_action);
    actionContainer.addView(this.actionView.createView(actionContainer.getContext()));

    actionSpinner = root.findViewById(R.id.d_tile_create_action);
    // The label list comes from getLabels with false, and the current type is preselected by its
    // label.
    actionSpinner.setItems(MenuTile.ActionType.getLabels(actionSpinner.getContext(), false));
    actionSpinner.setOnSelectListener(actionSelectListener);
    actionSpinner.selectItem(getString(actionType.labelRes));

    // The overlay covers dialog_container and reports to this fragment through onShown and
    // onDismissed.
    helpOverlay = new TutorialOverlay(root.findViewById(R.id.dialog_container));
    helpOverlay.setListener(this);

    return root;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that the fragment holds no reference to its host after detaching.
    listener = null;
  }

  @Override
  public void onRequestPermissionsResult(int code, @NonNull String[] perm, @NonNull int[] result) {
    // Only a single granted result for this request retries the picker; anything else, including
    // other request codes, shows the gallery-permission error.
    if ( code == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && result.length == 1
        && result[0] == PackageManager.PERMISSION_GRANTED ) {
      // permission was granted
      openImagePicker();
    } else
      showErrorResource(R.string.err_gallery_permission_not_granted);
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if ( null != getView() ) {
      // The icon strip is built here, after the view exists, and every child then gets
      // iconClickListener, whether it was just created or left over in the container.
      LinearLayout container = getView().findViewById(R.id.d_tile_create_embedded_container);
      populateIconActions(container);
      for ( int idx = 0; idx < container.getChildCount(); ++idx ) {
        container.getChildAt(idx).setOnClickListener(iconClickListener);
      }
    }
  }

  /**
   * Receives the edited tile on save; the host activity or parent fragment must implement it, as
   * onAttach enforces.
   */
  interface TileCreateListener {
    void onSaveTile(MenuTile model);
  }

  @Override
  public String toString() {
    // Returns the simple class name.
    return this.getClass().getSimpleName();
  }

  /**
   * Copies each finished text change into the preview title and into tile.description, the field
   * that onSaveClick checks for emptiness; the other two callbacks do nothing.
   */
  private class DescriptionWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      String newText = s.toString();
      viewHolder.titleText.setText(newText);
      tile.description = newText;
    }
  }
}
