/*
 * Declares how open swipe rows are tracked by position and by SwipeLayout, including closing
 * others, with Mode choosing between one open row and several.
 */
package co.zenradex.mobile.android.ui.match;

import java.util.List;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

public interface SwipeManagerInterface {
    public void openItem(int position);

    public void closeItem(int position);

    public void closeAllExcept(SwipeLayout layout);

    public List<Integer> getOpenItems();

    public List<SwipeLayout> getOpenLayouts();

    public void removeShownLayouts(SwipeLayout layout);

    public boolean isOpen(int position);

    public Mode getMode();

    public void setMode(Mode mode);
    public enum Mode {
        Single, Multiple;
    }
}
