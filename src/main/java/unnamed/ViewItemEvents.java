/*
 * Sends "view_item" analytics events through the App's analytics, each with an item_category
 * capped at 24 characters and an item_name capped at 36. logScreenView and logAdvertErrorView fix
 * the category to "screen_view" or "advert_errors", which are short enough to pass through
 * unchanged.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixvevex.screenrecorder.App;

public class ViewItemEvents
{
    /**
     * Public and non-final, so changing it alters the cap for every later event.
     */
    public static int MAX_CATEGORY_LENGTH = 24;
    public static int MAX_NAME_LENGTH = 36;

    public static void logViewItem(String category, String name)
    {
        // The context from App.getAppContext() is cast to App, so it must be an instance of that
        // class.
        Bundle bundle = new Bundle();
        String newCategory = truncate(category, MAX_CATEGORY_LENGTH);
        bundle.putString("item_category", newCategory);
        String newName = truncate(name, MAX_NAME_LENGTH);
        bundle.putString("item_name", newName);
        ((App) App.getAppContext()).getAnalytics().logEvent("view_item", bundle);
    }

    public static void logScreenView(String name)
    {
        String category = "screen_view";
        Bundle bundle = new Bundle();
        String newCategory = truncate(category, MAX_CATEGORY_LENGTH);
        bundle.putString("item_category", newCategory);
        String newName = truncate(name, MAX_NAME_LENGTH);
        bundle.putString("item_name", newName);
        ((App) App.getAppContext()).getAnalytics().logEvent("view_item", bundle);
    }

    public static void logAdvertErrorView(String error)
    {
        String category = "advert_errors";
        Bundle bundle = new Bundle();
        String newCategory = truncate(category, MAX_CATEGORY_LENGTH);
        bundle.putString("item_category", newCategory);
        String newName = truncate(error, MAX_NAME_LENGTH);
        bundle.putString("item_name", newName);
        ((App) App.getAppContext()).getAnalytics().logEvent("view_item", bundle);
    }

    public static String truncate(String value, int length)
    {
        // Null or empty values return unchanged, and a 40-character name keeps its first 36
        // characters.
        if (!TextUtils.isEmpty(value) && value.length() > length)
        {
            value = value.substring(0, length);
        }
        return value;
    }
}
