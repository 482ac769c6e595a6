/*
 * Fills a list with one row per event, showing the event's name and location and a button that
 * reflects whether the user is attending. getView inflates a row only when none is recycled, keeps
 * its views in a ViewHolder tag, and rebinds them on reuse. The button's own background and text
 * colors are saved at inflation, so a recycled row can be switched back from the attending look.
 * Colors and drawables are resolved by the two helper methods against whichever context getView
 * obtained.
 */
package co.zenradex.mobile.android.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Event;

import java.lang.ref.WeakReference;
import java.util.List;

public class AfterPartyEventAdapter extends BaseAdapter {
    /**
     * Backing list, read directly by getCount, getItem and getView; it is public and held as
     * passed in, so changes show once the list view asks again, for example after
     * notifyDataSetChanged.
     */
    public List<Event> matches;
    /**
     * Held weakly so the adapter does not keep the context alive; it is used only when getView
     * receives no parent.
     */
    WeakReference<Context> mContext = null;

    public AfterPartyEventAdapter(@NonNull Context ctx, @NonNull List<Event> objects) {
        this.matches = objects;
        mContext = new WeakReference<>(ctx);
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Event getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context;
        // The parent's context is preferred, and the stored weak reference is the fallback.
        if (parent == null) {
            context = mContext.get();
        } else {
            context = parent.getContext();
        }

        // With no parent and the weakly held context already collected, no row can be inflated, so
        // null is returned.
        if (context == null) {
            return null;
        }

        View row;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_event, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.name = (TextView) row.findViewById(R.id.first_line);
            holder.message = (TextView) row.findViewById(R.id.second_line);
            holder.attending = (Button) row.findViewById(R.id.third_line);
            // These are captured before any binding touches the button, so they are the layout's
            // own values; the not-attending branch restores them on rows recycled from an
            // attending event.
            holder.defaultBackground = holder.attending.getBackground();
            holder.defaultTextColors = holder.attending.getTextColors();
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        Event item = getItem(position);
        holder.name.setText(item.name);
        holder.message.setText(item.location);

        // Both branches set text, background, text color and left drawable, so a recycled row
        // keeps nothing from the event it showed before.
        if (item.attending) {
            holder.attending.setText(context.getString(R.string.after_party_attending));
            holder.attending.setBackgroundResource(R.color.transparent);
            holder.attending.setTextColor(getColor(context, R.color.green_event));
            holder.attending.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, R.drawable.check), null, null, null);
        } else {
            holder.attending.setText(context.getString(R.string.after_party_check_in));
            // Removes the check mark the attending branch may have left on a reused row.
            holder.attending.setCompoundDrawables(null, null, null, null);
            holder.attending.setBackgroundDrawable(holder.defaultBackground);
            holder.attending.setTextColor(holder.defaultTextColors);
        }
        return row;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @ColorInt
    public int getColor(@NonNull Context context, @ColorRes int colorRes) {
        // Resolves the resource through the given context's Resources, for example
        // R.color.green_event for the attending text.
        return context.getResources().getColor(colorRes);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Nullable
    public Drawable getDrawable(@NonNull Context context, @DrawableRes int drawableRes) {
        return context.getResources().getDrawable(drawableRes);
    }


    static class ViewHolder {
        TextView message;
        ImageView icon;
        TextView name;
        Button attending;
        Drawable defaultBackground;
        ColorStateList defaultTextColors;
    }
}
