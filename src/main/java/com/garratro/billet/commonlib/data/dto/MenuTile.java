/*
 * Menu tiles are stored in ObjectBox and can be passed between Android components as Parcelables.
 * Static helpers reach the box through App.getBoxStore(), read tiles ordered by position and write
 * them back; saveOrder renumbers positions before one bulk put. Tile images pass through
 * makeTileBitmap to become padded squares with rounded corners, setBitmap keeps them as PNG bytes,
 * and decodeBitmap rebuilds a Bitmap from those bytes. actionType holds an ActionType constant
 * name as text, and ActionType supplies the label, icon, sort priority and settings-based
 * availability used when offering actions.
 */
package com.garratro.billet.commonlib.data.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import app.core.SecurePrefs;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;
import io.objectbox.query.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Entity
public class MenuTile implements Parcelable {
	/**
	 * Full tile edge in dp; makeTileBitmap draws the image 16 dp smaller inside it, so 96 - 16 =
	 * 80 dp of image leaves 8 dp of padding on each side.
	 */
	public static final int TILE_BITMAP_SIZE_DP = 96;
	private static final int IMAGE_PADDING_DP = 8;
	/**
	 * Corner radius of 8 + 4 = 12 dp, applied to the scaled image before it is padded.
	 */
	private static final int IMAGE_CORNER_RADIUS_DP = IMAGE_PADDING_DP + 4;

	@Id
	public long id;

	/**
	 * saveOrder writes 1-based values here, and loadAll and loadSubscriptionMonitors sort
	 * ascending on it.
	 */
	public int position; // used for sorting
	public boolean isHeader;
	public int tintColor;
	public boolean canColorize;
	public String actionType;
	public long id1;
	public long id2;
	public long id3;
	public long id4;
	public String name1;
	public String name2;
	public String description;
	public byte[] bitmap;
	public String percentDisplay;

	/**
	 * Not persisted and not parceled, so it is null on loaded or unparceled tiles.
	 */
	@Transient
	public RecyclerView.ViewHolder holder = null;

	/**
	 * The category goes into description; the id stays 0, so updateTile ignores this tile until
	 * something else stores it.
	 */
	public static MenuTile createHeader(String category) {
		MenuTile tile = new MenuTile();
		tile.description = category;
		tile.isHeader = true;
		return tile;
	}

	/**
	 * Returns every stored tile, headers included, in ascending position order.
	 */
	public static List<MenuTile> loadAll() {
		return App.getBoxStore().boxFor(MenuTile.class).query()
				.order(MenuTileEntityInfo.positionProperty).build().find();
	}

	/**
	 * Matches the enum constant's name ignoring case, so a stored lower-case name also counts.
	 */
	public static List<MenuTile> loadSubscriptionMonitors() {
		return App.getBoxStore().boxFor(MenuTile.class).query()
				.equal(MenuTileEntityInfo.actionTypeProperty, ActionType.SUBSCRIPTION_MONITOR.name(),
						QueryBuilder.StringOrder.CASE_INSENSITIVE)
				.order(MenuTileEntityInfo.positionProperty).build()
				.find();
	}

	/**
	 * Uses findFirst so it stops at the first matching tile instead of loading the whole list.
	 */
	public static boolean hasSubscriptionMonitor() {
		return App.getBoxStore().boxFor(MenuTile.class).query()
				.equal(MenuTileEntityInfo.actionTypeProperty, ActionType.SUBSCRIPTION_MONITOR.name(),
						QueryBuilder.StringOrder.CASE_INSENSITIVE)
				.build().findFirst() != null;
	}

	/**
	 * Fills a full-size square with one solid color chosen from cnt_loans, then hands it to
	 * makeTileBitmap, which recycles this temporary bitmap.
	 */
	public static Bitmap createTintedBitmap(Context context, Integer cnt_loans) {
		int size = AppUtils.dpToPx(context, TILE_BITMAP_SIZE_DP);
		Bitmap bitmapImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		int colorID;

        // The order of checks matters: 150 hits the > 100 branch before > 49 and gets
        // COLOR_LOANS_4, and 30 passes > 24 and gets COLOR_LOANS_5. Ranges: null, above 100, below
        // 0, 50 to 100, 25 to 49, and 0 to 24.
        if (cnt_loans==null) colorID = ColorIds.COLOR_LOANS;
		else if (cnt_loans > 100) colorID = ColorIds.COLOR_LOANS_4;
		else if (cnt_loans < 0) colorID = ColorIds.COLOR_LOANS_6;
		else if (cnt_loans > 49) colorID = ColorIds.COLOR_LOANS_3;
		else if (cnt_loans > 24) colorID = ColorIds.COLOR_LOANS_5;
		else colorID = ColorIds.COLOR_LOANS_2;


		int color = ContextCompat.getColor(context, colorID);
		Canvas canvas = new Canvas(bitmapImage);
		canvas.drawColor(color);

		return makeTileBitmap(bitmapImage, true);
	}

