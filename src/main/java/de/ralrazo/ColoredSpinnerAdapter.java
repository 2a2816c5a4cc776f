/*
 * An ArrayAdapter that recolors the text of the view for position 0 with a highlight color and
 * leaves every other position to ArrayAdapter's default rendering. Each constructor forwards to
 * the matching ArrayAdapter constructor. The ones with a trailing int also replace the default
 * color before any view is built. Only getView is overridden, so views made through
 * getDropDownView keep their normal color.
 */
package de.ralrazo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ColoredSpinnerAdapter<T> extends ArrayAdapter<T> {
    /**
     * ARGB value whose alpha byte is 0xFF, so it is fully opaque; adapters built without a color
     * argument keep it.
     */
    private int mHighlightColor = 0xFFFF8888; // color of the first element

    // ======================= Constructors ==========================
    public ColoredSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ColoredSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ColoredSpinnerAdapter(Context context, int resource, int textViewResourceId, int highlightColor) {
        super(context, resource, textViewResourceId);
        setHighlightColor(highlightColor);
    }

    public ColoredSpinnerAdapter(Context context, int resource, int textViewResourceId, List<T> objects)
    {   super(context, resource, textViewResourceId, objects); }

    public ColoredSpinnerAdapter(
            Context context,
            int resource,
            int textViewResourceId,
            List<T> objects,
            int highLightColor)
    {
        super(context, resource, textViewResourceId, objects);
        setHighlightColor(highLightColor);
    }

    public ColoredSpinnerAdapter(Context context, int resource, int textViewResourceId, T[] objects)
    {   super(context, resource, textViewResourceId, objects); }

    public ColoredSpinnerAdapter(Context context, int resource, int textViewResourceId, T[] objects, int highlightColor)
    {
        super(context, resource, textViewResourceId, objects);
        setHighlightColor(highlightColor);
    }

    public ColoredSpinnerAdapter(Context context, int resource, List<T> objects)
    {   super(context, resource, objects); }

    public ColoredSpinnerAdapter(Context context, int resource, List<T> objects, int highlightColor)
    {
        super(context, resource, objects);
        setHighlightColor(highlightColor);
    }

    public ColoredSpinnerAdapter(Context context, int resource, T[] objects)
    {   super(context, resource, objects); }

    public ColoredSpinnerAdapter(Context context, int resource, T[] objects, int highlightColor)
    {
        super(context, resource, objects);
        setHighlightColor(highlightColor);
    }

    // ==================== getter / setter ========================
    private int getHighlightColor()
    { return mHighlightColor; }

    /**
     * Private, so the highlight color can be chosen only through a constructor and stays fixed for
     * the adapter's lifetime.
     */
    private void setHighlightColor(int highlightColor)
    { mHighlightColor = highlightColor; }

    // =================
    // get view override
    // =================
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Position 0 is the only one recolored. The row layout's root may not be a TextView, for
        // example when textViewResourceId points at a nested view. In that case the instanceof
        // test fails and the view is returned unchanged instead of causing a ClassCastException.
        if (position == 0 && (v instanceof TextView)) {
            TextView tv = (TextView) v;
            tv.setTextColor(getHighlightColor());
        }
        return v;
    }
}
