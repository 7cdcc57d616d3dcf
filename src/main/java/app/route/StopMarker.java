/*
 * Draws one transit stop on a Google map as two markers: a round icon showing the routes through
 * the stop and an optional info bubble rendered from a table of views. Stop state, zoom scale and
 * the selected route are stored here and read when an icon or bubble is built, so a change reaches
 * the map only through setRadius, setState or another showInfo call. routesByStop maps each route
 * to its points at this stop; addLines fills it and its key count decides between a single outline
 * and one arc per route. Equality and hashing use only the stop id.
 */
package app.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.NullSafePair;
import app.util.StringPair;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.common.RouteRaw;
import com.google.android.gms.maps.model.LatLng;

import enr.transit.maf.R;

import app.core.SecurePrefs;
import app.route2.Route;
import app.route2.RoutePoint2;
import app.route2.TransportItemList;
import app.route2.TransportStop;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class StopMarker implements TransportStop
{
	private final LatLng location;
	/**
	 * Zoom factor from setRadius; it scales the icon, the bubble font and the gap below the bubble
	 * arrow.
	 */
	private float scale = 1f;

	private StopState state;

	private final long stopId;
	private final String fallbackName;

	/**
	 * Upper bound for the bubble's width when it is measured.
	 */
	private final int iconSize;

	/**
	 * Gives the bubble header and the icon fill its color; while null, a dark gray header and the
	 * first route's color are used.
	 */
	private Route selectedRoute;

	/**
	 * Each route through this stop maps to its points here, so the number of keys is the number of
	 * routes drawn in the icon.
	 */
	private final Map<Route, Set<RoutePoint2>> routesByStop;
	private final Map<String, String> localizationMap;
	/**
	 * Bubble marker from showInfo.
	 */
	private Marker stopMarkerHandle = null;
	/**
	 * Stop icon marker from show; while it exists the stop counts as selected.
	 */
	private Marker routeMarkerHandle = null;

	public StopMarker(final Set<RoutePoint2> points, final RouteRaw.RouteStop stop) {
		this.routesByStop = new HashMap<>();

		addLines(points);

		this.stopId = stop.id;
		this.location = stop.latlon.getLatLng();
		this.localizationMap = stop.localizationMap;
		// Prefers name, then shortName, and uses an empty string when both are null.
		this.fallbackName = (stop.name == null && stop.shortName == null)
				? "" : (stop.name == null ? stop.shortName : stop.name);
		this.state = StopState.NORMAL;
		this.selectedRoute = null;

		// The width comes from a stored integer preference minus 32 dp.
		final int displayWidth = SecurePrefs.getIntPref("i28") - AppUtils.dpToPx(App.getContext(), 32);

		// A width of 984 px gives an icon size of 656 px; at 200 px or less it falls back to 100
		// dp.
		this.iconSize = (displayWidth > 200) ? displayWidth * 2 / 3 : AppUtils.dpToPx(App.getContext(), 100);
	}

	private TableRow addRow(Context context, TableLayout table) {
		TableRow tableRow = new TableRow(context);
		tableRow.setLayoutParams(
				new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
		table.addView(tableRow);
		return tableRow;
	}

	private BitmapDescriptor buildBubble(final Context context, final String text,
										 final String subtitle, final List<StringPair> details)
	{
		// A second column is needed only when there are detail pairs; title, subtitle, arrow and
		// pad rows span all columns.
		final int columnsCount = details.size() > 0 ? 2 : 1;
		TableLayout table = new TableLayout(context);
		ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		table.setLayoutParams(layoutParam);

		final int padding = AppUtils.dpToPx(context, 4);
		final int cornerRadius = AppUtils.dpToPx(context, 4);
		final int textPadding = AppUtils.dpToPx(context, 12);
		final int bubbleArrowHeight = AppUtils.dpToPx(context, 16);
		final int bubbleArrowWidth = AppUtils.dpToPx(context, 32);

		final GradientDrawable pinK = new GradientDrawable();
		pinK.setShape(GradientDrawable.RECTANGLE);
		// The corner radii array goes in pairs from top-left clockwise, so this header is rounded
		// only on top and whiteK only at the bottom.
		pinK.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 });
		final int color = this.selectedRoute == null ? Color.argb(255, 51, 51, 51) : this.selectedRoute.getColor();
		pinK.setColor(color);

		final GradientDrawable whiteK = new GradientDrawable();
		whiteK.setShape(GradientDrawable.RECTANGLE);
		whiteK.setCornerRadii(new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
		whiteK.setColor(Color.WHITE);

		final float defaultFontSize = AppUtils.dpToPx(App.getContext(), 14);
		final float maxFontSizeChange = defaultFontSize * 1;
		// Averages the base size with the base size times scale: 42 px at scale 1 stays 42, at
		// scale 2 it becomes 63.
		final int fontSizeSc = Math.round((defaultFontSize + (maxFontSizeChange * this.scale)) / 2f);

		TableRow headerRow;
		// Without a title the bubble starts with the white subtitle row.
		if (text != null) {
			headerRow = addRow(context, table);
			headerRow.setBackground(pinK);
			TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			tableLayoutParams.span = columnsCount;
			TextView c = new TextView(context);
			c.setLayoutParams(tableLayoutParams);
			c.setText(text);
			c.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSc);
			c.setTypeface(c.getTypeface(), Typeface.BOLD);
			c.setMaxLines(5);
			c.setTextColor(Color.WHITE);
			c.setPadding(textPadding, padding, textPadding, padding);
			headerRow.addView(c);
		}

		headerRow = addRow(context, table);
		headerRow.setBackgroundColor(Color.WHITE);
		TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		tableLayoutParams.span = columnsCount;
		TextView c = new TextView(context);
		c.setLayoutParams(tableLayoutParams);
		c.setText(subtitle);
		c.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSc);
		c.setTypeface(c.getTypeface(), Typeface.BOLD);
		c.setMaxLines(5);
		c.setTextColor(Color.BLACK);
		c.setPadding(textPadding, padding, textPadding, padding);
		headerRow.addView(c);

		int firstColMaxLen = 0, SecondColMaxLen = 0;
		for (int i = 0; i < details.size(); i++) {
			final StringPair p = details.get(i);
			final TableRow row = addRow(context, table);
			// The last detail row takes the drawable with rounded bottom corners so the white card
			// closes neatly above the arrow.
			if (i == details.size() - 1) {
				row.setBackground(whiteK);
			} else {
				row.setBackgroundColor(Color.WHITE);
			}
			for (int col = 0; col < 2; col++) {
				firstColMaxLen = Math.max(firstColMaxLen, p.first.length());
				SecondColMaxLen = Math.max(SecondColMaxLen, p.second.length());
				String data = col == 0 ? p.first : p.second;
				TableRow.LayoutParams tl = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				TextView c2 = new TextView(context);
				c2.setLayoutParams(tl);
				c2.setText(data);
				c2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeSc);
				c2.setMaxLines(5);
				c2.setTextColor(Color.DKGRAY);
				c2.setPadding(textPadding, padding, textPadding, padding);
				row.addView(c2);
			}
		}


		// Let the column with the longer texts wrap
		if (firstColMaxLen > 0 && SecondColMaxLen > 0) {
			// The column whose longest text is longer may shrink and wrap; on a tie column 1
			// shrinks.
			table.setColumnShrinkable(firstColMaxLen > SecondColMaxLen ? 0 : 1, true);
		}

		final TableRow arrowRow = addRow(context, table);
		TableRow.LayoutParams arrowParams = new TableRow.LayoutParams(bubbleArrowWidth, bubbleArrowHeight);
		arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
		arrowParams.span = columnsCount;
		ImageView arrowImage = new ImageView(context);
		arrowImage.setLayoutParams(arrowParams);
		arrowImage.setImageResource(R.mipmap.bg_infowindow_arrow_144x72px);
		arrowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		arrowRow.addView(arrowImage);


		final TableRow padRow = addRow(context, table);
		// Empty square sized 7 dp times scale under the arrow, so the gap grows with zoom.
		int maxRadiusPadPx = Math.round(AppUtils.dpToPx(context, 7) * scale);
		TableRow.LayoutParams trl = new TableRow.LayoutParams(maxRadiusPadPx, maxRadiusPadPx);
		trl.span = arrowParams.span;
		View circle = new View(context);
		circle.setLayoutParams(trl);
		padRow.addView(circle);

		// The table is never attached to a window, so it must be measured and laid out by hand
		// before draw gives a non-empty bitmap; width is capped at iconSize, height is free.
		table.measure(
				View.MeasureSpec.makeMeasureSpec(this.iconSize, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));

		final int bmW = table.getMeasuredWidth();
		final int bmH = table.getMeasuredHeight();

		table.layout(0, 0, bmW, bmH);

		final Bitmap b = Bitmap.createBitmap(bmW, bmH, Bitmap.Config.ARGB_8888);
		table.draw(new Canvas(b));

		return BitmapDescriptorFactory.fromBitmap(b);
	}

	private BitmapDescriptor buildIcon() {
		final int normalRSize = AppUtils.dpToPx(App.getContext(), 15);
		final float maximumRadiusChangeDelta = normalRSize * 1f;
		// normalRSize / 2 uses integer division: with 45 px at scale 1 this gives 22 + 22.5,
		// truncated to 44.
		final int radiusSized = (int) ((normalRSize / 2) + ((maximumRadiusChangeDelta * scale) / 2));

		// Crossings of several routes get a larger icon
		final int desiredRadius = (routesByStop.keySet().size() > 1) ? radiusSized + (radiusSized / 2) : radiusSized;

		final int radius = desiredRadius;
		final int size = radius;
		final Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(b);

		// When no route is selected the stop needs at least one route, or next() throws
		// NoSuchElementException.
		final int color = this.selectedRoute == null ?
				this.getRoutes().iterator().next().getColor() :
				this.selectedRoute.getColor();


		// Only the SELECTED state fills the circle with the route color; all other states fill it
		// white.
		final int foreColor = (this.state == StopState.SELECTED && routesByStop.keySet().size() > 1) || this.state == StopState.SELECTED ? color : Color.WHITE;

		final Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
		foreground.setColor(foreColor);
		foreground.setStyle(Paint.Style.FILL);
		c.drawCircle(size / 2f, size / 2f, size / 2f, foreground);

		final float strokeWidth = size / 4f;
		foreground.setStyle(Paint.Style.STROKE);
		foreground.setStrokeWidth(strokeWidth);

		if (routesByStop.keySet().size() > 1) {
			// One arc segment per route passing through the stop
			final float padding = strokeWidth / 2f;
			final int items = routesByStop.keySet().size();
			// Each route gets an equal arc, 120 degrees for three routes, starting at 0 degrees;
			// the order follows HashMap iteration.
			final float gdegrees = 360f / items;
			float degrees = 0f;

			for (Route route : routesByStop.keySet())
			{
				int stopColor = route.getColor();
				foreground.setColor(stopColor);
				c.drawArc(new RectF(padding, padding, c.getWidth() - padding, c.getHeight() - padding), degrees, gdegrees, false, foreground);
				degrees += gdegrees;
			}
		}
		else {
			int outlineColor;
			switch (this.state) {
				case NORMAL:
				case SELECTED:
					outlineColor = this.getRoutes().iterator().next().getColor();
					break;
				case START: outlineColor = Color.GREEN; break;
				case END: outlineColor = Color.DKGRAY; break;
				// Reached only if StopState gains a value not handled above.
				default: throw new IllegalStateException("Unknown " + TransportStop.class.getSimpleName() + " state: " + this.state.name());
			}

			foreground.setColor(outlineColor);
			// Radius reduced by half the stroke so the outline is not clipped.
			c.drawCircle(size / 2f, size / 2f,  (size - strokeWidth) / 2f, foreground);
		}

		return BitmapDescriptorFactory.fromBitmap(b);
	}

	@Override
	public void setRadius(float scale) {
		if (this.scale == scale) {
			return;
		}
		this.scale = scale;
		if (this.routeMarkerHandle != null) {
			// Only the icon is rebuilt; an open bubble keeps its old font size until showInfo is
			// called again.
			this.routeMarkerHandle.setIcon(this.buildIcon());
		}
	}

	@Override
	public void hide() {
		if (this.routeMarkerHandle != null) {
			// Clearing the tag first stops the removed marker from pointing back to this stop; the
			// info bubble is removed too.
			this.routeMarkerHandle.setTag(null);
			this.routeMarkerHandle.remove();
			this.routeMarkerHandle = null;
		}
		hideInfo();
	}

	@Override
	public LatLng getLatLng() {
		return this.location;
	}

	@Override
	public Set<Route> getRoutes()
	{
		return new HashSet<>(this.routesByStop.keySet());
	}

	@Override
	public boolean isSelected() {
		return this.routeMarkerHandle != null;
	}

	@Override
	public boolean equals(final Object obj) {
		// Any TransportStop with the same id is equal, so lookups such as excludedStops.contains
		// match by id alone.
		return (obj instanceof TransportStop) && (this.stopId == ((TransportStop)obj).getId());
	}

	@Override
	public void showInfo(final Context context, final GoogleMap controller, final String name,
				  final String shortStopCode, final List<StringPair> times)
	{
		// A null list is treated as no details, which gives a one-column bubble.
		final List<StringPair> timesList = times == null ? new ArrayList<>() : times;
		final BitmapDescriptor bubbleIcon = buildBubble(context, name, shortStopCode, timesList);

		if (this.stopMarkerHandle == null) {
			// The bubble sits on the stop's position by its bottom anchor and at z-index 7, above
			// the stop icon at 2 or 4.
			this.stopMarkerHandle = controller.addMarker(new MarkerOptions()
					.anchor(Route.anchorBottom.x, Route.anchorBottom.y)
					.draggable(false)
					.icon(bubbleIcon)
					.visible(true)
					.alpha(1f)
					.zIndex(7f)
					.position(this.location));

			if (this.stopMarkerHandle != null) {
				// The tag lets map click handlers get this stop back from the marker.
				this.stopMarkerHandle.setTag(this);
			}
		}
		else {
			// A bubble already on the map only gets its image swapped.
			this.stopMarkerHandle.setIcon(bubbleIcon);
		}
	}

	@Override
	public void show(final GoogleMap controller)
	{
		if (this.routeMarkerHandle == null) {
			this.routeMarkerHandle = controller.addMarker(new MarkerOptions()
					.visible(true)
					.alpha(1f)
					.anchor(Route.anchorCenter.x, Route.anchorCenter.y)
					.icon(this.buildIcon())
					.draggable(false)
					.zIndex(this.state == StopState.NORMAL ? 2f : 4f)
					.position(this.location));

			if (this.routeMarkerHandle != null) {
				this.routeMarkerHandle.setTag(this);
			}

		}
		else {
			// An existing marker keeps its icon; only its z-index follows the current state.
			this.routeMarkerHandle.setZIndex(this.state == StopState.NORMAL ? 2f : 4f);
		}
	}

	@Override
	public long getId() {
		return this.stopId;
	}

	@Override
	public void hideInfo() {
		if (this.stopMarkerHandle != null) {
			this.stopMarkerHandle.setTag(null);
			this.stopMarkerHandle.remove();
			this.stopMarkerHandle = null;
		}
	}

	@Override
	public int hashCode() {
		return Long.hashCode(this.stopId);
	}

	@Override
	public Set<RoutePoint2> getPoints()
	{
		final Set<RoutePoint2> points = new HashSet<>();

		// Points from all routes are merged; equal points across routes collapse in the set.
		for (final Set<RoutePoint2> routePoints : this.routesByStop.values()) {
			if (routePoints != null) {
				points.addAll(routePoints);
			}
		}

		return points;
	}

	@Override
	public boolean matchesQuery(final String query)
	{
		if (this.localizationMap != null) {
			for (final String item : this.localizationMap.values()) {
				if ((item != null)) {
					// Only the stored names are lowercased, so callers must pass a lowercase
					// query.
					if (item.toLowerCase(Locale.ROOT).contains(query)) {
						return true;
					}
				}
			}
		}

		if ((this.fallbackName != null) && (this.fallbackName.toLowerCase(Locale.ROOT).contains(query))) {
			return true;
		}

		return false;
	}

	@Override
	public Set<RoutePoint2> getLinesFor(final Route route)
	{
		final Set<RoutePoint2> points = this.routesByStop.get(route);
		if (points == null) {
			// A route not at this stop gets a new empty set; for a known route the stored set
			// itself is returned, so changing it changes this stop.
			return new HashSet<>();
		}

		return points;
	}

	@Override
	public void addLines(final Set<RoutePoint2> points)
	{
		for (final RoutePoint2 point : points) {
			// Points are grouped by their route, and a repeated point is kept once.
			Set<RoutePoint2> routePoints = this.routesByStop.get(point.getRoute());
			if (routePoints == null) {
				routePoints = new HashSet<>();
				this.routesByStop.put(point.getRoute(), routePoints);
			}
			routePoints.add(point);
		}
	}

	@Override
	public void setState(final StopState state)
	{
		if (this.state == state) {
			return;
		}

		this.state = state;

		if (this.routeMarkerHandle != null) {
			// The icon is rebuilt for the new state, but the z-index changes only at the next
			// show.
			this.routeMarkerHandle.setIcon(this.buildIcon());
		}
	}

	@Override
	public String getLocalizedName(final String language)
	{
		final String localized = this.localizationMap == null ? null : this.localizationMap.get(language);
		return localized == null ? this.fallbackName : localized;
	}

	@Override
	public void setSelectedRoute(Route route) {
		// Nothing is redrawn here; the route is used the next time the icon or bubble is built.
		this.selectedRoute = route;
	}

	private static int compareStopOrder(final NullSafePair stop1, final NullSafePair stop2)
	{
		// The second element of each pair must be an Integer, or the cast throws
		// ClassCastException.
		return ((Integer) stop1.second).compareTo((Integer) stop2.second);
	}

	@Override
	public TransportItemList buildRouteInfo(final Route route) {
		// A null route collects entries from every route at this stop; otherwise only that route's
		// entries are used.
		final List<Route> routes = (route == null)
				? new ArrayList<>(this.getRoutes())
				: Collections.singletonList(route);

		List<NullSafePair> stopList = new ArrayList<>();
		for (final Route currentRoute: routes) {
			stopList.addAll(currentRoute.getItemsAt(this));
		}

		// Entries from several routes are merged into one list ordered by their integer second
		// value.
		Collections.sort(stopList, (n1, n2) -> compareStopOrder(n1, n2));

		return new RouteInfo(this, stopList);
	}

	@Override
	public String toString()
	{
		return "Stop: " + this.fallbackName;
	}
}