	/**
	 * Generates a rounded, padded bitmap for a tile; recycles the original image
	 * when {@code recycleOriginalBitmap} is set
	 */
	public static Bitmap makeTileBitmap(Bitmap originalImage, boolean recycleOriginalBitmap) {
		// Inner image edge, 80 dp in pixels; at a density of 2 this is 160 px.
		int rawImageSize = AppUtils.dpToPx(App.getContext(), TILE_BITMAP_SIZE_DP - 16);
		Bitmap scaledOriginal = Bitmap
				.createScaledBitmap(originalImage, rawImageSize, rawImageSize, true);

		// Callers that still need originalImage must pass false, because a recycled bitmap can no
		// longer be drawn.
		if (recycleOriginalBitmap) {
			originalImage.recycle();
		}

		int radius = AppUtils.dpToPx(App.getContext(), IMAGE_CORNER_RADIUS_DP);
		Bitmap rounded = AppUtils.roundCorners(scaledOriginal, radius);
		scaledOriginal.recycle();

		int width = AppUtils.dpToPx(App.getContext(), TILE_BITMAP_SIZE_DP);
		// Centers the image: at density 2, (192 - 160) / 2 = 16 px on each side.
		int padding = (width - rawImageSize) / 2;

		Bitmap tileBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tileBitmap);
		// A null source rect draws the whole rounded image, scaled into the centered destination
		// square.
		canvas.drawBitmap(rounded, null,
				new Rect(padding, padding, rawImageSize + padding, rawImageSize + padding), null
		);
		rounded.recycle();

