// Stand-in for the ExFilePicker library's folder picker. Its screen is not rebuilt: start() starts the
// intent ru.bartwell.exfilepicker.PICK with these settings as extras, and the result intent carries the
// chosen folder (see ExFilePickerResult).
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;

public class ExFilePicker
{
    public enum ChoiceType
    {
        ALL,
        FILES,
        DIRECTORIES
    }

    private final Intent mIntent = new Intent("ru.bartwell.exfilepicker.PICK");

    public void setCanChooseOnlyOneItem(boolean onlyOneItem)
    {
        mIntent.putExtra("onlyOneItem", onlyOneItem);
    }

    public void setQuitButtonEnabled(boolean quitButtonEnabled)
    {
        mIntent.putExtra("quitButtonEnabled", quitButtonEnabled);
    }

    public void setChoiceType(ChoiceType choiceType)
    {
        mIntent.putExtra("choiceType", choiceType.name());
    }

    public void setStartDirectory(String startDirectory)
    {
        mIntent.putExtra("startDirectory", startDirectory);
    }

    /**
     * The intent is implicit, so with no activity handling it Android throws
     * ActivityNotFoundException, unlike the library, which launches its own bundled activity.
     */
    public void start(Activity activity, int requestCode)
    {
        activity.startActivityForResult(mIntent, requestCode);
    }
}