		return tileBitmap;
	}

	public static void updateTile(MenuTile menuTile) {
		// Only tiles that already have a stored id are written; a tile with id 0 is silently
		// skipped instead of being inserted.
		if (menuTile.id > 0) {
			App.getBoxStore().boxFor(MenuTile.class).put(menuTile);
		}
	}

	public static void saveOrder(List<MenuTile> categories) {
		// Positions follow list order starting at 1, so [A, B, C] gets 1, 2, 3. The single put
		// then inserts any id-0 tiles and gives them ids.
		for (int i = 0; i < categories.size(); i++) {
			categories.get(i).position = i + 1;
		}
		App.getBoxStore().boxFor(MenuTile.class).put(categories);
	}

	public static void deleteTile(MenuTile menuTile) {
		App.getBoxStore().boxFor(MenuTile.class).remove(menuTile);
	}

	/**
	 * Two stored tiles are equal when their ids match, and two unsaved tiles (id 0) are equal only
	 * if they are the same object. An unsaved tile never equals a stored one because their ids
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MenuTile) {
			long otherId = ((MenuTile) obj).id;

			if (otherId == 0 && id == 0) {
				return super.equals(obj);
			}
			return id == otherId;
		}

		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Matches equals: identity hash for unsaved tiles, id-based hash for stored ones.
		if (id == 0) {
			return super.hashCode();
		}
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * Returns null both when actionType is null and when it names no constant, because valueOf
	 * throws in both cases and the catch handles either.
	 */
	public ActionType getActionType() {
		try {
			return ActionType.valueOf(actionType);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null when no bytes are stored; decodeByteArray also yields null for bytes it cannot
	 * decode.
	 */
	public Bitmap decodeBitmap() {
		if (bitmap == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. Passing a null bitmap throws.
	 */
	public void setBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		this.bitmap = stream.toByteArray();
		AppUtils.closeQuietly(stream);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public MenuTile() {
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them, with booleans read back
	 * from 1/0 ints.
	 */
	protected MenuTile(Parcel in) {
		id = in.readLong();
		position = in.readInt();
		isHeader = in.readInt() == 1;
		tintColor = in.readInt();
		canColorize = in.readInt() == 1;
		actionType = in.readString();
		id1 = in.readLong();
		id2 = in.readLong();
		id3 = in.readLong();
		id4 = in.readLong();
		name1 = in.readString();
		name2 = in.readString();
		description = in.readString();
		bitmap = in.createByteArray();
		percentDisplay = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(position);
		dest.writeInt(isHeader ? 1 : 0);
		dest.writeInt(tintColor);
		dest.writeInt(canColorize ? 1 : 0);
		dest.writeString(actionType);
		dest.writeLong(id1);
		dest.writeLong(id2);
		dest.writeLong(id3);
		dest.writeLong(id4);
		dest.writeString(name1);
		dest.writeString(name2);
		dest.writeString(description);
		dest.writeByteArray(bitmap);
		dest.writeString(percentDisplay);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<MenuTile> CREATOR = new Parcelable.Creator<MenuTile>() {
		@Override
		public MenuTile createFromParcel(Parcel in) {
			return new MenuTile(in);
		}

		@Override
		public MenuTile[] newArray(int size) {
			return new MenuTile[size];
		}
	};

	/**
	 * The values 1, 2 and 4 are distinct bits, so they can be combined with OR in a single long
	 * and tested with AND.
	 */
	public static final long MASK_AUTO = 0x01;
	public static final long MASK_NOTIFY = MASK_AUTO << 1;
	public static final long MASK_NOTIFICATION_DONE = MASK_NOTIFY << 1;

	/**
	 * Each constant carries whether getLabels may list it, a sort priority where lower comes
	 * first, label and icon resource ids, and its own availability check.
	 */
	public enum ActionType {
		NAVIGATE(true, 20, StringIds.NAVIGATE_LABEL, StringIds.NAVIGATE_ICON) {
			@Override
			public boolean isAvailable() {
				return true;
			}
		},
		/**
		 * Not listable, so getLabels never returns its label, even when showAll is true.
		 */
		SUBSCRIPTION_MONITOR(false, 20, StringIds.SUBSCRIPTION_MONITOR_LABEL, StringIds.SUBSCRIPTION_MONITOR_ICON) {
			@Override
			public boolean isAvailable() {
				return true;
			}
		},
		ADD_TRANSPORT_CARD(true, 1, StringIds.ADD_TRANSPORT_CARD_LABEL, StringIds.ADD_TRANSPORT_CARD_ICON) {
			@Override
			public boolean isAvailable() {
				return !AppSettings.getInstance().isHideAddTransport();
			}
		},
		ADD_VIRTUAL_CARD(true, 1, StringIds.ADD_VIRTUAL_CARD_LABEL, StringIds.ADD_VIRTUAL_CARD_ICON) {
			@Override
			public boolean isAvailable() {
				return AppSettings.getInstance().isQrOrNfcPayAvailable();
			}
		},
		ADD_BANK_CARD(true, 1, StringIds.ADD_BANK_CARD_LABEL, StringIds.ADD_BANK_CARD_ICON) {
			@Override
			public boolean isAvailable() {
				return !AppSettings.getInstance().isHideAddBank();
			}
		},
		PAY_NFC(true, 2, StringIds.PAY_NFC_LABEL, StringIds.PAY_NFC_ICON) {
			@Override
			public boolean isAvailable() {
				AppSettings settings = AppSettings.getInstance();
				// Needs the stored secure int preference to equal 2, plus at least one of the two
				// NFC payment permissions.
				return SecurePrefs.getIntPref("s7") == 2
						&& (settings.isNfcPayTransportAllowed() || settings.isNfcPayVirtualAllowed());
			}
		},
		PAY_QR(true, 3, StringIds.PAY_QR_LABEL, StringIds.PAY_QR_ICON) {
			@Override
			public boolean isAvailable() {
				return AppSettings.getInstance().isQrPayTransportAllowed() && !AppSettings.getInstance().isHideAddTransport();
			}
		},
		PAY_BY_CODE(true, 4, StringIds.PAY_BY_CODE_LABEL, StringIds.PAY_BY_CODE_ICON) {
			@Override
			public boolean isAvailable() {
				return AppSettings.getInstance().isPayCodeAllowed();
			}
		},
		SCAN_QR_CODE(true, 5, StringIds.SCAN_QR_CODE_LABEL, StringIds.SCAN_QR_CODE_ICON) {
			@Override
			public boolean isAvailable() {
				return AppSettings.getInstance().isPayCodeAllowed();
			}
		},
		SHOW_LAST_TRIP(true, 25, StringIds.SHOW_LAST_TRIP_LABEL, StringIds.SHOW_LAST_TRIP_ICON) {
			@Override
			public boolean isAvailable() {
				return true;
			}
		};

		/**
		 * Compares only the sort priority. Collections.sort is stable, so constants with the same
		 * priority keep their declaration order.
		 */
		private static int compareByOrder(NullSafePair<Integer, String> lhs,
										  NullSafePair<Integer, String> rhs) {
			return lhs.first.compareTo(rhs.first);
		}

		public abstract boolean isAvailable();

		public final boolean listable;
		public final int sortOrder;
		public final int labelRes;
		public final int iconRes;

		ActionType(boolean listable, int sortOrder, int labelRes, int iconRes) {
			this.listable = listable;
			this.labelRes = labelRes;
			this.sortOrder = sortOrder;
			this.iconRes = iconRes;
		}

		/**
		 * @return localized labels of listable actions sorted by order priority
		 */
		public static List<String> getLabels(Context context, boolean showAll) {
			List<NullSafePair<Integer, String>> strings = new ArrayList<>();

			for (ActionType type : values()) {
				if (type.listable && (showAll || type.isAvailable())) {
					strings.add(NullSafePair.of(type.sortOrder, context.getString(type.labelRes)));
				}
			}
			Collections.sort(strings, MenuTile.ActionType::compareByOrder);

			List<String> labels = new ArrayList<>();

			for (NullSafePair<Integer, String> menuPair : strings) {
				labels.add(menuPair.second);
			}

			return labels;
		}

		/**
		 * Reverses getLabels by comparing against each constant's localized label in the same
		 * context; returns null for no match and throws if name is null.
		 */
		public static ActionType fromLabel(Context context, String name) {
			for (ActionType type : values()) {
				if (name.equals(context.getString(type.labelRes))) {
					return type;
				}
			}

			return null;
		}
	}
}
